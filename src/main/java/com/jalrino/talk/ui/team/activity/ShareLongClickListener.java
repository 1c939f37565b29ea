/*
 * Long-press handler that makes the QR share host's activity open its share dialog. It returns
 * false, so the press is not reported as consumed.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;

class ShareLongClickListener implements View.OnLongClickListener {
    final TeamQRCodeNewActivity.QrShareHandler host;

    ShareLongClickListener(TeamQRCodeNewActivity.QrShareHandler host) {
        this.host = host;
    }

    @Override
    public boolean onLongClick(View v) {
        host.activity.openshareDialog();
        return false;
    }
}
