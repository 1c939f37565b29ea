/*
 * Binds GlobalActivity's annotated view fields by id from a root view and clears them again on
 * unbind. The one-argument constructor uses the window's decor view as that root.
 * findRequiredViewAsType fails when a view is missing or has the wrong type, and its message names
 * the field.
 */
package com.jalrino.talk.ui.personal.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.mina.chat.R;

public class GlobalActivity_ViewBinding implements Unbinder {
  private GlobalActivity target;

  @UiThread
  public GlobalActivity_ViewBinding(GlobalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GlobalActivity_ViewBinding(GlobalActivity target, View source) {
    this.target = target;

    // The toolbar id comes from im.mina.chat.R, and the other ids from com.jalrino.talk.R.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", Toolbar.class);
    target.rel_font_size = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.rel_font_size, "field 'rel_font_size'", RelativeLayout.class);
    target.btnExit = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.btn_exit, "field 'btnExit'", Button.class);
    target.rel_privacy_policy = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.rel_privacy_policy, "field 'rel_privacy_policy'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GlobalActivity target = this.target;
    // unbind works only once; target is nulled first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.rel_font_size = null;
    target.btnExit = null;
    target.rel_privacy_policy = null;
  }
}
