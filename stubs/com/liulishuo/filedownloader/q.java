// Stand-in for FileDownloader's com.liulishuo.filedownloader.FileDownloadListener (liulishuo
// FileDownloader 1.7.x, R8-shortened to q). Callbacks as the real library makes them: all on the
// main thread except blockComplete, which runs on the download thread before completed.
package com.liulishuo.filedownloader;

public abstract class q {

    /** pending(task, soFarBytes, totalBytes) */
    protected abstract void b(a task, int soFarBytes, int totalBytes);

    /** progress(task, soFarBytes, totalBytes) */
    protected abstract void c(a task, int soFarBytes, int totalBytes);

    /** blockComplete(task): on the download thread; throwing turns the result into error. */
    protected abstract void a(a task) throws Throwable;

    /** completed(task) */
    protected abstract void b(a task);

    /** paused(task, soFarBytes, totalBytes) */
    protected abstract void a(a task, int soFarBytes, int totalBytes);

    /** error(task, e) */
    protected abstract void a(a task, Throwable e);

    /** warn(task): the same URL and path is already being downloaded. */
    protected abstract void d(a task);
}
