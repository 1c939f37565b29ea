/*
 * Binds the contacts fragment's tab strip and view pager fields to views in its layout by id, and
 * clears those fields again in unbind.
 */
package com.netease.nim.uikit.contact;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.tablayout.SlidingTabLayout;
import com.jalrino.talk.widget.NoScrollViewPager;

import im.mina.chat.R;

public class ContactParentFragment_ViewBinding implements Unbinder {
  private ContactParentFragment target;

  @UiThread
  public ContactParentFragment_ViewBinding(ContactParentFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type, and
    // names the field in the message.
    target.sliding_tab_layout = Utils.findRequiredViewAsType(source, R.id.sliding_tab_layout, "field 'sliding_tab_layout'", SlidingTabLayout.class);
    target.mViewPager_fh = Utils.findRequiredViewAsType(source, R.id.mViewPager_fh, "field 'mViewPager_fh'", NoScrollViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactParentFragment target = this.target;
    // target is set to null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sliding_tab_layout = null;
    target.mViewPager_fh = null;
  }
}
