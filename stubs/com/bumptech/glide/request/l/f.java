// Stand-in for Glide 4's Transition under its R8-shortened name request.l.f.
package com.bumptech.glide.request.l;

import com.bumptech.glide.request.transition.Transition;

public interface f<R> extends Transition<R> {
}
