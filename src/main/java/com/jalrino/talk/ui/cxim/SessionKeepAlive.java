/*
 * While active, sends an empty JSON body to the IM server's foreground session endpoint and turns
 * the reply into a SessionStatus. setActive cancels any scheduled heartbeatTask. When turning on,
 * it sends once and schedules the task, which reschedules itself each run until active is false.
 * Each send takes a ticket from the gate using account, token and elapsed time, makes the call on
 * a single background thread, and posts the outcome to the main looper, where the ticket is
 * released before publishing.
 */
package com.jalrino.talk.ui.cxim;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import com.jalrino.talk.config.ConfigKeys;
import com.jalrino.talk.ui.api.UserPrefs;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 前台会话保活。
 * <ul>
 *   <li>激活后立即发送一次保活，并每 5 分钟重复一次。</li>
 *   <li>通过 {@link RequestGate} 合并重复调用；用户或 Token 变化后旧请求的结果不再发布。</li>
 * </ul>
 *
 * <p>发送的心跳里<b>没有设备标识</b>，只带 {@code imtoken} 请求头。</p>
 *
 * <p>{@code /api/session/foreground} 走自建 {@link OkHttpClient}，结果只通过 {@link #status} 回传。</p>
 */
public final class SessionKeepAlive {

    private static final SessionKeepAlive sInstance = new SessionKeepAlive();

    /** 前台保活间隔：5 分钟。 */
    private static final long HEARTBEAT_INTERVAL_MS = 5 * 60_000L;

    /** 最近一次保活返回的会话状态，仅在用户与 Token 未变化时更新。 */
    public final MutableLiveData<SessionStatus> status = new MutableLiveData<>();

    /**
     * Only decides whether new sends start; a request already on the executor still finishes and
     * may publish its status.
     */
    private boolean active;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final RequestGate throttle = new RequestGate();
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .callTimeout(20, TimeUnit.SECONDS)
            .build();

    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (!active) {
                return;
            }
            sendHeartbeat(false);
            handler.postDelayed(this, HEARTBEAT_INTERVAL_MS);
        }
    };

    public static SessionKeepAlive getInstance() {
        return sInstance;
    }

    public void setActive(boolean foreground) {
        active = foreground;
        // Removing first keeps repeated setActive(true) calls from starting parallel schedules.
        handler.removeCallbacks(heartbeatTask);
        if (foreground) {
            sendHeartbeat(false);
            handler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL_MS);
        }
    }

    /**
     * Returns true once a request is queued, and false when inactive or when the gate returns 0.
     * force is handed to the gate unchanged.
     */
    public boolean sendHeartbeat(boolean force) {
        if (!active) {
            return false;
        }
        String userId = UserPrefs.getAccount();
        String imToken = UserPrefs.getImToken();
        // elapsedRealtime does not move when the wall clock is changed.
        long ticket = throttle.acquire(userId, imToken, SystemClock.elapsedRealtime(), force);
        // 返回 0 时不发送本次保活
        if (ticket == 0L) {
            return false;
        }
        executor.execute(() -> {
            // These defaults are reported for every failure: an unsuccessful reply, a missing
            // body, unparsable JSON, a code other than 0, no result object, or an unrecognised
            // state.
            String stateName = "UNAVAILABLE";
            String reason = "network";
            try {
                Request request = new Request.Builder()
                        .url(ConfigKeys.imServerUrlResolved + "/api/session/foreground")
                        .header("imtoken", imToken)
                        .post(RequestBody.create(MediaType.parse("application/json"), "{\"data\":{}}"))
                        .build();
                try (Response response = httpClient.newCall(request).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject root = new JSONObject(response.body().string());
                        JSONObject data = root.optJSONObject("data");
                        if (data != null && data.optInt("code", -1) == 0) {
                            // The result object is read from data.result, falling back to
                            // data.data.
                            JSONObject result = data.optJSONObject("result");
                            if (result == null) {
                                result = data.optJSONObject("data");
                            }
                            // Only ACTIVE and LOGIN_REQUIRED replace the defaults; a state such as
                            // EXPIRED still reports UNAVAILABLE with reason network.
                            if (result != null
                                    && ("ACTIVE".equals(result.optString("state"))
                                    || "LOGIN_REQUIRED".equals(result.optString("state")))) {
                                stateName = result.optString("state");
                                reason = result.optString("reason");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The exception is dropped, and the defaults above stand.
                String ignored = "Session check unavailable: " + e.getClass().getSimpleName();
            }

            // Carries the account and token captured when the send started, not the current ones.
            SessionStatus result = new SessionStatus(userId, imToken, stateName, reason);
            handler.post(() -> {
                // release runs first on every completion, so the ticket is returned even when the
                // result is outdated and not published.
                if (throttle.release(userId, imToken, ticket) && result.isValid()) {
                    status.setValue(result);
                }
            });
        });
        return true;
    }

    public static final class SessionStatus {
        public final String userId;
        public final String token;
        public final String state;
        public final String reason;

        SessionStatus(String userId, String token, String state, String reason) {
            this.userId = userId;
            this.token = token;
            this.state = state;
            this.reason = reason;
        }

        /**
         * Compares the captured account and token with the stored ones; two nulls count as equal.
         */
        public boolean isValid() {
            return Objects.equals(userId, UserPrefs.getAccount())
                    && Objects.equals(token, UserPrefs.getImToken());
        }
    }
}
