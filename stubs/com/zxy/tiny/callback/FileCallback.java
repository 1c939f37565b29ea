// Stand-in for Tiny's com.zxy.tiny.callback.FileCallback (zxy Tiny 1.x): result of an
// asynchronous compression to a file, delivered on the main thread.
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile, Throwable t);
}
