/*
 * Submits a tribe membership application to the server through TribeApi.updateMemberStatus.
 * submitApproval sends applyType 1 with an empty description, and submitApprovalWithNote sends
 * applyType 4 with the note as the description. Both delegate to submitRequest, which returns
 * early when the tribe id or account id is empty and catches any Throwable raised while starting
 * the request. Callers therefore receive no result or error from either method.
 */
package com.jalrino.talk.utils;

import android.text.TextUtils;

import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;

/**
 * 提交圈子/群审批申请的工具类。
 */
public final class TribeApprovalHelper {

    private static final String TAG = "TribeApprovalHelper";

    /**
     * These values are passed directly as the applyType parameter.
     */
    private static final int TYPE_PLAIN     = 1;
    private static final int TYPE_WITH_NOTE = 4;

    private TribeApprovalHelper() {}

    // =========================================================
    // 无补充描述 ➜ applyType=1
    // =========================================================
    public static void submitApproval(final String tribeId, final String accid) {
        submitRequest(tribeId, accid, TYPE_PLAIN, "", "");
    }

    // =========================================================
    // 有补充描述 ➜ applyType=4，applyDesc=note
    // =========================================================
    public static void submitApprovalWithNote(final String tribeId,
                                              final String accid,
                                              final String note) {
        // The note is passed unchecked; a null or empty note still sends type 4.
        submitRequest(tribeId, accid, TYPE_WITH_NOTE, note, "");
    }

    // =========================================================
    // 内部统一发起请求
    // =========================================================
    private static void submitRequest(final String tribeId,
                                      final String accid,
                                      final int applyType,
                                      final String applyDesc,
                                      final String logPrefix) {
        // TextUtils.isEmpty treats null and "" the same way, so either id being absent means no
        // request is sent.
        if (TextUtils.isEmpty(tribeId) || TextUtils.isEmpty(accid)) {
            return;
        }
        // Catching Throwable also covers Errors thrown synchronously during the call. Failures
        // reported later by the server reach only onFailed.
        try {
            TribeApi.updateMemberStatus(tribeId, accid, applyType, applyDesc,
                    new ServerApi.ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            String msg = "" + logPrefix
                                    + "" + tribeId + " accid=" + accid;
                        }
                        @Override
                        public void onFailed(String code, String message) {
                            String failure = "" + logPrefix
                                    + "" + tribeId
                                    + " accid=" + accid
                                    + " code=" + code + " msg=" + message;
                        }
                    });
        } catch (Throwable throwable) {
            String logLine = "" + logPrefix
                    + "" + tribeId;
        }
    }
}
