/*
 * Connects the three views of the red packet details screen, the list, the toolbar and the back
 * area, to fields on SxyRedPacketMessageActivity. unbind sets those fields to null again.
 */
package com.jalrino.talk.ui.redpacket.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class SxyRedPacketMessageActivity_ViewBinding implements Unbinder {
  private SxyRedPacketMessageActivity target;

  @UiThread
  public SxyRedPacketMessageActivity_ViewBinding(SxyRedPacketMessageActivity target) {
    // The decor view is the search root, so the lookup covers the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SxyRedPacketMessageActivity_ViewBinding(SxyRedPacketMessageActivity target,
      View source) {
    this.target = target;

    target.rv_redpacket = Utils.findRequiredViewAsType(source, R.id.rv_redpacket, "field 'rv_redpacket'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'toolbar'", MyToolbar.class);
    target.rl_redpacket_back = Utils.findRequiredViewAsType(source, R.id.rl_redpacket_back, "field 'rl_redpacket_back'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SxyRedPacketMessageActivity target = this.target;
    // Clearing target first makes any second unbind call throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.rv_redpacket = null;
    target.toolbar = null;
    target.rl_redpacket_back = null;
  }
}
