/*
 * Sends login-session requests through the shared NimHttpClient, each carrying the user id from
 * AppPrefs as cxid. Three methods send a JSON body with a Content-Type header, and the password
 * login sends a URL-encoded form string instead. Every response handler first dismisses the global
 * progress dialog, so callers are expected to have shown one. Apart from fetchSessionId, results
 * go through answer, which splits them into success on HTTP 200 and failure otherwise.
 */
package com.jalrino.talk.ui.login.session;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SessionApi {
    public static final String TAG = "a";

    /**
     * Sends only the cxid. Its reply is not passed to any caller; the handler just closes the
     * progress dialog.
     */
    public static void fetchSessionId() {
        JsonObject json = new JsonObject();
        json.addProperty("cxid", AppPrefs.getUserId());
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        NimHttpClient.getInstance().execute("", header, json.toString(), new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                String tag = TAG;
                String message = "onResponse: " + response + "===" + code;
            }
        });
    }

    /**
     * Sends the same cxid body as fetchSessionId, but reports the outcome to the callback.
     */
    public static void fetchSession(final MinaApi.ResultCallback<String> callback) {
        JsonObject json = new JsonObject();
        json.addProperty("cxid", AppPrefs.getUserId());
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        NimHttpClient.getInstance().execute("", header, json.toString(), new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                String tag = TAG;
                String message = "onResponse: " + response + "===" + code;
                answer(callback, response, code, e);
            }
        });
    }

    /**
     * Adds the verification code to the cxid body. Inside onResponse, the name code refers to the
     * HTTP status, which shadows this method's parameter.
     */
    public static void verifyCode(String code, final MinaApi.ResultCallback<String> callback) {
        JsonObject json = new JsonObject();
        json.addProperty("cxid", AppPrefs.getUserId());
        json.addProperty("verifyCode", code);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        NimHttpClient.getInstance().execute("", header, json.toString(), new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                String tag = TAG;
                String message = "onResponse: " + response + "===" + code;
                answer(callback, response, code, e);
            }
        });
    }

    /**
     * Builds the body as form fields. For example, a password "a&b" is encoded as "a%26b", so it
     * cannot split into an extra field. The JSON object built alongside is not what execute
     * receives.
     */
    public static void submitPasswordLogin(String password, String token, String txnSeqNo, String randomKey, final MinaApi.ResultCallback<String> callback) {
        String cxid = AppPrefs.getUserId();
        StringBuilder builder = new StringBuilder();
        builder.append("cxid");
        builder.append("=");
        builder.append(URLEncoder.encode(cxid));
        builder.append("&");
        builder.append("password");
        builder.append("=");
        builder.append(URLEncoder.encode(password));
        builder.append("&");
        builder.append("token");
        builder.append("=");
        builder.append(URLEncoder.encode(token));
        builder.append("&");
        builder.append("txnSeqNo");
        builder.append("=");
        builder.append(URLEncoder.encode(txnSeqNo));
        JsonObject json = new JsonObject();
        json.addProperty("cxid", AppPrefs.getUserId());
        json.addProperty("password", password);
        json.addProperty("token", token);
        // randomKey is appended only when it is neither null nor empty, so the body has four or
        // five fields.
        if (!TextUtils.isEmpty(randomKey)) {
            builder.append("&");
            builder.append("randomKey");
            builder.append("=");
            builder.append(URLEncoder.encode(randomKey));
        }
        String param = builder.toString();
        // Uses the execute overload that takes the encoded string and no header map.
        NimHttpClient.getInstance().execute("", param, new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable e) {
                DialogMaker.dismissProgressDialog();
                String tag = TAG;
                String message = "onResponse: " + response + "===" + code;
                answer(callback, response, code, e);
            }
        });
    }

    /** Success with the reply on HTTP 200, else the status code with the error or the reply. */
    private static void answer(MinaApi.ResultCallback<String> callback, String response, int code, Throwable e) {
        // Examples: status 500 with a body gives onFailed("500", body). A thrown error gives the
        // status and the exception's message, even when the status is 200.
        if (e == null && code == 200) {
            callback.onSuccess(response);
        } else {
            callback.onFailed(String.valueOf(code), e == null ? response : e.getMessage());
        }
    }
}
