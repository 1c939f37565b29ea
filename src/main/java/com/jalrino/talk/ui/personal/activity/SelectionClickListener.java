/*
 * Forwards a click on one default-avatar option to the activity's selectDefaultAvatar, together
 * with this option's fixed index, the arrays, the confirm button and the clicked view. The arrays
 * are held by reference, so every listener built with the same arrays sees any change made to
 * them.
 */
package com.jalrino.talk.ui.personal.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SelectionClickListener implements View.OnClickListener {
    private final UserProfileSettingActivity activity;
    private final int[] selectedIndexes;
    private final int selectedIndex;
    private final LinearLayout[] layouts;
    private final TextView[] titles;
    private final Button confirmButton;

    public SelectionClickListener(UserProfileSettingActivity activity, int[] selectedIndexes, int selectedIndex,
        LinearLayout[] layouts, TextView[] titles, Button confirmButton) {
        this.activity = activity;
        this.selectedIndexes = selectedIndexes;
        this.selectedIndex = selectedIndex;
        this.layouts = layouts;
        this.titles = titles;
        this.confirmButton = confirmButton;
    }

    @Override
    public final void onClick(View view) {
        activity.selectDefaultAvatar(selectedIndexes, selectedIndex, layouts, titles, confirmButton, view);
    }
}
