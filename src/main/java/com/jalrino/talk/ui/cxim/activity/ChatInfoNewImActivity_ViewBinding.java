/*
 * Binds the chat-info screen's views from a root view into the activity's fields and sends taps on
 * five of them to the activity's single onClick handler. The constructor looks up each required
 * view by id and casts it to its field's type. For each clickable view it also keeps the plain
 * View in a private field so unbind can detach the listener later. unbind reverses both steps and
 * may run only once.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class ChatInfoNewImActivity_ViewBinding implements Unbinder {
  private ChatInfoNewImActivity target;

  /**
   * Each of these holds a view that has a click listener, kept only so unbind can remove that
   * listener and drop the reference.
   */
  private View headImageView;

  private View btnAddView;

  private View layoutComplaintView;

  private View layoutClearView;

  /**
   * The search-history row is a click target with no field on the activity, so this field is the
   * only reference the binding keeps to it.
   */
  private View layoutSearchChatHistoryView;

  @UiThread
  public ChatInfoNewImActivity_ViewBinding(ChatInfoNewImActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set or
    // every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatInfoNewImActivity_ViewBinding(final ChatInfoNewImActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // from the layout, so a layout that drops an id fails here at bind time.
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    // Looked up once and then cast, so the same instance is both stored on the activity and given
    // the listener.
    view = Utils.findRequiredView(source, R.id.headImage, "field 'headImage' and method 'onClick'");
    target.headImage = Utils.castView(view, R.id.headImage, "field 'headImage'", HeadImageView.class);
    headImageView = view;
    // All five listeners forward to the same target.onClick, which has to tell the views apart by
    // their ids. The debouncing wrapper keeps a quick double tap from firing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.textName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'textName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'onClick'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", TextView.class);
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.switchTop = Utils.findRequiredViewAsType(source, R.id.switchTop, "field 'switchTop'", SwitchCompat.class);
    target.switchDisturb = Utils.findRequiredViewAsType(source, R.id.switchDisturb, "field 'switchDisturb'", SwitchCompat.class);
    target.switchBurn = Utils.findRequiredViewAsType(source, R.id.switchBurn, "field 'switchBurn'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.layoutComplaint, "field 'layoutComplaint' and method 'onClick'");
    target.layoutComplaint = Utils.castView(view, R.id.layoutComplaint, "field 'layoutComplaint'", RelativeLayout.class);
    layoutComplaintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutClear, "field 'layoutClear' and method 'onClick'");
    target.layoutClear = Utils.castView(view, R.id.layoutClear, "field 'layoutClear'", RelativeLayout.class);
    layoutClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutSearchChatHistory, "method 'onClick'");
    layoutSearchChatHistoryView = view;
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
    ChatInfoNewImActivity target = this.target;
    // Clearing target first makes a second unbind detectable, and that second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.headImage = null;
    target.textName = null;
    target.btnAdd = null;
    target.switchTop = null;
    target.switchDisturb = null;
    target.switchBurn = null;
    target.layoutComplaint = null;
    target.layoutClear = null;

    // Each listener captures the final target, so removing the listeners breaks the path from
    // these views back to the activity.
    headImageView.setOnClickListener(null);
    headImageView = null;
    btnAddView.setOnClickListener(null);
    btnAddView = null;
    layoutComplaintView.setOnClickListener(null);
    layoutComplaintView = null;
    layoutClearView.setOnClickListener(null);
    layoutClearView = null;
    layoutSearchChatHistoryView.setOnClickListener(null);
    layoutSearchChatHistoryView = null;
  }
}
