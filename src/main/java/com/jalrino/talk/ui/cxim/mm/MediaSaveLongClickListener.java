/*
 * When a media view is long-pressed, shows the bottom dialog for the message at currentPosition,
 * with SaveDialogCallback handling its actions. Unlike the image listeners, it carries no
 * fileName.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.view.View;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.BottomImgExtDialog;

class MediaSaveLongClickListener implements View.OnLongClickListener {
    final MMPreviewActivity activity;
    final MediaEntry entry;

    MediaSaveLongClickListener(MMPreviewActivity activity, MediaEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public boolean onLongClick(View v) {

        // Returns true to consume the press, without a dialog, when there is no current media
        // message. Otherwise it returns false after show.
        if (!activity.hasCurrentMediaMessage()) {
            return true;
        }

        BottomImgExtDialog bmsgTips = new BottomImgExtDialog(activity, R.style.CommonDialog, activity.messages.get(activity.currentPosition));
        bmsgTips.actionListener = new SaveDialogCallback(this, bmsgTips);
        bmsgTips.show();

        return false;
    }
}
