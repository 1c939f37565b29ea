/*
 * Completion callback that LongImageMediaActionListener.edit passes to FileDownloader.download.
 * When the cached image file is ready, it opens the picture editor on that file and closes the
 * action dialog. It reaches the activity, message list and position through owner.listener,
 * reading them at completion time.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.content.Intent;
import android.net.Uri;

import com.jalrino.talk.utils.FileDownloader;
import com.vachel.editor.PictureEditActivity;

import java.io.File;

class LongImageEditSaveCallback extends FileDownloader.MainThreadCallback {
    final LongImageMediaActionListener owner;
    LongImageEditSaveCallback(LongImageMediaActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFileReady(File file) {
        // Completion comes after edit has returned, so by then the activity may be finishing,
        // destroyed or without a current message; in that case nothing opens and the dialog stays
        // shown.
        if (owner.listener.activity.isFinishing()
                || owner.listener.activity.isDestroyed()
                || !owner.listener.activity.hasCurrentMediaMessage()) {
            return;
        }
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(owner.listener.activity, PictureEditActivity.class);
        intent.putExtra("image_uri", uri);
        intent.putExtra("fromAlum", false);
        intent.putExtra("isFromNewTribe", true);
        intent.putExtra("request_data_message",
                owner.listener.activity.messages.get(owner.listener.activity.currentPosition).getContent());
        owner.listener.activity.startActivity(intent);
        owner.dialog.dismiss();
    }
}
