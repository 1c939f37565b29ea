// Stand-in for boxing's media-loader registry com.bilibili.boxing.BoxingMediaLoader: init(loader)
// keeps the loader the picker uses to draw thumbnails.
package com.bilibili.boxing;

public class BoxingMediaLoader {

    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();

    private Object loader;

    private BoxingMediaLoader() {
    }

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(Object loader) {
        this.loader = loader;
    }

}
