/*
 * Binds the image field of an ImageMessageContentViewHolder to the BubbleImageView with the
 * imageView id, after the parent binding has bound the shared message fields. unbind clears that
 * field first and then hands off to the parent.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.BubbleImageView;

public class ImageMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private ImageMessageContentViewHolder target;

    @UiThread
    public ImageMessageContentViewHolder_ViewBinding(ImageMessageContentViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", BubbleImageView.class);
    }

    @Override
    public void unbind() {
        ImageMessageContentViewHolder target = this.target;
        // A second unbind fails here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;

        super.unbind();
    }
}
