package com.jalrino.talk.security;

/**
 * The media folders of {@link com.jalrino.talk.config.StoragePaths}, under this package's name,
 * plus the lower-case names some callers use: imageDir (photos) and downloadDir (downloaded voice
 * messages, the audio folder).
 */
public class StoragePaths extends com.jalrino.talk.config.StoragePaths {

    public static final String imageDir = IMAGE_DIR;
    public static final String downloadDir = resolve(com.jalrino.talk.config.ConfigKeys.runtimeKeyB, "audio");

    private StoragePaths() {
    }
}
