/*
 * Serves the signed-in user's group list through a single KeyedCache that reads the local IM
 * database first and then asks the IM server. Both loads run on one background thread, and results
 * are handed back through a main-thread Handler. The cache key combines user id and token, and
 * each load re-checks that key, so a load started for one login never reports data after that
 * login changes.
 */
package com.jalrino.talk.ui.cxim.h2.group;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.selbelia.mpImSdk.ImNet.entity.GroupInfo;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.ImHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GroupDirectory {
    private static final GroupDirectory INSTANCE = new GroupDirectory();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread serializes local and remote jobs. The cache requests the remote load only
     * after the local result is posted, so local work never overlaps it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final KeyedCache<GroupInfo> cache;

    public GroupDirectory() {
        cache = new KeyedCache<>(new KeyedCache.DataSource2<GroupInfo>() {
            @Override
            public void fetchLocal(String key, KeyedCache.LoadCallback<GroupInfo> callback) {
                executor.execute(() -> loadLocal(key, callback));
            }

            @Override
            public void fetchRemote(String key, KeyedCache.LoadCallback<GroupInfo> callback) {
                executor.execute(() -> {
                    // The login may have changed between scheduling and running. Answering with an
                    // error here avoids fetching another account's groups.
                    if (!key.equals(currentKey())) {
                        callback.onResult(null, "登录状态已变化");
                        return;
                    }
                    long startedAt = SystemClock.elapsedRealtime();
                    try {
                        // The SDK reports the result through RemoteListCallback, which forwards
                        // the list or failure to the cache. startedAt lets it measure elapsed
                        // time.
                        ChatManager.Instance().getGroupList(true, new RemoteListCallback(startedAt, callback));
                    } catch (RuntimeException e) {
                        String summary = "directory.remote unavailable: " + e.getClass().getSimpleName();
                        callback.onResult(null, "暂时无法加载，点击重试");
                    }
                });
            }
        }, new KeyedCache.Scheduler() {
            @Override
            public void post(Runnable command) {
                // On the main thread the command runs inline, so the cache updates and notifies
                // immediately. Other threads hop to the main looper, which keeps all cache state
                // on one thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    command.run();
                } else {
                    mainHandler.post(command);
                }
            }

            @Override
            public void postDelayed(Runnable command, long delayMillis) {
                mainHandler.postDelayed(command, delayMillis);
            }

            @Override
            public long now() {
                // elapsedRealtime is monotonic, so the cache's 1-second freshness check is
                // unaffected by wall-clock changes.
                return SystemClock.elapsedRealtime();
            }
        }, this::currentKey);
    }

    public static GroupDirectory getInstance() {
        return INSTANCE;
    }

    /**
     * The returned Runnable detaches the callback; calling it after the load finishes does nothing
     * harmful.
     */
    public Runnable subscribe(KeyedCache.Callback2<GroupInfo> callback) {
        return cache.subscribe(callback);
    }

    private String currentKey() {
        String uid = ChatManager.Instance().getUserId();
        String token = UserPrefs.getToken();
        // The key is empty unless both parts are present, and KeyedCache treats an empty key as
        // not connected. For example, uid "42" and token "t" give "42|t".
        return uid == null || uid.isEmpty() || token == null || token.isEmpty() ? "" : uid + "|" + token;
    }

    private void loadLocal(String key, KeyedCache.LoadCallback<GroupInfo> callback) {
        long startedAt = SystemClock.elapsedRealtime();
        List<GroupInfo> result = new ArrayList<>();
        try {
            String uid = ChatManager.Instance().getUserId();
            ImDataBase db = ImHelper.openDatabase(AppApplication.getInstance());
            // The database must be open and named after the current uid plus "_db". Together with
            // the key check, this keeps data from another user's database out of the result.
            if (!key.equals(currentKey()) || db == null || !(uid + "_db").equals(db.getOpenHelper().getDatabaseName())) {
                callback.onResult(null, "本地群资料尚未就绪");
                return;
            }
            List<GroupDB> groups = db.imDAO().getAllGroup();
            if (groups != null) {
                for (GroupDB g : groups) {
                    if (g == null || g.getGroup_id() == null) {
                        continue;
                    }
                    // Groups are kept only when the user has a membership row with status below 2.
                    GroupMemberDb member = db.imDAO().getGroupMemberBYTarget(g.getGroup_id(), uid);
                    if (member == null || member.getStatus() >= 2) {
                        continue;
                    }
                    GroupInfo info = new GroupInfo();
                    info.setGroup_id(g.getGroup_id());
                    info.setName(g.getName());
                    info.setPortrait(g.getPortrait());
                    info.setOwner(g.getOwner());
                    info.setStatus(g.getStatus());
                    info.setRemoteExt(g.getRemoteExt());
                    info.setLocalExt(g.getLocalExt());
                    // Member type 0 maps to myrole 0, and every other type maps to 1, so owners
                    // and admins are not told apart here.
                    info.setMyrole(member.getType() == 0 ? 0 : 1);
                    result.add(info);
                }
            }
            String summary = "directory.local ms=" + (SystemClock.elapsedRealtime() - startedAt)
                    + " rows=" + result.size();
            // An empty list is still a success; KeyedCache decides whether it replaces what is
            // shown.
            callback.onResult(result, null);
        } catch (RuntimeException e) {
            String summary = "directory.local unavailable: " + e.getClass().getSimpleName();
            callback.onResult(null, "本地资料暂不可用");
        }
    }
}
