/*
 * Connects ThirdLoginBindingPhoneNewActivity's view fields and its click handler to the layout.
 * The constructor resolves each id under a root view. For iv_captcha and btn_next_step it also
 * keeps the view and attaches a listener that forwards to target.onClick, where the view id picks
 * the action. unbind() clears the fields, detaches both listeners and drops the kept views. A
 * second call throws.
 */
package com.jalrino.talk.ui.member.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;

import im.mina.chat.R;

public class ThirdLoginBindingPhoneNewActivity_ViewBinding implements Unbinder {
  private ThirdLoginBindingPhoneNewActivity target;

  /**
   * Kept so unbind() can remove the listener set on this view; viewIvCaptcha below serves the same
   * purpose.
   */
  private View viewBtnNextStep;

  private View viewIvCaptcha;

  @UiThread
  public ThirdLoginBindingPhoneNewActivity_ViewBinding(ThirdLoginBindingPhoneNewActivity target) {
    // The decor view is used as the root; the layout must already be inflated or the required
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThirdLoginBindingPhoneNewActivity_ViewBinding(final ThirdLoginBindingPhoneNewActivity target,
      View source) {
    this.target = target;

    // Reused for both clickable views, which are looked up as plain Views first so a listener can
    // be attached.
    View view;
    // mToolbar uses the imported im.mina.chat.R, while the other ids are qualified
    // com.jalrino.talk.R, matching the activity's annotations.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
    target.ed_phone = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.ed_phone, "field 'ed_phone'", ClearEditText.class);
    target.tv_phone_error = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.tv_phone_error, "field 'tv_phone_error'", TextView.class);
    target.cl_captcha = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.cl_captcha, "field 'cl_captcha'", ConstraintLayout.class);
    target.ed_captcha = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.ed_captcha, "field 'ed_captcha'", EditText.class);
    // The description names both the field and the method, so a missing id reports that both
    // bindings depend on it.
    view = Utils.findRequiredView(source, com.jalrino.talk.R.id.iv_captcha, "field 'iv_captcha' and method 'onClick'");
    target.iv_captcha = Utils.castView(view, com.jalrino.talk.R.id.iv_captcha, "field 'iv_captcha'", ImageView.class);
    viewIvCaptcha = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // finished dispatching, which limits rapid double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both listeners call the same method, which uses the view id to choose between submitting
        // and refreshing the captcha.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.jalrino.talk.R.id.btn_next_step, "field 'btn_next_step' and method 'onClick'");
    target.btn_next_step = Utils.castView(view, com.jalrino.talk.R.id.btn_next_step, "field 'btn_next_step'", Button.class);
    viewBtnNextStep = view;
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
    ThirdLoginBindingPhoneNewActivity target = this.target;
    // Unbinding twice is an error, because the kept views would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.ed_phone = null;
    target.tv_phone_error = null;
    target.cl_captcha = null;
    target.ed_captcha = null;
    target.iv_captcha = null;
    target.btn_next_step = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listener classes after unbinding.
    viewIvCaptcha.setOnClickListener(null);
    viewIvCaptcha = null;
    viewBtnNextStep.setOnClickListener(null);
    viewBtnNextStep = null;
  }
}
