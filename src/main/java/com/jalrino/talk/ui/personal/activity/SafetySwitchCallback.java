/*
 * Applies the server's JSON answer to one of two privacy search switches; isPhoneSetting chooses
 * which. The reply counts as a success only when its "code" field is the string "200", and only
 * then is the matching UserPrefs flag stored. Every outcome, including failure and unparsable
 * JSON, ends in applySwitchResult. That method takes the value to display from the sync state,
 * sets the switch while syncingSearchSwitches is raised, re-enables the switch and toasts any
 * non-empty message.
 */
package com.jalrino.talk.ui.personal.activity;

import android.text.TextUtils;

import androidx.appcompat.widget.SwitchCompat;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.setting.state.DetailSyncState;

import org.json.JSONException;
import org.json.JSONObject;

class SafetySwitchCallback implements ServerApi.ResultCallback<String> {
    final SafetyAndPrivacyActivity activity;
    final DetailSyncState settings;
    final SwitchCompat switchView;
    final boolean isPhoneSetting;
    final boolean enabled;

    SafetySwitchCallback(SafetyAndPrivacyActivity activity, DetailSyncState settings,
        SwitchCompat switchView, boolean isPhoneSetting, boolean enabled) {
        this.activity = activity;
        this.settings = settings;
        this.switchView = switchView;
        this.isPhoneSetting = isPhoneSetting;
        this.enabled = enabled;
    }

    private void applySwitchResult(boolean remoteEnabled, String message) {
        boolean displayedState = this.settings.onSyncResult(remoteEnabled);
        this.activity.syncingSearchSwitches = true;
        this.switchView.setChecked(displayedState);
        this.activity.syncingSearchSwitches = false;
        this.switchView.setEnabled(true);
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message);
        }
    }

    @Override
    public void onFailed(String errorCode, String errorMessage) {
        this.applySwitchResult(false, TextUtils.isEmpty(errorMessage) ? "设置失败，请重试" : errorMessage);
    }

    public void onSuccess(String rawResult) {
        try {
            JSONObject resultObject = new JSONObject(rawResult);
            // optString yields an empty string for a missing code, so a reply without one is
            // treated as a failure.
            boolean success = "200".equals(resultObject.optString("code"));
            if (success) {
                if (this.isPhoneSetting) {
                    // The stored flag is inverted: enabling the switch stores "0", disabling it
                    // stores "1".
                    UserPrefs.setIsSearchCxy(!this.enabled ? "1" : "0");
                } else {
                    UserPrefs.setSearchFlag(!this.enabled ? "1" : "0");
                }
            }
            this.applySwitchResult(success, success ? "设置成功！" : resultObject.optString("msg"));
        } catch (JSONException jsonException) {
            // A body that is not valid JSON is handled like a failed request, with the default
            // retry text.
            this.applySwitchResult(false, "设置失败，请重试");
        }
    }
}
