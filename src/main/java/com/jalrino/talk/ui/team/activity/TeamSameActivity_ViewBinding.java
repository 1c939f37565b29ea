/*
 * Binds the activity's five view fields by id from the given root view and sets them back to null
 * on unbind; the one-argument constructor uses the window's decor view as that root.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class TeamSameActivity_ViewBinding implements Unbinder {
    private TeamSameActivity activity;

    @UiThread
    public TeamSameActivity_ViewBinding(TeamSameActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TeamSameActivity_ViewBinding(TeamSameActivity target, View source) {
        this.activity = target;
        // findRequiredViewAsType throws if a view id is missing from the layout or has another
        // type, naming the field in its message.
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        target.edt_search = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edt_search'", EditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.stateLabel = Utils.findRequiredViewAsType(source, R.id.common_teams_state, "field 'stateLabel'", TextView.class);
        target.retry = Utils.findRequiredViewAsType(source, R.id.common_teams_retry, "field 'retry'", TextView.class);
    }

    /**
     * A second unbind throws, because the activity reference is cleared before the fields are
     * nulled.
     */
    @Override
    @CallSuper
    public void unbind() {
        TeamSameActivity target = this.activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        target.myToolbar = null;
        target.edt_search = null;
        target.recyclerView = null;
        target.stateLabel = null;
        target.retry = null;
    }
}
