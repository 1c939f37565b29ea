/*
 * When an image view is long-pressed, opens the image action dialog for the message at
 * currentPosition and hands its entry and fileName to ImageDialogCallback.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.view.View;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.BottomImgExtDialog;

class ImageLongClickListener implements View.OnLongClickListener {
    final MMPreviewActivity activity;
    final MediaEntry entry;
    final String fileName;

    ImageLongClickListener(MMPreviewActivity activity, MediaEntry entry, String fileName) {
        this.activity = activity;
        this.entry = entry;
        this.fileName = fileName;
    }

    @Override
    public boolean onLongClick(View v) {

        if (!activity.hasCurrentMediaMessage()) {
            // With no current media message the press is consumed by returning true and no dialog
            // appears. After showing the dialog, false lets the event carry on.
            return true;
        }

        BottomImgExtDialog bmsgTips = new BottomImgExtDialog(activity, R.style.CommonDialog, activity.messages.get(activity.currentPosition));
        bmsgTips.actionListener = new ImageDialogCallback(this, bmsgTips);
        bmsgTips.show();

        return false;
    }
}
