/*
 * Shows the new-message notification switches and writes each one to its own store. Global notify,
 * sound and vibrate go through NotifyConfig; push and preview are only local preferences; like and
 * comment go to the server through ServerApi.setNotifySwitch; and the detail switch is loaded from
 * and saved to the server and mirrored in preferences. The server-backed switches use a
 * SwitchWriteState to gate each write and any late server value, and each is disabled when its
 * request starts. initSwitch sets every switch's checked state before attaching any listener, so
 * the startup values trigger no writes.
 */
package com.jalrino.talk.ui.personal.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.data.config.NotifyConfig;
import com.jalrino.talk.ui.data.sync.SwitchWriteState;
import com.jalrino.talk.utils.PreferenceUtils;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 新消息通知设置
 */
public class NewMessageSetActivity extends BaseActivity {

    @BindView(im.mina.chat.R.id.mToolbar) Toolbar mToolbar;
    @BindView(R.id.Sbtn_msg_notice) SwitchCompat SbtnMsgNotice;
    @BindView(R.id.sbtn_sound) SwitchCompat sbtnSound;
    @BindView(R.id.sbtn_shake) SwitchCompat sbtnShake;
    @BindView(R.id.sbtn_msg_like) SwitchCompat sbtn_msg_like;
    @BindView(R.id.sbtn_msg_comment) SwitchCompat sbtn_msg_comment;
    @BindView(R.id.sbtn_msg_push) SwitchCompat sbtn_msg_push;
    @BindView(R.id.sbtn_msg_preview) SwitchCompat sbtn_msg_preview;
    @BindView(R.id.sbtn_msg_detail) SwitchCompat sbtn_msg_detail;
    @BindView(R.id.lin_sound_shake) LinearLayout lin_sound_shake;
    @BindView(R.id.rl_new_message_notification) RelativeLayout rl_new_message_notification;

