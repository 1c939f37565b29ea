package com.jalrino.talk.ui.cxim.conversation.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.InputPanel;
import com.netease.nim.uikit.session.helper.MsgBkImageView;

/**
 * Binds the conversation screen's views by id and sends touches on the message list and the
 * content layout to the fragment's onTouch. unbind undoes both.
 */
public class ConversationFragment_ViewBinding implements Unbinder {
  private ConversationFragment target;

  private View msgRecyclerViewTouchTarget;

  private View contentLayoutTouchTarget;

  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public ConversationFragment_ViewBinding(final ConversationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, so msgRecyclerView and contentLayout
    // must exist in every layout this fragment inflates.
    view = Utils.findRequiredView(source, R.id.msgRecyclerView, "field 'msgRecyclerView' and method 'onTouch'");
    target.msgRecyclerView = Utils.castView(view, R.id.msgRecyclerView, "field 'msgRecyclerView'", RecyclerView.class);
    // Kept here because unbind nulls the fragment's fields first and still needs this view to
    // detach its listener.
    msgRecyclerViewTouchTarget = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rootLinearLayout = Utils.findRequiredViewAsType(source, R.id.rootLinearLayout, "field 'rootLinearLayout'", LinearLayout.class);
    target.inputPanelFrameLayout = Utils.findRequiredViewAsType(source, R.id.inputPanelFrameLayout, "field 'inputPanelFrameLayout'", InputPanel.class);
    target.invalid_team_tip = Utils.findRequiredViewAsType(source, R.id.invalid_team_tip, "field 'invalid_team_tip'", LinearLayout.class);
    target.invalid_team_text = Utils.findRequiredViewAsType(source, R.id.invalid_team_text, "field 'invalid_team_text'", TextView.class);
    target.txt_team_close_action = Utils.findRequiredViewAsType(source, R.id.txt_team_close_action, "field 'txt_team_close_action'", TextView.class);
    target.rvviewBk = Utils.findRequiredViewAsType(source, R.id.message_activity_background, "field 'rvviewBk'", MsgBkImageView.class);
    // contentLayout is looked up only to attach the touch listener. No fragment field holds it.
    view = Utils.findRequiredView(source, R.id.contentLayout, "method 'onTouch'");
    contentLayoutTouchTarget = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.rootLinearLayout = null;
    target.inputPanelFrameLayout = null;
    target.invalid_team_tip = null;
    target.invalid_team_text = null;
    target.txt_team_close_action = null;
    target.rvviewBk = null;

    // Each listener captures target, so clearing them stops the views from holding the fragment.
    msgRecyclerViewTouchTarget.setOnTouchListener(null);
    msgRecyclerViewTouchTarget = null;
    contentLayoutTouchTarget.setOnTouchListener(null);
    contentLayoutTouchTarget = null;
  }
}
