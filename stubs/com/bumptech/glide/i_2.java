// Stand-in for Glide 4's RequestBuilder under its R8-shortened name com.bumptech.glide.i_2: every
// RequestBuilder is one of these, so chains typed with either name work.
package com.bumptech.glide;

public class i_2<T> extends RequestBuilder<T> {
    i_2(RequestManager manager, int type) {
        super(manager, type);
    }
}
