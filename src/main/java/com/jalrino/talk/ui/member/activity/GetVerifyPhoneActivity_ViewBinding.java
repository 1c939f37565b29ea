/*
 * Binds the views in GetVerifyPhoneActivity's layout to that activity's fields and sends clicks on
 * the code-timer text to its onClick. The constructor finds each view by id under a root view and
 * fails at once if a view is missing or has the wrong type. Only the code-timer view gets a
 * listener, so only it is kept in a field for later detaching. Call unbind once, after binding; it
 * nulls the fields so the activity no longer holds its views.
 */
package com.jalrino.talk.ui.member.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.PasswordView;

import im.mina.chat.R;

public class GetVerifyPhoneActivity_ViewBinding implements Unbinder {
  private GetVerifyPhoneActivity target;

  private View tvGetCodeTimeClickView;

  @UiThread
  public GetVerifyPhoneActivity_ViewBinding(GetVerifyPhoneActivity target) {
    // With no root given, lookups start from the window's decor view, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetVerifyPhoneActivity_ViewBinding(final GetVerifyPhoneActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
    // findRequiredView throws IllegalStateException naming this description if the id is absent;
    // the view stays untyped here so it can take the listener as well as fill the cast field.
    view = Utils.findRequiredView(source, com.jalrino.talk.R.id.tv_get_code_time, "field 'tv_get_code_time' and method 'onClick'");
    target.tv_get_code_time = Utils.castView(view, com.jalrino.talk.R.id.tv_get_code_time, "field 'tv_get_code_time'", TextView.class);
    tvGetCodeTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tv_phone_num = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.tv_phone_num, "field 'tv_phone_num'", TextView.class);
    target.passwordView = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.passwordView, "field 'passwordView'", PasswordView.class);
    target.etVerifyCodeInput = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.et_verify_code_input, "field 'etVerifyCodeInput'", EditText.class);
    target.tv_clear_code = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.tv_clear_code, "field 'tv_clear_code'", TextView.class);
    target.tv_code_error = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.tv_code_error, "field 'tv_code_error'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetVerifyPhoneActivity target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tv_get_code_time = null;
    target.tv_phone_num = null;
    target.passwordView = null;
    target.etVerifyCodeInput = null;
    target.tv_clear_code = null;
    target.tv_code_error = null;

    // Removing the listener drops its reference to target, so the view no longer keeps the
    // activity reachable.
    tvGetCodeTimeClickView.setOnClickListener(null);
    tvGetCodeTimeClickView = null;
  }
}
