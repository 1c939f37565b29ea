package com.jalrino.talk.ui.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.ui.account.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/** Durable service-side acknowledgement for conversation-delete. */
public final class ConversationDeleteSync {
    private static final String LOG_TAG = "ConvServerSync";
    private static final String DELETE_MODE = "KNOWN_THROUGH";
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final OkHttpClient http =
            new OkHttpClient.Builder().retryOnConnectionFailure(false)
                    .callTimeout(15, TimeUnit.SECONDS).build();
    private static PendingRetryStore journal;
    private static final Map<String, PendingDelete> pending = new LinkedHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean running;
    private static boolean rerunRequested;
    private static ScheduledFuture<?> retryFuture;
    private static ScheduledFuture<?> flushFuture;
    private static String lastKeyShown = "", lastKeyDeferred = "";
    private static long lastPostMillis, lastPostMillisDeferred;

    private static final class PendingDelete {
        String userId, serverUrl, conversationId;
        long cutoff, dueAt; int attempts;
    }

    private static final class Session {
        final String userId = AppPrefs.getAccount();
        final String key = AppPrefs.getUserTokenGeneration();
        final String imToken = AppPrefs.getImTokenRaw();
        final String server = "https://chat.example";
        boolean isValid() {
            try { return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(key)
                    && !TextUtils.isEmpty(imToken) && TextUtils.equals(userId, AppPrefs.getAccount())
                    && TextUtils.equals(userId, ChatManager.Instance().getUserId())
                    && TextUtils.equals(key, AppPrefs.getUserTokenGeneration())
                    && TextUtils.equals(imToken, AppPrefs.getImTokenRaw())
                    && TextUtils.equals(server, "https://chat.example"); }
            catch (RuntimeException ignored) { return false; }
        }
    }

    public static Runnable scheduleDelete(String conversationId, long cutoffMessageId) {
        Session session = new Session();
        if (TextUtils.isEmpty(conversationId) || cutoffMessageId <= 0L || !session.isValid()) return () -> {};
        return () -> {
            Context base = BaseApplication.getAppContext();
            if (base == null) { Log.e(LOG_TAG, "Delete journal context unavailable"); return; }
            Context context = base.getApplicationContext();
            scheduler.execute(() -> {
                try {
                    ensureJournal(context);
                    if (!journal.enqueue(session.userId, session.server, conversationId, cutoffMessageId))
                        enqueue(session.userId, session.server, conversationId, cutoffMessageId);
                    drain();
                } catch (RuntimeException ignored) {
                    logError(ignored);
                    enqueue(session.userId, session.server, conversationId, cutoffMessageId);
                }
            });
        };
    }

