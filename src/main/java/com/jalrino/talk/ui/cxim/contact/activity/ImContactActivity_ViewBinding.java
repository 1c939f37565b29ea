/*
 * Butter Knife binding for the contact activity. The constructor looks up the toolbar and recycler
 * view and assigns them to the activity's fields, and unbind clears those fields. It must be built
 * after the activity's layout is set, because the lookups run immediately.
 */
package com.jalrino.talk.ui.cxim.contact.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class ImContactActivity_ViewBinding implements Unbinder {
    private ImContactActivity target;

    @UiThread
    public ImContactActivity_ViewBinding(ImContactActivity target) {
        // Uses the window's decor view as the root of the search, so both views must already be in
        // the attached layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ImContactActivity_ViewBinding(ImContactActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is of another type; the
        // string names the field in that error message.
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImContactActivity target = this.target;
        // Nulling target below makes any second unbind call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myToolbar = null;
        target.recyclerView = null;
    }
}