    /**
     * Tracks writes and the server version for the detail switch; it is created in initSwitch from
     * the value loaded out of preferences.
     */
    private SwitchWriteState detailWriteState;
    /**
     * While this is true, the listeners of the server-backed switches ignore every change.
     */
    boolean syncingRemoteSwitch;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_message_set;
    }

    @Override
    public void initPresenter() {

    }

    /**
     * Last notify state handled, so the notify listener acts only on a real change.
     */
    private boolean mLastState;

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());
        mToolbar.setNavigationIcon(R.drawable.ic_im_back);
        initSwitch();
    }

    private void initSwitch() {
        boolean mIsChecked = NotifyConfig.isNotifyEnabled();
        SbtnMsgNotice.setChecked(mIsChecked);
        mLastState = mIsChecked;
        sbtnSound.setChecked(NotifyConfig.isSoundEnabled());
        sbtnShake.setChecked(NotifyConfig.isVibrateEnabled());
        lin_sound_shake.setVisibility(mIsChecked ? View.VISIBLE : View.GONE);
        // Like and comment are integer preferences where only 1 means on. The detail switch passes
        // true as its default when nothing is stored.
        sbtn_msg_like.setChecked(PreferenceUtils.getInt(this, "like_notify") == 1);
        sbtn_msg_comment.setChecked(PreferenceUtils.getInt(this, "comment_notify") == 1);
        sbtn_msg_push.setChecked(PreferenceUtils.getBoolean(this, "key_msg_push"));
        sbtn_msg_preview.setChecked(PreferenceUtils.getBoolean(this, "key_msg_preview"));
        sbtn_msg_detail.setChecked(PreferenceUtils.getBoolean(this, "key_msg_detail", true));
        detailWriteState = new SwitchWriteState(sbtn_msg_detail.isChecked());
        // Version taken before the fetch and passed back to acceptRemote with the reply;
        // acceptRemote alone decides whether the fetched value is applied.
        final long syncToken = detailWriteState.currentVersion();

        // 从服务器拉取详情开关状态
        ServerApi.getPushDetail(new ServerApi.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean enable) {
                // A null reply, or one that acceptRemote rejects, leaves both the preference and
                // the switch unchanged. An accepted value is stored, and the switch is touched
                // only if it differs. The listener is removed around setChecked so the server's
                // own value is not written straight back, and then reattached.
                if (enable != null
                        && sbtn_msg_detail != null
                        && detailWriteState.acceptRemote(enable, syncToken)) {
                    PreferenceUtils.put(NewMessageSetActivity.this, "key_msg_detail", enable);
                    if (sbtn_msg_detail.isChecked() != enable) {
                        sbtn_msg_detail.setOnCheckedChangeListener(null);
                        sbtn_msg_detail.setChecked(enable);
                        bindMsgDetailListener();
                    }
                }
            }

            @Override
            public void onFailed(String code, String message) {}
        });
        if (SbtnMsgNotice != null) {
            SbtnMsgNotice.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Example: with a stored state of true, setting the switch to true again does
                // nothing; switching it to false hides the sound and vibrate row and saves false.
                if (mLastState == isChecked) {
                    return;
                }
                mLastState = isChecked;
                if (lin_sound_shake != null) {
                    lin_sound_shake.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
                NotifyConfig.setNotifyEnabled(isChecked);
            });
        }
        if (sbtnSound != null) {
            sbtnSound.setOnCheckedChangeListener((buttonView, isChecked) -> NotifyConfig.setSoundEnabled(isChecked));
        }
        if (sbtnShake != null) {
            sbtnShake.setOnCheckedChangeListener((buttonView, isChecked) -> NotifyConfig.setVibrateEnabled(isChecked));
        }
        // Type 1 puts the state in the like slot and sends 0 for comment; type 2 does the reverse.
        bindCircleNotification(sbtn_msg_like, "like_notify", 1);
        bindCircleNotification(sbtn_msg_comment, "comment_notify", 2);
        if (sbtn_msg_push != null) {
            sbtn_msg_push.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceUtils.put(NewMessageSetActivity.this, "key_msg_push", Boolean.valueOf(isChecked)));
        }
        bindMsgDetailListener();
        if (sbtn_msg_preview != null) {
            sbtn_msg_preview.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceUtils.put(NewMessageSetActivity.this, "key_msg_preview", Boolean.valueOf(isChecked)));
        }
        // Opens the system notification page for this app. If launching it throws, this falls back
        // to the app's general details page, and a second failure is ignored.
        rl_new_message_notification.setOnClickListener(v -> {
            //跳转到当前应用的系统设置页
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                startActivity(intent);
            } catch (Exception e) {
                //之前的方法跳转到通知页面崩溃跳转到该软件的设置总页
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                } catch (Exception e1) {
                }
            }
        });
    }

    /**
     * Each call builds its own SwitchWriteState from the switch's current checked state, so like
     * and comment never share write tracking. A toggle is dropped when beginWrite refuses it.
     * Otherwise the switch is disabled and NewMessageSwitchCallback receives what it needs to
     * finish the write and store the key. Example: turning comment on sends (0, 1, 2), and turning
     * it off sends (0, 0, 2).
     */
    private void bindCircleNotification(SwitchCompat button, String key, int type) {
        if (button == null) {
            return;
        }
        SwitchWriteState writeState = new SwitchWriteState(button.isChecked());
        button.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (syncingRemoteSwitch || !writeState.beginWrite(isChecked)) {
                return;
            }
            button.setEnabled(false);
            ServerApi.setNotifySwitch(this,
                    type == 1 && isChecked ? 1 : 0,
                    type == 2 && isChecked ? 1 : 0,
                    type, new NewMessageSwitchCallback(
                            this, writeState, button, key, isChecked));
        });
    }

    private void bindMsgDetailListener() {
        if (sbtn_msg_detail == null) {
            return;
        }
        // Same write pattern as bindCircleNotification, but through setPushDetail. It is rebound
        // after every programmatic setChecked, so it stays the switch's single listener.
        sbtn_msg_detail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (syncingRemoteSwitch || !detailWriteState.beginWrite(isChecked)) {
                    return;
                }
                sbtn_msg_detail.setEnabled(false);
                ServerApi.setPushDetail(isChecked, new ServerApi.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void var) {
                        // On success the write is closed and the new value is stored locally.
                        detailWriteState.finishWrite(true);
                        sbtn_msg_detail.setEnabled(true);
                        PreferenceUtils.put(NewMessageSetActivity.this, "key_msg_detail", Boolean.valueOf(isChecked));
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        ToastUtils.show(message);
                        // The field is null once the bindings have been cleared, so a reply that
                        // arrives late stops here.
                        if (sbtn_msg_detail == null) {
                            return;
                        }
                        sbtn_msg_detail.setOnCheckedChangeListener(null);
                        // finishWrite(false) returns the value to roll back to. The listener is
                        // detached while setting it, so the rollback is not sent as a new write.
                        sbtn_msg_detail.setChecked(detailWriteState.finishWrite(false));
                        sbtn_msg_detail.setEnabled(true);
                        bindMsgDetailListener();
                    }
                });
            }
        });
    }
}
