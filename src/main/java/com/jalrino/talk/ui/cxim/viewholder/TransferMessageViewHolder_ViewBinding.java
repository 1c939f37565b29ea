/*
 * Assigns TransferMessageViewHolder's four view fields from the item view after the parent binding
 * has done its own lookups, and nulls them again on unbind. The holder is kept in a field so that
 * unbind can reach it and detect a repeated call.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class TransferMessageViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private TransferMessageViewHolder target;

    @UiThread
    public TransferMessageViewHolder_ViewBinding(TransferMessageViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws an IllegalStateException naming the field if the id is
        // absent from the layout or the view has another type.
        target.moneyNumberTextView = Utils.findRequiredViewAsType(source, R.id.transfer_money_number_txt_content, "field 'moneyNumberTextView'", TextView.class);
        target.transferNoteTextView = Utils.findRequiredViewAsType(source, R.id.transfer_money_notes_txt_hint, "field 'transferNoteTextView'", TextView.class);
        target.bgPic = Utils.findRequiredViewAsType(source, R.id.rel_background, "field 'bgPic'", RelativeLayout.class);
        target.transferMessageIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'transferMessageIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        TransferMessageViewHolder target = this.target;
        // unbind may run once only, because target is nulled on the first call and any later call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.moneyNumberTextView = null;
        target.transferNoteTextView = null;
        target.bgPic = null;
        target.transferMessageIcon = null;

        // This class's fields are cleared first, and then the parent binding releases its own.
        super.unbind();
    }
}
