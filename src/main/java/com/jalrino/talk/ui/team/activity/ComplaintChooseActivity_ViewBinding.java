/*
 * Binds ComplaintChooseActivity's toolbar and three row layouts from a root view and sends each
 * row's clicks to the activity's onClick through Butter Knife's debouncing listener. The row views
 * are kept in private fields so unbind can detach their listeners after nulling the activity's
 * fields. unbind is valid only once.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class ComplaintChooseActivity_ViewBinding implements Unbinder {
  private ComplaintChooseActivity target;

  private View layout0ClickView;

  private View layout1ClickView;

  private View layout2ClickView;

  @UiThread
  public ComplaintChooseActivity_ViewBinding(ComplaintChooseActivity target) {
    // The one-argument form binds against the window decor view, so the content view must already
    // be set or the required-view lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComplaintChooseActivity_ViewBinding(ComplaintChooseActivity target, View source) {
    this.target = target;

    View view;
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    // findRequiredView throws with this description if the id is absent, and castView then checks
    // that the view is a RelativeLayout before it is stored.
    view = Utils.findRequiredView(source, R.id.layout_0, "field 'layout_0' and method 'onClick'");
    target.layout_0 = Utils.castView(view, R.id.layout_0, "field 'layout_0'", RelativeLayout.class);
    layout0ClickView = view;
    // The debouncing listener ignores further clicks until its re-enable is posted on the main
    // thread, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_1, "field 'layout_1' and method 'onClick'");
    target.layout_1 = Utils.castView(view, R.id.layout_1, "field 'layout_1'", RelativeLayout.class);
    layout1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_2, "field 'layout_2' and method 'onClick'");
    target.layout_2 = Utils.castView(view, R.id.layout_2, "field 'layout_2'", RelativeLayout.class);
    layout2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ComplaintChooseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.layout_0 = null;
    target.layout_1 = null;
    target.layout_2 = null;

    // Detaching the listeners drops the anonymous classes, which hold the activity through the
    // captured target parameter.
    layout0ClickView.setOnClickListener(null);
    layout0ClickView = null;
    layout1ClickView.setOnClickListener(null);
    layout1ClickView = null;
    layout2ClickView.setOnClickListener(null);
    layout2ClickView = null;
  }
}
