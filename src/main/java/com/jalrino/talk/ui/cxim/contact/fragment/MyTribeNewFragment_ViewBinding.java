/*
 * Ties a MyTribeNewFragment to its layout: the constructor finds the expandableListView view in
 * source and stores it in the fragment's field, and unbind sets that field and the target back to
 * null.
 */
package com.jalrino.talk.ui.cxim.contact.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class MyTribeNewFragment_ViewBinding implements Unbinder {
  private MyTribeNewFragment target;

  @UiThread
  public MyTribeNewFragment_ViewBinding(MyTribeNewFragment target, View source) {
    this.target = target;

    target.expandableListView = Utils.findRequiredViewAsType(source, R.id.expandableListView, "field 'expandableListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTribeNewFragment target = this.target;
    // Because target is nulled just below, a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandableListView = null;
  }
}
