/*
 * Periodically asks the server whether the current IM session is still valid and publishes the
 * answer through a singleton LiveData. setRunning starts or stops a 300 s timer on the main
 * looper. Each tick or foreground event calls requestCheck, which gets a generation from
 * SessionCheckGate, runs the HTTP call on a single worker thread and posts the result back to the
 * main thread. The result is published there only if the gate confirms the generation and the
 * credentials have not changed in the meantime.
 */
package com.jalrino.talk.ui.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import com.jalrino.talk.ui.account.UserSession;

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

public final class SessionStatusChecker {

    /**
     * Holds the outcome of one check, tagged with the account and token the check was made for.
     */
    public static final class SessionStatus {
        public final String account;
        public final String token;
        public final String state;
        public final String reason;

        SessionStatus(String account, String token, String state, String reason) {
            this.account = account;
            this.token = token;
            this.state = state;
            this.reason = reason;
        }

        /**
         * Compares against the live UserSession values, so a result made for credentials that were
         * replaced during the request is not current.
         */
        public boolean isCurrent() {
            return Objects.equals(account, UserSession.getAccount())
                    && Objects.equals(token, UserSession.getImToken());
        }
    }

    public final MutableLiveData<SessionStatus> status = new MutableLiveData<>();
    private static final SessionStatusChecker instance = new SessionStatusChecker();
    public static SessionStatusChecker getInstance() { return instance; }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final SessionCheckGate gate = new SessionCheckGate();
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .callTimeout(20, TimeUnit.SECONDS)
            .build();
    private boolean running;

    public void setRunning(boolean running) {
        this.running = running;
        // Removes any queued tick before rescheduling, so repeated calls to setRunning(true) keep
        // a single timer chain and setRunning(false) stops it.
        mainHandler.removeCallbacks(periodicCheck);
        if (running) {
            requestCheck(false);
            mainHandler.postDelayed(periodicCheck, 300000L);
        }
    }

    /**
     * Returns false when the checker is stopped, when credentials are missing, or when the gate
     * throttles the check; true means the request was queued on the worker.
     */
    public boolean requestCheck(boolean foregroundEvent) {
        if (!running) return false;
        String account = UserSession.getAccount();
        String token = UserSession.getImToken();
        // A foregroundEvent selects the shorter 30 s throttle in the gate.
        long requestGeneration = gate.tryAcquire(
                account, token, SystemClock.elapsedRealtime(), foregroundEvent);
        if (requestGeneration == 0L) {
            return false;
        }
        worker.execute(() -> {
            // These defaults stand unless the server replies successfully with code 0 and a state
            // of ACTIVE or LOGIN_REQUIRED. Any other response, or any exception, reports
            // UNAVAILABLE with reason "network".
            String state = "UNAVAILABLE";
            String reason = "network";
            try {
                Request request = new Request.Builder()
                        .url("https://im.chatservice.example/api/session/foreground")
                        .header("imtoken", token)
                        .post(RequestBody.create(
                                MediaType.parse("application/json"), "{\"data\":{}}"))
                        .build();
                try (Response response = httpClient.newCall(request).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject envelope = new JSONObject(
                                response.body().string()).optJSONObject("data");
                        if (envelope != null && envelope.optInt("code", -1) == 0) {
                            JSONObject result = envelope.optJSONObject("result");
                            // The payload is read from "data.result", falling back to "data.data"
                            // when that is absent.
                            if (result == null) result = envelope.optJSONObject("data");
                            if (result != null && ("ACTIVE".equals(result.optString("state"))
                                        || "LOGIN_REQUIRED".equals(result.optString("state")))) {
                                state = result.optString("state");
                                reason = result.optString("reason");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                String message = "Session check unavailable: " + e.getClass().getSimpleName();
            }
            SessionStatus result = new SessionStatus(account, token, state, reason);
            // The result is posted because setValue on MutableLiveData must be called on the main
            // thread.
            mainHandler.post(() -> {
                // confirm clears the gate's pending flag even when isCurrent then fails, so a
                // stale result still frees the gate for the next check without being published.
                if (gate.confirm(account, token, requestGeneration) && result.isCurrent()) {
                    status.setValue(result);
                }
            });
        });
        return true;
    }

    /**
     * Reschedules itself every 300 s and stops as soon as running is false.
     */
    private final Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            requestCheck(false);
            mainHandler.postDelayed(this, 300000L);
        }
    };
}
