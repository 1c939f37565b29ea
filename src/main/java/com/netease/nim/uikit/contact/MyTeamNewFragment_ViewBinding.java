/*
 * Butter Knife binding that finds the required list view in the fragment's layout and assigns it
 * to the fragment's field; unbind clears that field and throws if the bindings were already
 * cleared.
 */
package com.netease.nim.uikit.contact;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.mina.chat.R;

public class MyTeamNewFragment_ViewBinding implements Unbinder {
  private MyTeamNewFragment target;

  @UiThread
  public MyTeamNewFragment_ViewBinding(MyTeamNewFragment target, View source) {
    this.target = target;

    target.expandableListView = Utils.findRequiredViewAsType(source, R.id.expandableListView, "field 'expandableListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTeamNewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandableListView = null;
  }
}
