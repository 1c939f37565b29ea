/*
 * Binds the single rock-paper-scissors image view of a guess message item onto its view holder,
 * after the parent binding has filled the inherited fields. unbind clears it and then the parent's
 * fields, throwing if called twice.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class GuessMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private GuessMessageContentViewHolder holder;

    @UiThread
    public GuessMessageContentViewHolder_ViewBinding(GuessMessageContentViewHolder target, View source) {
        super(target, source);

        this.holder = target;

        // Fails with an exception naming the field if the id is absent or not an ImageView.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.message_rock_paper_scissors_body, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        GuessMessageContentViewHolder target = this.holder;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Nulling the holder first makes a repeated unbind throw.
            this.holder = null;

            target.imageView = null;

            super.unbind();
        }
    }
}
