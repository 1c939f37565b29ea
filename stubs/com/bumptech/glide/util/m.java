// Stand-in for Glide 4's com.bumptech.glide.util.Util under its R8-shortened name util.m:
// e() = isOnMainThread().
package com.bumptech.glide.util;

import android.os.Looper;

public final class m {
    private m() {
    }

    public static boolean e() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
