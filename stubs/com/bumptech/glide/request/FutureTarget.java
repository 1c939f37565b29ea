// Stand-in for Glide 4's com.bumptech.glide.request.FutureTarget: a load whose result is waited for with get(). Must not be waited for on the main thread.
package com.bumptech.glide.request;

import com.bumptech.glide.request.target.Target;

import java.util.concurrent.Future;

public interface FutureTarget<R> extends Future<R>, Target<R> {
}
