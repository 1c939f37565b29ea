package com.jalrino.talk.utils;

import android.content.Context;

/** The same "config" settings as {@link PrefsUtils}, under the names some callers use. */
public class PreferenceStore extends PrefsUtils {

    private PreferenceStore() {
    }

    public static void put(Context context, String key, Object value) {
        putValue(context, key, value);
    }

    /** The text under key; "" when absent. */
    public static String getString(Context context, String key) {
        return getString2(context, key);
    }
}
