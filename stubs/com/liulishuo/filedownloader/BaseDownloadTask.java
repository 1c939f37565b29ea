// Stand-in for FileDownloader's com.liulishuo.filedownloader.BaseDownloadTask (liulishuo
// FileDownloader 1.7.x): the download-task type as code names it unobfuscated. The working task
// is the obfuscated class a, which implements this interface.
package com.liulishuo.filedownloader;

public interface BaseDownloadTask {
}
