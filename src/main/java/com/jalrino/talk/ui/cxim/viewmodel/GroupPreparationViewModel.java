/*
 * Prepares a group avatar before a group is created. On a worker it renders a 288-pixel image from
 * the creator and up to eight members, saves it to a temporary file and uploads it. The start
 * method, the 60-second timeout, the worker's failure path and AvatarUploadCallback all call
 * complete with the request's version, and only the first call for the current version is
 * published as an AvatarResult. The screen then calls consume, which clears busy so a new start is
 * accepted.
 */
package com.jalrino.talk.ui.cxim.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.design.GroupAvatarRenderer;
import com.jalrino.talk.ui.design.GroupAvatarUtils;
import com.jalrino.talk.ui.friendscircle.utils.FileUploadHelper;
import com.jalrino.talk.utils.BaseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 拥有群聊创建 IO 和超时生命周期；Activity 重建只重连结果。 */
public final class GroupPreparationViewModel extends ViewModel {

    /**
     * Immutable outcome: avatarUrl is null on failure, errorMessage is null on success, and
     * members is a private copy.
     */
    public static final class AvatarResult {
        public final String owner;
        public final String requestedName;
        public final String avatarUrl;
        public final String errorMessage;
        public final ArrayList<String> members;

        AvatarResult(String owner, String name, String avatar,
                     String error, ArrayList<String> members) {
            this.owner = owner;
            this.requestedName = name;
            this.avatarUrl = avatar;
            this.errorMessage = error;
            this.members = new ArrayList<>(members);
        }
    }

    private final MutableLiveData<AvatarResult> result = new MutableLiveData<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * True from start until the result is consumed; start is ignored while it is set.
     */
    private boolean busy;
    private boolean consumed;
    /**
     * Set on main by the first delivered completion, so later timeout or upload results for the
     * same request are dropped.
     */
    private boolean delivered;
    private volatile boolean closed;
    /**
     * Incremented by each start; a completion carrying an older number is ignored.
     */
    private int version;
    private String requestedName = "";

    public LiveData<AvatarResult> result() { return result; }

    public boolean busy() { return busy; }

    public String requestedName() { return requestedName; }

    public void start(Context context, String account,
                      List<String> members, String name) {
        if (busy || closed) return;
        busy = true;
        consumed = false;
        requestedName = name == null ? "" : name;
        delivered = false;
        int requestVersion = ++version;
        // Clearing the previous result means consume cannot accept it after a new start.
        result.setValue(null);
        // Uses the application context so the worker holds no Activity.
        Context appContext = context.getApplicationContext();
        ArrayList<String> copy = new ArrayList<>(members);
        String conversationName = requestedName;
        // Timeout completion; removed by whichever completion is delivered first.
        main.postDelayed(() -> complete(requestVersion, account, conversationName,
                null, "群头像准备超时，请重试", copy), 60_000L);
        worker.execute(() -> {
            File temp = null;
            try {
                if (!account.equals(AppPrefs.getAccount())) {
                    complete(requestVersion, account, conversationName,
                            null, "账号已变化，请重新选择成员", copy);
                    return;
                }
                List<GroupAvatarUtils.AvatarEntry> avatars = new ArrayList<>();
                List<String> avatarAccounts = new ArrayList<>();
                // The creator comes first, then the first eight members: 12 members give 9 entries
                // and 3 members give 4. Members without local friend info get a null avatar.
                avatarAccounts.add(account);
                avatarAccounts.addAll(copy.subList(0, Math.min(8, copy.size())));
                for (String member : avatarAccounts) {
                    FriendBean friend = ChatManager.Instance().getLocalFriendInfo(member);
                    avatars.add(new GroupAvatarUtils.AvatarEntry(
                            member, friend == null ? null : friend.getAvatar()));
                }
                Bitmap bitmap = GroupAvatarRenderer.createGroupAvatar(
                        appContext, avatars, 288);
                if (bitmap == null) throw new IllegalStateException("No group avatar");
                temp = BaseUtil.saveBitmap(bitmap);
                if (temp == null) {
                    throw new IllegalStateException("No group avatar file");
                }
                // The callback deletes the temp file once the upload ends.
                FileUploadHelper.upload(CosUploader.Scene.GROUP_AVATAR, temp.getPath(),
                        new AvatarUploadCallback(this, temp,
                                requestVersion, account, conversationName, copy));
            } catch (RuntimeException error) {
                // A runtime failure before the upload starts deletes any temp file and reports a
                // failure.
                remove(temp);
                String message = "Avatar preparation failed: "
                        + error.getClass().getSimpleName();
                complete(requestVersion, account, conversationName, null,
                        "群头像准备失败，请重试", copy);
            }
        });
    }

    /** 同一结果只会被消费一次。 */
    public boolean consume(AvatarResult delivered) {
        // Accepts only the result currently held, compared by identity, and only once; duplicates
        // and older results return false.
        if (consumed || result.getValue() != delivered) return false;
        consumed = true;
        busy = false;
        return true;
    }

    final void complete(int requestVersion, String account, String name,
                        String avatar, String error, ArrayList<String> members) {
        // Runs on main; calls made after clearing, for a superseded request or after delivery are
        // dropped.
        main.post(() -> {
            if (closed || version != requestVersion || delivered) return;
            delivered = true;
            // Removes the pending timeout along with any other posts on this handler.
            main.removeCallbacksAndMessages(null);
            result.setValue(new AvatarResult(account, name, avatar, error, members));
        });
    }

    @Override protected void onCleared() {
        closed = true;
        main.removeCallbacksAndMessages(null);
        worker.shutdownNow();
    }

    /**
     * Returns the upload-failed text for a null or blank URL and null otherwise; for example, "  "
     * gives the text.
     */
    static String nullIfBlank(String value) {
        return value == null || value.trim().isEmpty()
                ? "群头像上传失败，请重试" : null;
    }

    static void remove(File file) {
        if (file != null && file.exists()) file.delete();
    }
}
