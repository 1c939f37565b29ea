package com.jalrino.talk.ui.data.config;

import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.utils.PrefsUtils;

/**
 * The new-message notification switches (notify at all, sound, vibration), kept in the "config"
 * settings next to the other message switches. Each is on until the user turns it off.
 */
public final class NotifyConfig {
    private static final String KEY_NOTIFY = "key_msg_notify";
    private static final String KEY_SOUND = "key_msg_sound";
    private static final String KEY_VIBRATE = "key_msg_vibrate";

    private NotifyConfig() {
    }

    public static boolean isNotifyEnabled() {
        return PrefsUtils.getBoolean(BaseApplication.getAppContext(), KEY_NOTIFY, true);
    }

    public static void setNotifyEnabled(boolean enabled) {
        PrefsUtils.putBoolean(BaseApplication.getAppContext(), KEY_NOTIFY, enabled);
    }

    public static boolean isSoundEnabled() {
        return PrefsUtils.getBoolean(BaseApplication.getAppContext(), KEY_SOUND, true);
    }

    public static void setSoundEnabled(boolean enabled) {
        PrefsUtils.putBoolean(BaseApplication.getAppContext(), KEY_SOUND, enabled);
    }

    public static boolean isVibrateEnabled() {
        return PrefsUtils.getBoolean(BaseApplication.getAppContext(), KEY_VIBRATE, true);
    }

    public static void setVibrateEnabled(boolean enabled) {
        PrefsUtils.putBoolean(BaseApplication.getAppContext(), KEY_VIBRATE, enabled);
    }
}
