/*
 * Sends user text and file attachments to an AI bot through BotManagementClient, persisting enough
 * state that a retry reuses the same client message ID and the server can recognise a duplicate.
 * Text requests pass through enqueueText, which runs on a single-threaded executor: it stores a
 * pending ID and content hash in the "ai_agent_outbound" preferences, writes the local message
 * row, signals readiness, posts the message, then hands the outcome to OutboundRetryTask.
 * Attachments go through a separate executor that uploads the bytes under a reusable upload ID,
 * checks the server's echo, then posts a carrier message referencing the returned attachment ID.
 * Every stage rechecks that the account and token captured at the start are still current.
 */
package com.jalrino.talk.ui.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.selbelia.mpImSdk.Mqtt.SnowflakeIdWorker;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.chat.ImDbConnections;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AI Agent 的文本与附件发送。
 *
 * <p>文本先持久化待发送上下文并生成稳定的消息 ID，写入或更新本地消息，再调用 Bot 消息接口；
 * 附件先上传，再以返回的附件 ID 发送一条消息。</p>
 */
public final class AgentOutbox {
    /**
     * With one thread and a queue of 32, text sends, their follow-ups and clearPendingText run
     * strictly in order, so reads and writes of a pending ID cannot interleave. A 33rd waiting
     * task is rejected by AbortPolicy, and callers turn that into a "busy" message.
     */
    private static final ExecutorService sendExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<>(32), new ThreadPoolExecutor.AbortPolicy());
    /**
     * Package-visible so the follow-up stages can deliver callbacks on the main thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Attachment work gets its own single thread with a queue of only 4, because each task holds a
     * whole file and its Base64 form in memory.
     */
    private static final ExecutorService mediaExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<>(4), new ThreadPoolExecutor.AbortPolicy());
    private AgentOutbox() {}
    /**
     * clientMessageId is null when the request fails before an ID exists, and a null errorMessage
     * means the server confirmed the message.
     */
    public interface ResultCallback { void onResult(String clientMessageId, String errorMessage); }

    /**
     * Runs on the main thread once the ID is stored and any local row is written, before the
     * network request starts.
     */
    public interface ReadyCallback { void ready(String clientMessageId); }

    /**
     * Produces 64 lowercase hex characters; the 0xff mask keeps a negative byte such as -1 as "ff"
     * rather than a sign-extended value.
     */
    private static String sha256Hex(String input) { try { byte[] h = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8)); StringBuilder s = new StringBuilder(); for (byte b : h) s.append(String.format("%02x", b & 0xff)); return s.toString(); } catch (Exception e) { throw new IllegalStateException(e); } }

    /**
     * String.matches must cover the whole input, so "bot_" plus exactly 32 lowercase hex digits
     * passes, and uppercase hex or extra characters fail.
     */
    public static boolean isBotId(String value) { return value != null && value.matches("bot_[a-f0-9]{32}"); }

    /**
     * Queued work compares its captured uid and token with the current preferences, so results
     * from a logged-out or switched account are dropped.
     */
    static boolean isCurrentSession(String uid, String bearerToken) { return uid != null && bearerToken != null && uid.equals(AppPrefs.getAccount()) && bearerToken.equals(AppPrefs.getToken()); }

    /**
     * Hashing "uid:botId" gives a fixed-length preference prefix that is separate for each account
     * and bot pair.
     */
    private static String scopeKey(String uid, String botId) { return sha256Hex(uid + ":" + botId); }

    public static void sendText(
            Context context,
            String botId,
            String content,
            ResultCallback callback
    ) {
        // Same path as sendTextWithReady, with no ready notification.
        sendTextWithReady(context, botId, content, null, callback);
    }

    public static void sendTextWithReady(Context context, String botId, String content, ReadyCallback ready, ResultCallback callback) {
        enqueueText(context, botId, content, null, ready, callback);
    }

    /**
     * Only the user's own text messages (type 0, content_type 1) in a bot conversation qualify,
     * and only if they have a local seq and no server msgId. The ID is derived from that seq, so
     * the server sees the same client_message_id and the existing local row is updated instead of
     * duplicated.
     */
    public static void resendMessage(
            Context context,
            QueryMessageBean message,
            ResultCallback callback) {
        if (message == null
                || message.getType() != 0
                || message.getContent_type() != 1
                || !isBotId(message.getConvId())
                || !Objects.equals(message.getFrom(), AppPrefs.getAccount())
                || message.getSeq() <= 0
                || message.getMsgId() > 0) {
            // Called synchronously on the caller's thread.
            callback.onResult(null, "这条消息已有服务端记录，请刷新会话");
            return;
        }
        enqueueText(context, message.getConvId(), message.getContent(),
                LocalMessageFactory.toAndroidMessageId(message.getSeq()), null, callback);
    }

    private static void enqueueText(Context appContext, String botId, String content,
            String preferredId, ReadyCallback ready, ResultCallback callback) {
        // The limit is on UTF-8 bytes, not characters: 3000 CJK characters at 3 bytes each come to
        // 9000 bytes and exceed 8192.
        if (!isBotId(botId) || content == null || content.trim().isEmpty()
                || content.getBytes(StandardCharsets.UTF_8).length > 8 * 1024) {
            callback.onResult(null, "消息需为非空文本，最多 8 KB"); return;
        }
        // The queued task keeps the application context rather than the caller's.
        Context context = appContext.getApplicationContext();
        // The credentials are captured now, so the background steps can detect a session change
        // that happens while the task waits in the queue.
        String uid = AppPrefs.getAccount(), token = AppPrefs.getToken();
        if (uid == null || uid.isEmpty() || token == null || token.isEmpty()) { callback.onResult(null, "请重新登录"); return; }
        try { sendExecutor.execute(() -> {
            String id = preferredId;
            long seq = 0;
            try {
                // Throwing IOException sends control to the catch below, whose callback is itself
                // suppressed for a stale session.
                if (!isCurrentSession(uid, token)) throw new IOException();
            SharedPreferences prefs = context.getSharedPreferences("ai_agent_outbound", Context.MODE_PRIVATE);
            String key = scopeKey(uid, botId);
            String hash = sha256Hex(content);
            if (id == null) {
                // 仅在待发送记录为空、不是本地消息 ID 或内容已变化时生成新 ID
                String stored = prefs.getString(key + "_id", "");
                // For example, sending "hi" again after an unconfirmed "hi" reuses the stored ID,
                // while a stored "hi" followed by "hello" gets a fresh snowflake-based ID.
                id = stored.isEmpty() || LocalMessageFactory.parseAndroidMessageSeq(stored) <= 0
                        || !hash.equals(prefs.getString(key + "_hash", ""))
                        ? LocalMessageFactory.toAndroidMessageId(SnowflakeIdWorker.getInstance().generateId()) : stored;
            }
            // commit() writes synchronously and reports failure, so the ID is on disk before the
            // request leaves and survives the process dying mid-send.
            if (!prefs.edit().putString(key + "_id", id).putString(key + "_hash", hash).commit()) throw new IOException();
            seq = LocalMessageFactory.parseAndroidMessageSeq(id);
            // A positive seq means the ID carries a local sequence. The row is inserted if
            // missing, or has its status set to 2 if it is unsendable; failure aborts before any
            // network call.
            if (seq > 0 && !updateOrInsertMessage(context, uid, token, botId, content, seq, true, 2)) throw new IOException();
            String finalId = id;
            mainHandler.post(() -> { if (isCurrentSession(uid, token) && ready != null) ready.ready(finalId); });
            
            JSONObject body = new JSONObject();
            body.put("client_message_id", id);
            body.put("content", content);
            long finalSeq = seq;
            new BotManagementClient().execute(uid, token, "POST", "/" + botId + "/messages", body, null, (o, err) -> {
                // A transport error wins; otherwise the reply must have accepted=true and echo
                // this exact client_message_id, or a generic unconfirmed error is used.
                String error = err != null ? err : o != null && o.optBoolean("accepted") && finalId.equals(o.optString("client_message_id")) ? null : "消息受理尚未确认，请重试";
                // Post-processing goes back onto sendExecutor so it stays ordered with later
                // sends. If that queue is full, the caller only hears that the result is still
                // being confirmed.
                try { sendExecutor.execute(new OutboundRetryTask(uid, token, error, finalSeq, context, botId, content, finalId, prefs, key, preferredId, callback)); }
                catch (RejectedExecutionException e) { mainHandler.post(() -> { if (isCurrentSession(uid, token)) callback.onResult(finalId, "正在确认消息结果，请稍后重试"); }); }
            });
            } catch (Exception e) {
                // This is preferredId, or the ID generated above, or null if the failure came
                // before any ID was set.
                String failedId = id;
                mainHandler.post(() -> { if (isCurrentSession(uid, token)) callback.onResult(failedId, "无法保存发送状态，原输入已保留，请稍后重试"); });
            }
        }); } catch (RejectedExecutionException e) { callback.onResult(null, "待发送消息较多，请稍后再试"); }
    }

    /**
     * 收到受理结果后的收尾：失败时回写本地消息状态；成功时清除待发送记录，重发成功后刷新会话消息。
     */
    static void finishText(String uid, String token, String error, long seq, Context context, String botId, String content,
            String clientMessageId, SharedPreferences prefs, String key, String preferredId, ResultCallback callback) {
        // A stale session ends here without touching storage or calling back.
        if (!isCurrentSession(uid, token)) return;
        try {
            // On failure the existing row gets status 0 if it is unsendable; insertMissing=false
            // ensures nothing is created.
            if (error != null && seq > 0) updateOrInsertMessage(context, uid, token, botId, content, seq, false, 0);
            // The pending record is cleared only if it still holds this ID, so a newer pending
            // message in the same scope keeps its record.
            if (error == null && clientMessageId.equals(prefs.getString(key + "_id", ""))) prefs.edit().remove(key + "_id").remove(key + "_hash").commit();
            // A non-null preferredId marks a resend, after which the latest 20 messages of the
            // conversation are fetched again.
            if (error == null && preferredId != null) ChatManager.Instance().getOldMessages(botId, 0, 0L, 20);
        } catch (RuntimeException ignored) {}
        mainHandler.post(() -> { if (isCurrentSession(uid, token)) callback.onResult(clientMessageId, error); });
    }

    /**
     * Returns true when a row with this seq belongs to this uid and bot, or when a new row was
     * inserted. It returns false for a stale session, another account's database, or a seq owned
     * by a different user or target.
     */
    static boolean updateOrInsertMessage(Context context, String uid, String token, String botId, String content, long seq, boolean insertMissing, int sendStatus) {
        if (!isCurrentSession(uid, token)) return false;
        ImDataBase db = ImDbConnections.openDatabase(context);
        // The open database must be named uid + "_db", so rows never land in another account's
        // store.
        if (db == null || !(uid + "_db").equals(db.getOpenHelper().getDatabaseName())) return false;
        return Boolean.TRUE.equals(db.runInTransaction(() -> {
            if (!isCurrentSession(uid, token)) return false;
            // Looked up by seq alone; ownership is checked on the result instead of in the query.
            try (Cursor c = db.query("SELECT uid,target,status,msgId FROM message WHERE seq=?", new Object[]{seq})) {
                if (c.moveToFirst()) {
                    if (!uid.equals(c.getString(0)) || !botId.equals(c.getString(1))) return false;
                    // The row counts as found even when isUnsendable rejects the status change.
                    if (LocalMessageFactory.isUnsendable(c.getInt(2), c.getLong(3))) db.getOpenHelper().getWritableDatabase().execSQL("UPDATE message SET status=? WHERE seq=? AND uid=?", new Object[]{sendStatus, seq, uid});
                    return true;
                }
            }
            if (!insertMissing) return false;
            // The row is built with the current time as its timestamp.
            db.imDAO().InsertMessage(LocalMessageFactory.buildLocalBotMessage(uid, botId, content, seq, System.currentTimeMillis()));
            return true;
        }));
    }

    /**
     * Queued behind pending sends so it cannot clear a record before the send that owns it has
     * written it; it is silently dropped if the queue is full.
     */
    public static void clearPendingText(Context context, String botId, String clientMessageId) {
        Context appContext = context.getApplicationContext();
        String uid = AppPrefs.getAccount(), token = AppPrefs.getToken();
        if (uid == null || clientMessageId == null) return;
        try { sendExecutor.execute(() -> { if (!isCurrentSession(uid, token)) return; SharedPreferences prefs = appContext.getSharedPreferences("ai_agent_outbound", Context.MODE_PRIVATE); String scope = scopeKey(uid, botId); if (clientMessageId.equals(prefs.getString(scope + "_id", ""))) prefs.edit().remove(scope + "_id").remove(scope + "_hash").commit(); }); } catch (RejectedExecutionException ignored) {}
    }

    public static void uploadAttachment(Context context, String botId, File source, String declaredKind, ResultCallback callback) {
        Context appContext = context.getApplicationContext(); Handler handler = new Handler(Looper.getMainLooper()); String uid = AppPrefs.getAccount(), token = AppPrefs.getToken();
        if (!isBotId(botId) || source == null || !("image".equals(declaredKind) || "file".equals(declaredKind)) || uid == null || uid.isEmpty() || token == null || token.isEmpty()) { callback.onResult(null, "请重新登录并选择有效附件"); return; }
        try { mediaExecutor.execute(() -> {
            try {
                // The caps are 8 MiB (8,388,608 bytes) for images and 20 MiB for files; an empty
                // file is rejected.
                int cap = "image".equals(declaredKind) ? 8 * 1024 * 1024 : 20 * 1024 * 1024; if (!source.isFile() || source.length() < 1 || source.length() > cap) throw new IOException("图片最多 8 MB，文件最多 20 MB");
                // The running size check also stops a file that grows while it is read from
                // exceeding the cap.
                byte[] value; try (InputStream in = new FileInputStream(source); ByteArrayOutputStream out = new ByteArrayOutputStream((int) source.length())) { byte[] b = new byte[8192]; int r; while ((r = in.read(b)) != -1) { if (out.size() + r > cap) throw new IOException("附件过大"); out.write(b, 0, r); } value = out.toByteArray(); }
                String digest = sha256Hex(value); SharedPreferences prefs = appContext.getSharedPreferences("ai_agent_outbound", Context.MODE_PRIVATE);
                // 上传幂等记录按会话、附件类型、文件名与内容摘要区分。
                String key = scopeKey(uid, botId) + "_upload_" + sha256Hex(declaredKind + ":" + source.getName() + ":" + digest);
                // The upload ID is stored before the request, so a retry of identical content
                // sends the same upload_id.
                String id = prefs.getString(key, ""); if (id.isEmpty()) { id = "android_" + UUID.randomUUID().toString(); if (!prefs.edit().putString(key, id).commit()) throw new IOException(); }
                // The whole file is sent inline as unwrapped Base64, about 4/3 of its size.
                JSONObject body = new JSONObject(); body.put("upload_id", id); body.put("kind", declaredKind); body.put("name", source.getName()); body.put("data_base64", Base64.encodeToString(value, Base64.NO_WRAP));
                new BotManagementClient().execute(uid, token, "POST", "/" + botId + "/media", body, null, (o, err) -> {
                    if (!isCurrentSession(uid, token)) return;
                    // "media_expired" discards the stored upload ID so the next attempt uploads
                    // under a new one.
                    if (err != null) { if (o != null && "media_expired".equals(o.optString("error"))) prefs.edit().remove(key).commit(); callback.onResult(null, err); return; }
                    String aid = o == null ? "" : o.optString("attachment_id");
                    // The server must return a well-formed attachment ID and echo the same SHA-256
                    // and kind, otherwise the upload is treated as unconfirmed.
                    if (!aid.matches("att_[a-f0-9]{32}") || !digest.equals(o.optString("sha256")) || !declaredKind.equals(o.optString("kind"))) { callback.onResult(null, "附件保存尚未确认，请重试"); return; }
                    try {
                    SharedPreferences prefs2 = appContext.getSharedPreferences("ai_agent_outbound", Context.MODE_PRIVATE);
                    // Keyed by attachment ID, so retrying after an unconfirmed message reuses the
                    // same carrier client_message_id.
                    String carrierKey = scopeKey(uid, botId) + "_media_" + sha256Hex(aid);
                    String carrierId = prefs2.getString(carrierKey, "");
                    if (carrierId.isEmpty()) { carrierId = UUID.randomUUID().toString(); if (!prefs2.edit().putString(carrierKey, carrierId).commit()) throw new IOException(); }
                    String carrier = carrierId;
                    JSONObject messageBody = new JSONObject(); messageBody.put("client_message_id", carrier); messageBody.put("content", ""); messageBody.put("attachments", new JSONArray().put(aid));
                    new BotManagementClient().execute(uid, token, "POST", "/" + botId + "/messages", messageBody, null, (ack, accepted) -> {
                        if (!isCurrentSession(uid, token)) return;
                        if (accepted != null) { callback.onResult(carrier, accepted); return; }
                        // Only a confirmed acceptance clears both the carrier record (if
                        // unchanged) and the upload record; anything else leaves both for a retry.
                        if (ack != null && ack.optBoolean("accepted") && carrier.equals(ack.optString("client_message_id"))) { if (carrier.equals(prefs2.getString(carrierKey, ""))) prefs2.edit().remove(carrierKey).commit(); prefs.edit().remove(key).commit(); callback.onResult(carrier, null); } else callback.onResult(carrier, "消息受理尚未确认，请重试");
                    });
                    } catch (Exception ignored) { callback.onResult(null, "无法保存附件发送状态，请重试"); }
                });
            } catch (Exception ignored) { handler.post(() -> callback.onResult(null, "附件读取失败或超出限制：图片最多 8 MB，文件最多 20 MB")); }
        }); } catch (RejectedExecutionException e) { callback.onResult(null, "正在处理其他附件，请稍后再试"); }
    }
    /**
     * Byte-array counterpart of the String overload, used for file content digests.
     */
    private static String sha256Hex(byte[] input) { try { byte[] h = MessageDigest.getInstance("SHA-256").digest(input); StringBuilder s = new StringBuilder(); for (byte b : h) s.append(String.format("%02x", b & 0xff)); return s.toString(); } catch (Exception e) { throw new IllegalStateException(e); } }
 }
