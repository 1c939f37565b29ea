/*
 * Handles the choices of the long-image action dialog: QR scan, save to album, forward and edit.
 * Every handler except QR scan first checks for a current message, since forward and edit read
 * messages.get(currentPosition). Each completed path dismisses the shared dialog. Edit may hand
 * off to LongImageEditSaveCallback, which opens the editor after a download.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.FileUtils;
import com.jalrino.talk.config.ConfigKeys;
import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.utils.FileDownloader;
import com.jalrino.talk.utils.FileIconUtils;
import com.jalrino.talk.widget.BottomImgExtDialog;
import com.vachel.editor.PictureEditActivity;

import java.io.File;

class LongImageMediaActionListener implements BottomImgExtDialog.OnExtChooseListener {
    final LongImageLongClickListener listener;
    final BottomImgExtDialog dialog;
    LongImageMediaActionListener(LongImageLongClickListener listener, BottomImgExtDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onScanQrcode() {
        // Runs without the current-message check; the dialog is dismissed after the scan call.
        listener.activity.scanQrcodeFromMedia();
        dialog.dismiss();
    }

    @Override
    public void onSave() {
        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }
        // The dialog is dismissed before saving; true is passed here, while the video listeners
        // pass false.
        dialog.dismiss();
        listener.activity.saveMediaToAlbum(listener.entry, true);
    }

    @Override
    public void onForward() {
        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }
        // The whole current message goes to the session chooser, with false as the third argument
        // in every forward handler.
        ChooseSessionNewActivity.startAction(listener.activity,
                listener.activity.messages.get(listener.activity.currentPosition), false);
        dialog.dismiss();
    }

    @Override
    public void edit() {
        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }
        // Without a local path passing FileUtils.isFileExists, the cached download named md5(url)
        // plus the URL's suffix in runtimeKeyC is used. It is downloaded first if missing, and the
        // editor opens from the callback.
        if (!FileUtils.isFileExists(listener.entry.getMediaLocalPath())) {
            String filePicName = FileDownloader.md5(listener.mediaUrl)
                    + FileIconUtils.getSuffix(listener.mediaUrl);
            File file = new File(ConfigKeys.runtimeKeyC, filePicName);
            // Cache hit from an earlier download.
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(listener.activity, PictureEditActivity.class);
                // These four extras are repeated in each editor launch here and in
                // LongImageEditSaveCallback, so a change must be made in all of them.
                intent.putExtra("image_uri", uri);
                intent.putExtra("fromAlum", false);
                intent.putExtra("isFromNewTribe", true);
                intent.putExtra("request_data_message",
                        listener.activity.messages.get(listener.activity.currentPosition).getContent());
                listener.activity.startActivity(intent);
                dialog.dismiss();
            } else {
                // The download is saved under the same runtimeKeyC name, so a later edit takes the
                // cache branch; the dialog stays open until the callback dismisses it.
                FileDownloader.download(listener.entry.getMediaUrl(), ConfigKeys.runtimeKeyC,
                        filePicName, new LongImageEditSaveCallback(this));
            }
        } else {
            Uri uri = Uri.fromFile(new File(listener.entry.getMediaLocalPath()));
            Intent intent = new Intent(listener.activity, PictureEditActivity.class);
            intent.putExtra("image_uri", uri);
            intent.putExtra("fromAlum", false);
            intent.putExtra("isFromNewTribe", true);
            intent.putExtra("request_data_message",
                    listener.activity.messages.get(listener.activity.currentPosition).getContent());
            listener.activity.startActivity(intent);
            dialog.dismiss();
        }
    }
}
