/*
 * Binds the five views of a broadcast notification row onto a NotifyAssistantViewHolder after the
 * parent binding has bound the shared message views, and clears them again on unbind. Every lookup
 * is required, so a layout lacking any of these ids fails when the binding is constructed.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.jalrino.talk.R;

public class NotifyAssistantViewHolder_ViewBinding extends MessageContentViewHolder_ViewBinding {
  private NotifyAssistantViewHolder holder;

  @UiThread
  public NotifyAssistantViewHolder_ViewBinding(NotifyAssistantViewHolder holder, View source) {
    super(holder, source);

    this.holder = holder;

    holder.aa_msg_bg = Utils.findRequiredViewAsType(source, R.id.aa_msg_bg, "field 'aa_msg_bg'", LinearLayout.class);
    holder.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    holder.receiveTime = Utils.findRequiredViewAsType(source, R.id.receiveTime, "field 'receiveTime'", TextView.class);
    holder.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", AutoLinkTextView.class);
    holder.lin_content = Utils.findRequiredViewAsType(source, R.id.lin_content, "field 'lin_content'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NotifyAssistantViewHolder holder = this.holder;
    // A null holder means unbind already ran, so a second call throws instead of repeating the
    // cleanup.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.aa_msg_bg = null;
    holder.title = null;
    holder.receiveTime = null;
    holder.info = null;
    holder.lin_content = null;

    // This class clears its own fields before the parent releases its bindings.
    super.unbind();
  }
}
