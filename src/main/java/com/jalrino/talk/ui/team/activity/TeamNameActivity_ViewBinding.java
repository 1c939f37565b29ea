/*
 * Connects TeamNameActivity's annotated fields and its onClick handler to views found under a root
 * view. The constructor looks up each id with Utils.findRequired* calls, casts the view, assigns
 * it to the target field, and gives the three buttons a DebouncingOnClickListener that forwards to
 * target.onClick. It keeps its own references to those buttons so unbind can detach their
 * listeners. unbind clears every field, and calling it a second time throws.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class TeamNameActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private TeamNameActivity target;

    /**
     * Button references are kept only so unbind can remove their listeners.
     */
    private View btnBackView;

    private View btnSaveView;

    private View btnDeleteView;

    @UiThread
    public TeamNameActivity_ViewBinding(TeamNameActivity target) {
        // Uses the window's decor view as the root, so the activity's layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TeamNameActivity_ViewBinding(final TeamNameActivity target, View source) {
        this.target = target;

        View view;
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", TextView.class);
        btnBackView = view;
        // The debouncing listener lets rapid repeated taps reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onClick'");
        target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", TextView.class);
        btnSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.textInfo = Utils.findRequiredViewAsType(source, R.id.textInfo, "field 'textInfo'", TextView.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'onClick'");
        target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", TextView.class);
        btnDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads the target into a local and nulls the field first, so a second unbind hits the
        // null check and throws.
        TeamNameActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.myToolbar = null;
        target.textTitle = null;
        target.btnBack = null;
        target.btnSave = null;
        target.textInfo = null;
        target.editText = null;
        target.btnDelete = null;

        // Removing the listeners drops the references from the views back to the activity.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
        btnSaveView.setOnClickListener(null);
        btnSaveView = null;
        btnDeleteView.setOnClickListener(null);
        btnDeleteView = null;
    }
}
