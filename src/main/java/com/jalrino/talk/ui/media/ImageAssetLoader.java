/*
 * Turns image messages into files for favoriting or resending. Asset messages, those whose JSON
 * carries assetId, are fetched in the background from a session URL and checked against the digest
 * the message declares. The result is handed back on the main thread only if the same account and
 * session are still current. Other image messages are favorited from their https card link.
 * Failures reach callers as user-facing strings, not exceptions.
 */
package com.jalrino.talk.ui.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.ui.sticker.AccountStore;
import com.jalrino.talk.ui.sticker.StickerImageProcessor;
import com.jalrino.talk.utils.RichCard;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/** 图片资产加载器：验证标识并下载图片文件，后续操作复用此逻辑 */
public final class ImageAssetLoader {

    private interface ImageResultCallback { void onResult(File file, String error); }

    private ImageAssetLoader() {}

    /** 判断是否为媒体资产消息 */
    public static boolean isAssetMessage(QueryMessageBean bean) {
        // Only content types 3 and 13 qualify. Content of 16,384 chars or more is rejected before
        // parsing, and malformed JSON counts as not an asset.
        if (bean == null || (bean.getContent_type() != 3 && bean.getContent_type() != 13) || bean.getContent() == null) return false;
        if (bean.getContent().length() >= 16_384) return false;
        try { return new JsonParser().parse(bean.getContent()).getAsJsonObject().has("assetId"); }
        catch (RuntimeException ignored) { return false; }
    }

    /** 加载图片文件，供后续操作使用 */
    private static void loadImageFile(Context context, QueryMessageBean bean, final ImageResultCallback callback) {
        String link = MediaSessions.getInstance().buildMessageUrl(bean);
        String owner = AccountStore.currentAccountId();
        Handler main = new Handler(Looper.getMainLooper());
        // Early failures, including a missing digest and a refused background task, call back
        // synchronously on the caller's thread. Download results arrive later on the main looper.
        if (link.isEmpty()) { callback.onResult(null, "图片信息已失效，请重试"); return; }
        String expectedDigest;
        try { expectedDigest = new JsonParser().parse(bean.getContent()).getAsJsonObject().get("digest").getAsString(); }
        catch (RuntimeException ignored) { callback.onResult(null, "图片信息无效"); return; }
        try {
            PrivateImageUploader.runInBackground(() -> {
                File file = null;
                String error = null;
                // Ends without any callback if the account changed before the task ran.
                if (!owner.equals(AccountStore.currentAccountId())) return;
                FutureTarget<File> future = null;
                try {
                    future = Glide.with(context.getApplicationContext()).downloadOnly().load(link).submit();
                    file = future.get(30, TimeUnit.SECONDS);
                    // A file whose digest differs from the declared one is treated like any other
                    // failure, so the caller only sees the generic retry message.
                    if (!expectedDigest.equals(ImageInfo.fromFile(file).digest)) throw new SecurityException("Media changed");
                } catch (Exception e) { error = "图片暂不可用，请稍后重试"; }
                finally { if (future != null) Glide.with(context.getApplicationContext()).clear(future); }
                final File result = file;
                final String resultError = error;
                // Results for an account or session that is no longer current are dropped, so the
                // callback may never fire.
                main.post(() -> { if (owner.equals(AccountStore.currentAccountId()) && MediaSessions.getInstance().isCurrentSession(link)) callback.onResult(result, resultError); });
            });
        } catch (RejectedExecutionException exception) { callback.onResult(null, "正在处理多张图片，请稍后重试"); }
    }

    /** 加载图片文件后添加为收藏 */
    public static void openImage(Context context, QueryMessageBean bean, FavoriteManager.ErrorCallback callback) {
        Context appContext = context.getApplicationContext();
        if (isAssetMessage(bean)) {
            loadImageFile(appContext, bean, (file, error) -> {
                if (error != null) { callback.onError(error); return; }
                FavoriteManager.addFavoriteFromUri(appContext, Uri.fromFile(file), callback);
            });
        } else {
            // bean may be null on this path. That yields no card and the same error as an expired
            // image.
            RichCard card = bean == null ? null : RichCard.fromTypedJson(bean.getContent_type(), bean.getContent());
            if (card == null || (bean.getContent_type() != 3 && bean.getContent_type() != 13)
                    || !card.media.startsWith("https://")) { callback.onError("图片信息已失效，请重试"); return; }
            final String mediaUrl = card.media;
            FavoriteManager.addFavoriteFile(appContext, () -> {
                FutureTarget<File> future = null;
                try {
                    future = Glide.with(appContext).downloadOnly().load(mediaUrl).submit();
                    File file = future.get(30, TimeUnit.SECONDS);
                    // A missing file, or one over 20 × 1024 × 1024 = 20,971,520 bytes, aborts with
                    // IOException before sticker conversion.
                    if (file == null || !file.isFile() || file.length() > 20 * 1024 * 1024)
                        throw new IOException("Image source unavailable");
                    return StickerImageProcessor.convertToSticker(appContext, Uri.fromFile(file));
                } finally {
                    if (future != null) Glide.with(appContext).clear(future);
                }
            }, callback);
        }
    }

    /** 加载图片文件后发送 */
    public static void saveImage(Context context, QueryMessageBean bean, int sendType, String toId) {
        // Captured before the download starts, so sendMedia gets the time saveImage was called,
        // not the time the file became available.
        long recallableSentTime = System.currentTimeMillis();
        loadImageFile(context, bean, (file, error) -> {
            // The short toast is the only report of a failure.
            if (error != null) { Toast.makeText(context.getApplicationContext(), error, Toast.LENGTH_SHORT).show(); return; }
            ModerationSendQueue.getInstance(context).sendMedia(sendType, toId, file, bean.getContent_type(), recallableSentTime);
        });
    }
}
