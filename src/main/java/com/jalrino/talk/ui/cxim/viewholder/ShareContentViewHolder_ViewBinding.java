/*
 * Connects a ShareContentViewHolder to the views in its item layout and later disconnects them.
 * The constructor lets the parent binding fill the inherited fields first, then finds six views by
 * id under source and stores each one, cast to its widget type, in the holder. unbind clears those
 * fields and then hands over to the parent.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class ShareContentViewHolder_ViewBinding
        extends NormalMessageContentViewHolder_ViewBinding {
    /**
     * Holds the bound holder until unbind runs; after that it is null, which marks the bindings as
     * cleared.
     */
    private ShareContentViewHolder target;

    @UiThread
    public ShareContentViewHolder_ViewBinding(ShareContentViewHolder target, View source) {
        super(target, source);
        this.target = target;
        // A missing id, or a view of another type, makes the lookup throw with the quoted field
        // name in its message.
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
        target.textInfo = Utils.findRequiredViewAsType(source, R.id.textInfo, "field 'textInfo'", TextView.class);
        target.imgBig = Utils.findRequiredViewAsType(source, R.id.imgBig, "field 'imgBig'", ImageView.class);
        target.imgSmall = Utils.findRequiredViewAsType(source, R.id.imgSmall, "field 'imgSmall'", ImageView.class);
        target.textName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'textName'", TextView.class);
        target.layoutShare = Utils.findRequiredViewAsType(source, R.id.layoutShare, "field 'layoutShare'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ShareContentViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.textTitle = null;
        target.textInfo = null;
        target.imgBig = null;
        target.imgSmall = null;
        target.textName = null;
        target.layoutShare = null;
        // The parent's fields are cleared last, after this class's own.
        super.unbind();
    }
}
