/*
 * Connects an AuthenticatedAdapter.ViewHolder to its row view. The constructor fills the holder's
 * title and value TextViews and fails if either id is missing or is not a TextView, and unbind
 * clears both fields again.
 */
package com.jalrino.talk.ui.personal.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.mina.chat.R;

public class AuthenticatedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AuthenticatedAdapter.ViewHolder target;

  @UiThread
  public AuthenticatedAdapter$ViewHolder_ViewBinding(AuthenticatedAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.txtValue = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.txt_value, "field 'txtValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthenticatedAdapter.ViewHolder target = this.target;
    // The target is cleared on the first unbind, so a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.txtValue = null;
  }
}
