// Stand-in for Glide 4's com.bumptech.glide.request.BaseRequestOptions: the options shared by
// RequestOptions and RequestBuilder, with the R8-shortened names the app calls:
// e(int) = placeholder, b(int) = error, c(int) = fallback, a(int,int) and d(int) = override,
// b() = centerCrop, d() = circleCrop, h() = dontTransform, a(Transformation...) = transform,
// f() = dontAnimate, f(int) = timeout, a(boolean) = skipMemoryCache.
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.l_2;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> {
    // null = not set here (so apply() leaves the other value alone).
    private Integer placeholderId;
    private Integer errorId;
    private Integer fallbackId;
    private DiskCacheStrategy diskCacheStrategy;
    private Integer overrideWidth;
    private Integer overrideHeight;
    private List<i_2<Bitmap>> transformations;
    private Integer timeout;
    private Boolean skipMemoryCache;

    @SuppressWarnings("unchecked")
    protected final T self() {
        return (T) this;
    }

    public T diskCacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return self();
    }

    public T e(int resourceId) {
        placeholderId = resourceId;
        return self();
    }

    public T b(int resourceId) {
        errorId = resourceId;
        return self();
    }

    public T c(int resourceId) {
        fallbackId = resourceId;
        return self();
    }

    public T override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return self();
    }

    public T a(int width, int height) {
        return override(width, height);
    }

    public T d(int size) {
        return override(size, size);
    }

    public T b() {
        return transformsTo(Collections.<i_2<Bitmap>>singletonList(new l_2()));
    }

    public T d() {
        return transformsTo(Collections.<i_2<Bitmap>>singletonList(new CircleCrop()));
    }

    public T h() {
        return transformsTo(Collections.<i_2<Bitmap>>emptyList());
    }

    // Raw element type, so a raw i_2[] argument keeps the chain's return type.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final T a(i_2... transformations) {
        List<i_2<Bitmap>> list = new ArrayList<>();
        for (i_2 transformation : transformations) {
            list.add((i_2<Bitmap>) transformation);
        }
        return transformsTo(list);
    }

    /** Animations are not run by this stand-in, so there is nothing to turn off. */
    public T f() {
        return self();
    }

    public T f(int timeoutMs) {
        timeout = timeoutMs;
        return self();
    }

    public T a(boolean skip) {
        skipMemoryCache = skip;
        return self();
    }

    public T apply(BaseRequestOptions<?> o) {
        if (o.placeholderId != null) placeholderId = o.placeholderId;
        if (o.errorId != null) errorId = o.errorId;
        if (o.fallbackId != null) fallbackId = o.fallbackId;
        if (o.diskCacheStrategy != null) diskCacheStrategy = o.diskCacheStrategy;
        if (o.overrideWidth != null) {
            overrideWidth = o.overrideWidth;
            overrideHeight = o.overrideHeight;
        }
        if (o.transformations != null) transformations = o.transformations;
        if (o.timeout != null) timeout = o.timeout;
        if (o.skipMemoryCache != null) skipMemoryCache = o.skipMemoryCache;
        return self();
    }

    private T transformsTo(List<i_2<Bitmap>> list) {
        transformations = list;
        return self();
    }

    public final int getPlaceholderId() {
        return placeholderId == null ? 0 : placeholderId;
    }

    public final int getErrorId() {
        return errorId == null ? 0 : errorId;
    }

    public final int getFallbackId() {
        return fallbackId == null ? 0 : fallbackId;
    }

    public final DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy == null ? DiskCacheStrategy.e : diskCacheStrategy;
    }

    public final int getOverrideWidth() {
        return overrideWidth == null ? Target.SIZE_ORIGINAL : overrideWidth;
    }

    public final int getOverrideHeight() {
        return overrideHeight == null ? Target.SIZE_ORIGINAL : overrideHeight;
    }

    public final boolean isOverrideSet() {
        return overrideWidth != null;
    }

    public final List<i_2<Bitmap>> getTransformations() {
        return transformations == null ? Collections.<i_2<Bitmap>>emptyList() : transformations;
    }

    /** Load timeout in milliseconds (Glide's default is 2500). */
    public final int getTimeout() {
        return timeout == null ? 2500 : timeout;
    }

    public final boolean isSkipMemoryCacheSet() {
        return skipMemoryCache != null && skipMemoryCache;
    }
}
