/*
 * Connects a TribeHomeActivity to the views of its layout: the constructor looks up each view by
 * resource id and stores it in an activity field, and unbind later sets those same fields to null.
 * The binding holds the activity only between construction and unbind, and unbind may run only
 * once per binding.
 */
package com.jalrino.talk.ui.cxim;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class TribeHomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect a second call.
   */
  private TribeHomeActivity activity;

  @UiThread
  public TribeHomeActivity_ViewBinding(TribeHomeActivity activity) {
    // Uses the window's decor view as the search root, so the layout with these ids must already
    // be inflated into the window.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public TribeHomeActivity_ViewBinding(TribeHomeActivity activity, View source) {
    this.activity = activity;
    // Every lookup is required: if the layout lacks one of these ids, or has a view of another
    // type for it, construction fails instead of leaving a null field.
    activity.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    activity.bannerImageView = Utils.findRequiredViewAsType(source, R.id.bannerImageView, "field 'bannerImageView'", ImageView.class);
    activity.bannerNameTextView = Utils.findRequiredViewAsType(source, R.id.bannerNameTextView, "field 'bannerNameTextView'", TextView.class);
    activity.introTextView = Utils.findRequiredViewAsType(source, R.id.introTextView, "field 'introTextView'", TextView.class);
    activity.memberCountTextView = Utils.findRequiredViewAsType(source, R.id.memberCountTextView, "field 'memberCountTextView'", TextView.class);
    activity.cateIconImageView = Utils.findRequiredViewAsType(source, R.id.cateIconImageView, "field 'cateIconImageView'", ImageView.class);
    activity.cateNameTextView = Utils.findRequiredViewAsType(source, R.id.cateNameTextView, "field 'cateNameTextView'", TextView.class);
    // Kept as a plain View, so any view type is accepted for this id.
    activity.highlightSectionContainer = Utils.findRequiredView(source, R.id.highlightSectionContainer, "field 'highlightSectionContainer'");
    activity.viewAllHighlightTextView = Utils.findRequiredViewAsType(source, R.id.viewAllHighlightTextView, "field 'viewAllHighlightTextView'", TextView.class);
    activity.highlightRecyclerView = Utils.findRequiredViewAsType(source, R.id.highlightRecyclerView, "field 'highlightRecyclerView'", RecyclerView.class);
    activity.ctaButton = Utils.findRequiredViewAsType(source, R.id.ctaButton, "field 'ctaButton'", TextView.class);
    activity.ivTribeEdit = Utils.findRequiredViewAsType(source, R.id.iv_tribe_edit, "field 'ivTribeEdit'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TribeHomeActivity activity = this.activity;
    // A second unbind on the same binding throws instead of quietly doing nothing.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer keeps the
    // activity alive.
    this.activity = null;
    activity.myToolbar = null;
    activity.bannerImageView = null;
    activity.bannerNameTextView = null;
    activity.introTextView = null;
    activity.memberCountTextView = null;
    activity.cateIconImageView = null;
    activity.cateNameTextView = null;
    activity.highlightSectionContainer = null;
    activity.viewAllHighlightTextView = null;
    activity.highlightRecyclerView = null;
    activity.ctaButton = null;
    activity.ivTribeEdit = null;
  }
}
