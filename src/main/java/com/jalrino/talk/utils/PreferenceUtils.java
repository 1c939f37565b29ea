package com.jalrino.talk.utils;

import android.content.Context;

/** The same "config" settings as {@link PrefsUtils}, under the names the message settings use. */
public class PreferenceUtils extends PrefsUtils {

    private PreferenceUtils() {
    }

    public static void put(Context context, String key, Object value) {
        putValue(context, key, value);
    }
}
