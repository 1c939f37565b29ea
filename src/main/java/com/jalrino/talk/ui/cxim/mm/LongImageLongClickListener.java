/*
 * Shows the bottom action dialog when a long image is long-pressed. The dialog is built for the
 * message at the activity's current position and wired to a LongImageMediaActionListener, which
 * reaches the activity, entry and URL through this listener.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.view.View;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.BottomImgExtDialog;

class LongImageLongClickListener implements View.OnLongClickListener {
    final MMPreviewActivity activity;
    final MediaEntry entry;
    final String mediaUrl;
    LongImageLongClickListener(MMPreviewActivity activity, MediaEntry entry, String mediaUrl) {
        this.activity = activity;
        this.entry = entry;
        this.mediaUrl = mediaUrl;
    }

    @Override
    public boolean onLongClick(View view) {
        // Checked before messages.get(currentPosition); with no current message the press is still
        // consumed and nothing opens.
        if (!activity.hasCurrentMediaMessage()) {
            return true;
        }
        BottomImgExtDialog dialog = new BottomImgExtDialog(activity, R.style.CommonDialog,
                activity.messages.get(activity.currentPosition));
        dialog.extChooseListener = new LongImageMediaActionListener(this, dialog);
        dialog.show();
        return true;
    }
}
