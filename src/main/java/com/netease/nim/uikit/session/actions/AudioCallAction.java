/*
 * Starts a voice call with the conversation target. The microphone permission is checked first;
 * when it is missing, a request is made and onClick is re-entered after it is granted. Targets
 * with friend status 2 are refused. Otherwise a room id is generated and WebRtcHelper.connectRoom
 * is called with request code 10. onActivityResult closes the host activity only when
 * commandLineRun is true.
 */
package com.netease.nim.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.LogUtils;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.util.RequestSigner;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.webrtc.helper.WebRtcHelper;
import com.netease.nim.uikit.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioCallAction extends BaseAction {

    private Fragment mFragment;
    /**
     * Permission groups still missing. It is filled by checkPermission and cleared only by the
     * grant callback.
     */
    private List<String> mLackedPermission = new ArrayList<>();
    /**
     * Passed to connectRoom and checked in onActivityResult to decide whether the host activity
     * should finish.
     */
    private boolean commandLineRun;

    public AudioCallAction(Fragment fragment) {
        super(R.drawable.icon_audio_call, R.string.input_panel_audio_call);
        mFragment = fragment;
    }

    /**
     * Returns true below API 23 or when nothing is missing. While a request is pending it returns
     * false, so onClick stops and waits for the callback.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGranted(PermissionConstants.getPermissions("MICROPHONE"))) {
                mLackedPermission.add("MICROPHONE");
            }
            // 申请权限
            if (!mLackedPermission.isEmpty()) {
                String[] permissions = mLackedPermission.toArray(new String[mLackedPermission.size()]);
                PermissionUtils.permission(permissions)
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onDenied(java.util.List<String> permissionsGranted,
                                    java.util.List<String> permissionsDeniedForever) {
                                LogUtils.dTag("mosr", new Object[]{"onPermissionDenied"});
                                ToastUtils.showShort("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                            }

                            @Override
                            public void onGranted(java.util.List<String> permissionsDeniedForever) {
                                // The list passed to onGranted must contain every MICROPHONE
                                // permission before the lacked list is cleared and onClick runs
                                // again.
                                if (permissionsDeniedForever.containsAll(Arrays
                                        .asList(PermissionConstants.getPermissions("MICROPHONE")))) {
                                    mLackedPermission.clear();
                                    onClick();
                                }
                            }
                        })
                        .request();
            }
            return mLackedPermission.isEmpty();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only RESULT_OK with request code 10, the number given to makeRequestCode in
        // onClick.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            if (commandLineRun) {
                mFragment.getActivity().setResult(resultCode);
                commandLineRun = false;
                mFragment.getActivity().finish();
            }
        }
    }

    @Override
    public void onClick() {
        if (!checkPermission()) return;
        FriendBean FriendInfo;

        // The host activity must be a ConversationActivity, because its target field identifies
        // the callee.
        FriendInfo = ChatManager.Instance().getLocalFriendInfo(((ConversationActivity) mFragment.getActivity()).target);
        if (FriendInfo != null && FriendInfo.getStatus() == 2) {
            ToastUtils.showShort("对方在你黑名单中");
            return;
        }
        commandLineRun = false;

        // A fresh room id from RequestSigner.randomString(12) is used for each call.
        String roomId = RequestSigner.randomString(12);
        // The fifth argument is false here and true in VideoCallAction; otherwise the two calls
        // match.
        WebRtcHelper.getInstance().connectRoom(mFragment.getActivity(), ((ConversationActivity) mFragment.getActivity()).target
                , roomId, commandLineRun, false, makeRequestCode(10), true,true);

    }
}
