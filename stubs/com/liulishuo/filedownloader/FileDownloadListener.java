// Stand-in for FileDownloader's com.liulishuo.filedownloader.FileDownloadListener (liulishuo
// FileDownloader 1.7.x). Callbacks as the real library makes them: all on the
// main thread except blockComplete, which runs on the download thread before completed.
package com.liulishuo.filedownloader;

public abstract class FileDownloadListener {

    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** On the download thread; throwing turns the result into error. */
    protected abstract void blockComplete(BaseDownloadTask task) throws Throwable;

    protected abstract void completed(BaseDownloadTask task);

    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void error(BaseDownloadTask task, Throwable e);

    /** The same URL and path is already being downloaded. */
    protected abstract void warn(BaseDownloadTask task);
}
