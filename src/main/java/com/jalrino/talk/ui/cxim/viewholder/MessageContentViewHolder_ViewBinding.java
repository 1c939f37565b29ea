/*
 * Attaches two TextView fields of a MessageContentViewHolder to views found under a source View,
 * and detaches them again when unbind is called.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class MessageContentViewHolder_ViewBinding implements Unbinder {
    private MessageContentViewHolder target;

    @UiThread
    public MessageContentViewHolder_ViewBinding(MessageContentViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not a TextView; the quoted field
        // name goes into that error message.
        target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
        target.tv_messagetime = Utils.findRequiredViewAsType(source, R.id.tv_messagetime, "field 'tv_messagetime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageContentViewHolder target = this.target;
        // A second unbind fails here, because the first one nulls target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.timeTextView = null;
        target.tv_messagetime = null;
    }
}
