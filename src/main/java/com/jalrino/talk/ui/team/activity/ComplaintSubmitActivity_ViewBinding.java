/*
 * Binds ComplaintSubmitActivity's toolbar, text field, counter and submit button from a root view,
 * and sends submit clicks to onClick through a debouncing listener. unbind clears the fields and
 * the listener, and throws if called again.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class ComplaintSubmitActivity_ViewBinding implements Unbinder {
  private ComplaintSubmitActivity target;

  private View btnSubmitClickView;

  @UiThread
  public ComplaintSubmitActivity_ViewBinding(ComplaintSubmitActivity target) {
    // The decor view is the lookup root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComplaintSubmitActivity_ViewBinding(ComplaintSubmitActivity target, View source) {
    this.target = target;

    View view;
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    target.textSum = Utils.findRequiredViewAsType(source, R.id.textSum, "field 'textSum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
    btnSubmitClickView = view;
    // The debouncing listener keeps a fast double tap from starting two status screens.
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
    ComplaintSubmitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.editText = null;
    target.textSum = null;
    target.btnSubmit = null;

    // Detaching the listener drops the activity captured by the anonymous class.
    btnSubmitClickView.setOnClickListener(null);
    btnSubmitClickView = null;
  }
}
