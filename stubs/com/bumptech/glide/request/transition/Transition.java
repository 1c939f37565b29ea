// Stand-in for Glide 4's com.bumptech.glide.request.transition.Transition: the animation that
// shows a new resource. No animations are run here, so targets receive null.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
