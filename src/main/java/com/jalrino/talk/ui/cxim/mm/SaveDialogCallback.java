/*
 * Handles the bottom dialog opened by MediaSaveLongClickListener. Save closes the dialog and then
 * calls saveMediaToAlbum with false. Share opens ChooseSessionNewActivity with the message at
 * currentPosition. Both check hasCurrentMediaMessage before reading messages.
 */
package com.jalrino.talk.ui.cxim.mm;

import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.widget.BottomImgExtDialog;

class SaveDialogCallback implements BottomImgExtDialog.BottomDialogActions {
    final MediaSaveLongClickListener listener;
    final BottomImgExtDialog bmsgTips;

    SaveDialogCallback(MediaSaveLongClickListener listener, BottomImgExtDialog bmsgTips) {
        this.listener = listener;
        this.bmsgTips = bmsgTips;
    }

    /**
     * Scanning takes no action from this dialog, and the dialog stays open.
     */
    @Override

    public void onScanQrCode() {

    }

    @Override
    public void onSave() {//保存
        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }
        bmsgTips.dismiss();
        listener.activity.saveMediaToAlbum(listener.entry, false);
    }

    @Override
    public void onShare() {//share

        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }

        // The dialog is dismissed only after the session chooser has been started.
        ChooseSessionNewActivity.startAction(listener.activity, listener.activity.messages.get(listener.activity.currentPosition), false);
        bmsgTips.dismiss();
    }

    /**
     * Editing only runs the current-message check and leaves the dialog open.
     */
    @Override
    public void edit() {//编辑

        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }
    }
}
