/*
 * Binds eight views of the session-chooser screen into the activity's fields by id, with no click
 * handling. unbind sets them back to null and throws if called a second time.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class ChooseSessionNewActivity_ViewBinding implements Unbinder {
  private ChooseSessionNewActivity target;

  @UiThread
  public ChooseSessionNewActivity_ViewBinding(ChooseSessionNewActivity target) {
    // Looks views up under the window's decor view, so the activity's content view must be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseSessionNewActivity_ViewBinding(ChooseSessionNewActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if its id is absent, so a missing
    // view fails at bind time rather than on first use.
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.app_btn_back = Utils.findRequiredViewAsType(source, R.id.app_btn_back, "field 'app_btn_back'", ImageView.class);
    target.btnNew = Utils.findRequiredViewAsType(source, R.id.btnNew, "field 'btnNew'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The layout id edt_search fills the field edtSearch. The cast is to TextView, so any TextView
    // subclass, such as EditText, passes.
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.function = Utils.findRequiredViewAsType(source, R.id.function, "field 'function'", TextView.class);
    target.rv_multi = Utils.findRequiredViewAsType(source, R.id.rv_multi, "field 'rv_multi'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseSessionNewActivity target = this.target;
    // Nulling target before the fields lets a repeated call be caught by this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myToolbar = null;
    target.app_btn_back = null;
    target.btnNew = null;
    target.recyclerView = null;
    target.edtSearch = null;
    target.title = null;
    target.function = null;
    target.rv_multi = null;
  }
}
