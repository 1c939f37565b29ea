/*
 * Binds the location title, subtitle and rounded image views of a location message holder. It also
 * forwards debounced taps on the location layout to the holder's onClick. The parent binding runs
 * first, and unbind releases this class's fields and listener before calling the parent's unbind.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrino.talk.R;

public class LocationMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private LocationMessageContentViewHolder target;

    private View clickView;

    @UiThread
    public LocationMessageContentViewHolder_ViewBinding(final LocationMessageContentViewHolder target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.locationTitleTextView = Utils.findRequiredViewAsType(source, R.id.locationTitleTextView, "field 'locationTitleTextView'", TextView.class);
        target.locationSubTitleTextView = Utils.findRequiredViewAsType(source, R.id.locationSubTitleTextView, "field 'locationSubTitleTextView'", TextView.class);
        target.locationImageView = Utils.findRequiredViewAsType(source, R.id.locationImageView, "field 'locationImageView'", RoundedImageView.class);
        // The quoted text only names the onClick method in the error thrown if the layout id is
        // absent.
        view = Utils.findRequiredView(source, R.id.locationLinearLayout, "method 'onClick'");
        clickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // clickedView is always the location layout, because that is the only view given
                // this listener.
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        LocationMessageContentViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.locationTitleTextView = null;
        target.locationSubTitleTextView = null;
        target.locationImageView = null;

        // The listener is detached before the reference is dropped, so the layout no longer holds
        // the listener or, through it, the holder.
        clickView.setOnClickListener(null);

        clickView = null;

        // The parent's unbind runs last, clearing the shared fields after this class's own.
        super.unbind();
    }
}
