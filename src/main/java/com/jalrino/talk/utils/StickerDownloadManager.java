/*
 * Downloads sticker-pack zip archives one at a time, unpacks them into a per-pack folder under the
 * app cache and lists the images they hold. enqueue checks the URL, stores a DownloadTask under
 * the full URL and adds it to pendingQueue. startNext hands the head of the queue to a single
 * background thread, where runDownload makes a temporary folder and starts the download; its
 * callbacks install the archive and notify listeners. finishTask then drops the record, starts the
 * next pack and deletes the temporary folder. tasksByKey, pendingQueue and currentTask are read
 * and changed only while holding lock.
 */
package com.jalrino.talk.utils;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.jalrino.common.baseapp.BaseApplication;
import app.sticker.catalog.StickerCatalog;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.ui.sticker.StickerArchiveInstaller;
import com.netease.nim.uikit.NimUIKit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 管理下载
 */
public class StickerDownloadManager {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile StickerDownloadManager instance;

    // 内置表情包id
    public static List<String> builtinPackIds = new ArrayList<>(Arrays.asList(
            "basic_planet_20261023",
            "cx_s01_goldenCuratorPanda",
            "cx_s03_crookedCall"
            )

    );

    public static List<String> reservedPackNames = new ArrayList<>(Arrays.asList(
            "mina",
            "斗图",
            "歪歪"
        )

    );

    /**
     * One record per enqueued URL, shared by every caller that asked for that URL while it was
     * queued or running.
     */
    private static final class DownloadTask {
        final String key;
        /**
         * A copy-on-write list lets notifyListeners iterate while enqueue adds listeners from
         * another thread.
         */
        final CopyOnWriteArrayList<StickerDownloadListener> listeners = new CopyOnWriteArrayList<>();
        final long createdAt = PerformanceLog.now();
        /**
         * Set while holding lock in runDownload; cancel uses it to choose between pausing the
         * running download and finishing the record itself.
         */
        volatile BaseDownloadTask task;
        /**
         * Temporary folder for this attempt only; finishTask deletes it, not the installed pack
         * folder.
         */
        File downloadDir;
        /**
         * Set by cancel and abortOverBudget and read on other threads; once true, most callbacks
         * stop notifying listeners.
         */
        volatile boolean cancelled;
        /**
         * Becomes true only after the archive installs without error, and decides between
         * completed and error in the final callback.
         */
        volatile boolean completed;
        /**
         * Changed only while holding lock, so finishTask does its work at most once per record.
         */
        boolean finished;
        long startTime;

        DownloadTask(String key, StickerDownloadListener listener) {
            this.key = key;
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Guards tasksByKey, pendingQueue, currentTask and the assignment of DownloadTask.task.
     */
    private final Object lock = new Object();
    /**
     * Keyed by the full URL string, not the pack key; it holds queued, running and
     * cancelled-but-unfinished records, up to 16.
     */
    private final Map<String, DownloadTask> tasksByKey = new HashMap<>();
    private final ArrayDeque<DownloadTask> pendingQueue = new ArrayDeque<>();
    /**
     * One daemon thread runs download setup and temporary-folder cleanup strictly in submission
     * order, and does not keep the process alive.
     */
    private final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "sticker-download-queue");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Used to report early failures on the main thread, after enqueue has already returned.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The record now being set up or downloaded; null lets startNext begin the next one.
     */
    private DownloadTask currentTask;
    private final String stickerRootDir;

    /**
     * 事件监听
     */
    public interface StickerDownloadListener {
        void blockComplete(BaseDownloadTask task);

        void completed(BaseDownloadTask task);

        void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void error(BaseDownloadTask task, Throwable e);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void warn(BaseDownloadTask task);
    }

