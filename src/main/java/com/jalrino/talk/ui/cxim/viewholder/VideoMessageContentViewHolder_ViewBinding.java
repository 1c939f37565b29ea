/*
 * Assigns VideoMessageContentViewHolder's thumbnail and play-icon views from the item view after
 * the parent binding has run, and nulls them on unbind.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.BubbleImageView;

public class VideoMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private VideoMessageContentViewHolder target;

    @UiThread
    public VideoMessageContentViewHolder_ViewBinding(VideoMessageContentViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // The lookup requires the view at imageView to be a BubbleImageView, and it throws with
        // the field name otherwise.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", BubbleImageView.class);
        target.playImageView = Utils.findRequiredViewAsType(source, R.id.playImageView, "field 'playImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        VideoMessageContentViewHolder target = this.target;
        // A repeated unbind throws, because target was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.playImageView = null;

        super.unbind();
    }
}
