/*
 * Binds FindActivity's views from a root view. Each field is looked up by id and cast to its type,
 * and the get-code label and next button get click listeners that forward to FindActivity.onClick.
 * unbind undoes this once: it nulls the fields, which FindActivity's null checks then see, and
 * detaches both listeners.
 */
package com.jalrino.talk.ui.member.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class FindActivity_ViewBinding implements Unbinder {
  private FindActivity target;

  /**
   * Kept so unbind can detach their listeners; they hold the get-code label and the next button
   * respectively.
   */
  private View getCodeClickView;

  private View loginClickView;

  @UiThread
  public FindActivity_ViewBinding(FindActivity activity) {
    // Uses the window's decor view as the lookup root, so the layout must already be set on the
    // activity.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public FindActivity_ViewBinding(final FindActivity target, View source) {
    this.target = target;

    target.ed_phone = Utils.findRequiredViewAsType(source, R.id.ed_phone, "field 'ed_phone'", EditText.class);
    View view;
    // findRequiredView throws if the id is missing, and castView throws if the view has another
    // type. A layout change that drops or retypes a view therefore fails here, at bind time.
    view = Utils.findRequiredView(source, R.id.tv_getcode, "field 'tv_getcode' and method 'onClick'");
    target.tv_getcode = Utils.castView(view, R.id.tv_getcode, "field 'tv_getcode'", TextView.class);
    getCodeClickView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ed_code = Utils.findRequiredViewAsType(source, R.id.ed_code, "field 'ed_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'bt_login' and method 'onClick'");
    target.bt_login = Utils.castView(view, R.id.bt_login, "field 'bt_login'", Button.class);
    loginClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'mToolbar'", MyToolbar.class);
    target.tv_cue = Utils.findRequiredViewAsType(source, R.id.tv_cue, "field 'tv_cue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ed_phone = null;
    target.tv_getcode = null;
    target.ed_code = null;
    target.bt_login = null;
    target.mToolbar = null;
    target.tv_cue = null;

    getCodeClickView.setOnClickListener(null);
    getCodeClickView = null;
    loginClickView.setOnClickListener(null);
    loginClickView = null;
  }
}
