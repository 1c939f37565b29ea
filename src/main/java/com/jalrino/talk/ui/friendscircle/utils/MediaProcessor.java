/*
 * Turns a picked LocalMedia into a local ImagesBean ready for posting, doing all file work on a
 * shared two-thread pool and delivering the result on the main thread. Both public entry points
 * funnel into processMedia, which resolves a readable source file and then takes one of two
 * branches. The video branch checks size and duration, writes a JPEG poster frame, caches the
 * video and tries to rewrite it with Mp4FastStart. The image branch either copies GIF, PNG and
 * WebP files unchanged or downsamples, applies EXIF orientation and re-encodes to JPEG. Outputs go
 * under the app cache directory in "circle_media".
 */
package com.jalrino.talk.ui.friendscircle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import com.luck.picture.lib.entity.LocalMedia;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.chatloading.ImageFiles;
import com.jalrino.talk.ui.chatloading.LoadDiagnostics;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean.ImagesBean;
import com.jalrino.talk.utils.Mp4FastStart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Local media preparation for circle posting. Decoding and encoding stay off the main thread. */
public final class MediaProcessor {
    /**
     * Upper bound on the decoded long edge in the JPEG path, reached by doubling inSampleSize. For
     * example, 4032x3024 needs a sample of 2, since 4032/2 = 2016 ≤ 2048, which decodes to about
     * 2016x1512.
     */
    private static final int MAX_IMAGE_EDGE = 2048;
    /**
     * 100 MiB limit, applied both while streaming from a content URI in wrapSizeLimited and to the
     * resolved file's length in the video branch.
     */
    private static final long MAX_MEDIA_BYTES = 100L * 1024L * 1024L;
    /**
     * Five minutes in milliseconds (300000); videos with a longer duration, or a duration of zero,
     * are rejected.
     */
    private static final long MAX_VIDEO_DURATION_MS = 5 * 60 * 1000L;
    /**
     * Shared by every call, so at most two media jobs run at once and later ones wait in the
     * queue.
     */
    private static final Executor workExecutor = Executors.newFixedThreadPool(2);
    /**
     * Both success and failure callbacks are posted through this handler, so callers receive them
     * on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Immutable holder for the finished bean; its paths point at files in the cache directory, not
     * at remote URLs.
     */
    public static final class ProcessedMedia {
        public final ImagesBean imagesBean;

        ProcessedMedia(ImagesBean imagesBean) {
            this.imagesBean = imagesBean;
        }
    }

    /**
     * With composerMode true the media goes through the video branch; with false it goes through
     * the image branch, where GIF, PNG and WebP are passed through unchanged.
     */
    public static void prepareMedia(Context context, LocalMedia media, boolean composerMode,
            ServerApi.ResultCallback<ProcessedMedia> callback) {
        processMedia(context, media, composerMode, false, callback);
    }

    /**
     * Always takes the image branch and forces JPEG re-encoding, even for GIF, PNG or WebP
     * sources.
     */
    public static void prepareMediaReencoded(Context context, LocalMedia media,
            ServerApi.ResultCallback<ProcessedMedia> callback) {
        processMedia(context, media, false, true, callback);
    }

