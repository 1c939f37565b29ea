package com.jalrino.talk.utils;

import android.content.Context;

/** Screen helpers' application context, set by AppApplication at start-up. */
public class ScreenUtils {

    public static Context appContext;

    private ScreenUtils() {
    }
}
