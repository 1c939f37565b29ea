// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.LogUtils (com.blankj:utilcodex):
// dTag(tag, contents...) logs the contents under the tag at debug level.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void dTag(String tag, Object... contents) {
        StringBuilder message = new StringBuilder();
        if (contents != null) {
            for (int i = 0; i < contents.length; i++) {
                if (i > 0) message.append('\n');
                message.append(contents[i]);
            }
        }
        Log.d(tag, message.toString());
    }
}
