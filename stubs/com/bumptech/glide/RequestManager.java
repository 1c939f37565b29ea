// Stand-in for Glide 4's com.bumptech.glide.RequestManager (com.github.bumptech.glide:glide):
// starts builders for a context and clears loads; downloadOnly gives the data as a File and
// pauseRequests stops this context's unfinished loads.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class RequestManager {
    private static final Map<Context, Set<SingleRequest<?>>> RUNNING = new WeakHashMap<>();

    final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(Object model) {
        return new RequestBuilder<Drawable>(this, Engine.TYPE_DRAWABLE).load(model);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(this, Engine.TYPE_BITMAP);
    }

    /** downloadOnly: the source data as a file in the disk cache (or the file itself). */
    public RequestBuilder<File> downloadOnly() {
        return new RequestBuilder<File>(this, Engine.TYPE_FILE).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true);
    }

    public void clear(View view) {
        clear(new ViewTarget<View, Object>(view) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }

            @Override
            public void onResourceReady(Object resource,
                                        com.bumptech.glide.request.transition.Transition<? super Object> t) {
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public void clear(Target<?> target) {
        if (target == null) return;
        Request request = target.getRequest();
        if (request == null) return;
        target.setRequest(null);
        request.clear();
    }

    /**
     * This stub clears paused loads (the target gets its placeholder) and untracks them, keeping
     * nothing to restart them, whereas Glide's RequestTracker keeps paused loads for
     * resumeRequests. No lifecycle ties this manager to its activity either.
     */
    public void pauseRequests() {
        List<SingleRequest<?>> running;
        synchronized (RUNNING) {
            Set<SingleRequest<?>> set = RUNNING.get(context);
            running = set == null ? new ArrayList<SingleRequest<?>>() : new ArrayList<>(set);
        }
        for (SingleRequest<?> request : running) {
            request.pause();
        }
    }

    void track(SingleRequest<?> request) {
        synchronized (RUNNING) {
            Set<SingleRequest<?>> set = RUNNING.get(context);
            if (set == null) {
                set = new HashSet<>();
                RUNNING.put(context, set);
            }
            set.add(request);
        }
    }

    void untrack(SingleRequest<?> request) {
        synchronized (RUNNING) {
            Set<SingleRequest<?>> set = RUNNING.get(context);
            if (set != null) set.remove(request);
        }
    }
}
