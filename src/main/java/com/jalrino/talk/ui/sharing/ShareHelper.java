/*
 * Prepares a file for the system share sheet on a background thread and then opens a chooser.
 * shareCardImage and shareMessage each supply a FileWriter. shareFile writes into a fresh cache
 * directory under a cancelable progress dialog and tracks the busy activity. The dialog, the
 * destroy observer and the writer share the cancelled flag and the in-flight HTTP call.
 */
package com.jalrino.talk.ui.sharing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ShareHelper {
    private interface FileWriter {
        void write(File file, AtomicBoolean cancelled, AtomicReference<Call> call) throws IOException;
    }

    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Marks activities with a share in progress so a second tap is ignored. Weak keys let a
     * destroyed activity be collected even if its entry is not removed.
     */
    private static final WeakHashMap<Activity, Boolean> sharingActivities = new WeakHashMap<>();

    private ShareHelper() {
    }

    public static void shareCardImage(final Activity activity, View root, View qrImage) {
        if (!isActive(activity) || sharingActivities.containsKey(activity)) return;
        final Bitmap card;
        try {
            card = ShareCardBitmaps.captureView(activity, root, qrImage);
        } catch (Exception e) {
            ToastUtils.show("二维码图片未就绪，请重试");
            return;
        }
        shareFile(activity, "Lumo二维码名片.png", "image/png", (file, cancelled, callRef) -> {
            try (FileOutputStream output = new FileOutputStream(file)) {
                if (!card.compress(Bitmap.CompressFormat.PNG, 100, output)) throw new IOException();
            } finally {
                // The bitmap is recycled whether or not compression succeeded. A failed compress
                // throws, so shareFile treats it as a failure.
                card.recycle();
            }
        });
    }

    public static void shareMessage(final Activity activity, int type, String content,
                                    boolean originalImage) {
        if (!isActive(activity) || sharingActivities.containsKey(activity)) return;
        final ShareAttachment attachment = ShareAttachment.parseWithLocalPath(type, content,
                originalImage);
        if (attachment == null) {
            ToastUtils.show("此消息暂不支持系统分享");
            return;
        }
        shareFile(activity, attachment.fileName, attachment.mimeType, (file, cancelled, callRef) -> {
            File local = attachment.localPath.isEmpty() ? null : new File(attachment.localPath);
            // A local copy is used only when ShareAttachment.isInsideAny accepts it against these
            // app and public media directories. Otherwise the remote path is downloaded.
            if (ShareAttachment.isInsideAny(local, toFile(StoragePaths.imageDir),
                    toFile(StoragePaths.videoDir), toFile(StoragePaths.fileDir),
                    activity.getExternalFilesDir(null), activity.getExternalCacheDir(),
                    activity.getCacheDir(), Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))) {
                try (InputStream input = new FileInputStream(local)) {
                    copyStream(input, file, cancelled);
                }
                return;
            }
            if (attachment.remotePath.isEmpty()) throw new IOException("No attachment");
            // The call is published before it runs so a dialog cancel or activity destroy can
            // cancel it. The next check covers a cancel that happened before the call was
            // published.
            callRef.set(httpClient.newCall(new Request.Builder().url(attachment.remotePath).build()));
            if (cancelled.get()) throw new IOException("Cancelled");
            try (Response response = callRef.get().execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("Download failed");
                }
                copyStream(response.body().byteStream(), file, cancelled);
            }
        });
    }

    private static void shareFile(final Activity activity, final String fileName, final String mimeType,
                                  final FileWriter writer) {
        // Set before the dialog and thread start, so the duplicate check in the public methods
        // applies for the whole operation.
        sharingActivities.put(activity, true);
        final AtomicBoolean cancelled = new AtomicBoolean();
        final AtomicReference<Call> callRef = new AtomicReference<>();
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("正在准备分享…");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener((DialogInterface iface) -> {
            cancelled.set(true);
            if (callRef.get() != null) callRef.get().cancel();
        });
        // On destroy this cancels the work and releases the activity. The worker's later UI
        // callback then sees an inactive activity and deletes the file.
        final LifecycleEventObserver destroyObserver = (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                cancelled.set(true);
                if (callRef.get() != null) callRef.get().cancel();
                dialog.dismiss();
                sharingActivities.remove(activity);
            }
        };
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(destroyObserver);
        }
        dialog.show();
        new Thread(() -> {
            // A random subdirectory per share keeps two shares with the same fileName apart.
            // mkdirs failing counts as an unavailable cache.
            final File directory = new File(activity.getCacheDir(),
                    "external_share/" + UUID.randomUUID());
            final File file = new File(directory, fileName);
            boolean ok = false;
            try {
                if (!directory.mkdirs()) throw new IOException("Cache unavailable");
                writer.write(file, cancelled, callRef);
                // Success also needs a non-empty file, so a writer that returns without writing
                // still fails.
                ok = file.isFile() && file.length() > 0;
            } catch (IOException | RuntimeException ignored) {
            }
            final boolean success = ok;
            activity.runOnUiThread(() -> {
                sharingActivities.remove(activity);
                if (activity instanceof LifecycleOwner) {
                    ((LifecycleOwner) activity).getLifecycle().removeObserver(destroyObserver);
                }
                if (isActive(activity)) dialog.dismiss();
                // Any cancel, dead activity or failed write deletes the file and then its
                // directory, which is empty by then. A failure toast appears only when the user
                // did not cancel and the activity is still shown.
                if (cancelled.get() || !isActive(activity) || !success) {
                    file.delete();
                    directory.delete();
                    if (!cancelled.get() && isActive(activity)) {
                        ToastUtils.show("文件准备失败，请检查网络或重新下载");
                    }
                    return;
                }
                try {
                    activity.startActivity(Intent.createChooser(
                            buildShareIntent(activity, file, mimeType), "分享至"));
                } catch (RuntimeException ignored) {
                    ToastUtils.show("暂时无法分享，请稍后重试");
                }
            });
        }, "lumo-system-share").start();
    }

    static Intent buildShareIntent(Activity activity, File file, String mimeType) {
        // The authority is the package name plus ".fileProvider". Both EXTRA_STREAM and ClipData
        // carry the URI, and FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setClipData(ClipData.newRawUri(file.getName(), uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void copyStream(InputStream input, File output, AtomicBoolean cancelled)
            throws IOException {
        try (FileOutputStream file = new FileOutputStream(output)) {
            byte[] buffer = new byte[32768];
            while (true) {
                int length = input.read(buffer);
                if (length == -1) return;
                // Cancellation is checked after each 32 KiB read and before writing. The exception
                // makes shareFile discard the partial file, and the caller's try-with-resources
                // closes the input.
                if (cancelled.get()) throw new IOException("Cancelled");
                file.write(buffer, 0, length);
            }
        }
    }

    /**
     * Passes null through for an unset path.
     */
    private static File toFile(String path) {
        return path == null ? null : new File(path);
    }

    /**
     * Used both before starting and in the UI callback, because the activity may finish while the
     * worker runs.
     */
    private static boolean isActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
