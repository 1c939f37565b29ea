/*
 * Fetches the server-side deletion progress for the latest saved receipt and reports it through a
 * MinaApi callback. The receipt is read from ReceiptStore, encrypted by RequestSigner and wrapped
 * into a JSON envelope, then posted with NimHttpClient. The response is decrypted, its code
 * checked and resultData parsed into a DeletionStatus. Every failure path calls onFailed, and
 * onSuccess is called only after the progress has been saved.
 */
package com.jalrino.talk.ui.cancelaccount;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.MinaApi;
import com.netease.nim.uikit.common.http.NimHttpClient;

import java.util.HashMap;
import java.util.Map;

public final class DeletionStatusFetcher {
    private DeletionStatusFetcher() {
    }

    public static void fetch(final Context context, final MinaApi.ResultCallback<DeletionStatus> callback) {
        final ReceiptStore store;
        final String receipt;
        try {
            store = ReceiptStores.openReceiptStore(context);
            receipt = store.getLatestReceipt();
        } catch (RuntimeException e) {
            callback.onFailed("400", "无法读取注销查询凭据");
            return;
        }
        // Without a receipt issued earlier by ReceiptStore.issueReceipt there is nothing to query.
        if (receipt == null) {
            callback.onFailed("400", "没有保存的注销查询凭据");
            return;
        }
        String body;
        try {
            body = EnvelopeBuilder.buildEnvelope(RequestSigner.encrypt("deletion_receipt=" + receipt));
        } catch (Exception e) {
            callback.onFailed("400", "无法读取注销进度");
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        NimHttpClient.getInstance().init(context.getApplicationContext());
        NimHttpClient.getInstance().execute("https://api.messenger.example/service/apis/user/deletion/status",
                headers, body,
                (response, code, exception) -> {
                    try {
                        JSONObject object = JSON.parseObject(MinaApi.decryptResponse(response));
                        if (!MinaApi.isSuccessCode(object.getString("code"))) {
                            callback.onFailed(object.getString("code"),
                                    object.getString("msg"));
                            return;
                        }
                        JSONObject result = object.getJSONObject("resultData");
                        DeletionStatus status = DeletionStatus.parse(result == null ? null : result.toJSONString());
                        // Must run before saveProgress: a missing resultData parses to an invalid
                        // status and returns here, before result.toJSONString could dereference
                        // null.
                        if (!status.valid) {
                            callback.onFailed("400", "无法读取注销进度");
                            return;
                        }
                        // A failed save throws into the catch below, so the caller never gets
                        // onSuccess for progress that was not stored.
                        store.saveProgress(receipt, result.toJSONString());
                        callback.onSuccess(status);
                    } catch (Exception e) {
                        callback.onFailed("400", "无法读取注销进度");
                    }
                });
    }
}
