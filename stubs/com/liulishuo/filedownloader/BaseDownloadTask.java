// Stand-in for FileDownloader's com.liulishuo.filedownloader.BaseDownloadTask (liulishuo
// FileDownloader 1.7.x): the download task that FileDownloader.create makes. The working task is
// DownloadTask, which implements this interface.
package com.liulishuo.filedownloader;

public interface BaseDownloadTask {

    BaseDownloadTask setPath(String path);

    BaseDownloadTask setCallbackProgressTimes(int callbackProgressCount);

    BaseDownloadTask setCallbackProgressMinInterval(int minIntervalMillis);

    BaseDownloadTask setListener(FileDownloadListener listener);

    int start();

    boolean pause();
}
