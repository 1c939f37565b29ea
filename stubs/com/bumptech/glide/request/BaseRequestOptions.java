// Stand-in for Glide 4's com.bumptech.glide.request.BaseRequestOptions: the options shared by
// RequestOptions and RequestBuilder.
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Glide, these options are never locked, so no setter throws IllegalStateException and
 * there is no clone.
 */
public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> {
    // null = not set here (so apply() leaves the other value alone).
    private Integer placeholderId;
    private Integer errorId;
    private Integer fallbackId;
    private DiskCacheStrategy diskCacheStrategy;
    private Integer overrideWidth;
    private Integer overrideHeight;
    private List<Transformation<Bitmap>> transformations;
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

    public T placeholder(int resourceId) {
        placeholderId = resourceId;
        return self();
    }

    public T error(int resourceId) {
        errorId = resourceId;
        return self();
    }

    public T fallback(int resourceId) {
        fallbackId = resourceId;
        return self();
    }

    public T override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return self();
    }

    public T override(int size) {
        return override(size, size);
    }

    public T centerCrop() {
        // Glide also sets the CENTER_OUTSIDE downsample strategy here; this stub only stores the
        // transformation.
        return transformsTo(Collections.<Transformation<Bitmap>>singletonList(new CenterCrop()));
    }

    public T circleCrop() {
        return transformsTo(Collections.<Transformation<Bitmap>>singletonList(new CircleCrop()));
    }

    public T dontTransform() {
        return transformsTo(Collections.<Transformation<Bitmap>>emptyList());
    }

    @SafeVarargs
    public final T transform(Transformation<Bitmap>... transformations) {
        // An empty array stores an empty list here, as dontTransform does, whereas Glide leaves
        // the options unchanged; Glide also joins several into one MultiTransformation.
        List<Transformation<Bitmap>> list = new ArrayList<>();
        for (Transformation<Bitmap> transformation : transformations) {
            list.add(transformation);
        }
        return transformsTo(list);
    }

    /** Animations are not run by this stand-in, so there is nothing to turn off. */
    public T dontAnimate() {
        return self();
    }

    public T timeout(int timeoutMs) {
        timeout = timeoutMs;
        return self();
    }

    public T skipMemoryCache(boolean skip) {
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

    private T transformsTo(List<Transformation<Bitmap>> list) {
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
        return diskCacheStrategy == null ? DiskCacheStrategy.AUTOMATIC : diskCacheStrategy;
    }

    public final int getOverrideWidth() {
        // An unset width or height gives SIZE_ORIGINAL here, whereas Glide reports -1 for an
        // override that was never set.
        return overrideWidth == null ? Target.SIZE_ORIGINAL : overrideWidth;
    }

    public final int getOverrideHeight() {
        return overrideHeight == null ? Target.SIZE_ORIGINAL : overrideHeight;
    }

    public final boolean isOverrideSet() {
        return overrideWidth != null;
    }

    public final List<Transformation<Bitmap>> getTransformations() {
        return transformations == null ? Collections.<Transformation<Bitmap>>emptyList() : transformations;
    }

    /** Load timeout in milliseconds (Glide's default is 2500). */
    public final int getTimeout() {
        return timeout == null ? 2500 : timeout;
    }

    public final boolean isSkipMemoryCacheSet() {
        return skipMemoryCache != null && skipMemoryCache;
    }
}
