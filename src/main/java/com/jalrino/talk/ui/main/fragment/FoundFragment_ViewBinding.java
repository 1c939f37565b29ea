/*
 * Connects FoundFragment's web view, progress bar, title, toolbar and app bar fields to views
 * found by id under the given root. Each lookup checks the view's type, so a missing or mismatched
 * view fails at once. unbind clears the stored fragment and all five fields, and throws
 * IllegalStateException if it is called again.
 */
package com.jalrino.talk.ui.main.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.x5.X5WebView;

public class FoundFragment_ViewBinding implements Unbinder {
  private FoundFragment target;

  @UiThread
  public FoundFragment_ViewBinding(FoundFragment target, View source) {
    this.target = target;

    // R.id.wbv_x5 must resolve to an X5WebView; any other view type makes the binding fail here.
    target.wbvX5 = Utils.findRequiredViewAsType(source, R.id.wbv_x5, "field 'wbvX5'", X5WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.mProgressBar, "field 'mProgressBar'", ProgressBar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FoundFragment target = this.target;
    // The null check makes a repeated unbind throw instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wbvX5 = null;
    target.mProgressBar = null;
    target.title = null;
    target.myToolbar = null;
    target.appBarLayout = null;
  }
}
