// Stand-in for Glide 4's com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter: a pool
// that keeps nothing and makes a new bitmap for each get.
package com.bumptech.glide.load.engine.bitmap_recycle;

import android.graphics.Bitmap;

public class BitmapPoolAdapter implements BitmapPool {
    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
    }

    @Override
    public void put(Bitmap bitmap) {
        // Nothing is kept; the bitmap may still be shown elsewhere.
    }
}
