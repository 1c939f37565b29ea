/*
 * Makes the two signed wallet requests for chat transfers: create and query. Both read the user
 * id, account name and token first, and fail at once with "-1" if any of them is empty. Each then
 * builds a URL-encoded parameter string, signs it and appends it as the query of its endpoint. The
 * reply is decrypted and parsed, and the callback gets either the result or a code and message.
 */
package com.jalrino.talk.ui.remote.transfer;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.transfer.entity.TransferStateEntity;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;

import java.net.URLEncoder;

/**
 * Chat money transfers of the balance wallet (Sxy account): the state of one transfer, keyed by
 * the message's transferinfo. Status 40001 is waiting to be received, 40002 received, 40005
 * returned. A transfer is ordered like a red packet: the reply is the order the Sxy cashier pays.
 */
public class TransferService {

    /**
     * Single shared instance; the constructor is private, so every caller uses this object.
     */
    public static final TransferService INSTANCE = new TransferService();

    private static final String QUERY_URL = "https://api.messenger.example/app/apis/sxywallet/transfer/query";
    private static final String CREATE_URL = "https://api.messenger.example/app/apis/sxywallet/transfer/create";

    private TransferService() {
    }

    /** Orders a transfer of money to accid; the result is the order info for the cashier. */
    public void createTransfer(String accid, String money, String note, final ServerApi.ResultCallback<String> callback) {
        String userId = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String token = AppPrefs.getToken();
        // Fails early without a network call; the user id, account and token come from local
        // storage, so a signed-out state also ends here.
        if (TextUtils.isEmpty(accid) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            callback.onFailed("-1", "参数错误");
            return;
        }
        // Each value is URL-encoded so that characters such as & or = in the note cannot split the
        // parameter string; a null note is sent as an empty content.
        String body = "cx_username=" + URLEncoder.encode(cx_username) + "&cxuserid=" + URLEncoder.encode(userId)
                + "&accid=" + URLEncoder.encode(accid) + "&money=" + URLEncoder.encode(money)
                + "&content=" + URLEncoder.encode(note == null ? "" : note) + "&cx_usertoken=" + URLEncoder.encode(token);
        // The signed string from RequestSigner becomes the whole query part of the URL.
        NimHttpClient.getInstance().execute(CREATE_URL + "?" + RequestSigner.sign(body), new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                try {
                    // The reply text is decrypted before JSON parsing; a decrypt or parse error
                    // falls into the catch below.
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(ApiUtils.decryptResponse(response));
                    if (json != null && ApiUtils.isSuccessCode(json.getString("code"))) {
                        // Passes resultData on as its raw JSON string, so the caller parses the
                        // order info itself.
                        callback.onSuccess(json.getString("resultData"));
                    } else {
                        // A missing JSON object reports "400"; otherwise the server's own code and
                        // msg are passed through.
                        callback.onFailed(json == null ? "400" : json.getString("code"), json == null ? "数据异常" : json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a null reply or a failed decrypt, becomes the
                    // generic "400" failure, so the callback is called in every path.
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }

    public void queryTransferState(String transferInfo, final ServerApi.ResultCallback<TransferStateEntity> callback) {
        String userId = AppPrefs.getUserId();
        String cx_username = UserCache.getAccount();
        String token = AppPrefs.getToken();
        if (TextUtils.isEmpty(transferInfo) || TextUtils.isEmpty(cx_username) || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            // The query accepts a null callback; then the request still goes out, and every result
            // is dropped.
            if (callback != null) {
                callback.onFailed("-1", "参数错误");
            }
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("cx_username").append("=").append(URLEncoder.encode(cx_username)).append("&");
        body.append("cxuserid").append("=").append(URLEncoder.encode(userId)).append("&");
        body.append("transferinfo").append("=").append(URLEncoder.encode(transferInfo)).append("&");
        body.append("cx_usertoken").append("=").append(URLEncoder.encode(token));
        // Same signing as createTransfer, applied to the four parameters in this fixed order.
        String url = QUERY_URL + "?" + RequestSigner.sign(body.toString());
        NimHttpClient.getInstance().execute(url, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                if (callback == null) {
                    return;
                }
                try {
                    // Parsed with fastjson first only to test for an empty result; the text is
                    // then read again by Gson into the typed entity.
                    Object json = JSON.parse(ApiUtils.decryptResponse(response));
                    if (json == null) {
                        callback.onFailed("400", "数据异常");
                        return;
                    }
                    TransferStateEntity entity = new Gson().fromJson(json.toString(), TransferStateEntity.class);
                    // Success is judged by the entity's code; other codes go to onFailed with the
                    // server's msg.
                    if (ApiUtils.isSuccessCode(entity.getCode())) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailed(entity.getCode(), entity.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("400", "数据异常");
                }
            }
        });
    }
}
