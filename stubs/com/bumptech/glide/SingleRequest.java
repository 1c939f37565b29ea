// Part of the Glide 4 stand-in (com.github.bumptech.glide:glide): one load of one model into one
// target. It shows the placeholder, answers from the memory cache at once or loads on a worker
// thread, then tells the listeners and the target on the main thread (a FutureTarget is completed
// from the worker). A thumbnail load runs alongside and is shown only until the full load ends; a
// failed load starts its error load into the same target, if one was given.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

final class SingleRequest<R> implements Request, Runnable {
    private final RequestManager manager;
    private final Context context;
    private final Object model;
    private final int type;
    private final Target<R> target;
    private final SingleRequest<R> parent;
    private final int placeholderId;
    private final int errorId;
    private final int fallbackId;
    private final boolean dataCacheable;
    private final boolean skipMemoryCache;
    private final int timeout;
    private final List<Transformation<Bitmap>> transformations;
    private final int width;
    private final int height;
    private final List<RequestListener<R>> listeners;
    private final RequestBuilder<R> errorBuilder;
    SingleRequest<R> thumbnail;

    private volatile boolean cancelled;
    private volatile boolean complete;
    private volatile Future<?> job;
    private SingleRequest<R> errorRequest;

    SingleRequest(RequestBuilder<R> builder, Target<R> target, SingleRequest<R> parent, int width, int height) {
        this.manager = builder.manager;
        this.context = builder.manager.context;
        this.model = builder.model;
        this.type = builder.type;
        this.target = target;
        this.parent = parent;
        this.placeholderId = builder.getPlaceholderId();
        this.errorId = builder.getErrorId();
        this.fallbackId = builder.getFallbackId();
        this.dataCacheable = builder.getDiskCacheStrategy().isDataCacheable();
        this.skipMemoryCache = builder.isSkipMemoryCacheSet();
        this.timeout = builder.getTimeout();
        this.transformations = new ArrayList<>(builder.getTransformations());
        this.width = width;
        this.height = height;
        this.listeners = new ArrayList<>(builder.listeners);
        this.errorBuilder = builder.errorBuilder;
    }

    void begin() {
        manager.track(this);
        if (model == null) {
            onFailed(new GlideException("Received null model"));
            return;
        }
        // This stub gives the placeholder to the target before checking the memory cache, so a hit
        // still passes through it. Glide checks the memory cache first and skips onLoadStarted
        // when the result arrives at once.
        if (parent == null) target.onLoadStarted(drawable(placeholderId));
        String key = skipMemoryCache ? null
                : Engine.memoryKey(model, type, width, height, transformations);
        Bitmap cached = key == null ? null : Engine.MEMORY.get(key);
        if (cached != null) {
            onReady(wrap(cached), DataSource.MEMORY_CACHE);
            return;
        }
        job = Engine.EXECUTOR.submit(this);
        if (thumbnail != null) thumbnail.begin();
    }

    @Override
    public void run() {
        if (cancelled) return;
        try {
            final Engine.Result result = Engine.load(context, model, type, width, height,
                    transformations, dataCacheable, timeout);
            if (!skipMemoryCache && result.resource instanceof Bitmap) {
                String key = Engine.memoryKey(model, type, width, height, transformations);
                if (key != null) Engine.MEMORY.put(key, (Bitmap) result.resource);
            }
            final R resource = wrap(result.resource);
            deliver(new Runnable() {
                @Override
                public void run() {
                    onReady(resource, result.dataSource);
                }
            });
        } catch (final GlideException e) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    onFailed(e);
                }
            });
        }
    }

    private void deliver(Runnable runnable) {
        if (target instanceof RequestFutureTarget) runnable.run();
        else Engine.MAIN.post(runnable);
    }

    @SuppressWarnings("unchecked")
    private R wrap(Object resource) {
        if (type == Engine.TYPE_DRAWABLE && resource instanceof Bitmap) {
            return (R) new BitmapDrawable(context.getResources(), (Bitmap) resource);
        }
        return (R) resource;
    }

    private void onReady(R resource, DataSource dataSource) {
        if (cancelled || (parent != null && parent.complete)) return;
        complete = true;
        manager.untrack(this);
        boolean handled = false;
        for (RequestListener<R> listener : listeners) {
            // This stub always passes true for isFirstResource, whereas Glide passes false once a
            // thumbnail has already been shown.
            handled |= listener.onResourceReady(resource, model, target, dataSource, true);
        }
        // This stub passes a null transition, whereas Glide passes one built from the request's
        // transition options (NoTransition by default).
        if (!handled) target.onResourceReady(resource, null);
        if (thumbnail != null) thumbnail.cancel();
    }

    @SuppressWarnings("unchecked")
    private void onFailed(GlideException e) {
        if (cancelled) return;
        complete = true;
        manager.untrack(this);
        boolean handled = false;
        for (RequestListener<R> listener : listeners) {
            // As with ready results, this stub always passes true for isFirstResource.
            handled |= listener.onLoadFailed(e, model, target, true);
        }
        // A thumbnail's failure does not change the target.
        if (parent != null) return;
        if (thumbnail != null) thumbnail.cancel();
        if (errorBuilder != null) {
            errorRequest = errorBuilder.buildRequest(target, null);
            errorRequest.begin();
            return;
        }
        if (target instanceof RequestFutureTarget) {
            ((RequestFutureTarget<R>) target).fail(e);
            return;
        }
        if (handled) return;
        Drawable error = model == null ? drawable(fallbackId) : null;
        if (error == null) error = drawable(errorId);
        if (error == null) error = drawable(placeholderId);
        target.onLoadFailed(error);
    }

    private Drawable drawable(int id) {
        if (id == 0) return null;
        return context.getDrawable(id);
    }

    /** Stops delivery without touching the target. */
    void cancel() {
        cancelled = true;
        Future<?> running = job;
        if (running != null) running.cancel(false);
        if (thumbnail != null) thumbnail.cancel();
        if (errorRequest != null) errorRequest.cancel();
        manager.untrack(this);
    }

    @Override
    public void clear() {
        cancel();
        if (parent == null) target.onLoadCleared(drawable(placeholderId));
    }

    @Override
    public void pause() {
        if (!complete) clear();
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}
