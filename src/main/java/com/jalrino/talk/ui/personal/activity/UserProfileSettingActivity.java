/*
 * Shows and edits the signed-in user's profile screen. Each onResume calls getUserInfo, which
 * re-reads the local profile and asks the app server for the Talk number when the ext data holds
 * none. An avatar change runs in this order: the dialog, selectDefaultAvatar, the confirm handler,
 * prepareDefaultAvatar, startAvatarUpdate and AvatarUploadTask. Each reply handled in this file
 * returns to the UI thread and passes avatarOperationActive before it touches the screen. Three
 * fields hold this together: avatarUpdating blocks a second change, avatarOperationId numbers
 * operations so stale replies are dropped, and preparedDefaultAvatar tracks the temporary PNG
 * until it is deleted.
 */
package com.jalrino.talk.ui.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserInfoUpdater;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.friendscircle.utils.FileUploadHelper;
import com.jalrino.talk.ui.media.ProfileSync;
import com.jalrino.talk.ui.personal.constant.enums.UserInfoEnum;
import com.jalrino.talk.ui.team.bean.UserOtherStateEntity;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signed-in user's profile: avatar, nickname, gender, Talk number, signature, email, phone and
 * the QR card. Each text field opens UserProfileEditItemActivity with its key (1 nickname, 2 gender,
 * 5 email, 6 signature, 8 setting the Talk number while none is set), and the screen re-reads the
 * profile when it returns. The avatar is replaced by one of the default pictures: the chosen one is
 * written to a file, uploaded (ProfileSync, or the COS upload plus user/updateUinfoIM when
 * ProfileSync answers legacy) and the own profile is then refreshed from the IM server. Only the
 * latest avatar operation of the signed-in user may change the screen.
 */
