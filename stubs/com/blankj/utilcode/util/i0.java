// Stand-in for AndroidUtilCode's LogUtils under its R8-shortened name com.blankj.utilcode.util.i0:
// c(tag, contents...) logs the contents under the tag at debug level.
package com.blankj.utilcode.util;

import android.util.Log;

public final class i0 {
    private i0() {
    }

    public static void c(String tag, Object... contents) {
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
