/*
 * Static helpers for the payment account-opening flow. Each sends one request to a payment
 * endpoint with the current user id from UserPrefs as cxid. checkAccount, applyRegPhone and
 * verifyRegPhone post a JSON body with a JSON content-type header, while verifyOpenAccount posts a
 * URL-encoded form string. Every response handler dismisses the progress dialog shared through
 * DialogMaker, so a caller can show that dialog just before calling.
 */
package com.jalrino.talk.ui.lianpay.account;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户开户api
 */
public class LianPayAccountApi {
    public static final String TAG = "a";


    /**
     * 验证是否允许开户
     */
    public static void checkAccount() {
        JsonObject json = new JsonObject();
        // cxid carries the logged-in user id and is the only field in this request.
        json.addProperty("cxid", UserPrefs.getId());
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        NimHttpClient.getInstance().execute(" https://payapi.example/payment/llp/acct/check", headers,json.toString(), new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                // The dialog is dismissed for success and failure alike. onResponse gets the
                // status code and any exception in the same call.
                DialogMaker.dismissProgressDialog();
                String message = "onResponse: " + response + "===" + code;

            }
        });
    }


    /**
     * 申请发送手机开户码
     */
    public static void applyRegPhone(final ServerApi.ResultCallback<String> callback) {
        JsonObject json = new JsonObject();
        json.addProperty("cxid", UserPrefs.getId());
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        NimHttpClient.getInstance().execute("https://payapi.example/payment/llp/acct/regphone/apply", headers, json.toString(), new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                String message = "onResponse: " + response + "===" + code;

            }
        });
    }

    /**
     * 校验手机开户码
     *
     * @param verifyCode 手机开户码
     */
    public static void verifyRegPhone(String verifyCode, final ServerApi.ResultCallback<String> callback) {
        JsonObject json = new JsonObject();
        json.addProperty("cxid", UserPrefs.getId());
        // The code the user received goes next to cxid in the same JSON body.
        json.addProperty("verifyCode", verifyCode);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        NimHttpClient.getInstance().execute("https://payapi.example/payment/llp/acct/regphone/verify", headers, json.toString(), new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                String message = "onResponse: " + response + "===" + code;

            }
        });
    }

    /**
     * 验证开户信息
     *
     * @param randomKey 为空时不传
     */
    public static void verifyOpenAccount(String password, String token, String txnSeqNo, String randomKey, final ServerApi.ResultCallback<String> callback) {
        String cxid = UserPrefs.getId();
        StringBuilder data = new StringBuilder();
        // Fields go in the order cxid, password, token, txnSeqNo, each URL-encoded so that '&' or
        // '=' in a value cannot split the form. For example, "a&b" becomes "a%26b". The
        // one-argument encode uses the platform default charset, which is UTF-8 on Android.
        data.append("cxid").append("=").append(URLEncoder.encode(cxid)).append("&").
                append("password").append("=").append(URLEncoder.encode(password)).append("&").
                append("token").append("=").append(URLEncoder.encode(token)).append("&").
                append("txnSeqNo").append("=").append(URLEncoder.encode(txnSeqNo));

        JsonObject json = new JsonObject();
        json.addProperty("cxid", UserPrefs.getId());
        json.addProperty("password", password);
        json.addProperty("token", token);
        // When present, randomKey is added last, giving a body like
        // "cxid=…&password=…&token=…&txnSeqNo=…&randomKey=…".
        if (!TextUtils.isEmpty(randomKey)) {
            data.append("&").append("randomKey").append("=").append(URLEncoder.encode(randomKey));
        }
        String url = "https://payapi.example/payment/llp/acct/open/verify";
        // This execute overload takes no headers map, so unlike the other three requests no JSON
        // content-type is sent with the form body.
        NimHttpClient.getInstance().execute(url, data.toString(), new NimHttpClient.NimHttpCallback() {
            @Override
            public void onResponse(String response, int code, Throwable exception) {
                DialogMaker.dismissProgressDialog();
                String message = "onResponse: " + response + "===" + code;

            }
        });
    }
}
