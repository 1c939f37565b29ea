/*
 * Binds the complaint submit screen's views into its activity's fields, sends clicks on the submit
 * button to the activity's onClick, and undoes both in unbind. The one-argument constructor
 * searches the window's decor view, so the layout must already be set when it runs. The
 * two-argument constructor does the lookups, and a missing view fails there. unbind may run only
 * once: it clears the target reference first and throws if that reference is already null.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class ReportAndComplaintSubmitActivity_ViewBinding implements Unbinder {
  private ReportAndComplaintSubmitActivity target;

  private View btnSubmitView;

  @UiThread
  public ReportAndComplaintSubmitActivity_ViewBinding(ReportAndComplaintSubmitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportAndComplaintSubmitActivity_ViewBinding(final ReportAndComplaintSubmitActivity target,
      View source) {
    this.target = target;

    View view;
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    target.textSum = Utils.findRequiredViewAsType(source, R.id.textSum, "field 'textSum'", TextView.class);
    // The submit button is fetched once as a plain View so one reference serves the typed field,
    // the click listener and the later detach in unbind.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
    btnSubmitView = view;
    // Clicks pass through Butter Knife's debouncing listener, which forwards them to
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRecyclerView_complaint_photos = Utils.findRequiredViewAsType(source, R.id.mRecyclerView_complaint_photos, "field 'mRecyclerView_complaint_photos'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportAndComplaintSubmitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.editText = null;
    target.textSum = null;
    target.btnSubmit = null;
    target.mRecyclerView_complaint_photos = null;

    // The anonymous listener captures target, so detaching it here stops the button from holding
    // on to the activity.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
