/*
 * Connects NewestFragment's three view fields to the views with matching ids in the inflated
 * layout, and clears those fields again on unbind.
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

public class NewestFragment_ViewBinding implements Unbinder {
  private NewestFragment target;

  @UiThread
  public NewestFragment_ViewBinding(NewestFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or the view has a different
    // type, so a layout change fails at bind time.
    target.swipeRefreshLayout_newest = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout_newest, "field 'swipeRefreshLayout_newest'", MySwipeRefreshLayout.class);
    target.recyclerview_newest = Utils.findRequiredViewAsType(source, R.id.recyclerview_newest, "field 'recyclerview_newest'", RecyclerView.class);
    target.forbit_suqre_root = Utils.findRequiredViewAsType(source, R.id.forbit_suqre_root, "field 'forbit_suqre_root'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewestFragment target = this.target;
    // A second unbind throws instead of passing silently, because the first unbind already cleared
    // the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment holding no views after its view is gone.
    target.swipeRefreshLayout_newest = null;
    target.recyclerview_newest = null;
    target.forbit_suqre_root = null;
  }
}
