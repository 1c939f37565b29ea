/*
 * Reports and clears an image cache. getCacheSize sums the bytes under
 * cacheDir/image_manager_disk_cache and formats them. The clear methods run calls on the object
 * from Glide.get(context), record completion in two flags, and notify the listener once both flags
 * are set. clearAll runs both clears, then recursively deletes the same-named directory under the
 * external cache dir. All methods share one lazily created instance and its listener.
 */
package com.jalrino.talk.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;

public class CacheCleaner {
    private static CacheCleaner instance;
    private OnClearListener listener;
    /**
     * 是否清空了内存缓存
     */
    private volatile boolean memoryCleared;
    /**
     * 是否清空了硬盘缓存
     */
    private volatile boolean diskCleared;

    /**
     * Returns an empty string if measuring throws; otherwise a size such as "1.50KB".
     */
    public String getCacheSize(Context context) {
        // 统计 glide 默认磁盘缓存目录的大小
        String value = "";
        try {
            value = formatSize(getDirSize(new File(context.getCacheDir() + "/image_manager_disk_cache")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public CacheCleaner clearDiskCache(final Context context){
        diskCleared = false;
        try {
            // On the main thread the disk call runs on a new worker thread, and completion may
            // fire the listener from that worker, so UI updates there must be posted to the main
            // thread. Off the main thread the call runs inline.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                        markCleared(true);
                    }

                }).start();
            } else {
                Glide.get(context).clearDiskCache();
                markCleared(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /** Records one cache as cleared and, with both cleared, tells the listener. */
    private synchronized void markCleared(boolean disk) {
        if (disk) diskCleared = true; else memoryCleared = true;
        if (diskCleared && memoryCleared && listener != null) {
            listener.onCleared();
        }
    }

    public CacheCleaner clearMemoryCache(final Context context){
        memoryCleared = false;
        try {
            // The memory call and its flag happen only on the main thread; from any other thread
            // this method only resets the flag.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
                markCleared(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public CacheCleaner setListener(OnClearListener listener){
         this.listener = listener;
         return instance;
    }

    /**
     * Double-checked creation of the shared instance that every chained method returns.
     */
    public static CacheCleaner getInstance(){
        if(instance == null){
            synchronized (CacheCleaner.class){
                if(instance == null){
                    instance = new CacheCleaner();
                }
            }
        }
        return instance;
    }

    /**
     * 清空 glide 的磁盘与内存缓存，并删除外部缓存目录下的 glide 缓存目录。
     * @param context context
     * @return 单例
     */
    public CacheCleaner clearAll(Context context){
        // The disk clear resets its flag and starts its worker before the memory clear runs, so
        // whichever finishes second fires the listener.
        clearDiskCache(context);
        clearMemoryCache(context);
        deleteFiles(context.getExternalCacheDir() + "/image_manager_disk_cache", true);
        return instance;
    }

    /**
     * 回调用来通知缓存清理完成。请在回调里更新缓存大小UI。
     */
    public interface OnClearListener{
        void onCleared();
    }

    /**
     * Recursively sums file lengths; if listing fails midway, the exception is caught and the
     * partial sum is returned.
     */
    private long getDirSize(File dir) throws Exception {
        long size = 0;
        try {
            File[] files = dir.listFiles();
            for(File file : files){
                if(file.isDirectory()){
                    size += getDirSize(file);
                } else {
                    size += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * 递归删除文件或目录
     * @param path 文件路径
     * @param deleteThisPath 如果path所指的是目录，是否删除该目录
     */
    private void deleteFiles(String path, boolean deleteThisPath) {
        if(!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    // Children are deleted before the directory itself, because a directory is
                    // removed only once it is empty.
                    for (File subFile : files) {
                        deleteFiles(subFile.getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else {
                        if (file.listFiles().length == 0) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the largest unit whose value stays below 1024 and rounds half-up to two places. For
     * example, 1536 bytes gives "1.50KB", 5242880 gives "5.00MB" and 0 gives "0.00KB".
     */
    private static String formatSize(double size) {
        BigDecimal df;
        double kb = size / 1024;
        double mb = kb / 1024;
        if(mb < 1){
            // Double.toString keeps the decimal form of the value, so rounding acts on it and not
            // on the binary expansion of the double.
            df = new BigDecimal(Double.toString(kb)).setScale(2, BigDecimal.ROUND_HALF_UP);
            return df.toPlainString() +  "KB";
        } else {
            double gb = mb / 1024;
            if(gb < 1){
                df = new BigDecimal(Double.toString(mb)).setScale(2, BigDecimal.ROUND_HALF_UP);
                return df.toPlainString() +  "MB";
            } else {
                double tb = gb / 1024;
                if(tb < 1){
                    df = new BigDecimal(Double.toString(gb)).setScale(2, BigDecimal.ROUND_HALF_UP);
                    return df.toPlainString() +  "GB";
                } else {
                    df = new BigDecimal(tb).setScale(2, BigDecimal.ROUND_HALF_UP);
                    return df.toPlainString() +  "TB";
                }
            }
        }
    }
}
