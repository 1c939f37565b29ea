/*
 * Fills the heat-ranking activity's RecyclerView and title fields and sends clicks on the back
 * view to target.onClick through a DebouncingOnClickListener, which ignores rapid repeat clicks.
 * The one-argument constructor searches the activity's decor view, and a missing or mistyped view
 * makes binding fail at once. viewBack is kept only so unbind can remove that listener. unbind
 * nulls target first, clears both fields and detaches the listener, so a second call throws
 * IllegalStateException.
 */
package com.jalrino.talk.ui.cxim;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class TribeHeatRankingActivity_ViewBinding implements Unbinder {
  private TribeHeatRankingActivity target;

  private View viewBack;

  @UiThread
  public TribeHeatRankingActivity_ViewBinding(TribeHeatRankingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TribeHeatRankingActivity_ViewBinding(final TribeHeatRankingActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerviewHeatRanking = Utils.findRequiredViewAsType(source, R.id.recyclerview_heat_ranking, "field 'recyclerviewHeatRanking'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target is final, so this listener calls the same activity instance that was bound.
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TribeHeatRankingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerviewHeatRanking = null;
    target.title = null;

    // Removing the listener drops its reference to the activity, so the back view no longer keeps
    // the activity alive.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
