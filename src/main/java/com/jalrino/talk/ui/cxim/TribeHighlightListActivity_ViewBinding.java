/*
 * Connects TribeHighlightListActivity's three view fields to the views in its layout, and later
 * releases them.
 */
package com.jalrino.talk.ui.cxim;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class TribeHighlightListActivity_ViewBinding implements Unbinder {
  private TribeHighlightListActivity target;

  @UiThread
  public TribeHighlightListActivity_ViewBinding(TribeHighlightListActivity target) {
    // Looks up views in the activity's decor view, so any view in the window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TribeHighlightListActivity_ViewBinding(TribeHighlightListActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so a layout
    // mismatch fails immediately at bind time.
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TribeHighlightListActivity target = this.target;
    // A second unbind call throws instead of passing silently, because target is cleared on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.recyclerview = null;
    target.emptyTextView = null;
  }
}
