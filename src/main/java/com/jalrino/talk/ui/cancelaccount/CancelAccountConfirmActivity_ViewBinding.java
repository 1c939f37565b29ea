/*
 * Butter Knife binding for CancelAccountConfirmActivity: it finds the toolbar, checkbox and cancel
 * button in the root view and routes the button's clicks to onClick. unbind clears those fields
 * and the listener, and it may run only once.
 */
package com.jalrino.talk.ui.cancelaccount;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class CancelAccountConfirmActivity_ViewBinding implements Unbinder {
  private CancelAccountConfirmActivity target;

  private View cancelAccountButtonView;

  @UiThread
  public CancelAccountConfirmActivity_ViewBinding(CancelAccountConfirmActivity target) {
    // The window's decor view is the lookup root, so this needs the content view already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CancelAccountConfirmActivity_ViewBinding(final CancelAccountConfirmActivity target,
      View source) {
    this.target = target;

    View view;
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    // The button is fetched as a plain View because it serves both a field and the click method.
    // The cast to Button follows separately.
    view = Utils.findRequiredView(source, R.id.bt_cancle_account, "field 'bt_cancle_account' and method 'onClick'");
    target.bt_cancle_account = Utils.castView(view, R.id.bt_cancle_account, "field 'bt_cancle_account'", Button.class);
    cancelAccountButtonView = view;
    // A debounced listener, so repeated taps before the main thread re-enables clicks start only
    // one next screen.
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
    CancelAccountConfirmActivity target = this.target;
    // A second unbind throws IllegalStateException because the target reference is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.checkbox = null;
    target.bt_cancle_account = null;

    // The listener is removed from the kept view so the view no longer holds a reference back to
    // the activity.
    cancelAccountButtonView.setOnClickListener(null);
    cancelAccountButtonView = null;
  }
}
