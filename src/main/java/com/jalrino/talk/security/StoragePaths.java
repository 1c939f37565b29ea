package com.jalrino.talk.security;

/** The media folders of {@link com.jalrino.talk.config.StoragePaths}, under this package's name. */
public class StoragePaths extends com.jalrino.talk.config.StoragePaths {

    private StoragePaths() {
    }
}