public class UserProfileSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the account passed to start. initPresenter reads it back, and it is
     * used only for the server-side Talk number lookup.
     */
    private static final String EXTRA_ACCOUNT = "account";

    /**
     * Pictures offered in the avatar dialog. Index i here pairs with DEFAULT_AVATAR_TITLES[i], so
     * both arrays must keep the same length and order.
     */
    private static final int[] DEFAULT_AVATARS = {
            R.drawable.im_avatar_v4_blue, R.drawable.im_avatar_v4_coral, R.drawable.im_avatar_v4_purple,
            R.drawable.im_avatar_v4_gold, R.drawable.im_avatar_v4_green, R.drawable.im_avatar_v4_pink,
            R.drawable.im_avatar_v4_orange, R.drawable.im_avatar_v4_cyan};
    private static final String[] DEFAULT_AVATAR_TITLES = {"蓝", "珊瑚", "紫", "金", "绿", "粉", "橙", "青"};

    HeadImageView userHead;
    /** The default avatar written for the running upload; deleted once that upload ends. */
    File preparedDefaultAvatar;

    private MyToolbar myToolbar;
    private TextView nameText;
    private TextView genderText;
    private TextView cxhText;
    private TextView phoneText;
    private String account;
    /**
     * The values last shown by getUserInfo. onClick passes name and gender to the edit screen, and
     * an empty cxh decides whether the Talk number may still be set.
     */
    private String name = "";
    private String gender = "";
    private String cxh = "";
    private AppCompatDialog avatarDialog;
    /**
     * Set from startAvatarUpdate until finishAvatarUpdate or onDestroy. While it is set, the
     * dialog won't open, no second upload starts and getUserInfo leaves the avatar view alone.
     */
    private boolean avatarUpdating;
    /**
     * Each start takes the next value and onDestroy bumps it, so any reply whose captured id
     * differs is stale. Example: operation 3 is running and the activity is destroyed; the counter
     * becomes 4 and the reply of operation 3 fails the check.
     */
    private int avatarOperationId;

    /**
     * The account given here is used only for the Talk number lookup; the local profile is always
     * read for the signed-in user id.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent(context, UserProfileSettingActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.personal_user_profile_setting;
    }

    @Override
    public void initPresenter() {
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
    }

    @Override
    public void initView() {
        myToolbar = findViewById(R.id.myToolbar);
        setToolBar(myToolbar, new ToolBarOptions());
        myToolbar.setNavigationIcon(R.drawable.ic_im_back);
        userHead = findViewById(R.id.personal_profile_avatar);
        nameText = findViewById(R.id.personal_profile_name);
        genderText = findViewById(R.id.personal_profile_gender);
        cxhText = findViewById(R.id.personal_profile_cxh);
        phoneText = findViewById(R.id.personal_profile_phone);
        findViewById(R.id.personal_profile_avatar_row).setOnClickListener(this);
        findViewById(R.id.personal_profile_name_row).setOnClickListener(this);
        findViewById(R.id.personal_profile_gender_row).setOnClickListener(this);
        findViewById(R.id.personal_profile_cxh_row).setOnClickListener(this);
        findViewById(R.id.personal_profile_sign_row).setOnClickListener(this);
        findViewById(R.id.personal_profile_email_row).setOnClickListener(this);
        findViewById(R.id.personal_profile_qrcode_row).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    /** Shows the locally stored profile of the signed-in user. */
    void getUserInfo() {
        String uid = ChatManager.Instance().getUserId();
        FriendBean info = ChatManager.Instance().getLocalFriendInfo(uid);
        // With no local profile, every field stays empty instead of failing.
        name = info != null && info.getDisplay_name() != null ? info.getDisplay_name() : "";
        // Resetting before parsing keeps values from an earlier resume when the ext data is empty
        // or not valid JSON. A parse error leaves both fields empty.
        gender = "";
        cxh = "";
        if (info != null && !TextUtils.isEmpty(info.getRemoteExt())) {
            try {
                JSONObject ext = new JSONObject(info.getRemoteExt());
                gender = ext.optString("gender");
                cxh = ext.optString("cxh");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        nameText.setText(name);
        // The gender code "1" shows 男 and "2" shows 女; anything else, empty included, shows 未设置.
        genderText.setText("1".equals(gender) ? "男" : "2".equals(gender) ? "女" : "未设置");
        cxhText.setText(TextUtils.isEmpty(cxh) ? "未设置" : cxh);
        if (TextUtils.isEmpty(cxh)) {
            // The Me tab reads the number from the user's state on the app server.
            TribeApi.getOtherUserState(account, new ServerApi.ResultCallback<UserOtherStateEntity>() {
                @Override
                public void onSuccess(UserOtherStateEntity state) {
                    // The server value also goes into cxh, so a number found there locks the Talk
                    // number row in onClick.
                    cxh = state.getResultData().getCx_no();
                    cxhText.setText(TextUtils.isEmpty(cxh) ? "未设置" : cxh);
                }

                @Override
                public void onFailed(String code, String message) {
                }
            });
        }
        String phone = UserPrefs.getPhone();
        // Masks the middle four of eleven consecutive digits, so 13812345678 becomes 138****5678.
        // A string without such a run is shown unchanged.
        phoneText.setText(TextUtils.isEmpty(phone) ? "" : phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        // The avatar view is not reloaded while an upload runs. finishAvatarUpdate clears the flag
        // before getUserInfo runs again, so the new picture is loaded at that point.
        if (!avatarUpdating) {
            AvatarLoader.loadAvatar(userHead, ProfileSync.getCachedValue(uid, info != null ? info.getAvatar() : null), uid, false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.personal_profile_avatar_row) {
            showDefaultAvatarDialog();
        } else if (id == R.id.personal_profile_name_row) {
            UserProfileEditItemActivity.startActivity(this, 1, name);
        } else if (id == R.id.personal_profile_gender_row) {
            UserProfileEditItemActivity.startActivity(this, 2, gender);
        } else if (id == R.id.personal_profile_cxh_row) {
            // The Talk number can be set only once; after that the row only shows it.
            if (TextUtils.isEmpty(cxh)) {
                UserProfileEditItemActivity.startActivity(this, 8, "");
            }
        } else if (id == R.id.personal_profile_sign_row) {
            UserProfileEditItemActivity.startActivity(this, 6, "");
        } else if (id == R.id.personal_profile_email_row) {
            UserProfileEditItemActivity.startActivity(this, 5, "");
        } else if (id == R.id.personal_profile_qrcode_row) {
            QRCodeActivity.startActivity(this, true, ChatManager.Instance().getUserId());
        }
    }

    private void showDefaultAvatarDialog() {
        // Does nothing while an upload runs or while the dialog is already showing, so there is
        // one operation and one dialog at a time.
        if (avatarUpdating || (avatarDialog != null && avatarDialog.isShowing())) {
            return;
        }
        // A one-element array lets the option listeners and the confirm lambda share the choice;
        // -1 means nothing is chosen yet.
        final int[] selectedIndexes = {-1};
        final LinearLayout[] layouts = new LinearLayout[DEFAULT_AVATARS.length];
        final TextView[] titles = new TextView[DEFAULT_AVATARS.length];
        // Each picture is a 56 dp square; at density 3.0, dp(56) gives 168 px.
        int size = dp(56);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        TextView header = new TextView(this);
        header.setText("选择默认头像");
        header.setTextSize(16);
        root.addView(header);
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(row);
        root.addView(scroll);
        final Button confirm = new Button(this);
        confirm.setText("确定");
        // Stays disabled until an option is picked. The index < 0 check in the confirm handler
        // covers the same case.
        confirm.setEnabled(false);
        for (int i = 0; i < DEFAULT_AVATARS.length; i++) {
            LinearLayout option = new LinearLayout(this);
            option.setOrientation(LinearLayout.VERTICAL);
            option.setGravity(Gravity.CENTER_HORIZONTAL);
            option.setPadding(dp(6), dp(8), dp(6), dp(8));
            ImageView image = new ImageView(this);
            image.setImageResource(DEFAULT_AVATARS[i]);
            option.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView title = new TextView(this);
            title.setText(DEFAULT_AVATAR_TITLES[i]);
            title.setGravity(Gravity.CENTER);
            option.addView(title);
            layouts[i] = option;
            titles[i] = title;
            option.setOnClickListener(new SelectionClickListener(this, selectedIndexes, i, layouts, titles, confirm));
            row.addView(option);
        }
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        avatarDialog = new AppCompatDialog(this);
        avatarDialog.setContentView(root);
        confirm.setOnClickListener(view -> {
            int index = selectedIndexes[0];
            if (index < 0) {
                return;
            }
            // The dialog closes before the file is written, so after a failure the user only sees
            // the toast and must open the dialog again.
            avatarDialog.dismiss();
            File file = prepareDefaultAvatar(index);
            if (file == null) {
                ToastUtils.show("头像文件不可用，请重新选择");
                return;
            }
            startAvatarUpdate(file);
        });
        avatarDialog.show();
    }

    /**
     * Marks the option at selectedIndex as chosen and the others as not, and enables the confirm
     * button; selectedIndexes[0] keeps the choice for it.
     */
    void selectDefaultAvatar(int[] selectedIndexes, int selectedIndex, LinearLayout[] layouts, TextView[] titles,
                             Button confirmButton, View view) {
        selectedIndexes[0] = selectedIndex;
        int chosen = ContextCompat.getColor(this, R.color.im_primary);
        int other = ContextCompat.getColor(this, R.color.im_text_secondary);
        for (int i = 0; i < layouts.length; i++) {
            boolean selected = i == selectedIndex;
            layouts[i].setSelected(selected);
            // The selected option gets the primary colour at alpha 0x33. The mask keeps the RGB
            // bits and replaces the top byte, so 0xFF3366CC becomes 0x333366CC. Other options are
            // transparent.
            layouts[i].setBackgroundColor(selected ? (chosen & 0x00FFFFFF) | 0x33000000 : Color.TRANSPARENT);
            titles[i].setTextColor(selected ? chosen : other);
        }
        confirmButton.setEnabled(true);
    }

    /** Writes the default picture at index to a PNG file in the cache; null if that fails. */
    private File prepareDefaultAvatar(int index) {
        // A file left from an earlier preparation is deleted first, so at most one prepared file
        // is tracked.
        clearPreparedDefaultAvatar();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DEFAULT_AVATARS[index]);
        if (bitmap == null) {
            return null;
        }
        // The millisecond stamp gives each prepared file its own name in the cache directory.
        File file = new File(getCacheDir(), "default_avatar_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A half-written file is removed. preparedDefaultAvatar is already null from the clear
            // above, so no file stays tracked.
            file.delete();
            return null;
        }
        // Recorded so that finishAvatarUpdate, or a stale reply, can delete the file after the
        // upload.
        preparedDefaultAvatar = file;
        return file;
    }

    private void startAvatarUpdate(File file) {
        if (avatarUpdating) {
            return;
        }
        avatarUpdating = true;
        // The id taken here goes with the task and every reply. A later start or onDestroy moves
        // the counter on and makes this id stale.
        int operationId = ++avatarOperationId;
        DialogMaker.showProgressDialog(this, "头像上传中...", false);
        // run() executes right here on the calling thread. Its replies come back through
        // runOnUiThread before any state is touched.
        new AvatarUploadTask(this, ChatManager.Instance().getUserId(), operationId, file).run();
    }

    /** True while this operation is the latest one and its user is still signed in. */
    boolean avatarOperationActive(String userId, int operationId) {
        // Example: operation 5 completes after the user switched accounts, so the user ids differ
        // and the reply is dropped. The check is also false once finishAvatarUpdate has cleared
        // avatarUpdating, or once the activity is finishing or destroyed.
        return avatarUpdating && operationId == avatarOperationId && !isFinishing() && !isDestroyed()
                && TextUtils.equals(userId, ChatManager.Instance().getUserId());
    }

    void clearPreparedDefaultAvatar() {
        // Deletes the tracked file and forgets it. With no tracked file it does nothing, so
        // repeated calls are harmless.
        if (preparedDefaultAvatar != null) {
            preparedDefaultAvatar.delete();
            preparedDefaultAvatar = null;
        }
    }

    /** Ends the avatar operation; a null message shows no toast. */
    void finishAvatarUpdate(String message) {
        // The flag is cleared first, so a getUserInfo call right after this reloads the avatar.
        avatarUpdating = false;
        DialogMaker.dismissProgressDialog();
        clearPreparedDefaultAvatar();
        if (message != null) {
            ToastUtils.show(message);
        }
    }

    @Override
    protected void onDestroy() {
        // Later results of a running upload no longer match and are dropped.
        ++avatarOperationId;
        // Only a running operation owns the progress dialog. The prepared file is not deleted
        // here; a late reply deletes it if it still matches preparedDefaultAvatar.
        if (avatarUpdating) {
            avatarUpdating = false;
            DialogMaker.dismissProgressDialog();
        }
        if (avatarDialog != null) {
            avatarDialog.dismiss();
        }
        super.onDestroy();
    }

    private int dp(int value) {
        // Converts dp to pixels, rounded to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Uploads one avatar file. ProfileSync saves the icon itself when the server manages profiles;
     * otherwise (legacy) the file goes to COS and its URL is saved as the icon field, after which
     * AvatarUploadCallback and AvatarInfoCallback finish the operation.
     */
    static final class AvatarUploadTask implements Runnable {
        final UserProfileSettingActivity activity;
        /**
         * Captured when the operation starts; userId and operationId are checked against the
         * activity on every reply.
         */
        final String userId;
        final int operationId;
        final File file;

        AvatarUploadTask(UserProfileSettingActivity activity, String userId, int operationId, File file) {
            this.activity = activity;
            this.userId = userId;
            this.operationId = operationId;
            this.file = file;
        }

        @Override
        public void run() {
            // The first callback receives the result of the managed upload; the method reference
            // is the path taken when ProfileSync answers legacy.
            ProfileSync.uploadIcon(activity, file, (url, error) -> activity.runOnUiThread(() -> {
                if (!activity.avatarOperationActive(userId, operationId)) {
                    // A stale reply removes its own file only while that file is still the tracked
                    // one, so a newer operation's file is never deleted.
                    if (file.equals(activity.preparedDefaultAvatar)) {
                        activity.clearPreparedDefaultAvatar();
                    }
                    return;
                }
                if (error != null) {
                    // The error text becomes the toast. The profile is not reloaded, so the old
                    // avatar stays.
                    activity.finishAvatarUpdate(error);
                } else {
                    // finishAvatarUpdate runs before getUserInfo, so avatarUpdating is already
                    // false and the avatar view gets reloaded.
                    activity.finishAvatarUpdate(null);
                    activity.getUserInfo();
                }
            }), this::uploadLegacy);
        }

        private void uploadLegacy() {
            // Kept because inside the anonymous callback below, this refers to the callback and
            // not to the task.
            final AvatarUploadTask task = this;
            FileUploadHelper.uploadFile(CosUploader.Scene.AVATAR, file.getPath(), new ApiUtils.ResultCallback<String>() {
                @Override
                public void onSuccess(String url) {
                    activity.runOnUiThread(() -> {
                        // Checked again because the COS upload may outlast the operation.
                        if (!activity.avatarOperationActive(userId, operationId)) {
                            if (file.equals(activity.preparedDefaultAvatar)) {
                                activity.clearPreparedDefaultAvatar();
                            }
                            return;
                        }
                        // The COS URL is saved as the icon field. The callback receives the same
                        // identity and file, so it can repeat these checks before the operation
                        // ends.
                        UserInfoUpdater.updateUserInfo(UserInfoEnum.icon, url,
                                new AvatarUploadCallback(task, userId, operationId, file, url));
                    });
                }

                @Override
                public void onFailed(String code, String msg) {
                    activity.runOnUiThread(() -> {
                        if (activity.avatarOperationActive(userId, operationId)) {
                            // Falls back to a generic message when the server sends none.
                            activity.finishAvatarUpdate(TextUtils.isEmpty(msg) ? "头像上传失败，请重试" : msg);
                        } else if (file.equals(activity.preparedDefaultAvatar)) {
                            activity.clearPreparedDefaultAvatar();
                        }
                    });
                }
            });
        }
    }
}
