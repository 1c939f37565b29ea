/*
 * Fills the activity's title, toolbar, two edit fields and root layout by looking up their view
 * IDs, and nulls them again on unbind. The one-argument constructor searches the window's decor
 * view. Unbind works once per binding and throws on a second call.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;

public class VerifyApplyActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; null marks the bindings as cleared.
     */
    private VerifyApplyActivity target;

    @UiThread
    public VerifyApplyActivity_ViewBinding(VerifyApplyActivity verifyApplyActivity) {
        // The decor view is the window's root, so every view in the activity's layout lies under
        // it.
        this(verifyApplyActivity, verifyApplyActivity.getWindow().getDecorView());
    }

    @Override
    @CallSuper
    public void unbind() {
        VerifyApplyActivity verifyApplyActivity = this.target;
        if (verifyApplyActivity != null) {
            // Clearing target first makes any later unbind throw instead of clearing the fields
            // twice.
            this.target = null;
            verifyApplyActivity.title = null;
            verifyApplyActivity.mToolbar = null;
            verifyApplyActivity.edtApply = null;
            verifyApplyActivity.edtRemark = null;
            verifyApplyActivity.activityVerifyApply = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }

    @UiThread
    public VerifyApplyActivity_ViewBinding(VerifyApplyActivity verifyApplyActivity, View view) {
        this.target = verifyApplyActivity;
        // Each lookup throws if the ID is missing or the view has another type, and the quoted
        // field name goes into that error.
        verifyApplyActivity.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
        verifyApplyActivity.mToolbar = Utils.findRequiredViewAsType(view, im.mina.chat.R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
        verifyApplyActivity.edtApply = Utils.findRequiredViewAsType(view, R.id.edt_apply, "field 'edtApply'", ClearEditText.class);
        verifyApplyActivity.edtRemark = Utils.findRequiredViewAsType(view, R.id.edt_remark, "field 'edtRemark'", ClearEditText.class);
        verifyApplyActivity.activityVerifyApply = Utils.findRequiredViewAsType(view, R.id.activity_verify_apply, "field 'activityVerifyApply'", LinearLayout.class);
    }
}
