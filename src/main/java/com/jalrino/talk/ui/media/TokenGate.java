/*
 * Lets at most one owner hold a token at a time, and spends that token on one scheduled operation.
 * If the scheduler refuses the task, the token is returned immediately.
 */
package com.jalrino.talk.ui.media;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public final class TokenGate {
    private final AtomicReference<Object> token = new AtomicReference<>();

    public Object acquire() {
        Object owner = new Object();
        return token.compareAndSet(null, owner) ? owner : null;
    }

    public boolean isHeld() {
        return token.get() != null;
    }

    public void release() {
        token.set(null);
    }

    public boolean runIfCurrent(Object owner, Predicate<Runnable> scheduler,
            BooleanSupplier check, Runnable operation) {
        if (owner == null || token.get() != owner) return false;
        boolean scheduled = scheduler.test(() -> {
            // Clearing with compare-and-set at run time means that a release or another spend in
            // between makes this run skip the operation.
            if (!token.compareAndSet(owner, null)) return;
            if (check.getAsBoolean()) operation.run();
        });
        if (!scheduled) token.compareAndSet(owner, null);
        return scheduled;
    }
}
