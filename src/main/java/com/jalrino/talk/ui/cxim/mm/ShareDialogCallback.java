/*
 * Handles the bottom dialog opened by MediaShareLongClickListener. Save dismisses the dialog and
 * calls saveMediaToAlbum with false. Share hands the message at currentPosition to
 * ChooseSessionNewActivity. Both guard with hasCurrentMediaMessage before indexing messages.
 */
package com.jalrino.talk.ui.cxim.mm;

import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.widget.BottomImgExtDialog;

class ShareDialogCallback implements BottomImgExtDialog.BottomDialogActions {
    final MediaShareLongClickListener listener;
    final BottomImgExtDialog bmsgTips;

    ShareDialogCallback(MediaShareLongClickListener listener, BottomImgExtDialog bmsgTips) {
        this.listener = listener;
        this.bmsgTips = bmsgTips;
    }

    /**
     * A QR scan request does nothing here and leaves the dialog showing.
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

        // The session chooser receives the message object itself, with false as its third
        // argument.
        ChooseSessionNewActivity.startAction(listener.activity, listener.activity.messages.get(listener.activity.currentPosition), false);
        bmsgTips.dismiss();
    }

    @Override
    public void edit() {//编辑

        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }
    }
}
