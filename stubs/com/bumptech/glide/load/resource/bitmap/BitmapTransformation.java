// Stand-in for Glide 4's com.bumptech.glide.load.resource.bitmap.BitmapTransformation: a
// transformation of bitmaps; subclasses implement transform(pool, bitmap, outWidth, outHeight)
// and updateDiskCacheKey.
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.Target;

public abstract class BitmapTransformation implements Transformation<Bitmap> {
    private static final BitmapPool POOL = new BitmapPoolAdapter();

    @Override
    public final Bitmap transform(Context context, Bitmap resource, int outWidth, int outHeight) {
        // Glide throws for a size that is neither positive nor SIZE_ORIGINAL; this stub passes any
        // value on unchecked.
        int targetWidth = outWidth == Target.SIZE_ORIGINAL ? resource.getWidth() : outWidth;
        int targetHeight = outHeight == Target.SIZE_ORIGINAL ? resource.getHeight() : outHeight;
        return transform(POOL, resource, targetWidth, targetHeight);
    }

    protected abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);
}
