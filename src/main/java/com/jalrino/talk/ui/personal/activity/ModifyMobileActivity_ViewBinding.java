/*
 * Binds ModifyMobileActivity's five view fields and sends clicks on textCode and btnOk to the
 * activity's onClick. The two clickable views are kept in fields so that unbind can detach their
 * listeners. unbind may run only once, because a second call throws.
 */
package com.jalrino.talk.ui.personal.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class ModifyMobileActivity_ViewBinding implements Unbinder {
  private ModifyMobileActivity target;

  private View textCodeView;

  private View btnOkView;

  @UiThread
  public ModifyMobileActivity_ViewBinding(ModifyMobileActivity target) {
    // The decor view is the lookup root, so the layout must already be inflated into the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyMobileActivity_ViewBinding(final ModifyMobileActivity target, View source) {
    this.target = target;

    View view;
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", Toolbar.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.textPhone, "field 'textPhone'", TextView.class);
    target.editCode = Utils.findRequiredViewAsType(source, R.id.editCode, "field 'editCode'", EditText.class);
    // The view is looked up once with findRequiredView and cast separately, so the same instance
    // serves both the field and the listener. The message names both uses so that a missing id
    // shows which binding failed.
    view = Utils.findRequiredView(source, R.id.textCode, "field 'textCode' and method 'onClick'");
    target.textCode = Utils.castView(view, R.id.textCode, "field 'textCode'", TextView.class);
    textCodeView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so quick
    // repeated taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both listeners call the same onClick, which tells the two views apart by their id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
    btnOkView = view;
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
    ModifyMobileActivity target = this.target;
    // A repeated unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.textPhone = null;
    target.editCode = null;
    target.textCode = null;
    target.btnOk = null;

    // The listeners are removed so that the views stop calling into the activity after unbind. The
    // stored views are then dropped.
    textCodeView.setOnClickListener(null);
    textCodeView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
