package com.jalrino.talk.utils;

/** File upload / download progress reporting. */
public class FileTransfer {

    /** Receives the progress of a transfer in percent. */
    public interface ProgressListener {
        void onProgress(int percent);
    }

    private FileTransfer() {
    }
}
