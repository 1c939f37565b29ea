// Stand-in for Glide 4's com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool: where a
// transformation gets the bitmap it draws into.
package com.bumptech.glide.load.engine.bitmap_recycle;

import android.graphics.Bitmap;

public interface BitmapPool {
    /** A bitmap of the given size and config, cleared to transparent. */
    Bitmap get(int width, int height, Bitmap.Config config);

    void put(Bitmap bitmap);
}
