package com.netease.nim.uikit.common.media.picker.model;

import java.io.Serializable;

/** A picked photo, as a local file. */
public class PhotoInfo implements Serializable {

    private final String absolutePath;

    public PhotoInfo(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }
}
