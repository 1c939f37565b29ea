/*
 * Binds the activity's toolbar, list and empty-text fields to views looked up by id, then clears
 * them on unbind. A view that is missing or of the wrong type fails at bind time.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class TeamNewMsgNoticeActivity_ViewBinding implements Unbinder {
  private TeamNewMsgNoticeActivity target;

  @UiThread
  public TeamNewMsgNoticeActivity_ViewBinding(TeamNewMsgNoticeActivity target) {
    // Uses the window's decor view as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeamNewMsgNoticeActivity_ViewBinding(TeamNewMsgNoticeActivity target, View source) {
    this.target = target;

    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamNewMsgNoticeActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the throw above marks repeated unbinding.
    this.target = null;

    target.myToolbar = null;
    target.recyclerview = null;
    target.empty = null;
  }
}
