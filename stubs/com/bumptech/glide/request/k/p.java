// Stand-in for Glide 4's com.bumptech.glide.request.target.Target under its R8-shortened name
// request.k.p: what a load reports to. request.target.Target extends it.
package com.bumptech.glide.request.k;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.l.f;

public interface p<R> {
    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable);

    void onResourceReady(R resource, f<? super R> transition);

    void onLoadCleared(Drawable placeholder);

    void setRequest(Request request);

    Request getRequest();
}
