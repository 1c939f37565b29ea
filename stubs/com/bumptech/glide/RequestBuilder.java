// Stand-in for Glide 4's com.bumptech.glide.RequestBuilder (com.github.bumptech.glide:glide): the
// model, options, listeners, thumbnail and error loads of a request, started by into/submit.
package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.ArrayList;
import java.util.List;

public class RequestBuilder<T> extends BaseRequestOptions<RequestBuilder<T>> {
    final RequestManager manager;
    final int type;
    Object model;
    final List<RequestListener<T>> listeners = new ArrayList<>();
    RequestBuilder<T> thumbnailBuilder;
    RequestBuilder<T> errorBuilder;

    RequestBuilder(RequestManager manager, int type) {
        this.manager = manager;
        this.type = type;
    }

    public RequestBuilder<T> load(Object model) {
        this.model = model;
        return self();
    }

    public RequestBuilder<T> addListener(RequestListener<T> listener) {
        if (listener != null) listeners.add(listener);
        return self();
    }

    /** thumbnail: shown until this load finishes. */
    public RequestBuilder<T> thumbnail(RequestBuilder<T> thumbnail) {
        thumbnailBuilder = thumbnail;
        return self();
    }

    /** error: started into the same target when this load fails. */
    public RequestBuilder<T> error(RequestBuilder<T> error) {
        errorBuilder = error;
        return self();
    }

    /**
     * This stub reads no ImageView scale type, so no center-crop or fit-center is added, whereas
     * Glide adds one. Before layout the size falls back to SIZE_ORIGINAL, where Glide waits for
     * the view to be laid out.
     */
    public ViewTarget<ImageView, T> into(ImageView view) {
        return into(new ImageViewTarget<T>(view));
    }

    public <Y extends Target<T>> Y into(Y target) {
        // Glide throws IllegalArgumentException when into is called before load(), while this stub
        // starts the request, which then fails with "Received null model".
        SingleRequest<T> request = buildRequest(target, null);
        Request previous = target.getRequest();
        if (previous != null) previous.clear();
        target.setRequest(request);
        request.begin();
        return target;
    }

    /** submit(): the resource at its own size. */
    public FutureTarget<T> submit() {
        return submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    /** submit(width, height). */
    public FutureTarget<T> submit(int width, int height) {
        RequestFutureTarget<T> target = new RequestFutureTarget<>(width, height);
        return into(target);
    }

    SingleRequest<T> buildRequest(Target<T> target, SingleRequest<T> parent) {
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
        } else if (target instanceof SimpleTarget) {
            width = ((SimpleTarget<?>) target).getWidth();
            height = ((SimpleTarget<?>) target).getHeight();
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
