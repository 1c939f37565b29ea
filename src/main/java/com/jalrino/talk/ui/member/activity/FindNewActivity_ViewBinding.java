/*
 * Binds FindNewActivity's eight view fields from a root view and routes clicks on the get-code
 * label and the reset button to FindNewActivity.onClick. Every lookup is required, so a missing id
 * or a view of another type throws during binding rather than leaving a null field. unbind may run
 * once: it nulls all fields, which the countdown's null checks rely on, and detaches both
 * listeners.
 */
package com.jalrino.talk.ui.member.activity;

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

import com.jalrino.talk.R;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;

public class FindNewActivity_ViewBinding implements Unbinder {
  private FindNewActivity target;

  /**
   * Kept only so unbind can detach listeners; loginClickView holds the reset-password button.
   */
  private View getCodeClickView;

  private View loginClickView;

  @UiThread
  public FindNewActivity_ViewBinding(FindNewActivity activity) {
    // The decor view is the lookup root, so the content view must be set before this constructor
    // runs.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public FindNewActivity_ViewBinding(final FindNewActivity target, View source) {
    this.target = target;

    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", ClearEditText.class);
    target.tv_phone_error = Utils.findRequiredViewAsType(source, R.id.tv_phone_error, "field 'tv_phone_error'", TextView.class);
    target.et_msg_code = Utils.findRequiredViewAsType(source, R.id.et_msg_code, "field 'et_msg_code'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_get_phone_code, "field 'tv_get_phone_code' and method 'onClick'");
    target.tv_get_phone_code = Utils.castView(view, R.id.tv_get_phone_code, "field 'tv_get_phone_code'", TextView.class);
    getCodeClickView = view;
    // DebouncingOnClickListener drops rapid repeat clicks; the activity's smsPending flag covers
    // repeats that arrive after a request has started.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", ClearEditText.class);
    target.tbEye = Utils.findRequiredViewAsType(source, R.id.tbEye, "field 'tbEye'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.bt_reset_password, "field 'bt_reset_password' and method 'onClick'");
    target.bt_reset_password = Utils.castView(view, R.id.bt_reset_password, "field 'bt_reset_password'", Button.class);
    loginClickView = view;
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
    FindNewActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.et_phone = null;
    target.tv_phone_error = null;
    target.et_msg_code = null;
    target.tv_get_phone_code = null;
    target.et_password = null;
    target.tbEye = null;
    target.bt_reset_password = null;

    getCodeClickView.setOnClickListener(null);
    getCodeClickView = null;
    loginClickView.setOnClickListener(null);
    loginClickView = null;
  }
}
