// Stand-in for Glide 4's com.bumptech.glide.request.target.ViewTarget: a target that is a view.
// The view remembers its current load (under the tag id given to setTagId, else in a weak map),
// so a new load into the same view replaces the old one.
package com.bumptech.glide.request.target;

import android.view.View;

import com.bumptech.glide.request.Request;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewTarget<T extends View, Z> implements Target<Z> {
    private static int tagId;
    private static final Map<View, Request> REQUESTS = new WeakHashMap<>();

    protected final T view;

    public ViewTarget(T view) {
        if (view == null) throw new NullPointerException("Argument must not be null");
        this.view = view;
    }

    public T getView() {
        return view;
    }

    public static void setTagId(int tagId) {
        ViewTarget.tagId = tagId;
    }

    @Override
    public void setRequest(Request request) {
        if (tagId != 0) {
            view.setTag(tagId, request);
            return;
        }
        synchronized (REQUESTS) {
            if (request == null) REQUESTS.remove(view);
            else REQUESTS.put(view, request);
        }
    }

    @Override
    public Request getRequest() {
        if (tagId != 0) {
            Object tag = view.getTag(tagId);
            return tag instanceof Request ? (Request) tag : null;
        }
        synchronized (REQUESTS) {
            return REQUESTS.get(view);
        }
    }
}
