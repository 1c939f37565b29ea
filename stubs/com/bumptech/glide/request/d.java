// Stand-in for Glide 4's FutureTarget under its R8-shortened name request.d: a load whose result
// is waited for with get(). Must not be waited for on the main thread.
package com.bumptech.glide.request;

import com.bumptech.glide.request.target.Target;

import java.util.concurrent.Future;

public interface d<R> extends Future<R>, Target<R> {
}
