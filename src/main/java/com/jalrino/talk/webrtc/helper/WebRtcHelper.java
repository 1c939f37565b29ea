package com.jalrino.talk.webrtc.helper;

import android.app.Activity;

import com.jalrino.common.util.ToastUtils;

/**
 * Entry to voice and video calls (the input panel's call actions and the call-record row).
 * This build has no call service or media engine behind it, so a call request is answered with a
 * notice and no room is joined.
 */
public class WebRtcHelper {
    private static final WebRtcHelper INSTANCE = new WebRtcHelper();

    private WebRtcHelper() {
    }

    public static WebRtcHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Asks to call targetId in room roomId: video when videoCall is set, voice otherwise;
     * requestCode is the caller's code for the call screen's result.
     */
    public void connectRoom(Activity activity, String targetId, String roomId, boolean commandLineRun,
                            boolean videoCall, int requestCode, boolean outgoing, boolean showInvitation) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ToastUtils.show(videoCall ? "视频通话暂不可用" : "语音通话暂不可用");
    }
}
