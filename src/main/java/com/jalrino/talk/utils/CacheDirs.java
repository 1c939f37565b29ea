package com.jalrino.talk.utils;

import com.jalrino.talk.app.AppApplication;

import java.io.File;

/** The cache folder of downloaded sticker packs ("stickers" in the app cache folder). */
public final class CacheDirs {

    private static final CacheDirs INSTANCE = new CacheDirs();

    private CacheDirs() {
    }

    public static CacheDirs getInstance() {
        return INSTANCE;
    }

    public File getRootDir() {
        return new File(AppApplication.getInstance().getCacheDir(), "stickers");
    }
}