    /**
     * Only the application context is captured by the background task, so the caller's Context is
     * not held while work is queued or running.
     */
    private static void processMedia(Context context, LocalMedia media, boolean composerMode,
            boolean forceEncode, ServerApi.ResultCallback<ProcessedMedia> callback) {
        Context appContext = context.getApplicationContext();
        workExecutor.execute(() -> {
            try {
                File root = new File(appContext.getCacheDir(), "circle_media");
                // Cut and compressed paths are included only when the picker reports those edits;
                // otherwise their slots are null.
                String[] candidates = new String[] {
                        media.isCut() ? media.getCutPath() : null,
                        media.isCompressed() ? media.getCompressPath() : null,
                        media.getAndroidQToPath(),
                        media.getRealPath(),
                        media.getPath()
                };
                ImagesBean bean = new ImagesBean();
                // The opener wraps every content-resolver stream in wrapSizeLimited, so copying a
                // URI source stops with an IOException past 100 MiB. The temporary source is
                // closed when this block ends, but files made with copyToCache or createTempFile
                // are separate and outlive it.
                try (ImageFiles.TemporarySource temporary = ImageFiles.resolveSource(root, media.getMimeType(),
                        candidates,
                        uri -> wrapSizeLimited(appContext.getContentResolver().openInputStream(Uri.parse(uri))))) {
                    File file = temporary.file;
                    if (composerMode) {
                        if (file.length() > MAX_MEDIA_BYTES) {
                            throw new IOException("视频不能超过100MB");
                        }
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(file.getAbsolutePath());
                            // If the metadata value is missing, parseLong throws
                            // NumberFormatException, which reaches the outer catch and produces
                            // the generic error message.
                            long duration = Long.parseLong(retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            if (duration <= 0L || duration > MAX_VIDEO_DURATION_MS) {
                                throw new IOException("请选择5分钟以内的视频");
                            }
                            int width = Integer.parseInt(retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            int height = Integer.parseInt(retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            Bitmap poster;
                            // On API 27 and later the poster is scaled so its long edge is 640.
                            // For example, 1920x1080 gives 1920*640/1920 = 640 and 1080*640/1920 =
                            // 360. Older APIs get a full-size frame.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                int longEdge = Math.max(width, height);
                                poster = retriever.getScaledFrameAtTime(0,
                                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                                        Math.max(1, width * 640 / longEdge),
                                        Math.max(1, height * 640 / longEdge));
                            } else {
                                poster = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            }
                            if (poster == null) {
                                throw new IOException("无法读取视频封面");
                            }
                            // saveJpeg recycles the poster bitmap after writing it.
                            File posterFile = File.createTempFile("poster_", ".jpg", root);
                            saveJpeg(poster, posterFile);
                            // The video is copied into the cache with an extension chosen from its
                            // MIME type, so the bean never points at the picker's own file.
                            File localVideo = ImageFiles.copyToCache(file, root,
                                    extensionForMime(media.getMimeType()));
                            // Exactly one video file survives this step. On success the plain copy
                            // is deleted and the fast-start output is used; otherwise the
                            // fast-start output is deleted and the plain copy kept.
                            File indexedVideo = File.createTempFile("faststart_", ".mp4", root);
                            long indexStarted = LoadDiagnostics.nowRealtime();
                            boolean optimized = false;
                            try {
                                optimized = Mp4FastStart.makeFastStart(localVideo, indexedVideo);
                                if (optimized) {
                                    localVideo.delete();
                                    localVideo = indexedVideo;
                                    LoadDiagnostics.record("circle.video.faststart", indexStarted, 1);
                                } else {
                                    indexedVideo.delete();
                                    LoadDiagnostics.record("circle.video.passthrough", indexStarted, 1);
                                }
                            } catch (IOException indexError) {
                                // Preserve the original complete regular file rather than accepting a torn output.
                                indexedVideo.delete();
                                String message = "Video index preparation unavailable: "
                                        + indexError.getClass().getSimpleName();
                                LoadDiagnostics.record("circle.video.passthrough", indexStarted, 1);
                            }

                            // A rotation tag of 90 or 270 swaps the reported size to match what is
                            // displayed. For example, 1920x1080 with rotation "90" becomes
                            // 1080x1920. This read must stay before release() in the finally
                            // block.
                            int displayWidth = width;
                            int displayHeight = height;
                            String extractedRotation = retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                            if ("90".equals(extractedRotation) || "270".equals(extractedRotation)) {
                                displayWidth = height;
                                displayHeight = width;
                            }
                            // The poster file serves as both url and thumbnail. media_bytes is
                            // measured on whichever video file was kept after the fast-start step.
                            bean.setMedia_type("video");
                            bean.setVideo_url(localVideo.getAbsolutePath());
                            bean.setDuration_ms(duration);
                            bean.setMedia_bytes(localVideo.length());
                            bean.setUrl(posterFile.getAbsolutePath());
                            bean.setThumbnail(bean.getUrl());
                            bean.setWidth(displayWidth);
                            bean.setHeight(displayHeight);
                        } finally {
                            // Runs on every exit from the video branch, including the IOExceptions
                            // thrown above.
                            retriever.release();
                        }
                    } else {
                        // A bounds-only decode reads dimensions without allocating pixels. A width
                        // or height of zero or less means the file cannot be decoded as an image.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                            throw new IOException("无法读取图片，请重新选择");
                        }
                        String ext = ImageFiles.detectExtension(file, media.getMimeType());
                        // The passthrough copies the bytes unchanged. The file is not downsampled
                        // and EXIF orientation is not applied, and the bean reports the raw
                        // decoded bounds.
                        if (!forceEncode && ("gif".equals(ext) || "png".equals(ext) || "webp".equals(ext))) {
                            File passthrough = ImageFiles.copyToCache(file, root, ext);
                            bean.setMedia_type("image");
                            bean.setUrl(passthrough.getAbsolutePath());
                            bean.setThumbnail(bean.getUrl());
                            bean.setWidth(bounds.outWidth);
                            bean.setHeight(bounds.outHeight);
                            bean.setMedia_bytes(passthrough.length());
                        } else {
                            BitmapFactory.Options decode = new BitmapFactory.Options();
                            decode.inSampleSize = 1;
                            // The sample size stays a power of two, doubling until the long edge
                            // divided by it is at most MAX_IMAGE_EDGE.
                            while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_IMAGE_EDGE) {
                                decode.inSampleSize *= 2;
                            }
                            Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), decode);
                            if (decoded == null) {
                                throw new IOException("无法读取图片，请重新选择");
                            }
                            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);
                            Matrix matrix = new Matrix();
                            // ROTATE_270 is expressed as -90. TRANSPOSE and TRANSVERSE rotate
                            // first and then mirror horizontally. Any other value, including a
                            // missing tag, leaves the matrix at identity.
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    matrix.setRotate(90);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    matrix.setRotate(180);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    matrix.setRotate(-90);
                                    break;
                                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                                    matrix.setScale(-1, 1);
                                    break;
                                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                                    matrix.setScale(1, -1);
                                    break;
                                case ExifInterface.ORIENTATION_TRANSPOSE:
                                    matrix.setRotate(90);
                                    matrix.postScale(-1, 1);
                                    break;
                                case ExifInterface.ORIENTATION_TRANSVERSE:
                                    matrix.setRotate(-90);
                                    matrix.postScale(-1, 1);
                                    break;
                                default:
                                    break;
                            }
                            // createBitmap can return the same instance. The source is recycled
                            // only when a new bitmap was produced, so the bitmap still in use is
                            // never recycled.
                            if (!matrix.isIdentity()) {
                                Bitmap oriented = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
                                        decoded.getHeight(), matrix, true);
                                if (oriented != decoded) {
                                    decoded.recycle();
                                }
                                decoded = oriented;
                            }
                            // Width and height are read after orientation, so a 90-degree rotation
                            // reports the swapped size.
                            int width = decoded.getWidth();
                            int height = decoded.getHeight();
                            // saveJpeg recycles decoded after writing, so the bitmap must not be
                            // used after this call.
                            File output = File.createTempFile("image_", ".jpg", root);
                            saveJpeg(decoded, output);
                            bean.setMedia_type("image");
                            bean.setUrl(output.getAbsolutePath());
                            bean.setThumbnail(bean.getUrl());
                            bean.setWidth(width);
                            bean.setHeight(height);
                            bean.setMedia_bytes(output.length());
                        }
                    }
                }
                // Runs only after the try-with-resources block has closed the temporary source.
                mainHandler.post(() -> callback.onSuccess(new ProcessedMedia(bean)));
            } catch (Exception error) {
                // IOException messages are user-facing text and are passed through as they are.
                // Any other exception, such as a metadata parse failure, is replaced with a
                // generic message. Both cases use the code "media_invalid".
                mainHandler.post(() -> callback.onFailed("media_invalid",
                        error instanceof IOException ? error.getMessage() : "无法读取所选媒体，请重新选择"));
            }
        });
    }

    /**
     * A null stream from the content resolver becomes an IOException. Otherwise the wrapper counts
     * bytes from both read methods, and FilterInputStream's read(byte[]) routes through the
     * three-argument read.
     */
    private static InputStream wrapSizeLimited(InputStream input) throws IOException {
        if (input == null) {
            throw new IOException("无法打开所选媒体");
        }
        return new FilterInputStream(input) {
            long bytesRead;

            private void countBytes(int count) throws IOException {
                // End-of-stream (-1) and zero-length reads are not counted. The exception is
                // thrown on the read that pushes the running total past 100 MiB.
                if (count > 0 && (bytesRead += count) > MAX_MEDIA_BYTES) {
                    throw new IOException("所选媒体不能超过100MB");
                }
            }

            @Override
            public int read() throws IOException {
                int value = in.read();
                countBytes(value < 0 ? 0 : 1);
                return value;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int read = in.read(buffer, offset, length);
                countBytes(read);
                return read;
            }
        };
    }

    /**
     * Any MIME type other than QuickTime or WebM, including null, maps to "mp4".
     */
    private static String extensionForMime(String mimeType) {
        if ("video/quicktime".equals(mimeType)) {
            return "mov";
        }
        if ("video/webm".equals(mimeType)) {
            return "webm";
        }
        return "mp4";
    }

    /**
     * Uses JPEG quality 88. The bitmap is recycled in finally even when compress fails or the
     * stream throws, so callers must not reuse it.
     */
    private static void saveJpeg(Bitmap bitmap, File output) throws IOException {
        try (OutputStream stream = new FileOutputStream(output)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 88, stream)) {
                throw new IOException("图片处理失败");
            }
        } finally {
            bitmap.recycle();
        }
    }
}
