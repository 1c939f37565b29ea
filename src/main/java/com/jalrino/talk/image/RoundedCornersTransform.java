/*
 * Glide bitmap transformation that rounds each of the four corners by its own radius, handing the
 * work to CornerUtils.roundCorners; the requested output width and height are not used.
 */
package com.jalrino.talk.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 自定义圆角
 * 管理了图片中 每个角的圆角值
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private static final String ID = "com.bumptech.glide.load.resource.bitmap.RoundedCorners";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    /**
     * Radii in the order topLeft, topRight, bottomRight, bottomLeft, matching the constructor's
     * parameter order and the order they are hashed in.
     */
    private final int topLeft;
    private final int topRight;
    private final int bottomRight;
    private final int bottomLeft;

    public RoundedCornersTransform(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        return CornerUtils.roundCorners(pool, bitmap, topLeft, topRight, bottomRight, bottomLeft);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The cache key is the ID bytes followed by each radius as a 4-byte big-endian int, so
        // radii (8,0,0,8) and (0,8,8,0) hash differently and Glide does not reuse one result for
        // the other.
        messageDigest.update(ID_BYTES);
        byte[] radiusData = ByteBuffer.allocate(4).putInt(topLeft).array();
        messageDigest.update(radiusData);
        radiusData = ByteBuffer.allocate(4).putInt(topRight).array();
        messageDigest.update(radiusData);
        radiusData = ByteBuffer.allocate(4).putInt(bottomRight).array();
        messageDigest.update(radiusData);
        radiusData = ByteBuffer.allocate(4).putInt(bottomLeft).array();
        messageDigest.update(radiusData);
    }
}
