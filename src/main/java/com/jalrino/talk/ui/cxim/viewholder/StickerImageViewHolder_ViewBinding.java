/*
 * Binds the single sticker ImageView of a StickerImageViewHolder on top of the parent binding's
 * fields, and clears it again in unbind.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class StickerImageViewHolder_ViewBinding
        extends NormalMessageContentViewHolder_ViewBinding {
    private StickerImageViewHolder target;

    @UiThread
    public StickerImageViewHolder_ViewBinding(StickerImageViewHolder target, View source) {
        super(target, source);
        this.target = target;
        // Throws if the layout has no view with this id, or if that view is not an ImageView.
        target.message_item_sticker_image = Utils.findRequiredViewAsType(source, R.id.message_item_sticker_image, "field 'message_item_sticker_image'", ImageView.class);
    }

    @Override
    public void unbind() {
        StickerImageViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.message_item_sticker_image = null;
        // Clearing runs in order: this class first, then the parent.
        super.unbind();
    }
}
