package com.jalrino.talk.utils;

import com.jalrino.common.baseapp.BaseApplication;

/** String helpers: empty check and reading string resources without a context at hand. */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String getString(int resId) {
        return BaseApplication.getAppContext().getString(resId);
    }
}
