// Stand-in for PictureSelector 2.x's com.luck.picture.lib.tools.MediaUtils: the long-image test
// (taller than three times its width).
package com.luck.picture.lib.tools;

public final class MediaUtils {

    private MediaUtils() {
    }

    public static boolean isLongImg(int width, int height) {
        int newHeight = width * 3;
        return height > newHeight;
    }
}
