// Stand-in for Glide 4's com.bumptech.glide.RequestBuilder (com.github.bumptech.glide:glide): the
// model, options, listeners, thumbnail and error loads of a request, started by into/submit. It
// also answers to the R8-shortened names the app's other builds call: b(listener) = addListener,
// b(builder) = thumbnail, a(builder) = error, a(ImageView) = into, b(target) = into,
// U() = submit(), e(w, h) = submit(w, h); see BaseRequestOptions for the option names. Every
// builder is a com.bumptech.glide.i_2 (this class's shortened name), which is what the chain returns.
package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.d;
import com.bumptech.glide.request.g;
import com.bumptech.glide.request.k.n_2;
import com.bumptech.glide.request.k.p;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.ArrayList;
import java.util.List;

public class RequestBuilder<T> extends BaseRequestOptions<i_2<T>> {
    final RequestManager manager;
    final int type;
    Object model;
    final List<Object> listeners = new ArrayList<>();
    RequestBuilder<T> thumbnailBuilder;
    RequestBuilder<T> errorBuilder;

    RequestBuilder(RequestManager manager, int type) {
        this.manager = manager;
        this.type = type;
    }

    public i_2<T> load(Object model) {
        this.model = model;
        return self();
    }

    public i_2<T> b(RequestListener<T> listener) {
        if (listener != null) listeners.add(listener);
        return self();
    }

    public i_2<T> b(g<T> listener) {
        if (listener != null) listeners.add(listener);
        return self();
    }

    /** thumbnail: shown until this load finishes. */
    public i_2<T> b(RequestBuilder<T> thumbnail) {
        thumbnailBuilder = thumbnail;
        return self();
    }

    /** error: started into the same target when this load fails. */
    public i_2<T> a(RequestBuilder<T> error) {
        errorBuilder = error;
        return self();
    }

    public ViewTarget<ImageView, T> into(ImageView view) {
        return into(new ImageViewTarget<T>(view));
    }

    public ViewTarget<ImageView, T> a(ImageView view) {
        return into(view);
    }

    public <Y extends p<T>> Y into(Y target) {
        SingleRequest<T> request = buildRequest(target, null);
        Request previous = target.getRequest();
        if (previous != null) previous.clear();
        target.setRequest(request);
        request.begin();
        return target;
    }

    public <Y extends p<T>> Y b(Y target) {
        return into(target);
    }

    /** submit(): the resource at its own size. */
    public d<T> U() {
        return e(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    /** submit(width, height). */
    public d<T> e(int width, int height) {
        RequestFutureTarget<T> target = new RequestFutureTarget<>(width, height);
        return into(target);
    }

    SingleRequest<T> buildRequest(p<T> target, SingleRequest<T> parent) {
        int width;
        int height;
        if (isOverrideSet()) {
            width = getOverrideWidth();
            height = getOverrideHeight();
        } else if (target instanceof ImageViewTarget) {
            int[] size = ((ImageViewTarget<?>) target).size();
            width = size[0];
            height = size[1];
        } else if (target instanceof CustomTarget) {
            width = ((CustomTarget<?>) target).getWidth();
            height = ((CustomTarget<?>) target).getHeight();
        } else if (target instanceof n_2) {
            width = ((n_2<?>) target).getWidth();
            height = ((n_2<?>) target).getHeight();
        } else if (target instanceof RequestFutureTarget) {
            width = ((RequestFutureTarget<?>) target).width;
            height = ((RequestFutureTarget<?>) target).height;
        } else {
            width = Target.SIZE_ORIGINAL;
            height = Target.SIZE_ORIGINAL;
        }
        SingleRequest<T> request = new SingleRequest<>(this, target, parent, width, height);
        if (thumbnailBuilder != null && thumbnailBuilder != this) {
            request.thumbnail = thumbnailBuilder.buildRequest(target, request);
        }
        return request;
    }
}
