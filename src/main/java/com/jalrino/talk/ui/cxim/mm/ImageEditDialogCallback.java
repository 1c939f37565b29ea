/*
 * Carries out the actions of the bottom dialog that ImageEditLongClickListener shows: QR scan,
 * save, share and edit. Each action except the scan first calls hasCurrentMediaMessage, because
 * each one indexes messages with currentPosition. Edit opens PictureEditActivity on a local image
 * file. If there is none, it downloads one and lets ImageEditDownloadCallback open the editor
 * afterwards.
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

class ImageEditDialogCallback implements BottomImgExtDialog.BottomDialogActions {
    final ImageEditLongClickListener listener;
    final BottomImgExtDialog bmsgTips;

    ImageEditDialogCallback(ImageEditLongClickListener listener, BottomImgExtDialog bmsgTips) {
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
        // The dialog closes before the save starts, and true is passed as the second argument.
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
        // FileUtils.isFileExists on the local path picks the branch: either the image is found or
        // fetched under an encoded name in StoragePaths.imageDir, or the stored local path is used
        // as it is.
        if (!FileUtils.isFileExists(listener.entry.getMediaLocalPath())) {

            String encryptFileName = FileDownloader.encodeFileName(listener.fileName);
            // The encoded name takes the extension after the last '.' of fileName, so "pic.png"
            // gives the encoded name plus ".png". A fileName with no '.' after its last '/' gets
            // no extension added.
            encryptFileName = encryptFileName + FileIconUtils.getSuffix(listener.fileName);

            File temp = new File(StoragePaths.imageDir, encryptFileName);
            // An existing file is opened at once, which avoids downloading the same image again.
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
            // The same encoded name is used here and in the temp lookup above, so the next edit
            // finds this download.
            FileDownloader.download(listener.entry.getMediaUrl(), StoragePaths.imageDir, encryptFileName, new ImageEditDownloadCallback(this));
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
