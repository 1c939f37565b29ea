/*
 * Binds the three card views and installs one click listener on contentLayout that calls
 * onUserCardClick and then click. unbind nulls the fields and detaches that listener. The layout
 * id must exist, or construction throws.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class UserCardMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private UserCardMessageContentViewHolder target;

    /**
     * Kept so unbind can remove the listener from the same view it was set on.
     */
    private View contentView;

    @UiThread
    public UserCardMessageContentViewHolder_ViewBinding(final UserCardMessageContentViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.portraitImageView = Utils.findRequiredViewAsType(source, R.id.userCardPortraitImageView, "field 'portraitImageView'", ImageView.class);
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.userCardNameTextView, "field 'nameTextView'", TextView.class);
        target.userIdTextView = Utils.findRequiredViewAsType(source, R.id.userIdTextView, "field 'userIdTextView'", TextView.class);
        contentView = Utils.findRequiredView(source, R.id.contentLayout, "method 'onUserCardClick' and method 'click'");
        // Butterknife's DebouncingOnClickListener ignores further clicks until the current one has
        // been handled and the next frame is posted, so rapid double taps invoke both methods
        // once.
        contentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUserCardClick();
                target.click();
            }
        });
    }

    @Override
    public void unbind() {
        UserCardMessageContentViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.portraitImageView = null;
        target.nameTextView = null;
        target.userIdTextView = null;

        // Detaching the listener stops later taps from calling into a holder whose fields have
        // just been nulled.
        contentView.setOnClickListener(null);
        contentView = null;

        super.unbind();
    }
}
