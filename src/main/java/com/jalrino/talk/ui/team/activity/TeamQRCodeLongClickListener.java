/*
 * Opens the owning activity's share dialog when the bound view is long-pressed.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;

class TeamQRCodeLongClickListener implements View.OnLongClickListener {
    final TeamQRCodeNewActivity.ShareDialogOwner owner;

    TeamQRCodeLongClickListener(TeamQRCodeNewActivity.ShareDialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.activity.openshareDialog();
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
