/*
 * Butter Knife view binding for ChatBackgroundActivity. The constructor finds the required toolbar
 * in the given root view and stores it on the activity, and unbind clears it again, so binding
 * must happen after the layout exists and unbind may run only once.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.MyToolbar;

import im.mina.chat.R;

public class ChatBackgroundActivity_ViewBinding implements Unbinder {
  private ChatBackgroundActivity target;

  @UiThread
  public ChatBackgroundActivity_ViewBinding(ChatBackgroundActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatBackgroundActivity_ViewBinding(ChatBackgroundActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatBackgroundActivity target = this.target;
    // A second unbind call throws here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
