// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.StringUtils (com.blankj:utilcodex).
package com.blankj.utilcode.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static String getString(int id) {
        return Utils.getApp().getResources().getString(id);
    }
}
