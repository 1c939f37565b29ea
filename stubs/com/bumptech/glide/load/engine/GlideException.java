// Stand-in for Glide 4's com.bumptech.glide.load.engine.GlideException: why a load failed, with
// the underlying causes.
package com.bumptech.glide.load.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GlideException extends Exception {
    private final List<Throwable> causes;

    public GlideException(String message) {
        this(message, Collections.<Throwable>emptyList());
    }

    public GlideException(String message, Throwable cause) {
        this(message, cause == null ? Collections.<Throwable>emptyList() : Collections.singletonList(cause));
    }

    public GlideException(String message, List<Throwable> causes) {
        super(message);
        this.causes = causes;
        if (!causes.isEmpty()) initCause(causes.get(0));
    }

    public List<Throwable> getCauses() {
        return causes;
    }

    /** The innermost causes: each cause is followed down its own GlideException causes. */
    public List<Throwable> getRootCauses() {
        List<Throwable> roots = new ArrayList<>();
        for (Throwable cause : causes) {
            if (cause instanceof GlideException) {
                roots.addAll(((GlideException) cause).getRootCauses());
            } else {
                roots.add(cause);
            }
        }
        return roots;
    }
}
