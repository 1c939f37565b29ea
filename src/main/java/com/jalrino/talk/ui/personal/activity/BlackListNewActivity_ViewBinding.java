/*
 * Binds the three views of a BlackListNewActivity into its fields and clears them again on unbind.
 * The constructor looks each view up by id under a source view. findRequiredViewAsType throws if a
 * view is absent or of the wrong type, so a layout lacking any of the ids fails at bind time. The
 * toolbar id comes from the imported R class, while the other two ids come from
 * com.jalrino.talk.R.
 */
package com.jalrino.talk.ui.personal.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.MyToolbar;

import im.mina.chat.R;

public class BlackListNewActivity_ViewBinding implements Unbinder {
  private BlackListNewActivity target;

  @UiThread
  public BlackListNewActivity_ViewBinding(BlackListNewActivity target) {
    // Using the decor view searches the activity's whole window, so the content view must already
    // be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BlackListNewActivity_ViewBinding(BlackListNewActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
    target.black_list_recyclerview = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.black_list_recyclerview, "field 'black_list_recyclerview'", RecyclerView.class);
    target.txtEmpty = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.txt_empty, "field 'txtEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlackListNewActivity target = this.target;
    // The cleared target makes a second unbind fail here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.black_list_recyclerview = null;
    target.txtEmpty = null;
  }
}
