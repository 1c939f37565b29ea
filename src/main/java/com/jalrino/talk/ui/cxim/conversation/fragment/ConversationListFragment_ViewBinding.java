package com.jalrino.talk.ui.cxim.conversation.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;

/**
 * Binds the four list views by id. Each must exist in the layout or binding throws.
 */
public class ConversationListFragment_ViewBinding implements Unbinder {
  private ConversationListFragment target;

  @UiThread
  public ConversationListFragment_ViewBinding(ConversationListFragment target, View source) {
    this.target = target;

    target.recyclerView_conversation = Utils.findRequiredViewAsType(source, R.id.recyclerView_conversation, "field 'recyclerView_conversation'", RecyclerView.class);
    target.layout_noData = Utils.findRequiredViewAsType(source, R.id.layout_noData, "field 'layout_noData'", RelativeLayout.class);
    target.multiportBar = Utils.findRequiredViewAsType(source, R.id.multiport_notify_bar, "field 'multiportBar'", LinearLayout.class);
    target.message_list_empty_hint = Utils.findRequiredViewAsType(source, R.id.message_list_empty_hint, "field 'message_list_empty_hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationListFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_conversation = null;
    target.layout_noData = null;
    target.multiportBar = null;
    target.message_list_empty_hint = null;
  }
}