    private static void flushPending() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, PendingDelete> item : new ArrayList<>(pending.entrySet())) {
            PendingDelete delete = item.getValue();
            if (delete.dueAt > now) continue;
            boolean persisted = false;
            try {
                ensureJournal(BaseApplication.getAppContext());
                persisted = journal.enqueue(delete.userId, delete.serverUrl,
                        delete.conversationId, delete.cutoff);
            } catch (RuntimeException ignored) { logError(ignored); }
            if (persisted) pending.remove(item.getKey());
            else {
                delete.attempts = Math.min(20, delete.attempts + 1);
                delete.dueAt = now + Math.min(300_000L, 1_000L << Math.min(9, delete.attempts));
                toastOnce(delete.userId, delete.serverUrl, false);
            }
        }
        rescheduleFlush();
    }

    private static void rescheduleFlush() {
        if (flushFuture != null) { flushFuture.cancel(false); flushFuture = null; }
        long next = Long.MAX_VALUE;
        for (PendingDelete delete : pending.values()) next = Math.min(next, delete.dueAt);
        if (next == Long.MAX_VALUE) return;
        long delay = Math.min(300_000L, next - System.currentTimeMillis());
        flushFuture = scheduler.schedule(() -> { try { flushPending(); drain(); }
            catch (RuntimeException ignored) { logError(ignored); } },
            Math.max(1L, delay), TimeUnit.MILLISECONDS);
    }

    private static void ensureJournal(Context applicationContext) {
        if (journal != null) return;
        SharedPreferences preferences = applicationContext.getSharedPreferences(
                "mina_conversation_deletes", Context.MODE_PRIVATE);
        journal = new PendingRetryStore(new PendingRetryStore.RetryStorage() {
            @Override public Map<String, String> loadEntries() {
                Map<String, String> entries = new HashMap<>();
                for (Map.Entry<String, ?> item : preferences.getAll().entrySet())
                    if (item.getValue() instanceof String)
                        entries.put(item.getKey(), (String) item.getValue());
                return entries;
            }
            @Override public boolean saveEntry(String key, String value) {
                return preferences.edit().putString(key, value).commit();
            }
            @Override public boolean remove(String key) {
                return preferences.edit().remove(key).commit();
            }
        });
    }

    private static void toastOnce(String userId, String server, boolean deferred) {
        if (!TextUtils.equals(userId, AppPrefs.getAccount())
                || !TextUtils.equals(server, "https://chat.example")) return;
        String key = userId + '\u0000' + server;
        long now = System.currentTimeMillis();
        if (deferred) {
            if (key.equals(lastKeyDeferred) && now - lastPostMillisDeferred < 30_000L) return;
            lastKeyDeferred = key; lastPostMillisDeferred = now;
        } else {
            if (key.equals(lastKeyShown) && now - lastPostMillis < 30_000L) return;
            lastKeyShown = key; lastPostMillis = now;
        }
        mainHandler.post(() -> {
            if (TextUtils.equals(userId, AppPrefs.getAccount())
                    && TextUtils.equals(server, "https://chat.example"))
            Toast.makeText(BaseApplication.getAppContext(),
                    deferred ? "本机会话已删除，服务端尚未同步；待同步记录已满，请联网后重试。"
                            : "本机会话已删除，服务端尚未同步，正在重试。",
                    Toast.LENGTH_LONG).show();
        });
    }

    public static void delete(String conversationId, long cutoffMessageId) {
        scheduleDelete(conversationId, cutoffMessageId).run();
    }

    public static void syncNow(Context context) {
        if (context == null) return;
        Context applicationContext = context.getApplicationContext();
        scheduler.execute(() -> {
            try { ensureJournal(applicationContext); flushPending(); drain(); }
            catch (RuntimeException ignored) { logError(ignored); }
        });
    }

    private static void enqueue(String userId, String server, String id, long cutoff) {
        String key = userId + '\u0000' + server + '\u0000' + id;
        PendingDelete existing = pending.get(key);
        if (existing != null) existing.cutoff = Math.max(existing.cutoff, cutoff);
        else {
            int accountCount = 0;
            for (PendingDelete delete : pending.values())
                if (userId.equals(delete.userId)) accountCount++;
            if (pending.size() >= 512 || accountCount >= 128) {
                toastOnce(userId, server, true);
                Log.e(LOG_TAG, "Delete journal and deferred capacity exhausted");
                return;
            }
            PendingDelete created = new PendingDelete();
            created.userId = userId; created.serverUrl = server; created.conversationId = id;
            created.cutoff = cutoff; created.dueAt = System.currentTimeMillis() + 1_000L;
            pending.put(key, created);
        }
        toastOnce(userId, server, false);
        rescheduleFlush();
    }

    private static int sendDelete(Session session, PendingRetryStore.RetryEntry entry) {
        try {
            if (!session.isValid()) return -1;
            String token = com.jalrino.talk.utils.SecureStore.decrypt(session.imToken);
            if (TextUtils.isEmpty(token)) return 0;
            if (!session.isValid()) return -1;
            JSONObject target = new JSONObject();
            target.put("target", entry.target);
            target.put("mid", entry.cutoff);
            target.put("deleteMode", DELETE_MODE);
            JSONObject body = new JSONObject();
            body.put("data", target);
            Request request = new Request.Builder()
                    .url(entry.endpoint + "/api/conv/delete/known")
                    .header("imtoken", token)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                    .build();
            if (!session.isValid()) return -1;
            try (Response response = http.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.e(LOG_TAG, "Conversation delete not confirmed, http=" + response.code());
                    return 0;
                }
                JSONObject responseBody = response.body() == null ? null
                        : new JSONObject(response.body().string()).optJSONObject("data");
                JSONObject result = responseBody == null ? null : responseBody.optJSONObject("result");
                if (responseBody == null || responseBody.optInt("code", -1) != 0 || result == null
                        || !DELETE_MODE.equals(result.optString("deleteMode"))
                        || !Long.toString(entry.cutoff).equals(result.optString("cutoff"))) {
                    Log.e(LOG_TAG, "Conversation delete range was not acknowledged"); return 0;
                }
                return 1;
            }
        } catch (Exception ignored) {
            logError(ignored); return 0;
        }
    }

    private static void drain() {
        if (running) { rerunRequested = true; return; }
        if (retryFuture != null) { retryFuture.cancel(false); retryFuture = null; }
        Session session = new Session();
        if (!session.isValid()) return;
        PendingRetryStore.RetryEntry head = journal.findEarliest(session.userId, session.server);
        if (head == null) return;
        long delay = head.nextAt - System.currentTimeMillis();
        if (delay > 0L) { scheduleDrain(delay); return; }
        running = true; rerunRequested = false;
        worker.execute(() -> {
            int status = sendDelete(session, head);
            scheduler.execute(() -> {
                running = false;
                try {
                    if (status == -1) { if (rerunRequested) drain(); return; }
                    boolean changed = status == 1 ? journal.removeEntry(head)
                            : journal.reschedule(head, System.currentTimeMillis());
                    if (status == 0) toastOnce(head.account, head.endpoint, false);
                    if (!changed) { Log.e(LOG_TAG, "Delete journal update failed"); scheduleDrain(1_000L); return; }
                    flushPending(); drain();
                } catch (RuntimeException ignored) { logError(ignored); scheduleDrain(1_000L); }
            });
        });
    }

    private static void scheduleDrain(long delay) {
        retryFuture = scheduler.schedule(() -> { try { drain(); } catch (RuntimeException ignored) { logError(ignored); } },
                Math.max(1L, Math.min(300_000L, delay)), TimeUnit.MILLISECONDS);
    }

    private static void logError(Exception exception) {
        Log.e(LOG_TAG, "Conversation delete unavailable: " + exception.getClass().getSimpleName());
    }

    private ConversationDeleteSync() {}
}
