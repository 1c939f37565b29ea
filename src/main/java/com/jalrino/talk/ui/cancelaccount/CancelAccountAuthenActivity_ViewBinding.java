/*
 * Butter Knife binding for CancelAccountAuthenActivity. The constructor looks up each bound field
 * by id in the root view, failing if a view is missing or of the wrong type, and routes btn_next's
 * clicks to the activity's onClick. unbind clears those references and the listener, and it may
 * run only once.
 */
package com.jalrino.talk.ui.cancelaccount;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.PasswordInputView;

public class CancelAccountAuthenActivity_ViewBinding implements Unbinder {
  private CancelAccountAuthenActivity target;

  private View btnNextView;

  @UiThread
  public CancelAccountAuthenActivity_ViewBinding(CancelAccountAuthenActivity target) {
    // Uses the window's decor view as the root, so the lookup covers the whole activity. It must
    // run after the content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CancelAccountAuthenActivity_ViewBinding(final CancelAccountAuthenActivity target,
      View source) {
    this.target = target;

    View view;
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.tv_full_name = Utils.findRequiredViewAsType(source, R.id.tv_full_name, "field 'tv_full_name'", TextView.class);
    target.tv_sur_name = Utils.findRequiredViewAsType(source, R.id.tv_sur_name, "field 'tv_sur_name'", TextView.class);
    target.pwv_name = Utils.findRequiredViewAsType(source, R.id.pwv_name, "field 'pwv_name'", PasswordInputView.class);
    target.tv_name_check_error = Utils.findRequiredViewAsType(source, R.id.tv_name_check_error, "field 'tv_name_check_error'", TextView.class);
    target.tv_id_card = Utils.findRequiredViewAsType(source, R.id.tv_id_card, "field 'tv_id_card'", TextView.class);
    target.pwv_id_card_num = Utils.findRequiredViewAsType(source, R.id.pwv_id_card_num, "field 'pwv_id_card_num'", PasswordInputView.class);
    target.tv_id_check_error = Utils.findRequiredViewAsType(source, R.id.tv_id_check_error, "field 'tv_id_check_error'", TextView.class);
    // btn_next is fetched as a plain View first because it serves both the field and the click
    // method. The description names both so a failed lookup reports each use.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onClick'");
    target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
    // The button view is kept so unbind can detach its listener after the target's fields are
    // nulled.
    btnNextView = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable posted to the main thread
    // has run, so a quick double tap reaches onClick once.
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
    CancelAccountAuthenActivity target = this.target;
    // A null target means unbind already ran, so a second call fails with IllegalStateException
    // instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so any later call sees the binding as already
    // released.
    this.target = null;

    target.myToolbar = null;
    target.tv_full_name = null;
    target.tv_sur_name = null;
    target.pwv_name = null;
    target.tv_name_check_error = null;
    target.tv_id_card = null;
    target.pwv_id_card_num = null;
    target.tv_id_check_error = null;
    target.btn_next = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
