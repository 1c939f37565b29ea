/*
 * Receives the downloaded image for the edit dialog and opens PictureEditActivity on the file,
 * with the content of the message at currentPosition. It then dismisses the dialog that
 * ImageEditDialogCallback left open while the download ran.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.content.Intent;
import android.net.Uri;

import com.jalrino.talk.utils.FileDownloader;
import com.vachel.editor.PictureEditActivity;

import java.io.File;

class ImageEditDownloadCallback extends FileDownloader.DownloadCompleteListener {
    final ImageEditDialogCallback dialogCallback;

    ImageEditDownloadCallback(ImageEditDialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void onDownloaded(File f) {
        // The activity may already be finishing or destroyed, or may no longer have a current
        // media message. In any of those cases it returns without starting the editor or touching
        // messages.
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
