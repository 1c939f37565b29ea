/*
 * Binds FeedbackActivity's toolbar, text input, counter and submit button to its layout, and sends
 * submit clicks to the activity's onClick. The submit view is kept in its own field, so unbind can
 * remove the click listener as well as setting the activity's fields to null. unbind may run only
 * once.
 */
package com.jalrino.talk.ui.personal.activity;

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

public class FeedbackActivity_ViewBinding implements Unbinder {
    private FeedbackActivity target;

    private View btnSubmitView;

    @UiThread
    public FeedbackActivity_ViewBinding(FeedbackActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
        this.target = target;

        View view;
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
        target.textSum = Utils.findRequiredViewAsType(source, R.id.textSum, "field 'textSum'", TextView.class);
        // The raw view is fetched first, so the same instance can hold the listener and also be
        // cast for the btnSubmit field.
        view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
        target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
        btnSubmitView = view;
        // ButterKnife's debouncing listener ignores clicks that arrive in quick succession, so a
        // fast double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedbackActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.myToolbar = null;
        target.editText = null;
        target.textSum = null;
        target.btnSubmit = null;

        // Removing the listener drops the reference to the activity that the listener holds
        // through target.
        btnSubmitView.setOnClickListener(null);
        btnSubmitView = null;
    }
}
