/*
 * Sends signed, form-encoded highlight API calls and delivers one success or failure to a callback
 * on the main thread. A SessionSnapshot records the signed-in account, tokens and chat user when
 * it is built. Each step checks the snapshot again, so results are dropped once the activity is
 * finishing or destroyed or the account has changed. requestWithRetry is the entry point: it
 * offers the call to HighlightPublisher and sends directly only when nothing was queued. The
 * response is unwrapped, checked for a success code and reduced to its resultData object or a
 * message.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.netease.nim.uikit.common.http.NimHttpClient;

import java.net.URLEncoder;
import java.util.Objects;

public final class HighlightRequest {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface HighlightCallback {
        /** A retryable failure; callers that do not tell the two apart see it as onFailure. */
        default void onText(String text) {
            onFailure(text);
        }

        /** The request id and built payload of a publish, handed over before the upload starts. */
        default void onPair(String name, String text) {
        }

        void onSuccess(JSONObject data);
        void onFailure(String message);
    }

    /**
     * The field initializers read the session when the snapshot is constructed, so create it at
     * the moment the request belongs to; isValid then compares those captured values with the live
     * ones.
     */
    public static final class SessionSnapshot {
        public final String cxUserId = UserSession.getUserId();
        public final String cxUsername = UserSession.getAccount();
        public final String cxUserToken = UserSession.getToken();
        private final String imUserId = ChatManager.Instance().getUserId();
        private final String accountToken = UserSession.getUserTokenGeneration();

        public boolean isValid(Activity activity) {
            return !activity.isFinishing() && !activity.isDestroyed()
                    && UserInfoValidator.isSameUser(cxUserId, cxUsername, cxUserToken, UserSession.getUserId(), UserSession.getAccount(), UserSession.getToken())
                    && Objects.equals(imUserId, ChatManager.Instance().getUserId())
                    && Objects.equals(accountToken, UserSession.getUserTokenGeneration());
        }
    }

    private HighlightRequest() {}

    static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Copies data into a new body and adds the captured credentials, which overwrite any keys in
     * data with the same names. Every key and value is URL-encoded as UTF-8 into a form string,
     * which is then signed. The detail and comments actions use the background metadata call; all
     * other actions use execute.
     */
    static void sendHighlightRequest(final Activity activity, final SessionSnapshot session, final String action, JSONObject data, final HighlightCallback callback) {
        if (!session.isValid(activity)) return;
        try {
            JSONObject body = new JSONObject();
            body.putAll(data);
            body.put("cxuserid", session.cxUserId);
            body.put("cx_username", session.cxUsername);
            body.put("cx_usertoken", session.cxUserToken);
            body.put("accid", session.cxUsername);
            body.put("current_version", "1.0.14");
            StringBuilder form = new StringBuilder();
            for (String key : body.keySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(key, "UTF-8"));
                form.append('=');
                form.append(URLEncoder.encode(String.valueOf(body.get(key)), "UTF-8"));
            }
            final long startedAt = PerformanceLog.now();
            String url = "https://api.chatapp.example/app/apis/tribe/highlight/" + action;
            String requestData = RequestSigner.sign(form.toString());
            NimHttpClient.NimHttpCallback nimCallback = new NimHttpClient.NimHttpCallback() {
                @Override
                public void onResponse(String response, int code, Throwable error) {
                    // Starts as the invalid-response message, which is kept when the body cannot
                    // be parsed or when a success code comes with no object resultData.
                    String failure = "响应无效，请刷新后重试";
                    JSONObject success = null;
                    if (error == null && code >= 200 && code < 300) {
                        try {
                            JSONObject json = JSON.parseObject(ApiUtils.decryptResponse(response));
                            if (!ApiUtils.isSuccessCode(json.getString("code"))) {
                                failure = json.getString("msg");
                            } else {
                                Object resultData = json.get("resultData");
                                if (resultData instanceof JSONObject) {
                                    success = (JSONObject) resultData;
                                } else if ("cancel".equals(action) || "comment_delete".equals(action)) {
                                    failure = "请求失败，请检查网络后重试";
                                    success = new JSONObject();
                                }
                            }
                        } catch (Exception ignored) {
                            // an unparsable response keeps the invalid-response message
                        }
                    } else {
                        failure = "请求失败，请检查网络后重试";
                    }
                    final String message = failure;
                    final JSONObject result = success;
                    // Only detail requests record a trace: 1 when there is a result, 0 on failure.
                    if ("detail".equals(action)) {
                        PerformanceLog.recordTrace("highlight.detail.request", startedAt, result == null ? 0 : 1);
                    }
                    // Delivery is posted to the main thread and checks the session again, since
                    // the user may have left or switched accounts while the request ran.
                    getMainHandler().post(() -> {
                        if (!session.isValid(activity)) return;
                        if (result != null) callback.onSuccess(result);
                        else callback.onFailure(message);
                    });
                }
            };
            if ("detail".equals(action) || "comments".equals(action)) {
                NimHttpClient.getInstance().executeMetadataInBackground(url, requestData, nimCallback);
            } else {
                NimHttpClient.getInstance().execute(url, requestData, nimCallback);
            }
        } catch (Exception ex) {
            // Encoding or signing errors are reported as invalid parameters, on the main thread
            // and only while the session is still valid.
            mainHandler.post(() -> {
                if (session.isValid(activity)) callback.onFailure("请求参数无效");
            });
        }
    }

    public static void requestWithRetry(final Activity activity, final SessionSnapshot session, String action, final JSONObject data, final HighlightCallback callback) {
        if (!session.isValid(activity)) return;
        // When the publisher accepts the call, it receives the send as a runnable to run later;
        // otherwise the request is sent immediately.
        boolean queued = HighlightPublisher.submitHighlight(activity, session, action, data, callback, () ->
                sendHighlightRequest(activity, session, action, data, callback));
        if (!queued) sendHighlightRequest(activity, session, action, data, callback);
    }

    /**
     * A num of zero or less omits id, so buildRequestParams("t1", 0) gives only tid t1, while
     * ("t1", 7) also adds id 7.
     */
    public static JSONObject buildRequestParams(String cid, int num) {
        JSONObject data = new JSONObject();
        data.put("tid", cid);
        if (num > 0) data.put("id", num);
        return data;
    }
}
