// Stand-in for Glide 4's RequestListener under its R8-shortened name request.g (the target is
// typed with the shortened Target name request.k.p).
package com.bumptech.glide.request;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.k.p;

public interface g<R> {
    boolean onLoadFailed(GlideException e, Object model, p<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, Object model, p<R> target, DataSource dataSource,
                            boolean isFirstResource);
}
