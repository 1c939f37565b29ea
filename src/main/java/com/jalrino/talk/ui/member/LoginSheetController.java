/*
 * Receives the RID availability result for an open account-type sheet and shows or hides the
 * sheet's RID row to match.
 */
package com.jalrino.talk.ui.member;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class LoginSheetController implements RidApi.OptionsCallback {
    private final Activity activity;

    private final BottomSheetDialog dialog;

    private final View view;

    public LoginSheetController(Activity activity, BottomSheetDialog dialog, View view) {
        this.activity = activity;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onResult(boolean enabled) {
        // The result is ignored when the activity is finishing, the sheet has closed, or the sheet
        // had no RID row.
        if (activity.isFinishing() || !dialog.isShowing() || view == null) return;
        view.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUnavailable() {
        RidCallbacks.reportDisabled(this);
    }
}
