/*
 * Starts a video call with the conversation target. Camera and microphone permissions are checked
 * first; when either is missing, a request is made and onClick is re-entered after a grant.
 * Targets with friend status 2 are refused. Otherwise WebRtcHelper.connectRoom is called with a
 * generated room id and request code 11. onActivityResult closes the host activity only when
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

public class VideoCallAction extends BaseAction {

    private Fragment mFragment;
    /**
     * Collects "CAMERA" and/or "MICROPHONE" when those groups are not held. It is cleared only by
     * the grant callback.
     */
    private List<String> mLackedPermission = new ArrayList<>();
    private boolean commandLineRun;

    public VideoCallAction(Fragment fragment) {
        super(R.drawable.icon_video_call, R.string.input_panel_video_call);
        mFragment = fragment;
    }

    /**
     * Returns true below API 23 or when both groups are held. Otherwise it requests whatever is
     * missing and returns false, so onClick stops until the callback.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGranted(PermissionConstants.getPermissions("CAMERA"))) {
                mLackedPermission.add("CAMERA");
            }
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
                                // onClick is re-entered when the list passed to onGranted contains
                                // all of the camera permissions or all of the microphone
                                // permissions; either group alone is enough to clear the list.
                                if (permissionsDeniedForever.containsAll(Arrays
                                        .asList(PermissionConstants.getPermissions("CAMERA")))
                                        || permissionsDeniedForever.containsAll(Arrays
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
        // Handles only RESULT_OK with request code 11, the number given to makeRequestCode in
        // onClick.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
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

        // The host activity must be a ConversationActivity, because its target is the callee.
        FriendInfo = ChatManager.Instance().getLocalFriendInfo(((ConversationActivity) mFragment.getActivity()).target);
        if (FriendInfo != null && FriendInfo.getStatus() == 2) {
            ToastUtils.showShort("对方在你黑名单中");
            return;
        }
        commandLineRun = false;
        String roomId = RequestSigner.randomString(12);
        // The fifth argument is true here and false in AudioCallAction; the other arguments, apart
        // from the request code, are the same.
        WebRtcHelper.getInstance().connectRoom(mFragment.getActivity(), ((ConversationActivity) mFragment.getActivity()).target
                , roomId, commandLineRun, true, makeRequestCode(11), true,true);

    }

}
