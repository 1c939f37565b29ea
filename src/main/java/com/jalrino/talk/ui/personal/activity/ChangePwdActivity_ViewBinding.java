/*
 * Binds seven views of a ChangePwdActivity into its fields and routes clicks on the get-code text
 * and the change-password button to the activity's onClick. Each view is found by id under a
 * source view, and a missing or mistyped view throws during construction. The two clickable views
 * are also held in this binding's own fields, so unbind can detach their listeners after the
 * activity's fields have been nulled. unbind may run only once per binding.
 */
package com.jalrino.talk.ui.personal.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;

import im.mina.chat.R;

public class ChangePwdActivity_ViewBinding implements Unbinder {
  private ChangePwdActivity target;

  private View changePasswordView;

  private View getPhoneCodeView;

  @UiThread
  public ChangePwdActivity_ViewBinding(ChangePwdActivity target) {
    // The decor view covers the whole window, so binding has to follow setting the content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePwdActivity_ViewBinding(final ChangePwdActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
    target.tv_phone_num = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.tv_phone_num, "field 'tv_phone_num'", TextView.class);
    target.et_msg_code = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.et_msg_code, "field 'et_msg_code'", EditText.class);
    // The raw view is fetched first and cast in a separate step because the uncast view is also
    // needed to attach the listener and to keep for unbind.
    view = Utils.findRequiredView(source, com.jalrino.talk.R.id.tv_get_phone_code, "field 'tv_get_phone_code' and method 'onClick'");
    target.tv_get_phone_code = Utils.castView(view, com.jalrino.talk.R.id.tv_get_phone_code, "field 'tv_get_phone_code'", TextView.class);
    getPhoneCodeView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before forwarding to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both listeners call the same target.onClick, passing the clicked view as the argument.
        target.onClick(p0);
      }
    });
    target.et_password = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.et_password, "field 'et_password'", ClearEditText.class);
    target.tbEye = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.tbEye, "field 'tbEye'", ToggleButton.class);
    view = Utils.findRequiredView(source, com.jalrino.talk.R.id.bt_change_password, "field 'bt_change_password' and method 'onClick'");
    target.bt_change_password = Utils.castView(view, com.jalrino.talk.R.id.bt_change_password, "field 'bt_change_password'", Button.class);
    changePasswordView = view;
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
    ChangePwdActivity target = this.target;
    // Once target has been cleared, a second call throws here before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tv_phone_num = null;
    target.et_msg_code = null;
    target.tv_get_phone_code = null;
    target.et_password = null;
    target.tbEye = null;
    target.bt_change_password = null;

    // Removing the listeners drops the anonymous objects that capture the activity, so the views
    // no longer hold a reference to it.
    getPhoneCodeView.setOnClickListener(null);
    getPhoneCodeView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
  }
}
