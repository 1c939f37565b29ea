/*
 * Wires LoginActivity's layout into the activity: each field is looked up by id under a root view
 * and cast to its widget type. Five clickable views (login, change server, forgot password, code
 * login and change account) get debounced listeners that all call the same target.onClick, which
 * must tell them apart by the clicked view. Each clickable view is also kept in its own field here
 * so unbind can detach its listener after nulling the activity's fields. Bind once after the
 * content view is set, and unbind once.
 */
package com.jalrino.talk.ui.member.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
   */
  private LoginActivity target;

  private View btLoginClickView;

  private View btnChangeServerClickView;

  private View tvForgetPasswordClickView;

  private View tvCodeLoginClickView;

  private View changeAccountClickView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no root given, lookups start from the window's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Plain fields use findRequiredViewAsType, which throws IllegalStateException with the quoted
    // description if the id is missing or the view is not of the requested class.
    target.tv_wel = Utils.findRequiredViewAsType(source, R.id.tv_wel, "field 'tv_wel'", TextView.class);
    target.ed_phone = Utils.findRequiredViewAsType(source, R.id.ed_phone, "field 'ed_phone'", ClearEditText.class);
    target.ed_password = Utils.findRequiredViewAsType(source, R.id.ed_password, "field 'ed_password'", ClearEditText.class);
    target.tbEye = Utils.findRequiredViewAsType(source, R.id.tbEye, "field 'tbEye'", ToggleButton.class);
    // Clickable fields take two steps: the untyped lookup keeps the View for the listener and for
    // the matching ClickView field, then castView checks the type before filling the activity's
    // field.
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'bt_login' and method 'onClick'");
    target.bt_login = Utils.castView(view, R.id.bt_login, "field 'bt_login'", Button.class);
    btLoginClickView = view;
    // ButterKnife's debouncing listener ignores further clicks on any bound view until the first
    // one has been handled on the main thread, so a double tap on login reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change_server, "field 'btn_change_server' and method 'onClick'");
    target.btn_change_server = Utils.castView(view, R.id.btn_change_server, "field 'btn_change_server'", Button.class);
    btnChangeServerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "field 'tv_forget_password' and method 'onClick'");
    target.tv_forget_password = Utils.castView(view, R.id.tv_forget_password, "field 'tv_forget_password'", TextView.class);
    tvForgetPasswordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tv_cue = Utils.findRequiredViewAsType(source, R.id.tv_cue, "field 'tv_cue'", TextView.class);
    // The field names here differ from their ids: mToolbar comes from myToolbar, mScrollView from
    // scrollview and mContent from ll_content.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'mToolbar'", MyToolbar.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollView'", ScrollView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_code_login, "field 'tv_code_login' and method 'onClick'");
    target.tv_code_login = Utils.castView(view, R.id.tv_code_login, "field 'tv_code_login'", TextView.class);
    tvCodeLoginClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tv_agree = Utils.findRequiredViewAsType(source, R.id.tv_agree, "field 'tv_agree'", TextView.class);
    target.ll_privacy_container = Utils.findRequiredViewAsType(source, R.id.ll_privacy_container, "field 'll_privacy_container'", LinearLayout.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.change_account, "field 'change_account' and method 'onClick'");
    target.change_account = Utils.castView(view, R.id.change_account, "field 'change_account'", TextView.class);
    changeAccountClickView = view;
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
    LoginActivity target = this.target;
    // Guards against a second unbind: a null target means this binding was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled so its views can no longer be reached through it once
    // unbound.
    target.tv_wel = null;
    target.ed_phone = null;
    target.ed_password = null;
    target.tbEye = null;
    target.bt_login = null;
    target.btn_change_server = null;
    target.tv_forget_password = null;
    target.tv_cue = null;
    target.mToolbar = null;
    target.mScrollView = null;
    target.mContent = null;
    target.tv_code_login = null;
    target.tv_agree = null;
    target.ll_privacy_container = null;
    target.checkbox = null;
    target.change_account = null;

    // Each listener is removed before its view field is dropped, because the listener holds target
    // and the view may outlive this binding.
    btLoginClickView.setOnClickListener(null);
    btLoginClickView = null;
    btnChangeServerClickView.setOnClickListener(null);
    btnChangeServerClickView = null;
    tvForgetPasswordClickView.setOnClickListener(null);
    tvForgetPasswordClickView = null;
    tvCodeLoginClickView.setOnClickListener(null);
    tvCodeLoginClickView = null;
    changeAccountClickView.setOnClickListener(null);
    changeAccountClickView = null;
  }
}
