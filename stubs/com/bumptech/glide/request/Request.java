// Stand-in for Glide 4's com.bumptech.glide.request.Request: one running or finished load.
package com.bumptech.glide.request;

public interface Request {
    /** Cancels the load and releases the target's resource (it shows its placeholder again). */
    void clear();

    /** Cancels the load if it is still running, without touching the target. */
    void pause();

    boolean isComplete();
}
