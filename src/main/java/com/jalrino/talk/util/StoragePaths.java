package com.jalrino.talk.util;

/** The video folder of {@link com.jalrino.talk.config.StoragePaths} under the name the album action uses. */
public class StoragePaths extends com.jalrino.talk.config.StoragePaths {

    public static final String videoDir = VIDEO_DIR;

    private StoragePaths() {
    }
}
