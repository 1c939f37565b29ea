/*
 * Fills the icon, title, content, hint and background views of a SxyRedPacketMessageViewHolder,
 * which onBind later writes to, and nulls them in unbind. The parent binding runs first during
 * setup and last during clearing.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class SxyRedPacketMessageViewHolder_ViewBinding
        extends NormalMessageContentViewHolder_ViewBinding {
    private SxyRedPacketMessageViewHolder target;

    @UiThread
    public SxyRedPacketMessageViewHolder_ViewBinding(SxyRedPacketMessageViewHolder target, View source) {
        super(target, source);
        this.target = target;
        target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", ImageView.class);
        // The title id comes from im.mina.chat.R rather than com.jalrino.talk.R, matching the
        // holder's own @BindView annotation.
        target.txt_title = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.txt_title, "field 'txt_title'", TextView.class);
        target.txtContent = Utils.findRequiredViewAsType(source, R.id.txt_content, "field 'txtContent'", TextView.class);
        target.txtHint = Utils.findRequiredViewAsType(source, R.id.txt_hint, "field 'txtHint'", TextView.class);
        target.relBackground = Utils.findRequiredViewAsType(source, R.id.rel_background, "field 'relBackground'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        SxyRedPacketMessageViewHolder target = this.target;
        // Calling unbind twice throws, since target is set to null on the first call.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.imgIcon = null;
        target.txt_title = null;
        target.txtContent = null;
        target.txtHint = null;
        target.relBackground = null;
        super.unbind();
    }
}
