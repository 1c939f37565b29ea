/*
 * Handles the actions chosen in the bottom image dialog that a long press opens: scan a QR code,
 * save, share to a chosen session, or edit. Every action reads the message at currentPosition in
 * the activity's messages list, so all of them except scanning first call hasCurrentMediaMessage.
 * Edit finds or fetches a local copy of the image and opens PictureEditActivity on it. When a
 * download is needed, ImageDownloadCallback finishes the job the same way.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.FileUtils;
import com.jalrino.talk.security.StoragePaths;
import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.utils.FileDownloader;
import com.jalrino.talk.utils.FileIconUtils;
import com.jalrino.talk.widget.BottomImgExtDialog;
import com.vachel.editor.PictureEditActivity;

import java.io.File;

class ImageDialogCallback implements BottomImgExtDialog.BottomDialogActions {
    final ImageLongClickListener listener;
    final BottomImgExtDialog bmsgTips;

    ImageDialogCallback(ImageLongClickListener listener, BottomImgExtDialog bmsgTips) {
        this.listener = listener;
        this.bmsgTips = bmsgTips;
    }

    @Override
    public void onScanQrCode() {
        listener.activity.scanQrcodeFromMedia();
        bmsgTips.dismiss();
    }

    @Override
    public void onSave() {//保存
        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }
        bmsgTips.dismiss();
        // This passes true to saveMediaToAlbum, while the save and share dialogs pass false.
        listener.activity.saveMediaToAlbum(listener.entry, true);
    }

    @Override
    public void onShare() {//share

        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }

        ChooseSessionNewActivity.startAction(listener.activity, listener.activity.messages.get(listener.activity.currentPosition), false);
        bmsgTips.dismiss();
    }

    @Override
    public void edit() {//编辑
        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }

        // When FileUtils.isFileExists rejects the entry's local path, the image is looked for in
        // StoragePaths.imageDir under an encoded name. Otherwise the local path is opened
        // directly.
        if (!FileUtils.isFileExists(listener.entry.getMediaLocalPath())) {
            String encryptFileName = FileDownloader.encodeFileName(listener.fileName);
            // This keeps the original extension, so for fileName "a.b.jpg" it appends ".jpg" to
            // the encoded name. A fileName with no '.' after its last '/' gets no extension added.
            encryptFileName = encryptFileName + FileIconUtils.getSuffix(listener.fileName);

            File temp = new File(StoragePaths.imageDir, encryptFileName);
            // A file left by an earlier download under the same name is reused, so no fetch is
            // made.
            if (temp.exists()) {
                Uri uri = Uri.fromFile(temp);
                Intent intent = new Intent(listener.activity, PictureEditActivity.class);
                intent.putExtra("image_uri", uri);
                intent.putExtra("fromAlum", false);
                intent.putExtra("isFromNewTribe", true);
                intent.putExtra("request_data_message", listener.activity.messages.get(listener.activity.currentPosition).getContent());
                listener.activity.startActivity(intent);
                bmsgTips.dismiss();
                return;
            }
            // The dialog stays open until ImageDownloadCallback receives the file saved under this
            // same encoded name.
            FileDownloader.download(listener.entry.getMediaUrl(), StoragePaths.imageDir, encryptFileName, new ImageDownloadCallback(this));
        } else {
            File imageFile = new File(listener.entry.getMediaLocalPath());
            Uri uri = Uri.fromFile(imageFile);
            Intent intent = new Intent(listener.activity, PictureEditActivity.class);
            intent.putExtra("image_uri", uri);
            intent.putExtra("fromAlum", false);
            intent.putExtra("isFromNewTribe", true);
            intent.putExtra("request_data_message", listener.activity.messages.get(listener.activity.currentPosition).getContent());
            listener.activity.startActivity(intent);
            bmsgTips.dismiss();
        }
    }
}
