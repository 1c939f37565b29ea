/*
 * Binds the RecyclerView, the refresh layout and the overlay root of NearbyFragment by id, and
 * clears them on unbind. The binding holds the fragment only between construction and unbind.
 * Unbind nulls the three view fields so the fragment keeps no reference to the old layout, and it
 * can run only once.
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

public class NearbyFragment_ViewBinding implements Unbinder {
  private NearbyFragment target;

  @UiThread
  public NearbyFragment_ViewBinding(NearbyFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or its view is not the expected type. The
    // quoted text only names the field in that error.
    target.swipeRefreshLayout_nearby = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout_nearby, "field 'swipeRefreshLayout_nearby'", MySwipeRefreshLayout.class);
    target.recyclerview_nearby = Utils.findRequiredViewAsType(source, R.id.recyclerview_nearby, "field 'recyclerview_nearby'", RecyclerView.class);
    target.forbit_suqre_root = Utils.findRequiredViewAsType(source, R.id.forbit_suqre_root, "field 'forbit_suqre_root'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NearbyFragment target = this.target;
    // A repeated unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any fragment code that touches these fields needs a bound view again.
    target.swipeRefreshLayout_nearby = null;
    target.recyclerview_nearby = null;
    target.forbit_suqre_root = null;
  }
}
