/*
 * Gates every outgoing chat message before handing it to the ImSendMessageHelper base class, and
 * reroutes some of them. Each override first calls canSendType with a fixed message-type number.
 * That check blocks types other than 1, 3 and 5 for type 0 bot ids, and for type 1 asks
 * ManagementRepository for a block reason, which is shown as a toast. Messages to bot ids go
 * through AgentOutbox instead of the base send. Cards, stickers, text and images may be taken over
 * by ModerationSendQueue, whose boolean result decides whether the base send still runs; type 1
 * uploads with a Notice go through CosUploader and become a custom message when the upload
 * finishes.
 */
package com.jalrino.talk.ui.management;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ImSendMessageHelper;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.agent.AgentOutbox;
import com.jalrino.talk.ui.agent.Notice;
import com.jalrino.talk.ui.chat.TribeHighlight;
import com.jalrino.talk.ui.media.ImageAssetLoader;
import com.jalrino.talk.ui.media.ModerationSendQueue;
import com.jalrino.talk.ui.media.PrivateSticker;
import com.jalrino.talk.ui.member.bean.CXStickerResponse;
import com.jalrino.talk.ui.performance.PerformanceTracer;
import com.jalrino.talk.ui.sticker.OfficialStickerCatalog;
import com.netease.nim.uikit.session.emoji.StickerPreviewBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ManagementMessageSender extends ImSendMessageHelper {
    /**
     * Created when the class loads; getInstance always hands out this single object.
     */
    private static final ManagementMessageSender INSTANCE =
            new ManagementMessageSender();

    public static ManagementMessageSender getInstance() {
        return INSTANCE;
    }

    public static boolean canSend(Context context, int type, String id) {
        // Checks with message type 1, which is the number sendTextMessage relies on through this
        // method.
        return canSendType(context, type, id, 1);
    }

    public static boolean canSendType(
            Context context,
            int type,
            String id,
            int msgType
    ) {
        // For type 0 and a bot id only types 1, 3 and 5 pass, the numbers canSend,
        // sendImageMessage and sendFileMessage use; sendAudioMessage's 2, for example, is rejected
        // here with a toast.
        if (type == 0 && AgentOutbox.isBotId(id)
                && msgType != 1
                && msgType != 3
                && msgType != 5) {
            // The toast is posted to the main looper so this check can be called from any thread;
            // false is returned at once, before the toast appears.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context.getApplicationContext(),
                            "AI 助手支持文本、图片和文件，暂不支持此类消息",
                            Toast.LENGTH_LONG).show());
            return false;
        }
        // Only type 1 is subject to management restrictions; every other type not caught above is
        // allowed.
        if (type != 1) return true;
        // A null reason means sending is allowed; any other value is both the block signal and the
        // text shown to the user.
        String reason = ManagementRepository.getOrCreate(context)
                .getSendBlockReason(id, msgType);
        if (reason == null) return true;
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context.getApplicationContext(), reason,
                        Toast.LENGTH_LONG).show());
        return false;
    }

    public static boolean canSendCard(
            Context context, int type, String id, String content) {
        // TribeHighlight decides whether this card may go to this destination; on a mismatch the
        // user gets a toast and the caller must stop.
        if (TribeHighlight.matchesHighlight(type, id, content)) return true;
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context.getApplicationContext(),
                        "精华卡片只能分享到所属部落",
                        Toast.LENGTH_LONG).show());
        return false;
    }

    @Override
    public void forwardMessage(
            QueryMessageBean bean,
            String id,
            String content,
            int type,
            Context context
    ) {
        // Forwarded attachments never reach a bot id; the user is told to resend through the
        // chat's own pickers and nothing is sent.
        if (type == 0 && AgentOutbox.isBotId(id)) {
            Toast.makeText(context, "请通过聊天中的相册或文件按钮重新发送附件",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Asset messages take their own forwarding path and never reach the base forward, whether
        // or not the permission check passes.
        if (ImageAssetLoader.isAssetMessage(bean)) {
            if (canSendType(context, type, id, bean.getContent_type())) {
                ImageAssetLoader.saveImage(context, bean, type, id);
            }
            return;
        }
        // Type 17 forwards must first pass the card destination check; failing it ends the
        // forward.
        if (bean.getContent_type() == 17
                && !canSendCard(context, type, id, bean.getContent())) return;
        // When type 17 is allowed, the JSON is parsed and offered to ModerationSendQueue; if the
        // queue does not take it, control falls through to the generic check and base forward
        // below, and a blocked type 17 also reaches that second check.
        if (bean.getContent_type() == 17 && canSendType(context, type, id, 17)) {
            boolean handled;
            try {
                JsonObject json = new JsonParser().parse(bean.getContent())
                        .getAsJsonObject();
                // A page asset with a positive message id gets that id attached as a string under
                // cx_cover_message; ids of 0 or below are left out.
                if (json.has("cx_page_asset") && bean.getMsgId() > 0L) {
                    json.addProperty("cx_cover_message",
                            Long.toString(bean.getMsgId()));
                }
                handled = ModerationSendQueue.getInstance(context)
                        .sendJson(type, id, json, new ArrayList<>(), false);
            } catch (RuntimeException error) {
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context.getApplicationContext(),
                                "分享内容暂不可用，请重试",
                                Toast.LENGTH_SHORT).show());
                return;
            }
            if (handled) return;
        }
        // Every other forward, and type 17 content the queue declined, needs the ordinary
        // permission check with the original content type.
        if (!canSendType(context, type, id, bean.getContent_type())) return;
        super.forwardMessage(bean, id, content, type, context);
    }

    @Override
    public void sendAudioMessage(
            Context context,
            int type,
            String id,
            int second,
            File file
    ) {
        // 2 is the type number this class checks for audio.
        if (!canSendType(context, type, id, 2)) return;
        super.sendAudioMessage(context, type, id, second, file);
    }

    @Override
    public void sendFileMessage(
            Context context,
            int type,
            String id,
            File file
    ) {
        // The permission check runs before the bot branch, so a file to a bot id passes only
        // because 5 is one of the bot-allowed types.
        if (!canSendType(context, type, id, 5)) return;
        if (type == 0 && AgentOutbox.isBotId(id)) {
            // Files for bot ids are uploaded through AgentOutbox with no callback, so only toasts
            // report the outcome.
            uploadAttachment(context, id, file, "file", null);
            return;
        }
        super.sendFileMessage(context, type, id, file);
    }

    public void sendFileWithFallback(
            Context context, int type, String id, File file,
            Notice notice, Runnable restoreDraft) {
        // Only type 1 with a notice uses the robot upload; unlike sendImageWithFallback, the file
        // upload starts right away without waiting on ModerationSendQueue.
        if (type != 1 || notice == null) {
            sendFileMessage(context, type, id, file);
            return;
        }
        uploadToRobot(context, id, file, "file", notice, restoreDraft);
    }

    @Override
    public void sendImageMessage(
            Context context,
            int type,
            String id,
            File file,
            Callback<Void> callback
    ) {
        // A blocked image reports management_restricted to the callback so the caller can keep the
        // file; with a null callback only the toast from canSendType remains.
        if (!canSendType(context, type, id, 3)) {
            if (callback != null) {
                callback.onFailed("management_restricted",
                        "当前不能发言，原文件已保留");
            }
            return;
        }
        if (type == 0 && AgentOutbox.isBotId(id)) {
            uploadAttachment(context, id, file, "image", callback);
            return;
        }
        // A true result from ModerationSendQueue means it owns the send; only false lets the base
        // class send.
        if (ModerationSendQueue.getInstance(context)
                .sendImage(type, id, file, callback)) return;
        super.sendImageMessage(context, type, id, file, callback);
    }

    /**
     * In a group chat with a notice, the image is uploaded for the robot once the
     * moderation queue allows sending; otherwise it is sent as a normal image.
     */
    public void sendImageWithFallback(
            Context context,
            int type,
            String id,
            File file,
            Notice tentativeNotice,
            Runnable onDraftNotCleared
    ) {
        // Without type 1 and a notice the image goes through sendImageMessage with a null
        // callback, so its result is not reported back.
        if (type != 1 || tentativeNotice == null) {
            sendImageMessage(context, type, id, file, null);
            return;
        }
        // The upload is deferred into ModerationSendQueue's callback, so nothing is checked or
        // uploaded until the queue allows sending.
        ModerationSendQueue.getInstance(context).runWhenSendAllowed(() ->
                uploadToRobot(context, id, file, "image", tentativeNotice,
                        onDraftNotCleared));
    }

    private void uploadToRobot(
            Context context, String id, File file, String kind,
            Notice notice, Runnable restoreDraft) {
        // The application context is used for every check and toast here, including those in the
        // upload callbacks that run after this method returns.
        Context app = context.getApplicationContext();
        // Anything other than image is treated as a file: 3 for image, 5 otherwise.
        int msgType = "image".equals(kind)
                ? 3 : 5;
        if (!canSendType(app, 1, id, msgType)) return;
        // The upload proceeds only when the notice's value is this chat id and its label is the
        // signed-in account; otherwise it returns silently.
        if (!id.equals(notice.value)
                || !notice.label.equals(UserSession.getAccount())) return;
        // 8L << 20 is 8,388,608 bytes for images and 20L << 20 is 20,971,520 bytes for files; a
        // 9,000,000-byte image is rejected, and so is an empty or missing file.
        long limit = "image".equals(kind)
                ? 8L << 20 : 20L << 20;
        if (file == null || !file.isFile() || file.length() < 1
                || file.length() > limit) {
            Toast.makeText(app, "图片最多 8 MB，文件最多 20 MB；原文件已保留",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The size is read once after validation, so the payload reports the size that was
        // checked.
        long size = file.length();
        // An array lets the image branch fill the values while the callback, which can only
        // capture effectively final locals, reads them; files keep 0 by 0.
        int[] dimensions = {0, 0};
        if ("image".equals(kind)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Bounds-only decoding reads width and height without loading pixels; an unreadable
            // image leaves them below 1 and is rejected.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            dimensions[0] = bounds.outWidth;
            dimensions[1] = bounds.outHeight;
            // The product is computed as long so large sides cannot overflow int; 8000 by 6000
            // gives 48,000,000 pixels, above the 40,000,000 cap.
            if (dimensions[0] < 1 || dimensions[1] < 1
                    || (long) dimensions[0] * dimensions[1] > 40_000_000L) {
                Toast.makeText(app, "图片无法读取或尺寸过大",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        Toast.makeText(app, "正在上传给群机器人，草稿将保留到提交成功…",
                Toast.LENGTH_SHORT).show();
        CosUploader.uploadAsync(CosUploader.Scene.MISC, file.getAbsolutePath(),
                new CosUploader.UploadCallback() {
                    @Override public void onSuccess(String remotePath) {
                        // The result is handled on the main thread, and the account and permission
                        // are checked again because both can change while the upload runs; if
                        // either fails, no message is sent and restoreDraft is not run.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!notice.label.equals(UserSession.getAccount())
                                    || !canSendType(app,
                                    1, id, msgType)) return;
                            // Files get an empty thumbUrl while images reuse the remote path;
                            // localPath and the notice detail as agentPrompt travel in the same
                            // payload.
                            JsonObject custom = new JsonObject();
                            custom.addProperty("remotePath", remotePath);
                            custom.addProperty("fileName", file.getName());
                            custom.addProperty("fileSize", size);
                            custom.addProperty("width", dimensions[0]);
                            custom.addProperty("height", dimensions[1]);
                            custom.addProperty("thumbUrl",
                                    "image".equals(kind) ? remotePath : "");
                            custom.addProperty("localPath",
                                    file.getAbsolutePath());
                            custom.addProperty("agentPrompt",
                                    notice.detail);
                            // Calling the base class directly skips this class's sendCustomMessage
                            // overrides, so their bot, sticker and moderation handling does not
                            // run; 3 or 5 is the message type sent.
                            ManagementMessageSender.super.sendCustomMessage(
                                    app, 1, id, custom,
                                    msgType,
                                    "image".equals(kind) ? "[图片]" : "[文件]",
                                    notice.items, false);
                            // restoreDraft runs only after the send call here; upload failure and
                            // the guards above skip it.
                            if (restoreDraft != null) restoreDraft.run();
                        });
                    }
                    @Override public void onFailure(String error) {
                        // A failed upload only shows a toast and leaves restoreDraft unrun.
                        new Handler(Looper.getMainLooper()).post(() ->
                                Toast.makeText(app,
                                        "附件上传失败，原文件和草稿已保留",
                                        Toast.LENGTH_LONG).show());
                    }
                });
    }

    private void uploadAttachment(
            Context context,
            String id,
            File file,
            String kind,
            Callback<Void> callback
    ) {
        Toast.makeText(context.getApplicationContext(),
                "正在上传附件…", Toast.LENGTH_SHORT).show();
        // A null error counts as success: a given callback then gets onSuccess, and otherwise
        // onFailed with agent_attachment_failed and the error text.
        AgentOutbox.uploadAttachment(context, id, file, kind, (ok, error) -> {
            Toast.makeText(context.getApplicationContext(),
                    error == null ? "附件消息已受理" : error,
                    Toast.LENGTH_LONG).show();
            if (callback == null) return;
            if (error == null) callback.onSuccess(null);
            else callback.onFailed("agent_attachment_failed", error);
        });
    }

    @Override
    public void sendLocationMessage(
            Context context,
            int type,
            String id,
            String address,
            String content
    ) {
        // 4 is the type number checked for locations.
        if (!canSendType(context, type, id, 4)) return;
        super.sendLocationMessage(context, type, id, address, content);
    }

    @Override
    public void sendTextMessage(
            Context context,
            int type,
            String id,
            String content,
            List<String> items,
            boolean atAll
    ) {
        if (!canSend(context, type, id)) return;
        if (type == 0 && AgentOutbox.isBotId(id)) {
            // On success AgentOutbox passes back the text it sent, which is then cleared from the
            // pending text for this id; on error only a toast is shown.
            AgentOutbox.sendText(context, id, content, (text, error) -> {
                if (error != null) {
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                } else {
                    AgentOutbox.clearPendingText(context, id, text);
                }
            });
            return;
        }
        // A true result means ModerationSendQueue took over the text; only false reaches the base
        // send.
        if (ModerationSendQueue.getInstance(context).sendText(type, id, content, items, atAll)) return;
        super.sendTextMessage(context, type, id, content, items, atAll);
    }

    @Override
    public void sendCustomMessage(
            Context context,
            int type,
            String id,
            JsonObject json,
            int msgType,
            String content,
            List<String> items,
            boolean atAll
    ) {
        // Custom messages never reach a bot id by this route; the user is pointed to the album or
        // file entry instead.
        if (type == 0 && AgentOutbox.isBotId(id)) {
            Toast.makeText(context, "请从相册或文件入口发送附件", Toast.LENGTH_SHORT).show();
            return;
        }
        // For type 13, a non-null payload from wrapPayload replaces the original JSON and goes
        // straight to the base class after the permission check, skipping handleSticker and the
        // moderation queue.
        JsonObject stickerPayload = wrapPayload(json, msgType);
        if (stickerPayload != null) {
            if (!canSendType(context, type, id, 13)) return;
            super.sendCustomMessage(
                    context, type, id, stickerPayload, 13,
                    content, items, atAll);
            return;
        }
        // handleSticker returns true once it has dealt with a sticker, including blocked or
        // malformed ones; its fallback runnable calls the base send directly, so it never
        // re-enters this override.
        if (handleSticker(context, type, id, json, msgType, () -> super.sendCustomMessage(
                context, type, id, json, msgType, content, items, atAll))) return;
        if (msgType == 17
                && !canSendCard(context, type, id, json == null ? null : json.toString())) return;
        // One trace id ties together the blocked, dispatch and exception events of a single send.
        String traceId = PerformanceTracer.sessionId();
        if (!canSendType(context, type, id, msgType)) {
            PerformanceTracer.trace(traceId, "blocked", type, id, msgType);
            return;
        }
        // Type 17 cards are offered to ModerationSendQueue; only when it declines does the base
        // send run.
        if (msgType == 17
                && ModerationSendQueue.getInstance(context)
                .sendJson(type, id, json, items, atAll)) return;
        PerformanceTracer.trace(traceId, "dispatch", type, id, msgType);
        try {
            super.sendCustomMessage(
                    context, type, id, json, msgType, content, items, atAll);
        } catch (RuntimeException error) {
            // The exception is traced and then rethrown unchanged, so callers see the same
            // failure.
            PerformanceTracer.trace(traceId, "exception", type, id, msgType);
            throw error;
        }
    }

    @Override
    public void sendCustomMessage(
            Context context,
            int type,
            String id,
            JsonObject json,
            String content,
            int msgType,
            String alert,
            List<String> items,
            boolean atAll
    ) {
        // Same routing as the overload above for the variant that takes an alert string and a
        // different argument order, without performance tracing.
        if (type == 0 && AgentOutbox.isBotId(id)) {
            Toast.makeText(context, "请从相册或文件入口发送附件", Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject stickerPayload = wrapPayload(json, msgType);
        if (stickerPayload != null) {
            if (!canSendType(context, type, id, 13)) return;
            super.sendCustomMessage(
                    context, type, id, stickerPayload, content,
                    13, alert, items, atAll);
            return;
        }
        if (handleSticker(context, type, id, json, msgType, () -> super.sendCustomMessage(
                context, type, id, json, content, msgType, alert, items, atAll))) return;
        if (msgType == 17
                && !canSendCard(context, type, id, json == null ? null : json.toString())) return;
        if (!canSendType(context, type, id, msgType)) return;
        if (msgType == 17
                && ModerationSendQueue.getInstance(context)
                .sendJson(type, id, json, items, atAll)) return;
        super.sendCustomMessage(
                context, type, id, json, content, msgType, alert, items, atAll);
    }

    @Override
    public void sendInvitationCardMessage(
            Context context,
            int type,
            String id,
            String tribeId,
            String name,
            String description,
            String avatar,
            String link,
            int memberCount,
            int isOpen
    ) {
        // 11 is the type number checked for invitation cards.
        if (!canSendType(context, type, id, 11)) return;
        super.sendInvitationCardMessage(
                context, type, id, tribeId, name, description,
                avatar, link, memberCount, isOpen);
    }

    @Override
    public void sendUserCardMessage(
            Context context,
            int type,
            String id,
            String userId,
            String name,
            String avatar
    ) {
        // 10 is the type number checked for user cards.
        if (!canSendType(context, type, id, 10)) return;
        super.sendUserCardMessage(context, type, id, userId, name, avatar);
    }

    @Override
    public void sendVideoMessage(
            Context context,
            int type,
            String id,
            File file,
            Callback<Void> callback
    ) {
        // Video follows the image rule with type number 6: a block is reported as
        // management_restricted to a non-null callback.
        if (!canSendType(context, type, id, 6)) {
            if (callback != null) {
                callback.onFailed("management_restricted",
                        "当前不能发言，原文件已保留");
            }
            return;
        }
        super.sendVideoMessage(context, type, id, file, callback);
    }

    // Sends an official sticker only if it is still part of the current catalog.
    public void sendStickerMessage(
            Context context,
            int type,
            String id,
            String packId,
            int packVersion,
            String fileUrl
    ) {
        if (type == 0 && AgentOutbox.isBotId(id)) {
            Toast.makeText(context, "请从相册或文件入口发送附件", Toast.LENGTH_SHORT).show();
            return;
        }
        // A null pack id or URL returns without any toast.
        if (packId == null || fileUrl == null) return;
        boolean permitted = false;
        // The sticker is allowed only if a catalog pack has the same key and version and one of
        // its images, resolved through StickerPreviewBinding.fallback with the pack's getOssurl
        // value, equals fileUrl exactly; a stale version fails even when the URL still matches.
        for (CXStickerResponse.ListBean pack :
                OfficialStickerCatalog.getInstance().getCatalog()) {
            if (!packId.equals(OfficialStickerCatalog.packKeyOf(pack))
                    || packVersion != pack.getVersion()) continue;
            for (String image : pack.getImages()) {
                if (fileUrl.equals(StickerPreviewBinding.fallback(
                        pack.getOssurl(), image))) {
                    permitted = true;
                    // The break leaves only the inner loop; later packs are still scanned, but
                    // permitted stays true.
                    break;
                }
            }
        }
        if (!permitted) {
            Toast.makeText(context, "表情包已更新，请重新选择",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // stickUrl is the field handleSticker reads, giving the same payload shape as other
        // stickers.
        JsonObject json = new JsonObject();
        json.addProperty("stickUrl", fileUrl);
        // When the rewriter yields a payload, the send goes through this class's own
        // sendCustomMessage, so the bot, permission and wrapping steps run there again.
        JsonObject stickerPayload = wrapPayload(json, 13);
        if (stickerPayload != null) {
            sendCustomMessage(context, type, id, stickerPayload, 13,
                    "斗图",
                    new ArrayList<>(), false);
            return;
        }
        if (!canSendType(context, type, id, 13)) return;
        // Otherwise ModerationSendQueue receives the pack id, version and URL with a runnable that
        // calls the base send directly.
        ModerationSendQueue.getInstance(context).sendGatedActionTyped(
                type, id, packId, packVersion, fileUrl,
                () -> super.sendCustomMessage(context, type, id, json,
                        13,
                        "斗图", new ArrayList<>(), false));
    }

    private static JsonObject wrapPayload(JsonObject json, int msgType) {
        // Only type 13 consults StickerUrlRewriter; a null result, or any other type, means no
        // rewrite and the caller keeps its own path.
        return msgType == 13
                ? StickerUrlRewriter.rewriteStickerUrl(
                        "https://api.c.example/chat/apis/".substring(0, 27), json)
                : null;
    }

    private boolean handleSticker(
            Context context, int type, String id, JsonObject json, int msgType,
            Runnable sendDirect) {
        // False tells the caller to go on: not a sticker, no JSON, or no usable URL.
        if (msgType != 13 || json == null) return false;
        try {
            // An assetId takes precedence and is turned into a reference by PrivateSticker;
            // otherwise stickUrl is read as a string, and a value Gson cannot read as one throws
            // into the catch below.
            String fileUrl = json.has("assetId")
                    ? PrivateSticker.toStickerReference(json)
                    : json.has("stickUrl") ? json.get("stickUrl").getAsString() : null;
            // Private stickers always end here: blocked ones stop after the toast from
            // canSendType, allowed ones go to ModerationSendQueue.sendSticker, and sendDirect is
            // not used.
            if (PrivateSticker.isPrivateSticker(fileUrl)) {
                if (!canSendType(context, type, id, 13)) return true;
                ModerationSendQueue.getInstance(context).sendSticker(type, id, fileUrl);
                return true;
            }
            // Other non-empty URLs go through sendGatedAction with sendDirect as the fallback;
            // when blocked, true is still returned so the caller does not try the generic path.
            if (fileUrl != null && !fileUrl.isEmpty() && canSendType(
                    context, type, id, 13)) {
                ModerationSendQueue.getInstance(context).sendGatedAction(
                        type, id, fileUrl, sendDirect);
            }
            return fileUrl != null && !fileUrl.isEmpty();
        } catch (RuntimeException error) {
            // Any runtime failure while reading the sticker shows a reselect toast and returns
            // true, so the payload is not sent.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context.getApplicationContext(),
                            "表情信息已更新，请重新选择", Toast.LENGTH_SHORT).show());
            return true;
        }
    }
}
