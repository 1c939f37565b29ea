/*
 * Waits for a downloaded message image, then opens PictureEditActivity on that file with the
 * current message's content and closes the bottom dialog. It reaches the activity only through its
 * ImageDialogCallback and that callback's ImageLongClickListener.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.content.Intent;
import android.net.Uri;

import com.jalrino.talk.utils.FileDownloader;
import com.vachel.editor.PictureEditActivity;

import java.io.File;

class ImageDownloadCallback extends FileDownloader.DownloadCompleteListener {
    final ImageDialogCallback dialogCallback;

    ImageDownloadCallback(ImageDialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void onDownloaded(File f) {
        // Returns early so that nothing starts from a finishing or destroyed activity and
        // messages.get is never reached without a current media message. The dialog stays open in
        // that case.
        if (dialogCallback.listener.activity.isFinishing() || dialogCallback.listener.activity.isDestroyed() || !dialogCallback.listener.activity.hasCurrentMediaMessage()) {
            return;
        }
        Uri uri = Uri.fromFile(f);
        Intent intent = new Intent(dialogCallback.listener.activity, PictureEditActivity.class);
        intent.putExtra("image_uri", uri);
        intent.putExtra("fromAlum", false);
        intent.putExtra("isFromNewTribe", true);
        intent.putExtra("request_data_message", dialogCallback.listener.activity.messages.get(dialogCallback.listener.activity.currentPosition).getContent());
        dialogCallback.listener.activity.startActivity(intent);
        dialogCallback.bmsgTips.dismiss();
    }
}
