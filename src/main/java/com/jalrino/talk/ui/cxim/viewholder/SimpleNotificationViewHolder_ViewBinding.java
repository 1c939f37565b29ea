/*
 * Attaches the notification text view and the message time view of a SimpleNotificationViewHolder
 * after the parent binding has filled its fields, and nulls both in unbind.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class SimpleNotificationViewHolder_ViewBinding
        extends MessageContentViewHolder_ViewBinding {
    private SimpleNotificationViewHolder target;

    @UiThread
    public SimpleNotificationViewHolder_ViewBinding(SimpleNotificationViewHolder target, View source) {
        super(target, source);
        this.target = target;
        target.notificationTextView = Utils.findRequiredViewAsType(source, R.id.notificationTextView, "field 'notificationTextView'", TextView.class);
        target.tv_messagetime = Utils.findRequiredViewAsType(source, R.id.tv_messagetime, "field 'tv_messagetime'", TextView.class);
    }

    @Override
    public void unbind() {
        SimpleNotificationViewHolder target = this.target;
        // A second call to unbind ends here, because the first call set target to null before it
        // cleared the fields.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.notificationTextView = null;
        target.tv_messagetime = null;
        // The parent's fields are cleared after this holder's two.
        super.unbind();
    }
}
