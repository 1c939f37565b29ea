// Stand-in for PictureSelector 2.x's com.luck.picture.lib.config.PictureMimeType: the chooseMode
// constants and the MIME checks the app calls.
package com.luck.picture.lib.config;

import android.text.TextUtils;

public final class PictureMimeType {

    public static final String MIME_TYPE_IMAGE = "image/jpeg";
    public static final String MIME_TYPE_VIDEO = "video/mp4";

    private PictureMimeType() {
    }

    public static int ofAll() {
        return PictureConfig.TYPE_ALL;
    }

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    public static int ofVideo() {
        return PictureConfig.TYPE_VIDEO;
    }

    public static boolean isHasImage(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("image");
    }

    public static boolean isHasVideo(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("video");
    }

    public static boolean isHasAudio(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("audio");
    }

    public static boolean isGif(String mimeType) {
        return mimeType != null && (mimeType.equals("image/gif") || mimeType.equals("image/GIF"));
    }
}
