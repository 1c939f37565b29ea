// Stand-in for AndroidUtilCode's ScreenUtils under its R8-shortened name com.blankj.utilcode.util.x0:
// f() = getScreenWidth(), the display's full width in pixels.
package com.blankj.utilcode.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public final class x0 {
    private x0() {
    }

    public static int f() {
        WindowManager wm = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return -1;
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.x;
    }
}
