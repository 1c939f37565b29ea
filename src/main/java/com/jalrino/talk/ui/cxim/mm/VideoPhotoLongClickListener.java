/*
 * Shows the bottom action dialog when a video's photo view is long-pressed. The dialog is for the
 * message at the current position, and VideoPhotoMediaActionListener handles the choices. It keeps
 * no media URL; its handlers use only the activity and entry.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.view.View;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.BottomImgExtDialog;

class VideoPhotoLongClickListener implements View.OnLongClickListener {
    final MMPreviewActivity activity;
    final MediaEntry entry;
    VideoPhotoLongClickListener(MMPreviewActivity activity, MediaEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public boolean onLongClick(View view) {
        // With no current message the press is consumed and messages is never indexed.
        if (!activity.hasCurrentMediaMessage()) {
            return true;
        }
        BottomImgExtDialog dialog = new BottomImgExtDialog(activity, R.style.CommonDialog,
                activity.messages.get(activity.currentPosition));
        dialog.extChooseListener = new VideoPhotoMediaActionListener(this, dialog);
        dialog.show();
        // The press stays unconsumed once the dialog shows; the no-message path returns true
        // instead.
        return false;
    }
}
