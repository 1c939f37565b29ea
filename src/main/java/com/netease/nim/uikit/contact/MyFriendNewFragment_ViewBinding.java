/*
 * Binds the fragment's three view fields: the constructor looks each one up in the given root view
 * and assigns it to the fragment's package-private field. unbind nulls the same fields and throws
 * if bindings were already cleared, so it may be called only once.
 */
package com.netease.nim.uikit.contact;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.SideBar;
import com.netease.nim.uikit.R;

public class MyFriendNewFragment_ViewBinding implements Unbinder {
  private MyFriendNewFragment target;

  @UiThread
  public MyFriendNewFragment_ViewBinding(MyFriendNewFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // dialog and sideBar use the app's R ids, while recyclerView uses the uikit R.
    target.dialog = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.dialog, "field 'dialog'", TextView.class);
    target.sideBar = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.sideBar, "field 'sideBar'", SideBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFriendNewFragment target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.dialog = null;
    target.sideBar = null;
  }
}
