/*
 * Binds the notification text and message time views of a rich notification row onto its holder
 * after the parent binding runs. On unbind it nulls them before the parent releases its own views.
 * Both lookups are required, so a layout missing either id fails at construction.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class RichNotificationViewHolder_ViewBinding extends MessageContentViewHolder_ViewBinding {
  private RichNotificationViewHolder holder;

  @UiThread
  public RichNotificationViewHolder_ViewBinding(RichNotificationViewHolder holder, View source) {
    super(holder, source);

    this.holder = holder;

    holder.notificationTextView = Utils.findRequiredViewAsType(source, R.id.notificationTextView, "field 'notificationTextView'", TextView.class);
    holder.tv_messagetime = Utils.findRequiredViewAsType(source, R.id.tv_messagetime, "field 'tv_messagetime'", TextView.class);
  }

  @Override
  public void unbind() {
    RichNotificationViewHolder holder = this.holder;
    // A repeated unbind throws here instead of clearing the fields twice.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.notificationTextView = null;
    holder.tv_messagetime = null;

    super.unbind();
  }
}
