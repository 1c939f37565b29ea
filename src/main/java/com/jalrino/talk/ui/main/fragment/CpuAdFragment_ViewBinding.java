/*
 * Connects CpuAdFragment's view fields to views in its inflated layout and later clears them. The
 * constructor looks up each id in source and assigns the result with a type check, so a missing
 * view or a wrong type fails at once. unbind nulls the stored fragment and then every field. It
 * may run only once, because a second call finds no fragment and throws IllegalStateException.
 */
package com.jalrino.talk.ui.main.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.jalrino.talk.R;

public class CpuAdFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; a null value marks the bindings as already cleared.
   */
  private CpuAdFragment target;

  @UiThread
  public CpuAdFragment_ViewBinding(CpuAdFragment target, View source) {
    this.target = target;

    // Each quoted field name is the label used in the error when the lookup or the type check
    // fails.
    target.index_title = Utils.findRequiredViewAsType(source, R.id.index_title, "field 'index_title'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.layoutMenu = Utils.findRequiredViewAsType(source, R.id.layoutMenu, "field 'layoutMenu'", RelativeLayout.class);
    target.cpuDataContainer = Utils.findRequiredViewAsType(source, R.id.cpuDataContainer, "field 'cpuDataContainer'", LinearLayout.class);
    target.tab_layout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tab_layout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.rl_back = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rl_back'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CpuAdFragment target = this.target;
    // Makes a second unbind fail loudly instead of repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field stops the fragment from holding these views after unbinding.
    target.index_title = null;
    target.title = null;
    target.layoutMenu = null;
    target.cpuDataContainer = null;
    target.tab_layout = null;
    target.viewPager = null;
    target.rl_back = null;
  }
}
