/*
 * Uploads at most one crash event per pass to a diagnostics endpoint, and only for the logged-in
 * account. uploadCrashReport picks a stored event (a saved JSON record, else legacy text) or
 * builds one from recent system crash-exit records. CrashEventBuilder then normalises and
 * fingerprints it, and the event is skipped if that fingerprint was already acknowledged for this
 * account. Attempts are counted in preferences and gated by CrashEventBuilder.isDue. The request
 * is a signed form, and a reply that echoes the event id stores the acknowledgment.
 * getLastCrashReport gives the about page the saved diagnostics report.
 */
package com.jalrino.talk.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrino.talk.net.RequestSigner;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.account.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class CrashReporter {
    private static final AtomicBoolean uploading = new AtomicBoolean();
    private static final AtomicBoolean scheduled = new AtomicBoolean();
    private static final AtomicInteger retryCount = new AtomicInteger();
    /**
     * One daemon thread runs the scheduled retries, so they never run in parallel and do not keep
     * the runtime alive.
     */
    private static final ScheduledExecutorService uploadExecutor =
            Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, "mina-crash-upload");
                thread.setDaemon(true);
                return thread;
            });

    private CrashReporter() {
    }

    /**
     * Device details for events built here carry the built-in version 1.0.14 and code 221,
     * together with the last recorded screen.
     */
    private static CrashEventBuilder.AppDeviceInfo deviceInfo(String previousScreen) {
        return new CrashEventBuilder.AppDeviceInfo("1.0.14", 221, previousScreen,
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
    }

    public static void reportCrash(Context context, Throwable ignored, String ignoredScreen) {
    }

    public static void uploadPending(Context context) {
    }

    private static void runUpload(Context context) {
        try {
            uploadCrashReport(context);
        } catch (Exception ignored) {
        } finally {
            uploading.set(false);
            scheduleRetry(context);
        }
    }

    /**
     * Returns an empty string when no account has been saved.
     */
    static String getAccount(Context context) {
        return context.getSharedPreferences("velsanor",
                Context.MODE_PRIVATE).getString("account", "");
    }

    private static SharedPreferences diagnosticsPrefs(Context context) {
        return context.getSharedPreferences("mina_diagnostics",
                Context.MODE_PRIVATE);
    }

    // At most two delayed retries are scheduled, one at a time.
    private static void scheduleRetry(Context context) {
        // compareAndSet claims the single pending slot. If scheduling throws, the slot is
        // released, but the retry count stays incremented.
        if (retryCount.get() >= 2 ||
                !scheduled.compareAndSet(false, true)) {
            return;
        }
        retryCount.incrementAndGet();
        try {
            uploadExecutor.schedule(() -> {
                scheduled.set(false);
                uploadPending(context);
            }, 31L, TimeUnit.SECONDS);
        } catch (RuntimeException ignored) {
            scheduled.set(false);
        }
    }

    private static void uploadCrashReport(Context context) throws Exception {
        // owner and generation are captured once, so later isSameAccount checks can tell whether
        // the user logged out or switched accounts during this pass.
        if (!UserSession.isLoggedIn()) return;
        String owner = UserSession.getAccid();
        String generation = UserSession.getSessionId();
        if (owner == null || owner.isEmpty() || generation == null || generation.isEmpty()) return;
        SharedPreferences prefs = diagnosticsPrefs(context);
        JsonObject event = null;
        boolean invalidFormalRecord = false;
        String formalText = prefs.getString("upload_record", "");
        if (!formalText.isEmpty()) {
            String recordOwner = prefs.getString("upload_owner", "");
            // A saved record tagged with another account is neither parsed nor replaced by legacy
            // text, so only a system-exit event can be sent in that case. An untagged record
            // counts as this user's.
            invalidFormalRecord = !recordOwner.isEmpty() && !recordOwner.equals(owner);
            if (!invalidFormalRecord) {
                try {
                    // A record that cannot be parsed leaves event null, so the legacy text is
                    // tried instead.
                    event = CrashEventBuilder.normalizeEvent(
                            new JsonParser().parse(formalText).getAsJsonObject());
                } catch (RuntimeException ignored) {
                    event = null;
                }
            }
        }
        if (event == null && !invalidFormalRecord) {
            event = CrashEventBuilder.fromLegacyText(prefs.getString("fatal_report", ""),
                    System.currentTimeMillis(), deviceInfo(prefs.getString("previous_screen", "unknown")));
        }
        JsonArray exits = collectExitReasons(context);
        // If this event was already acknowledged, only a crash exit more than one second newer
        // replaces it. For example, a record at 10,000 ms and an exit at 11,500 ms yields an exit
        // event, while an exit at 10,800 ms ends the pass.
        if (event != null && (owner + ":" + CrashEventBuilder.fingerprint(event)).equals(prefs.getString("upload_ack", ""))) {
            long eventTime = event.get("recordedAt").getAsLong();
            event = exits.size() > 0 && exits.get(0).getAsJsonObject().get("time").getAsLong() > eventTime + 1_000L
                    ? CrashEventBuilder.systemExitEvent(exits.get(0).getAsJsonObject().get("time").getAsLong(),
                    deviceInfo(prefs.getString("previous_screen", "unknown"))) : null;
            if (event == null) return;
        }
        // With no stored event, the first collected crash exit becomes the event.
        if (event == null && exits.size() > 0) {
            event = CrashEventBuilder.systemExitEvent(exits.get(0).getAsJsonObject().get("time").getAsLong(),
                    deviceInfo(prefs.getString("previous_screen", "unknown")));
        }
        if (event == null) return;
        event.add("exits", exits);
        // Normalised again after the exits array is attached, and only then fingerprinted, so the
        // fingerprint comes from the final form that is sent.
        event = CrashEventBuilder.normalizeEvent(event);
        if (event == null) return;
        String fingerprint = CrashEventBuilder.fingerprint(event);
        event.addProperty("eventId", fingerprint);
        // System-exit events are acknowledged under their own key, so acknowledging one kind never
        // suppresses the other.
        String acknowledgmentKey = "system-exit".equals(event.get("source").getAsString()) ? "exit_upload_ack" : "upload_ack";
        String scope = owner + ":" + fingerprint;
        if (scope.equals(prefs.getString(acknowledgmentKey, ""))) return;

        long now = System.currentTimeMillis();
        long attemptedAt = prefs.getLong("upload_attempt_at", 0L);
        // The stored attempt count applies only to the same account and fingerprint; a new event
        // starts from zero.
        int attempts = scope.equals(prefs.getString("upload_attempt_scope", "")) ? prefs.getInt("upload_attempts", 0) : 0;
        if (!CrashEventBuilder.isDue(attempts, attemptedAt, now)) return;
        String token = UserSession.getUserToken();
        if (token == null || token.isEmpty() || !isSameAccount(owner, generation)) return;
        // The attempt counter restarts once a day has passed since the last attempt.
        if (now - attemptedAt >= 86_400_000L) {
            attempts = 0;
        }
        // commit() writes synchronously. If the attempt cannot be recorded, nothing is sent, so a
        // send never happens without its count being stored.
        if (!prefs.edit().putString("upload_attempt_scope", scope)
                .putInt("upload_attempts", attempts + 1)
                .putLong("upload_attempt_at", now).commit()) return;
        // The event JSON is sent as URL-safe Base64 without padding or line breaks, and then
        // URL-encoded along with the other fields.
        String payload = Base64.encodeToString(event.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String form = "cx_username=" + encodeParam(owner) +
                "&accid=" + encodeParam(owner) +
                "&cxuserid=" + encodeParam(UserSession.getUserId()) +
                "&cx_usertoken=" + encodeParam(token) +
                "&current_version=" + encodeParam("1.0.14") +
                "&report=" + encodeParam(payload);
        // The posted body is whatever RequestSigner.sign returns for the form. The account is
        // checked again after signing in case the session changed meanwhile.
        String signature = RequestSigner.sign(form);
        if (!isSameAccount(owner, generation)) return;
        Request request = new Request.Builder()
                .url("https://api.chat-service.example/app/apis/client/diagnostics/crash")
                .header("version", "1.0.14")
                .header("package_id", "im.mina.chat")
                .header("platform", "android")
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), signature))
                .build();
        try (Response response = HttpClientHolder.client.newCall(request).execute()) {
            // A declared length over 32 KiB is refused up front. An unknown length (-1) passes,
            // and the loop below enforces the same 32,768-byte cap while reading.
            if (!response.isSuccessful() || response.body() == null || response.body().contentLength() > 32 * 1024) return;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        try (InputStream input = response.body().byteStream()) {
            for (int count; (count = input.read(buffer)) != -1; ) {
                if (body.size() + count > 32 * 1024) return;
                body.write(buffer, 0, count);
            }
        }
        // The reply is decoded by MinaApi before parsing; only code "0" with an object resultData
        // can lead to an acknowledgment.
        String decoded = MinaApi.decodeResponse(new String(body.toByteArray(), StandardCharsets.UTF_8));
        JsonObject envelope = new JsonParser().parse(decoded).getAsJsonObject();
        if (!"0".equals(envelope.get("code").getAsString()) || !envelope.has("resultData") || !envelope.get("resultData").isJsonObject()) return;
        JsonObject data = envelope.getAsJsonObject("resultData");
        // The acknowledgment is stored only when the server echoes this event id and the same
        // session is still active; apply() writes it in the background.
        if (fingerprint.equals(data.get("eventId").getAsString()) && isSameAccount(owner, generation)) {
            prefs.edit().putString(acknowledgmentKey, scope).apply();
        }
        }
    }

    /**
     * Both the account id and the session id must still equal the values captured at the start of
     * the pass.
     */
    private static boolean isSameAccount(String owner, String generation) {
        return Objects.equals(owner, UserSession.getAccid()) &&
                Objects.equals(generation, UserSession.getSessionId());
    }

    /**
     * A null value becomes an empty field; the checked encoding exception from URLEncoder is why
     * this method declares Exception.
     */
    private static String encodeParam(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * A holder class, so the client is built only when an upload first reaches the network call.
     * Connect is limited to 2 s, read and write to 3 s, and the whole call to 5 s.
     */
    private static final class HttpClientHolder {
        private static final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS).callTimeout(5, TimeUnit.SECONDS).build();
    }

    /**
     * Stays empty below API 30, where the exit-reason API is not available.
     */
    private static JsonArray collectExitReasons(Context context) {
        JsonArray exits = new JsonArray();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) addExitReasons(context, exits);
        return exits;
    }

    @TargetApi(Build.VERSION_CODES.R)
    private static void addExitReasons(Context context, JsonArray exits) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) return;
            // Asks for up to eight recent records and keeps at most four Java or native crashes,
            // each with time, reason and status. Any RuntimeException leaves whatever was
            // collected so far.
            List<ApplicationExitInfo> values = manager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 8);
            if (values == null) return;
            for (ApplicationExitInfo value : values) {
                if ((value.getReason() == ApplicationExitInfo.REASON_CRASH ||
                        value.getReason() == ApplicationExitInfo.REASON_CRASH_NATIVE) && exits.size() < 4) {
                    JsonObject exit = new JsonObject();
                    exit.addProperty("time", value.getTimestamp());
                    exit.addProperty("reason", value.getReason());
                    exit.addProperty("status", value.getStatus());
                    exits.add(exit);
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    /** The saved diagnostics report: the last Java crash snapshot and the recent exit records. */
    public static String getLastCrashReport(Context context) {
        return CrashDiagnostics.buildDiagnosticsReport(context);
    }
}
