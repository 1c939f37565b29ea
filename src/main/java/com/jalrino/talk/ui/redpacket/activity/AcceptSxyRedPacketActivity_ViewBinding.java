/*
 * Connects AcceptSxyRedPacketActivity's annotated view fields to the views of a layout. The
 * constructor looks up each id in the source view, assigns the typed view to the activity field,
 * and attaches a debouncing click listener to the close area that calls onCloseClick. unbind nulls
 * every assigned field and removes that listener. A second unbind throws because target is already
 * cleared.
 */
package com.jalrino.talk.ui.redpacket.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class AcceptSxyRedPacketActivity_ViewBinding implements Unbinder {
  private AcceptSxyRedPacketActivity target;

  /**
   * Kept so unbind can remove the click listener from the close area after the field is cleared.
   */
  private View closeView;

  @UiThread
  public AcceptSxyRedPacketActivity_ViewBinding(AcceptSxyRedPacketActivity target) {
    // With no source view given, lookups start from the window's decor view, which contains the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AcceptSxyRedPacketActivity_ViewBinding(final AcceptSxyRedPacketActivity target,
      View source) {
    this.target = target;

    View view;
    target.rel_parent = Utils.findRequiredViewAsType(source, R.id.rel_parent, "field 'rel_parent'", RelativeLayout.class);
    target.iv_redpacket_headshot = Utils.findRequiredViewAsType(source, R.id.iv_redpacket_headshot, "field 'iv_redpacket_headshot'", ImageView.class);
    // The close view is fetched untyped first because it also gets the click listener, then cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.rl_redpacket_close, "field 'rl_redpacket_close' and method 'onCloseClick'");
    target.rl_redpacket_close = Utils.castView(view, R.id.rl_redpacket_close, "field 'rl_redpacket_close'", RelativeLayout.class);
    closeView = view;
    // The debouncing listener is intended to turn rapid repeated taps into a single call to
    // onCloseClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    target.tv_redpacket_name = Utils.findRequiredViewAsType(source, R.id.tv_redpacket_name, "field 'tv_redpacket_name'", TextView.class);
    target.tv_redpacket_message = Utils.findRequiredViewAsType(source, R.id.tv_redpacket_message, "field 'tv_redpacket_message'", TextView.class);
    target.tv_redpacket_blessings = Utils.findRequiredViewAsType(source, R.id.tv_redpacket_blessings, "field 'tv_redpacket_blessings'", TextView.class);
    target.iv_open_redpacket = Utils.findRequiredViewAsType(source, R.id.iv_open_redpacket, "field 'iv_open_redpacket'", ImageView.class);
    target.tv_other_redpacket = Utils.findRequiredViewAsType(source, R.id.tv_other_redpacket, "field 'tv_other_redpacket'", TextView.class);
    target.rl_redpacket_main = Utils.findRequiredViewAsType(source, R.id.rl_redpacket_main, "field 'rl_redpacket_main'", RelativeLayout.class);
    target.rl_open_redpacket = Utils.findRequiredViewAsType(source, R.id.rl_open_redpacket, "field 'rl_open_redpacket'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AcceptSxyRedPacketActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rel_parent = null;
    target.iv_redpacket_headshot = null;
    target.rl_redpacket_close = null;
    target.tv_redpacket_name = null;
    target.tv_redpacket_message = null;
    target.tv_redpacket_blessings = null;
    target.iv_open_redpacket = null;
    target.tv_other_redpacket = null;
    target.rl_redpacket_main = null;
    target.rl_open_redpacket = null;

    // Detaching the listener stops later taps from reaching the activity.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
