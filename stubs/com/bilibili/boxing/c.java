// Stand-in for boxing's media-loader registry (BoxingMediaLoader, shortened to com.bilibili.boxing.c
// in the app build): c() is getInstance() and a(loader) is init(loader), which keeps the loader the
// picker uses to draw thumbnails.
package com.bilibili.boxing;

public class c {

    private static final c INSTANCE = new c();

    private Object loader;

    private c() {
    }

    public static c c() {
        return INSTANCE;
    }

    public void a(Object loader) {
        this.loader = loader;
    }

}
