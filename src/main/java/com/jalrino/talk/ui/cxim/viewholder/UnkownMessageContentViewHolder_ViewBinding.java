/*
 * Assigns UnkownMessageContentViewHolder's contentTextView from the item view after the parent
 * binding has run, and clears it on unbind.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class UnkownMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private UnkownMessageContentViewHolder target;

    @UiThread
    public UnkownMessageContentViewHolder_ViewBinding(UnkownMessageContentViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // Throws with the field name if contentTextView is missing from the layout or is not a
        // TextView.
        target.contentTextView = Utils.findRequiredViewAsType(source, R.id.contentTextView, "field 'contentTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        UnkownMessageContentViewHolder target = this.target;
        // A second unbind throws, because target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentTextView = null;

        super.unbind();
    }
}
