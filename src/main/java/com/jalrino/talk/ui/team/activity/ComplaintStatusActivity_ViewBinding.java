/*
 * Binds ComplaintStatusActivity's toolbar, title, status image, two texts and OK button from a
 * root view, and routes OK clicks to the activity's onClick through a debouncing listener. unbind
 * nulls every bound field and then detaches the listener kept in btnOkClickView. Calling unbind
 * twice throws.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class ComplaintStatusActivity_ViewBinding implements Unbinder {
  private ComplaintStatusActivity target;

  private View btnOkClickView;

  @UiThread
  public ComplaintStatusActivity_ViewBinding(ComplaintStatusActivity target) {
    // Binds against the window decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComplaintStatusActivity_ViewBinding(ComplaintStatusActivity target, View source) {
    this.target = target;

    View view;
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.imageStatus = Utils.findRequiredViewAsType(source, R.id.imageStatus, "field 'imageStatus'", ImageView.class);
    target.textStatus = Utils.findRequiredViewAsType(source, R.id.textStatus, "field 'textStatus'", TextView.class);
    target.txt_hint = Utils.findRequiredViewAsType(source, R.id.txt_hint, "field 'txt_hint'", TextView.class);
    // The OK button needs the raw View for its listener as well as the typed field, so it is found
    // once and then cast separately.
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
    btnOkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Debouncing keeps a quick double tap from calling onClick twice in a row.
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ComplaintStatusActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.title = null;
    target.imageStatus = null;
    target.textStatus = null;
    target.txt_hint = null;
    target.btnOk = null;

    // Removing the listener releases the activity reference captured by the anonymous class.
    btnOkClickView.setOnClickListener(null);
    btnOkClickView = null;
  }
}
