package com.jalrino.common.image;

/**
 * Same image loading as {@link com.jalrino.common.util.ImageLoader}, under the name the callers
 * of this package import.
 */
public class ImageLoader extends com.jalrino.common.util.ImageLoader {

    protected ImageLoader() {
    }
}
