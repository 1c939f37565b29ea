/*
 * Connects SxyRedPacketTipViewHolder's tipTextView to the packet_message view after the parent
 * binding has set up the inherited fields, and clears it again on unbind.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class SxyRedPacketTipViewHolder_ViewBinding extends MessageContentViewHolder_ViewBinding {
    private SxyRedPacketTipViewHolder target;

    @UiThread
    public SxyRedPacketTipViewHolder_ViewBinding(SxyRedPacketTipViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.tipTextView = Utils.findRequiredViewAsType(source, R.id.packet_message, "field 'tipTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        SxyRedPacketTipViewHolder target = this.target;
        // The first unbind nulls target, so any second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tipTextView = null;
            // This class's own field is cleared before the parent releases the inherited bindings.
            super.unbind();
        }
    }
}
