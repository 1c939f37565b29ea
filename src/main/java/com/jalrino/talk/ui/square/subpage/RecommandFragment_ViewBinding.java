/*
 * Binds RecommandFragment's annotated view fields and routes taps on iv_close and tv_rule to its
 * onClick, under ButterKnife's Unbinder contract. The constructor looks up each required view in
 * the inflated source, and unbind clears the fields and click listeners again.
 */
package com.jalrino.talk.ui.square.subpage;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MySwipeRefreshLayout;

public class RecommandFragment_ViewBinding implements Unbinder {
  private RecommandFragment target;

  private View ivCloseView;

  private View tvRuleView;

  @UiThread
  public RecommandFragment_ViewBinding(final RecommandFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the quoted field if the id is missing or
    // the view has another type.
    target.swipeRefreshLayout_recommand = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout_recommand, "field 'swipeRefreshLayout_recommand'", MySwipeRefreshLayout.class);
    target.recyclerview_dynamic = Utils.findRequiredViewAsType(source, R.id.recyclerview_dynamic, "field 'recyclerview_dynamic'", RecyclerView.class);
    target.rl_rule = Utils.findRequiredViewAsType(source, R.id.rl_rule, "field 'rl_rule'", RelativeLayout.class);
    target.forbit_suqre_root = Utils.findRequiredViewAsType(source, R.id.forbit_suqre_root, "field 'forbit_suqre_root'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    ivCloseView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rule, "method 'onClick'");
    tvRuleView = view;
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
    RecommandFragment target = this.target;
    // Nulling target first makes a second unbind throw instead of clearing everything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout_recommand = null;
    target.recyclerview_dynamic = null;
    target.rl_rule = null;
    target.forbit_suqre_root = null;

    // Removing the listeners drops their reference to the fragment.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    tvRuleView.setOnClickListener(null);
    tvRuleView = null;
  }
}
