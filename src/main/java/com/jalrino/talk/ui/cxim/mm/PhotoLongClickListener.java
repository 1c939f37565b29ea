/*
 * Shows the bottom action dialog when a photo is long-pressed. The dialog is made for the message
 * at the current position, and a PhotoMediaActionListener reads the activity, entry and URL back
 * through this listener.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.view.View;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.BottomImgExtDialog;

class PhotoLongClickListener implements View.OnLongClickListener {
    final MMPreviewActivity activity;
    final MediaEntry entry;
    final String mediaUrl;
    PhotoLongClickListener(MMPreviewActivity activity, MediaEntry entry, String mediaUrl) {
        this.activity = activity;
        this.entry = entry;
        this.mediaUrl = mediaUrl;
    }

    @Override
    public boolean onLongClick(View v) {
        // Guards messages.get(currentPosition); with no current message the press is consumed and
        // no dialog opens.
        if (!activity.hasCurrentMediaMessage()) {
            return true;
        }
        BottomImgExtDialog dialog = new BottomImgExtDialog(activity, R.style.CommonDialog,
                activity.messages.get(activity.currentPosition));
        dialog.extChooseListener = new PhotoMediaActionListener(this, dialog);
        dialog.show();
        // False leaves the press unconsumed once the dialog is shown, unlike the no-message path,
        // which returns true.
        return false;
    }
}
