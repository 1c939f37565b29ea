/*
 * Fills TribeFriendListActivity's toolbar and RecyclerView fields from an inflated view tree, and
 * clears them again on unbind. The one-argument constructor searches the activity window's decor
 * view. findRequiredViewAsType fails at bind time if a view id is missing or the view has the
 * wrong type.
 */
package com.jalrino.talk.ui.cxim;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class TribeFriendListActivity_ViewBinding implements Unbinder {
  private TribeFriendListActivity target;

  @UiThread
  public TribeFriendListActivity_ViewBinding(TribeFriendListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TribeFriendListActivity_ViewBinding(TribeFriendListActivity target, View source) {
    this.target = target;

    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TribeFriendListActivity target = this.target;
    // target is set to null before the fields are cleared, so unbind can succeed only once and a
    // second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.recyclerview = null;
  }
}
