/*
 * On a long press, builds the bottom dialog for the message at currentPosition and wires it to
 * ShareDialogCallback, which needs only this listener's activity and entry.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.view.View;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.BottomImgExtDialog;

class MediaShareLongClickListener implements View.OnLongClickListener {
    final MMPreviewActivity activity;
    final MediaEntry entry;

    MediaShareLongClickListener(MMPreviewActivity activity, MediaEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public boolean onLongClick(View v) {

        // With no current media message it returns true and shows nothing. After showing the
        // dialog it returns false, so the press is not consumed.
        if (!activity.hasCurrentMediaMessage()) {
            return true;
        }

        BottomImgExtDialog bmsgTips = new BottomImgExtDialog(activity, R.style.CommonDialog, activity.messages.get(activity.currentPosition));
        bmsgTips.actionListener = new ShareDialogCallback(this, bmsgTips);
        bmsgTips.show();

        return false;
    }
}
