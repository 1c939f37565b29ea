/*
 * Binds the three MineFragment view fields to views found by id in the inflated layout, and clears
 * them again on unbind. The binding holds the fragment only until unbind, which nulls the
 * fragment's view fields and its own reference.
 */
package com.jalrino.talk.ui.square.subpage;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MySwipeRefreshLayout;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  @UiThread
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // field name is used only in that error message.
    target.swipeRefreshLayout_mine = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout_mine, "field 'swipeRefreshLayout_mine'", MySwipeRefreshLayout.class);
    target.recyclerview_mine = Utils.findRequiredViewAsType(source, R.id.recyclerview_mine, "field 'recyclerview_mine'", RecyclerView.class);
    target.forbit_suqre_root = Utils.findRequiredViewAsType(source, R.id.forbit_suqre_root, "field 'forbit_suqre_root'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // A second unbind on the same binding throws, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding the old view tree after unbind.
    target.swipeRefreshLayout_mine = null;
    target.recyclerview_mine = null;
    target.forbit_suqre_root = null;
  }
}
