/*
 * Prepares an image chosen in the picker on a background thread and hands the resulting file to a
 * callback on the main thread. The static entry point rejects a null selection with a toast and
 * otherwise starts a SendImageTask. The task records the signed-in user when it is constructed and
 * drops its work if the task is cancelled or a different user is signed in, checking both before
 * preparing and before delivering. It resolves a readable source from the media's candidate paths
 * and then either copies the original into a cache directory or scales it and makes a thumbnail,
 * recording timings with LoadDiagnostics. A missing or empty result shows failureMessage as a
 * toast instead of calling back.
 */
package com.netease.nim.uikit.session.helper;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.luck.picture.lib.entity.LocalMedia;
import com.jalrino.talk.config.ConfigKeys;
import com.jalrino.talk.ui.chatloading.ImageFiles;
import com.jalrino.talk.ui.chatloading.LoadDiagnostics;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.io.File;
import java.io.IOException;

public class SendImageNewHelper {
    public interface Callback {
        void sendImage(File file, boolean isOrig);
    }


    /**
     * A null selection only shows a toast, and no task is started; the wrapper also tolerates a
     * null callback.
     */
    public static void sendImageAfterSelfImagePicker(Context context, LocalMedia localMedia, boolean isOrig, final Callback callback) {

        if (localMedia == null) {
            Toast.makeText(context, R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return;
        }

        new SendImageTask(context, isOrig, localMedia, new Callback() {
            @Override
            public void sendImage(File file, boolean isOrig) {
                if (callback != null) {
                    callback.sendImage(file, isOrig);
                }
            }
        }).execute();
    }

    public static class SendImageTask extends AsyncTask<Void, Void, File> {

        /**
         * User id at creation time, compared with the current id before any work and again before
         * the result is delivered.
         */
        private final String owner;
        private Context context;
        private LocalMedia localMedia;
        private Callback callback;

        private boolean isOrig;
        /**
         * Default toast text for failure, replaced by a second fixed message only when scaling
         * yields no usable file.
         */
        private String failureMessage = "无法读取所选图片，请重新选择";

        public SendImageTask(Context context, boolean isOrig, LocalMedia localMedia, final Callback callback) {
            // The application context lets the task outlive the calling screen without keeping a
            // reference to it.
            this.context = context.getApplicationContext();
            owner = ChatManager.Instance().getUserId();
            this.isOrig = isOrig;
            this.localMedia = localMedia;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... voids) {
            long startTime = LoadDiagnostics.nowRealtime();
            ImageFiles.TemporarySource source = null;
            try {
                // When the task is cancelled or the account has changed, it returns before any
                // file is touched.
                if (isCancelled() || !TextUtils.equals(owner, ChatManager.Instance().getUserId())) {
                    return null;
                }

                File cacheDir;
                // An empty runtimeKeyC falls back to an outgoing_images folder inside the app
                // cache directory.
                if (TextUtils.isEmpty(ConfigKeys.runtimeKeyC)) {
                    cacheDir = new File(context.getCacheDir(), "outgoing_images");
                } else {
                    cacheDir = new File(ConfigKeys.runtimeKeyC);
                }

                String[] rawCandidates;
                // A cropped path, when present, is the sole candidate; otherwise three paths are
                // passed in this order.
                if (TextUtils.isEmpty(localMedia.getCutPath())) {
                    rawCandidates = new String[]{
                            localMedia.getAndroidQToPath(),
                            localMedia.getRealPath(),
                            localMedia.getPath()
                    };
                } else {
                    rawCandidates = new String[]{localMedia.getCutPath()};
                }

                source = ImageFiles.resolveSource(
                        cacheDir,
                        localMedia.getMimeType(),
                        rawCandidates,
                        candidate -> context.getContentResolver().openInputStream(Uri.parse(candidate))
                );

                // The original keeps full resolution and is copied into the cache with an
                // extension chosen by detectExtension from the file and MIME type.
                if (isOrig) {
                    String extension = ImageFiles.detectExtension(source.file, localMedia.getMimeType());
                    File original = ImageFiles.copyToCache(source.file, cacheDir, extension);
                    LoadDiagnostics.record("image.prepare", startTime, 1);
                    return original;
                }
                // Scaling uses the extension taken from the resolved source file's name.
                File scaledImage = ImageUtil.getScaledImageFileWithMD5New(
                        source.file,
                        FileUtil.getExtensionName(source.file.getName())
                );
                // A null, non-file or zero-length result is a failure and changes failureMessage.
                if (scaledImage == null || !scaledImage.isFile() || scaledImage.length() == 0) {
                    failureMessage = "这张图片暂时无法处理，可尝试发送原图";
                    LoadDiagnostics.record("image.prepare.failure", startTime, 0);
                    return null;
                }
                // The thumbnail is generated before the scaled file is returned.
                ImageUtil.makeThumbnail(context, scaledImage);
                LoadDiagnostics.record("image.prepare", startTime, 1);
                return scaledImage;
            } catch (IOException | RuntimeException exception) {
                String message = "Selected image preparation failed: " + exception.getClass().getSimpleName();
                LoadDiagnostics.record("image.prepare.failure", startTime, 0);
                return null;
            } finally {
                // Runs on every exit once source is set, including successful returns, and a
                // failure to close is ignored.
                if (source != null) {
                    try {
                        source.close();
                    } catch (IOException ignored) {
                        // Cleanup is best-effort.
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // The user may have switched accounts during the work, in which case the result is
            // dropped without a toast.
            if (isCancelled() || !TextUtils.equals(owner, ChatManager.Instance().getUserId())) {
                return;
            }
            // The file is checked again here, so a missing or empty file is treated like null.
            if (file != null && file.isFile() && file.length() > 0) {
                if (callback != null) {
                    callback.sendImage(file, isOrig);
                }
            } else {
                Toast.makeText(context, failureMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
