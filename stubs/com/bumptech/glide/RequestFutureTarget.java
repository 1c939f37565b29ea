// Part of the Glide 4 stand-in (com.github.bumptech.glide:glide): the FutureTarget of submit();
// get() waits for the load on a background thread.
package com.bumptech.glide;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * fail and onResourceReady store the outcome, mark it done and wake any get waiting on this
 * object's monitor; get on the main thread throws unless already done.
 */
final class RequestFutureTarget<R> implements FutureTarget<R> {
    final int width;
    final int height;
    private R resource;
    private GlideException exception;
    private boolean done;
    private boolean cancelled;
    private Request request;

    RequestFutureTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    synchronized void fail(GlideException e) {
        exception = e;
        done = true;
        notifyAll();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        Request toClear;
        synchronized (this) {
            if (done) return false;
            cancelled = true;
            done = true;
            notifyAll();
            toClear = request;
        }
        // Glide clears the request only when mayInterruptIfRunning is true; this stub ignores that
        // flag, always clears it, and keeps the request field set.
        if (toClear != null) toClear.clear();
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        try {
            return doGet(null);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return doGet(unit.toMillis(timeout));
    }

    private synchronized R doGet(Long timeoutMs) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on a background thread");
        }
        long deadline = timeoutMs == null ? 0 : System.currentTimeMillis() + timeoutMs;
        while (!done) {
            if (timeoutMs == null) {
                wait();
            } else {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) throw new TimeoutException();
                wait(left);
            }
        }
        if (cancelled) throw new CancellationException();
        if (exception != null) throw new ExecutionException(exception);
        return resource;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    public synchronized void onResourceReady(R resource, Transition<? super R> transition) {
        this.resource = resource;
        done = true;
        notifyAll();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public synchronized void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public synchronized Request getRequest() {
        return request;
    }
}
