/*
 * Handles save and forward from the video-view action dialog; edit and QR scan do nothing. Each
 * working handler checks for a current message before acting and dismisses the dialog only when it
 * goes ahead.
 */
package com.jalrino.talk.ui.cxim.mm;

import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.widget.BottomImgExtDialog;

class VideoViewMediaActionListener implements BottomImgExtDialog.OnExtChooseListener {
    final VideoViewLongClickListener listener;
    final BottomImgExtDialog dialog;
    VideoViewMediaActionListener(VideoViewLongClickListener listener, BottomImgExtDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onSave() {
        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }
        // The dialog closes before saving; false is passed, as in the other video listener.
        dialog.dismiss();
        listener.activity.saveMediaToAlbum(listener.entry, false);
    }

    @Override
    public void onForward() {
        if (!listener.activity.hasCurrentMediaMessage()) {
            return;
        }
        // Hands the whole current message to the session chooser, not the entry.
        ChooseSessionNewActivity.startAction(listener.activity,
                listener.activity.messages.get(listener.activity.currentPosition), false);
        dialog.dismiss();
    }

    @Override
    public void edit() {
    }

    @Override
    public void onScanQrcode() {
    }
}
