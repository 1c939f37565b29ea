/*
 * Binds four views of the member-list screen into fields of the given activity and clears them
 * again. A constructor looks each view up by id under a root view and assigns it, and unbind()
 * later sets the same fields back to null so the views are no longer reachable through the
 * activity.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;

public class MoreMemberActivity_ViewBinding implements Unbinder {
    private MoreMemberActivity activity;

    @UiThread
    public MoreMemberActivity_ViewBinding(MoreMemberActivity activity) {
        // Uses the window's decor view as the search root, so the activity's content must already
        // be set before this runs.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public MoreMemberActivity_ViewBinding(MoreMemberActivity activity, View source) {
        this.activity = activity;
        // Each lookup fails with an exception naming the field if the id is absent or the view is
        // not of the requested type.
        activity.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        activity.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        activity.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        activity.edt_search = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edt_search'", ClearEditText.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MoreMemberActivity target = this.activity;
        // Clearing the activity reference first makes a second unbind() fail here instead of
        // silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        target.myToolbar = null;
        target.recyclerView = null;
        target.title = null;
        target.edt_search = null;
    }
}
