// Stand-in for AndroidUtilCode's TimeUtils under its R8-shortened name com.blankj.utilcode.util.f1:
// d() = getNowString(), the current time as "yyyy-MM-dd HH:mm:ss".
package com.blankj.utilcode.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class f1 {
    private f1() {
    }

    public static String d() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
