/*
 * Pads the view it listens on with fixed density-scaled margins plus the system-bar bottom inset,
 * so content clears the navigation bar, and passes the insets on unconsumed.
 */
package com.jalrino.talk.ui.tribe;

import android.app.Activity;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ActivityInsetsListener implements OnApplyWindowInsetsListener {
    private final Activity activity;

    public ActivityInsetsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        // Padding is set outright on every dispatch (20dp sides, 16dp top, 24dp bottom plus
        // inset), so repeated calls never accumulate.
        view.setPadding(OfficialBadgeHelper.dpToPx(activity, 20), OfficialBadgeHelper.dpToPx(activity, 16),
                OfficialBadgeHelper.dpToPx(activity, 20), OfficialBadgeHelper.dpToPx(activity, 24) + bottomInset);
        return insets;
    }
}
