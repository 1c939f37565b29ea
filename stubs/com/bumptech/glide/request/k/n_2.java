// Stand-in for Glide 4's SimpleTarget under its R8-shortened name request.k.n_2: a target at the
// resource's own size (or the given one) where only onResourceReady must be implemented.
package com.bumptech.glide.request.k;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

public abstract class n_2<Z> implements p<Z> {
    private final int width;
    private final int height;
    private Request request;

    public n_2() {
        this(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    public n_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public Request getRequest() {
        return request;
    }
}
