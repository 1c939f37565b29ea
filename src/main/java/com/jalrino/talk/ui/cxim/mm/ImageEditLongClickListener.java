/*
 * Shows the image edit dialog for the message at currentPosition when a view is long-pressed, and
 * gives ImageEditDialogCallback the entry and fileName it needs to locate the image.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.view.View;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.BottomImgExtDialog;

class ImageEditLongClickListener implements View.OnLongClickListener {
    final MMPreviewActivity activity;
    final MediaEntry entry;
    final String fileName;

    ImageEditLongClickListener(MMPreviewActivity activity, MediaEntry entry, String fileName) {
        this.activity = activity;
        this.entry = entry;
        this.fileName = fileName;
    }

    @Override
    public boolean onLongClick(View v) {

        if (!activity.hasCurrentMediaMessage()) {
            // Returns true, consuming the press, when no current media message exists. After the
            // dialog is shown it returns false so the event is not consumed.
            return true;
        }

        BottomImgExtDialog bmsgTips = new BottomImgExtDialog(activity, R.style.CommonDialog, activity.messages.get(activity.currentPosition));
        bmsgTips.actionListener = new ImageEditDialogCallback(this, bmsgTips);
        bmsgTips.show();

        return false;
    }
}
