/*
 * Binds the three view fields of FriendRequestMessageActivity by id and clears them again. The
 * one-argument constructor searches the window's decor view; the two-argument one searches the
 * given source view. findRequiredViewAsType fails if a view is missing or has the wrong type.
 * unbind clears the target and the fields, and a second call throws IllegalStateException.
 */
package com.netease.nim.uikit.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.R;

public class FriendRequestMessageActivity_ViewBinding implements Unbinder {
  private FriendRequestMessageActivity target;

  @UiThread
  public FriendRequestMessageActivity_ViewBinding(FriendRequestMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FriendRequestMessageActivity_ViewBinding(FriendRequestMessageActivity target,
      View source) {
    this.target = target;

    // The toolbar id comes from the uikit R class, while the list and the empty view come from
    // im.mina.chat.R; all three must be present in the inflated layout.
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.empty = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.empty, "field 'empty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendRequestMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields lets a repeated unbind hit the check above.
    this.target = null;

    target.myToolbar = null;
    target.recyclerview = null;
    target.empty = null;
  }
}
