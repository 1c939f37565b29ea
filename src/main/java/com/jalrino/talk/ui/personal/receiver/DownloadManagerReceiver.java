/*
 * Turns a system download-complete broadcast into a message on the Handler it was built with. Only
 * download ids found in the shared downloadIds set are handled. Each id is removed on its first
 * report, so it is reported once. The receiver queries DownloadManager for the id's status and
 * local file, then always sends exactly one message, either success or failure, with the id and
 * path in its data.
 */
package com.jalrino.talk.ui.personal.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Receives the system DownloadManager's completion broadcast for the downloads ApkDownloadManager
 * queued (their ids are in downloadIds) and reports each to the manager's handler: what 4097 on
 * success and 4098 on failure, with "downId" and "fileName" (the local file path) in the data.
 */
public class DownloadManagerReceiver extends BroadcastReceiver {
    /**
     * Synchronized so the code that adds ids and this receiver, which removes them, can touch the
     * set from different threads without corrupting it.
     */
    public static final Set<Long> downloadIds = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Gets the result message; the message is sent from onReceive, so the message is processed on
     * this handler's thread.
     */
    private final Handler handler;

    public DownloadManagerReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // -1 is the default when the extra is missing, and it is then ignored below.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // remove() both tests membership and consumes the id, so foreign downloads and repeated
        // broadcasts for the same id stop here.
        if (id == -1 || !downloadIds.remove(id)) {
            return;
        }
        // Stays false when there is no manager, no cursor or no row, so those cases report failure
        // with a null fileName.
        boolean success = false;
        String fileName = null;
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                        success = status == DownloadManager.STATUS_SUCCESSFUL;
                        String local = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                        fileName = local != null ? Uri.parse(local).getPath() : null;
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        Message message = handler.obtainMessage(success ? 4097 : 4098);
        Bundle data = new Bundle();
        data.putLong("downId", id);
        data.putString("fileName", fileName);
        message.setData(data);
        handler.sendMessage(message);
    }
}
