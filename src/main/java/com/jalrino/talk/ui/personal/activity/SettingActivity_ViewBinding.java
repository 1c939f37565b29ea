/*
 * Butter Knife view binding for SettingActivity. The constructor looks up each required view under
 * a root view and stores it in the activity's field. It also keeps its own reference to each
 * clickable row and attaches a debounced listener that forwards to the activity's onClick. unbind
 * reverses this exactly once: it clears the activity's fields, detaches the listeners and drops
 * its references, and a second call throws.
 */
package com.jalrino.talk.ui.personal.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * Held so unbind can detach the listener; the activity's own field is cleared separately.
   */
  private View newMsgView;

  private View privacySecurityView;

  private View currencyView;

  private View walletView;

  private View logoutView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // Throws an IllegalStateException naming the field if the id is absent or the view has another
    // type, so the layout and the fields must agree.
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    view = Utils.findRequiredView(source, R.id.cl_new_msg, "field 'cl_new_msg' and method 'onClick'");
    target.cl_new_msg = Utils.castView(view, R.id.cl_new_msg, "field 'cl_new_msg'", ConstraintLayout.class);
    newMsgView = view;
    // The debounced listener drops further debounced clicks until the main thread re-enables them,
    // so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_privacy_security, "field 'cl_privacy_security' and method 'onClick'");
    target.cl_privacy_security = Utils.castView(view, R.id.cl_privacy_security, "field 'cl_privacy_security'", ConstraintLayout.class);
    privacySecurityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_currency, "field 'cl_currency' and method 'onClick'");
    target.cl_currency = Utils.castView(view, R.id.cl_currency, "field 'cl_currency'", ConstraintLayout.class);
    currencyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_wallet, "field 'cl_wallet' and method 'onClick'");
    target.cl_wallet = Utils.castView(view, R.id.cl_wallet, "field 'cl_wallet'", ConstraintLayout.class);
    walletView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_logout, "field 'cl_logout' and method 'onClick'");
    target.cl_logout = Utils.castView(view, R.id.cl_logout, "field 'cl_logout'", ConstraintLayout.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // The target is cleared right after this check, so a second unbind fails here instead of
    // touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.cl_new_msg = null;
    target.cl_privacy_security = null;
    target.cl_currency = null;
    target.cl_wallet = null;
    target.cl_logout = null;

    // Removing the listeners releases the anonymous classes, which hold a reference to the
    // activity.
    newMsgView.setOnClickListener(null);
    newMsgView = null;
    privacySecurityView.setOnClickListener(null);
    privacySecurityView = null;
    currencyView.setOnClickListener(null);
    currencyView = null;
    walletView.setOnClickListener(null);
    walletView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
