/*
 * Applies the server's answer to a change of a new-message notification switch. On success it
 * marks the sync state as succeeded, re-enables the switch, stores 1 or 0 under settingKey in
 * prefs and shows a toast. On failure it asks the sync state which value to display, sets the
 * switch to that value and shows the server's error text.
 */
package com.jalrino.talk.ui.personal.activity;

import androidx.appcompat.widget.SwitchCompat;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.setting.state.DetailSyncState;
import com.jalrino.talk.utils.PrefsUtils;

class NewMessageSwitchCallback implements ServerApi.ResultCallback<Void> {
    final NewMessageSetActivity activity;
    final DetailSyncState settings;
    final SwitchCompat switchView;
    final String settingKey;
    final boolean enabled;

    NewMessageSwitchCallback(NewMessageSetActivity activity, DetailSyncState settings,
        SwitchCompat switchView, String settingKey, boolean enabled) {
        this.activity = activity;
        this.settings = settings;
        this.switchView = switchView;
        this.settingKey = settingKey;
        this.enabled = enabled;
    }

    @Override
    public void onSuccess(Void ignored) {
        this.settings.onSyncResult(true);
        this.switchView.setEnabled(true);
        PrefsUtils.putInt(this.activity, this.settingKey, this.enabled ? 1 : 0);
        ToastUtils.show("设置成功");
    }

    @Override
    public void onFailed(String errorCode, String errorMessage) {
        // syncingRemoteSwitch is true only while setChecked runs, so code that reads it during
        // that call sees a restore from the sync result rather than a user toggle.
        this.activity.syncingRemoteSwitch = true;
        this.switchView.setChecked(this.settings.onSyncResult(false));
        this.activity.syncingRemoteSwitch = false;
        this.switchView.setEnabled(true);
        ToastUtils.show(errorMessage);
    }
}
