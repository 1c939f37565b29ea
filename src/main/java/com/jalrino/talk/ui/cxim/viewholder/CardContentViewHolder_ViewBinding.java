/*
 * Binds the card message item's background layout, head image and name label to fields of a
 * CardContentViewHolder, extending the normal message bindings. The constructor sets the fields,
 * and unbind clears them and then hands off to the parent's unbind.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class CardContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private CardContentViewHolder target3;

    @UiThread
    public CardContentViewHolder_ViewBinding(CardContentViewHolder target3, View view) {
        // The parent binds the shared message fields before this class adds its three card views.
        super(target3, view);
        this.target3 = target3;
        // Each lookup fails with an exception if the layout lacks the id or holds a view of a
        // different class.
        target3.aa_msg_bg = Utils.findRequiredViewAsType(view, R.id.aa_msg_bg, "field 'aa_msg_bg'", RelativeLayout.class);
        target3.head = Utils.findRequiredViewAsType(view, R.id.head, "field 'head'", HeadImageView.class);
        target3.nc_name = Utils.findRequiredViewAsType(view, R.id.nc_name, "field 'nc_name'", TextView.class);
    }

    @Override
    public void unbind() {
        CardContentViewHolder target3 = this.target3;
        // A null target3 means unbind already ran, so a repeat call throws.
        if (target3 == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target3 = null;
        target3.aa_msg_bg = null;
        target3.head = null;
        target3.nc_name = null;
        // The parent's unbind runs last, after the card fields are nulled, and clears the shared
        // fields.
        super.unbind();
    }
}
