// Stand-in for Glide 4's com.bumptech.glide.load.Transformation: turns a decoded resource into another one for a given target size.
package com.bumptech.glide.load;

import android.content.Context;

public interface Transformation<T> extends Key {
    /** Width or height of Target.SIZE_ORIGINAL means "the resource's own size". */
    T transform(Context context, T resource, int outWidth, int outHeight);
}
