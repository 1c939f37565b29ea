/*
 * Binds six views of an invitation card holder by id and sends taps on the content layout to the
 * holder's click method through a debouncing listener. The parent binding runs first, so the
 * shared message fields are set before these ones. unbind works in reverse: it clears this class's
 * fields and listener, then calls the parent's unbind.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class InvitationCardContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private InvitationCardContentViewHolder target;
    /**
     * Kept so unbind can detach the listener; otherwise the layout would still hold the anonymous
     * listener, which refers to the holder.
     */
    private View clickView;

    @UiThread
    public InvitationCardContentViewHolder_ViewBinding(InvitationCardContentViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and the
        // quoted text names the field in that error.
        target.portrait = Utils.findRequiredViewAsType(source, R.id.img_portrait, "field 'portrait'", ImageView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.descTextView, "field 'description'", TextView.class);
        target.heading = Utils.findRequiredViewAsType(source, R.id.userCardNameTextView, "field 'heading'", TextView.class);
        target.groupName = Utils.findRequiredViewAsType(source, R.id.invitation_group_name, "field 'groupName'", TextView.class);
        target.members = Utils.findRequiredViewAsType(source, R.id.invitation_members, "field 'members'", TextView.class);
        target.action = Utils.findRequiredViewAsType(source, R.id.invitation_action, "field 'action'", TextView.class);

        clickView = Utils.findRequiredView(source, R.id.contentLayout, "method 'click'");

        // The debouncing listener ignores taps that arrive before its reset runs on the main
        // thread, so a quick double tap calls click only once.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.click();
            }
        });
    }

    @Override
    public void unbind() {
        InvitationCardContentViewHolder target = this.target;
        // Guards against a second unbind, since target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.portrait = null;
        target.description = null;
        target.heading = null;
        target.groupName = null;
        target.members = null;
        target.action = null;

        clickView.setOnClickListener(null);

        clickView = null;

        super.unbind();
    }
}
