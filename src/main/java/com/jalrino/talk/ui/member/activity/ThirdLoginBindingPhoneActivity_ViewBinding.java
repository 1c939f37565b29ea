/*
 * Binds the views of ThirdLoginBindingPhoneActivity's layout into the activity's fields, and later
 * releases them. Either constructor resolves each id under a root view and stores it in the
 * matching field. The one-argument form uses the window's decor view as that root. unbind() clears
 * the same seven fields, so the activity no longer holds them. It may run only once per binding.
 */
package com.jalrino.talk.ui.member.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class ThirdLoginBindingPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the "still bound" marker: unbind() sets it to null, and a later call sees null and
   * fails.
   */
  private ThirdLoginBindingPhoneActivity target;

  @UiThread
  public ThirdLoginBindingPhoneActivity_ViewBinding(ThirdLoginBindingPhoneActivity target) {
    // The decor view covers the whole window, so the layout must already be set on the activity or
    // every required lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThirdLoginBindingPhoneActivity_ViewBinding(ThirdLoginBindingPhoneActivity target,
      View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type stops binding with an
    // exception whose message uses the quoted field description.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The toolbar id comes from im.mina.chat.R, not com.jalrino.talk.R, matching the field's
    // @BindView.
    target.mToolbar = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.ivPhone = Utils.findRequiredViewAsType(source, R.id.iv_phone, "field 'ivPhone'", ImageView.class);
    target.edPhone = Utils.findRequiredViewAsType(source, R.id.ed_phone, "field 'edPhone'", EditText.class);
    target.btnNextStep = Utils.findRequiredViewAsType(source, R.id.btn_next_step, "field 'btnNextStep'", Button.class);
    target.activityBindingPhone = Utils.findRequiredViewAsType(source, R.id.activity_binding_phone, "field 'activityBindingPhone'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThirdLoginBindingPhoneActivity target = this.target;
    // A second unbind() is treated as an error instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binding itself keeps no reference to the
    // activity afterwards.
    this.target = null;

    // After these assignments, any activity code that still touches these fields gets null.
    target.title = null;
    target.mToolbar = null;
    target.appBarLayout = null;
    target.ivPhone = null;
    target.edPhone = null;
    target.btnNextStep = null;
    target.activityBindingPhone = null;
  }
}
