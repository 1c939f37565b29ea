// Stand-in for Glide 4's com.bumptech.glide.RequestManager (com.github.bumptech.glide:glide):
// starts builders for a context and clears loads. Shortened names the app's other builds call:
// a(model) = load, a() = asBitmap, e() = downloadOnly (the data as a File), a(view) and
// a(futureTarget) = clear, k() = pauseRequests (stops this context's unfinished loads).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.d;
import com.bumptech.glide.request.k.p;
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

    public i_2<Drawable> load(Object model) {
        return new i_2<Drawable>(this, Engine.TYPE_DRAWABLE).load(model);
    }

    public i_2<Drawable> a(Object model) {
        return load(model);
    }

    public i_2<Bitmap> asBitmap() {
        return new i_2<>(this, Engine.TYPE_BITMAP);
    }

    public i_2<Bitmap> a() {
        return asBitmap();
    }

    /** downloadOnly: the source data as a file in the disk cache (or the file itself). */
    public i_2<File> e() {
        return new i_2<File>(this, Engine.TYPE_FILE).diskCacheStrategy(DiskCacheStrategy.c).a(true);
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
            public void onResourceReady(Object resource, com.bumptech.glide.request.l.f<? super Object> t) {
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public void clear(p<?> target) {
        if (target == null) return;
        Request request = target.getRequest();
        if (request == null) return;
        target.setRequest(null);
        request.clear();
    }

    public void a(View view) {
        clear(view);
    }

    public void a(d<?> target) {
        clear(target);
    }

    public void k() {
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
