/*
 * Butter Knife binding for LoginFragment. The constructor looks up each view in the inflated
 * source and fills the fragment's fields. It also attaches debouncing click listeners that all
 * call the fragment's single onClick, which switches on the view id. unbind clears the fields and
 * listeners, and a second call throws.
 */
package com.jalrino.talk.ui.member.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.ClearEditText;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds null and throws.
   */
  private LoginFragment target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners.
   */
  private View viewBtLogin;

  private View viewTvCodeLogin;

  private View viewTvForgetPassword;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    target.ed_phone = Utils.findRequiredViewAsType(source, R.id.ed_phone, "field 'ed_phone'", ClearEditText.class);
    target.ed_password = Utils.findRequiredViewAsType(source, R.id.ed_password, "field 'ed_password'", ClearEditText.class);
    target.tbEye = Utils.findRequiredViewAsType(source, R.id.tbEye, "", ToggleButton.class);
    // bt_login is both a field and a click source, so the view is fetched once, cast for the field
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'bt_login' and method 'onClick'");
    target.bt_login = Utils.castView(view, R.id.bt_login, "field 'bt_login'", Button.class);
    viewBtLogin = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable runs, so a
    // double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "field 'tv_forget_password' and method 'onClick'");
    target.tv_forget_password = Utils.castView(view, R.id.tv_forget_password, "field 'tv_forget_password'", TextView.class);
    viewTvForgetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_cue = Utils.findRequiredViewAsType(source, R.id.tv_cue, "", TextView.class);
    // tv_code_login has no field in the fragment; only its click listener is bound.
    view = Utils.findRequiredView(source, R.id.tv_code_login, "method 'onClick'");
    viewTvCodeLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // Stops a second unbind from running on fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ed_phone = null;
    target.ed_password = null;
    target.tbEye = null;
    target.bt_login = null;
    target.tv_forget_password = null;
    target.tv_cue = null;

    // Removing the listeners means the views no longer hold the fragment through their click
    // handlers.
    viewBtLogin.setOnClickListener(null);
    viewBtLogin = null;
    viewTvForgetPassword.setOnClickListener(null);
    viewTvForgetPassword = null;
    viewTvCodeLogin.setOnClickListener(null);
    viewTvCodeLogin = null;
  }
}
