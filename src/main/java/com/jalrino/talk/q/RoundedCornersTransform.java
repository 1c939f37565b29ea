/*
 * A Glide bitmap transformation that rounds each of the four corners with its own radius.
 * transform hands the drawing to RoundedCornersUtils, and updateDiskCacheKey feeds the fixed ID
 * and the four radii into the cache key.
 */
package com.jalrino.talk.q;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransform extends BitmapTransformation {
    private static final String ID = "com.bumptech.glide.load.resource.bitmap.RoundedCorners";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    public RoundedCornersTransform(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }
    private final int topLeft;
    private final int topRight;
    private final int bottomRight;
    private final int bottomLeft;
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {

        // outWidth and outHeight are not used. The result depends only on the source bitmap and
        // the radii, passed clockwise from the top left.
        return RoundedCornersUtils.roundedCorners(pool, toTransform, topLeft, topRight, bottomRight, bottomLeft);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);

        // Each radius is added as 4 big-endian bytes in constructor order. For example, radii 8,
        // 8, 0, 0 append 00000008 00000008 00000000 00000000 after ID_BYTES, so changing any
        // radius changes the key.
        byte[] radiusBytes = ByteBuffer.allocate(4).putInt(topLeft)
                .array();
        messageDigest.update(radiusBytes);
        radiusBytes = ByteBuffer.allocate(4).putInt(topRight)
                .array();
        messageDigest.update(radiusBytes);
        radiusBytes = ByteBuffer.allocate(4).putInt(bottomRight)
                .array();
        messageDigest.update(radiusBytes);
        radiusBytes = ByteBuffer.allocate(4).putInt(bottomLeft)
                .array();
        messageDigest.update(radiusBytes);

    }
}
