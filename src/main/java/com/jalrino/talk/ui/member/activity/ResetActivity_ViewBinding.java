/*
 * Binds the views of a ResetActivity layout into the activity's fields by resource ID and routes
 * taps on the reset button to the activity's onClick. unbind later nulls every bound field and
 * detaches that listener. The constructor must run once the layout is inflated, and unbind may run
 * only once.
 */
package com.jalrino.talk.ui.member.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class ResetActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null here afterwards marks the bindings as cleared.
   */
  private ResetActivity target;

  /**
   * The reset button is kept separately so unbind can still remove its click listener after the
   * activity's field has been nulled.
   */
  private View resetPswView;

  @UiThread
  public ResetActivity_ViewBinding(ResetActivity target) {
    // Uses the window's decor view as the search root, so every ID looked up below must be present
    // in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetActivity_ViewBinding(final ResetActivity target, View source) {
    this.target = target;

    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", HeadImageView.class);
    target.ed_passeord_new = Utils.findRequiredViewAsType(source, R.id.ed_passeord_new, "field 'ed_passeord_new'", EditText.class);
    target.ed_passeord_renew = Utils.findRequiredViewAsType(source, R.id.ed_passeord_renew, "field 'ed_passeord_renew'", EditText.class);
    // Each required lookup throws if the ID is missing, and the description string names the field
    // and method in that error.
    View view = Utils.findRequiredView(source, R.id.bt_resetPsw, "field 'bt_resetPsw' and method 'onClick'");
    target.bt_resetPsw = Utils.castView(view, R.id.bt_resetPsw, "field 'bt_resetPsw'", Button.class);
    resetPswView = view;
    // DebouncingOnClickListener drops taps that arrive too soon after one it has just handled, so
    // a double tap does not reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'mToolbar'", MyToolbar.class);
    target.tv_cue = Utils.findRequiredViewAsType(source, R.id.tv_cue, "field 'tv_cue'", TextView.class);
    target.tv_user = Utils.findRequiredViewAsType(source, R.id.tv_user, "field 'tv_user'", TextView.class);
    target.rl_user = Utils.findRequiredViewAsType(source, R.id.rl_user, "field 'rl_user'", RelativeLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview_psw, "field 'mScrollView'", ScrollView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetActivity target = this.target;
    // A second unbind fails here instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_head = null;
    target.ed_passeord_new = null;
    target.ed_passeord_renew = null;
    target.bt_resetPsw = null;
    target.mToolbar = null;
    target.tv_cue = null;
    target.tv_user = null;
    target.rl_user = null;
    target.mScrollView = null;
    target.mContent = null;

    resetPswView.setOnClickListener(null);
    resetPswView = null;
  }
}
