package com.jalrino.talk.storage;

/** The media folders of {@link com.jalrino.talk.config.StoragePaths} under lower-case names. */
public class StoragePaths extends com.jalrino.talk.config.StoragePaths {

    public static final String imageDir = IMAGE_DIR;
    public static final String videoDir = VIDEO_DIR;
    public static final String fileDir = FILE_DIR;

    private StoragePaths() {
    }
}
