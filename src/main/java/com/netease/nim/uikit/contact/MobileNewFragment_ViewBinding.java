/*
 * Connects MobileNewFragment's view fields to the views with matching IDs in the inflated layout,
 * and clears them again on unbind.
 */
package com.netease.nim.uikit.contact;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.SideBar;

import im.mina.chat.R;

public class MobileNewFragment_ViewBinding implements Unbinder {
  private MobileNewFragment target;

  @UiThread
  public MobileNewFragment_ViewBinding(MobileNewFragment target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or has another type, naming the field in the
    // message.
    target.dialog = Utils.findRequiredViewAsType(source, R.id.dialog, "field 'dialog'", TextView.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.sideBar = Utils.findRequiredViewAsType(source, R.id.sideBar, "field 'sideBar'", SideBar.class);
    target.contactSearch = Utils.findRequiredViewAsType(source, R.id.contact_search, "field 'contactSearch'", EditText.class);
    target.contactStatus = Utils.findRequiredViewAsType(source, R.id.contact_status, "field 'contactStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MobileNewFragment target = this.target;
    // A second unbind throws, since target is cleared after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields so the fragment keeps no views after unbinding; code touching them later
    // sees null.
    target.dialog = null;
    target.recyclerview = null;
    target.sideBar = null;
    target.contactSearch = null;
    target.contactStatus = null;
  }
}
