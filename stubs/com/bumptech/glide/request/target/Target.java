// Stand-in for Glide 4's com.bumptech.glide.request.target.Target: what a load reports to. It is
// also the app's other-build type request.k.p, so either can be handed to a load.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.k.p;
import com.bumptech.glide.request.transition.Transition;

public interface Target<R> extends p<R> {
    /** Width or height meaning "the resource's own size". */
    int SIZE_ORIGINAL = Integer.MIN_VALUE;

    void onResourceReady(R resource, Transition<? super R> transition);
}
