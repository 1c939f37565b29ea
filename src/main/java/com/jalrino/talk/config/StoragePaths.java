package com.jalrino.talk.config;

import android.content.Context;

import com.jalrino.common.baseapp.BaseApplication;

/**
 * Local folders for downloaded media: the folders AppApplication puts into ConfigKeys at start-up
 * (photo, video, file), or the same app folders when ConfigKeys has not been filled in yet.
 */
public class StoragePaths {

    public static final String IMAGE_DIR = resolve(ConfigKeys.runtimeKeyC, "photo");
    public static final String VIDEO_DIR = resolve(ConfigKeys.runtimeKeyA, "video");
    public static final String FILE_DIR = resolve(ConfigKeys.runtimeKeyD, "file");

    protected StoragePaths() {
    }

    protected static String resolve(String configured, String name) {
        if (configured != null && !configured.isEmpty()) return configured;
        Context context = BaseApplication.getAppContext();
        return context == null ? null : context.getDir(name, Context.MODE_PRIVATE).getAbsolutePath();
    }
}