    StickerDownloadManager() {
        // Pack folders go under "stickers" in the app cache folder; the two library calls after it
        // run once, because only getInstance builds this object.
        stickerRootDir = AppApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + "stickers";
        FileDownloader.setup(BaseApplication.getAppContext());
        com.liulishuo.filedownloader.util.FileDownloadHelper.holdContext(BaseApplication.getAppContext());

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static StickerDownloadManager getInstance() {
        if (instance == null) {
            synchronized (StickerDownloadManager.class) {
                if (instance == null) {
                    instance = new StickerDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查文件是否为图片
     *
     * @param filePath the file path
     * @return the boolean
     */
    private boolean isImageFile(String filePath) {
        // Decodes only the bounds, not the pixels; BitmapFactory leaves outWidth at -1 when the
        // file cannot be decoded as an image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth != -1;
    }

    private boolean isAllowedDownloadUrl(String url) {
        // The URL must first yield a valid pack key, then use https with no user info, query or
        // fragment, port 443 or no port, and one of three fixed hosts. For example, a URL ending
        // in "/p/abc.zip" on an allowed host passes, but the same URL with "?v=1" fails. Any parse
        // error returns false.
        if (extractPackKey(url).isEmpty()) {
            return false;
        }
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            return "https".equalsIgnoreCase(uri.getScheme())
                    && uri.getRawUserInfo() == null
                    && uri.getRawQuery() == null
                    && uri.getRawFragment() == null
                    && (uri.getPort() == -1 || uri.getPort() == 443)
                    && ("static.packs-one.example".equalsIgnoreCase(host)
                    || "static.packs-two.example".equalsIgnoreCase(host)
                    || "cdn.packs-three.example".equalsIgnoreCase(host));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes the last path segment, requires a ".zip" ending and strips it, then keeps the rest
     * only if it starts with a letter or digit and has 1 to 96 letters, digits, '_' or '-'. For
     * example, "/packs/cx_s01.zip" gives "cx_s01", while "/packs/.zip" or a name with a space
     * gives "". Every failure returns "" and never null.
     */
    public String extractPackKey(String url) {
        if (url == null) {
            return "";
        }
        try {
            String path = new URI(url).getPath();
            if (path == null) {
                return "";
            }
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            if (!fileName.endsWith(".zip")) {
                return "";
            }
            String key = fileName.substring(0, fileName.length() - 4);
            return key.matches("[A-Za-z0-9][A-Za-z0-9_-]{0,95}") ? key : "";
        } catch (Exception e) {
            return "";
        }
    }

    public List<String> listAssetStickers(String url) {
        String packKey = extractPackKey(url);
        List<String> paths = new ArrayList<>();
        AssetManager assets = NimUIKit.getContext().getResources().getAssets();
        try {
            String[] files = assets.list("sticker/" + packKey);
            for (String file : files) {
                String assetPath = "sticker/" + packKey + "/" + file;
                paths.add("file:///android_asset/" + assetPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * 取消下载
     *
     * @param url the url
     * @return boolean
     */
    public boolean cancel(String url) {
        // Looks up by the same full URL that was enqueued. A download that has started is paused,
        // and its callback finishes the record. A record still waiting in the queue is finished
        // here, which also removes it from pendingQueue. The current record, before its download
        // exists, is left for runDownload, which sees the flag and finishes it. The method returns
        // true whenever a record was found.
        synchronized (lock) {
            DownloadTask task = tasksByKey.get(url);
            if (task == null) {
                return false;
            }
            task.cancelled = true;
            if (task.task != null) {
                task.task.pause();
            } else if (currentTask != task) {
                finishTask(task);
            }
            return true;
        }
    }

    /**
     * 根据表情包地址，获取当前路径下表情
     *
     * @param url the url
     * @return the list
     */
    public List<String> listStickerFiles(String url) throws FileNotFoundException {
        // getPackDir throws IllegalArgumentException for an invalid URL; a missing folder gives an
        // empty list, and otherwise images are gathered recursively in name order.
        String stickerDir = getPackDir(url);
        List<String> paths = new ArrayList<>();
        if (stickerDir != null) {
            File dir = new File(stickerDir);
            if (dir.exists()) {
                collectImages(paths, dir);
                if (paths.isEmpty()) {
                }
            }
        }

        return paths;
    }

    public String getRootDir() {
        return stickerRootDir;
    }

    /**
     * 下载并解压到程序存储中
     *
     * @param url      the url
     * @param listener the listener
     */

    public void enqueue(String url, StickerDownloadListener listener) {
        // Rejected URLs still get their error through the main handler, so the listener is never
        // called before enqueue returns.
        if (!isAllowedDownloadUrl(url)) {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.error(null, new IOException("Invalid sticker download URL"));
                }
            });
            return;
        }
        synchronized (lock) {
            // A live record for the same URL gains this listener, with no duplicates and at most 8
            // listeners; a null listener or a full list gets warn(null) instead. A cancelled
            // record is replaced by a new one, and the identity check in finishTask keeps the old
            // record from removing its replacement.
            DownloadTask existing = tasksByKey.get(url);
            if (existing != null && !existing.cancelled) {
                if (listener != null && existing.listeners.size() < 8) {
                    existing.listeners.addIfAbsent(listener);
                } else {
                    mainHandler.post(() -> {
                        if (listener != null) {
                            listener.warn(null);
                        }
                    });
                }
                return;
            }
            // The cap of 16 counts every record in tasksByKey, including the running one and
            // cancelled ones not yet finished.
            if (tasksByKey.size() >= 16) {
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.error(null, new IOException("Sticker download queue is full"));
                    }
                });
                return;
            }
            DownloadTask newTask = new DownloadTask(url, listener);
            tasksByKey.put(url, newTask);
            pendingQueue.add(newTask);
            // Called while holding lock, as startNext requires.
            startNext();
        }
    }

    /**
     * 存储路径，从路径中获取当前的加载数据
     *
     * @param url the url
     * @return the pack dir
     */
    public String getPackDir(String url) {
        // Throws instead of returning null when the URL gives no pack key; for example, a pack key
        // "abc" maps to stickerRootDir + "/abc".
        String packKey = extractPackKey(url);
        if (packKey.isEmpty()) {
            throw new IllegalArgumentException("Invalid sticker pack key");
        }
        return stickerRootDir + File.separator + packKey;
    }

    private void startNext() {
        // Callers hold lock; this check keeps at most one download in flight.
        if (currentTask != null) {
            return;
        }
        DownloadTask next = pendingQueue.poll();
        if (next == null) {
            return;
        }
        currentTask = next;
        // The lambda captures next, so the record is fixed even if currentTask changes before the
        // executor runs it.
        downloadExecutor.execute(() -> runDownload(next));
    }

    private void finishTask(DownloadTask task) {
        synchronized (lock) {
            // Runs once per record, however many callbacks or cancel paths reach it.
            if (task.finished) {
                return;
            }
            task.finished = true;
            // Removes the entry only if it still points to this record, since enqueue may have put
            // a replacement under the same URL.
            if (tasksByKey.get(task.key) == task) {
                tasksByKey.remove(task.key);
            }
            // Needed when a record is cancelled before it leaves the queue.
            pendingQueue.remove(task);
            if (currentTask == task) {
                currentTask = null;
            }
            startNext();
        }
        // Deletion runs after the lock is released, on the same single thread, so it waits behind
        // any setup already queued there.
        downloadExecutor.execute(() -> {
            File downloadDir = task.downloadDir;
            if (downloadDir != null) {
                StickerArchiveInstaller.deleteRecursively(downloadDir);
            }
        });
    }

    private void runDownload(DownloadTask task) {
        try {
            // A cancel that arrived while this record waited on the executor ends it here without
            // touching disk.
            if (task.cancelled) {
                finishTask(task);
                return;
            }
            PerformanceLog.recordTrace("sticker.download.queue", task.createdAt, 1);
            // A random folder per attempt under ".downloads" keeps repeated downloads of the same
            // URL apart; if mkdirs fails, the IOException goes to the catch below.
            task.downloadDir = new File(stickerRootDir, ".downloads/" + UUID.randomUUID());
            if (!task.downloadDir.mkdirs()) {
                throw new IOException("Cannot create sticker download folder");
            }
            File packFile = new File(task.downloadDir, "pack.zip");
            // The download source is task.key, the full URL, and its target is pack.zip inside the
            // temporary folder.
            BaseDownloadTask download = FileDownloader.getImpl().create(task.key).setPath(packFile.getAbsolutePath()).setCallbackProgressTimes(100).setCallbackProgressMinInterval(300).setListener(new FileDownloadListener() {
                @Override
                protected void blockComplete(BaseDownloadTask task2) {
                    // A cancelled task throws before installing, so completed stays false.
                    if (task.cancelled) {
                        throw new IllegalStateException("Sticker download cancelled");
                    }
                    PerformanceLog.recordTrace("sticker.download.transfer", task.startTime, 1);
                    long extractStart = PerformanceLog.now();
                    try {
                        // Installs the zip into the pack folder. Each extracted file must decode
                        // with width and height from 1 to 2048 and an area of at most 4,194,304
                        // pixels, which is 2048 × 2048; for example, 2049 × 10 fails on width. The
                        // last argument lets the installer poll cancellation.
                        int installedFiles = StickerArchiveInstaller.install(packFile,
                                new File(getPackDir(task.key)), file -> {
                                    if (task.cancelled) {
                                        throw new IOException("Sticker download cancelled");
                                    }
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                    if (options.outWidth <= 0 || options.outHeight <= 0
                                            || options.outWidth > 2048 || options.outHeight > 2048
                                            || (long) options.outWidth * options.outHeight > 4194304L) {
                                        throw new IOException("Invalid sticker image dimensions");
                                    }
                                }, () -> task.cancelled);
                        // Set only after install returns normally; the callback that reports
                        // completion reads it.
                        task.completed = true;
                        PerformanceLog.recordTrace("sticker.download.install", extractStart, installedFiles);
                    } catch (IOException e) {
                        // Extraction errors are rethrown unchecked, and completed is left false.
                        throw new IllegalStateException("Sticker extraction failed", e);
                    }
                }

                @Override
                protected void pending(BaseDownloadTask task2, int soFarBytes, int totalBytes) {
                    // Any size above 20 × 1024 × 1024 = 20,971,520 bytes aborts before listeners
                    // see the pending event.
                    if (totalBytes > 20L * 1024 * 1024) {
                        abortOverBudget(task, task2);
                        return;
                    }
                    if (!task.cancelled) {
                        notifyListeners(task, listener -> listener.pending(task2, soFarBytes, totalBytes));
                    }
                }

                @Override
                protected void warn(BaseDownloadTask task2) {
                    // Finishes the record first, so the next pack can start, and then forwards
                    // warn unless cancelled.
                    finishTask(task);
                    if (!task.cancelled) {
                        notifyListeners(task, listener -> listener.warn(task2));
                    }
                }

                @Override
                protected void progress(BaseDownloadTask task2, int soFarBytes, int totalBytes) {
                    // Either the byte count or the total passing 20,971,520 bytes aborts the
                    // download.
                    if (soFarBytes > 20L * 1024 * 1024 || totalBytes > 20L * 1024 * 1024) {
                        abortOverBudget(task, task2);
                        return;
                    }
                    if (!task.cancelled) {
                        notifyListeners(task, listener -> listener.progress(task2, soFarBytes, totalBytes));
                        return;
                    }
                }

                @Override
                protected void completed(BaseDownloadTask task2) {
                    // Finishes the record, then reports completed only if completed was set during
                    // install; otherwise each listener gets an error.
                    finishTask(task);
                    if (!task.cancelled) {
                        notifyListeners(task, listener -> {
                            if (task.completed) {
                                listener.completed(task2);
                            } else {
                                listener.error(task2, new IOException("Sticker download incomplete"));
                            }
                        });
                    }
                }

                @Override
                protected void paused(BaseDownloadTask task2, int soFarBytes, int totalBytes) {
                    // Paused is forwarded even for cancelled records, so a cancel or budget abort
                    // still reaches listeners here.
                    finishTask(task);
                    notifyListeners(task, listener -> listener.paused(task2, soFarBytes, totalBytes));
                }

                @Override
                protected void error(BaseDownloadTask task2, Throwable throwable) {
                    // The failure trace and the error message are both skipped for cancelled
                    // records.
                    if (!task.cancelled) {
                        PerformanceLog.recordTrace("sticker.download.failure", task.createdAt, 0);
                    }
                    finishTask(task);
                    if (!task.cancelled) {
                        notifyListeners(task, listener -> listener.error(task2, throwable));
                    }
                }
            });
            // Assigning the download and checking cancelled under one lock means cancel either
            // sees this download and pauses it, or has already set the flag that is checked here.
            synchronized (lock) {
                task.task = download;
                if (task.cancelled) {
                    finishTask(task);
                    return;
                }
                task.startTime = PerformanceLog.now();
                download.start();
            }
        } catch (Exception e) {
            if (!task.cancelled) {
                PerformanceLog.recordTrace("sticker.download.failure", task.createdAt, 0);
            }
            finishTask(task);
            mainHandler.post(() -> {
                if (!task.cancelled) {
                    notifyListeners(task, listener -> listener.error(task.task, e));
                }
            });
        }
    }

    private interface ListenerDispatch {
        void dispatch(StickerDownloadListener listener);
    }

    /**
     * Runs listeners on the calling thread; only the catch in runDownload posts to the main thread
     * first.
     */
    private void notifyListeners(DownloadTask task, ListenerDispatch dispatch) {
        for (StickerDownloadListener listener : task.listeners) {
            dispatch.dispatch(listener);
        }
    }

    private void abortOverBudget(DownloadTask task, BaseDownloadTask downloadTask) {
        // The flag is set before pausing, so the callbacks that follow skip their warn, completed
        // and error messages and only this error gets through.
        task.cancelled = true;
        downloadTask.pause();
        notifyListeners(task, listener -> listener.error(downloadTask,
                new IOException("Sticker archive exceeds download budget")));
    }

    public boolean deletePack(String url) {
        String packKey = extractPackKey(url);
        // Built-in packs and invalid URLs are refused with false.
        if (packKey.isEmpty() || builtinPackIds.contains(packKey)) {
            return false;
        }
        synchronized (lock) {
            // Refuses while a record for this exact URL is queued or running, so a pack folder is
            // not deleted during install.
            if (tasksByKey.containsKey(url)) {
                return false;
            }
            return StickerArchiveInstaller.deleteRecursively(new File(stickerRootDir, packKey));
        }
    }

    private List<String> collectImages(List<String> images, File file) {
        // Children are sorted by name so the list order stays the same between calls; a folder's
        // images appear where the folder's name sorts. The same list is filled and returned.
        File[] files = file.listFiles();
        if (files != null) {
            Arrays.sort(files, (left, right) -> left.getName().compareTo(right.getName()));
            for (File child : files) {
                if (child.isDirectory()) {
                    collectImages(images, child);
                }
                if (child.isFile() && isImageFile(child.getAbsolutePath())) {
                    images.add(child.getAbsolutePath());
                }
            }
        }
        return images;
    }

    /**
     * An official catalog sticker found for a message's stickUrl: its catalog key ("folder/file"),
     * the official download URL and, when its pack is already downloaded, the local file.
     */
    public static final class Resolved {
        public final String key;
        public final String remoteUrl;
        public final String localPath;

        Resolved(String key, String remoteUrl, String localPath) {
            this.key = key;
            this.remoteUrl = remoteUrl;
            this.localPath = localPath;
        }
    }

    /**
     * Resolves a sticker message's stickUrl against the official catalog. Returns null when the
     * reference names no official sticker; otherwise the remote URL is the official one under
     * apiBase (the stickUrl itself if that base is refused), and localPath is set only when the
     * file exists under the downloaded pack folder.
     */
    public static Resolved resolveSticker(String apiBase, String stickUrl) {
        String key = StickerCatalog.resolveStickerKey(stickUrl);
        if (key == null) {
            return null;
        }
        String remoteUrl;
        try {
            remoteUrl = StickerCatalog.buildOfficialUrl(apiBase, key);
        } catch (RuntimeException e) {
            remoteUrl = stickUrl;
        }
        File local = new File(getInstance().getRootDir(), key);
        return new Resolved(key, remoteUrl, local.isFile() ? local.getAbsolutePath() : null);
    }
}
