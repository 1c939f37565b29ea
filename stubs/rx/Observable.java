// Stand-in for RxJava 1's rx.Observable (io.reactivex:rxjava 1.x), with the members the app calls
// under their real names and under the R8-shortened names of its other builds:
// a = combineLatest, h = skip, r = map, l = throttleFirst, j = take, g = subscribe(onNext),
// b = subscribe(onNext, onError). Every operator returns rx.c, the shortened name of this class.
// Emissions happen synchronously on the thread that produces them (no schedulers are called).
package rx;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.m.q;

public class Observable<T> {

    /** Called with each new subscriber; it produces the values for that subscriber. */
    public interface OnSubscribe<T> extends Action1<Subscriber<? super T>> {
    }

    final OnSubscribe<T> onSubscribe;

    protected Observable(OnSubscribe<T> onSubscribe) {
        this.onSubscribe = onSubscribe;
    }

    public static <T> c<T> create(OnSubscribe<T> onSubscribe) {
        return new c<>(onSubscribe);
    }

    /** combineLatest of two sources. */
    public static <T1, T2, R> c<R> a(Observable<? extends T1> o1, Observable<? extends T2> o2,
                                     final Func2<? super T1, ? super T2, ? extends R> combiner) {
        return combine(new Observable<?>[]{o1, o2}, new Func1<Object[], R>() {
            @SuppressWarnings("unchecked")
            @Override
            public R call(Object[] v) {
                return combiner.call((T1) v[0], (T2) v[1]);
            }
        });
    }

    /** combineLatest of three sources. */
    public static <T1, T2, T3, R> c<R> a(Observable<? extends T1> o1, Observable<? extends T2> o2,
                                         Observable<? extends T3> o3,
                                         final q<? super T1, ? super T2, ? super T3, ? extends R> combiner) {
        return combine(new Observable<?>[]{o1, o2, o3}, new Func1<Object[], R>() {
            @SuppressWarnings("unchecked")
            @Override
            public R call(Object[] v) {
                return combiner.call((T1) v[0], (T2) v[1], (T3) v[2]);
            }
        });
    }

    private static <R> c<R> combine(final Observable<?>[] sources, final Func1<Object[], R> combiner) {
        return new c<>(new OnSubscribe<R>() {
            @Override
            public void call(final Subscriber<? super R> child) {
                final int n = sources.length;
                final Object[] latest = new Object[n];
                final boolean[] has = new boolean[n];
                final int[] state = new int[2]; // [0] = sources with a value, [1] = completed sources
                for (int i = 0; i < n; i++) {
                    final int index = i;
                    @SuppressWarnings("unchecked")
                    Observable<Object> source = (Observable<Object>) sources[i];
                    Subscriber<Object> inner = new Subscriber<Object>() {
                        @Override
                        public void onNext(Object value) {
                            Object[] snapshot;
                            synchronized (latest) {
                                latest[index] = value;
                                if (!has[index]) {
                                    has[index] = true;
                                    state[0]++;
                                }
                                if (state[0] < n) return;
                                snapshot = latest.clone();
                            }
                            R result;
                            try {
                                result = combiner.call(snapshot);
                            } catch (Throwable t) {
                                child.onError(t);
                                child.unsubscribe();
                                return;
                            }
                            if (!child.isUnsubscribed()) child.onNext(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            child.onError(e);
                            child.unsubscribe();
                        }

                        @Override
                        public void onCompleted() {
                            boolean done;
                            synchronized (latest) {
                                state[1]++;
                                // A source that completes without a value means nothing can be combined.
                                done = state[1] == n || !has[index];
                            }
                            if (done) {
                                child.onCompleted();
                                child.unsubscribe();
                            }
                        }
                    };
                    child.add(inner);
                    if (child.isUnsubscribed()) return;
                    source.onSubscribe.call(inner);
                }
            }
        });
    }

    /** skip: drops the first {@code count} values. */
    public final c<T> h(final int count) {
        return lift(new Operator<T, T>() {
            @Override
            public Subscriber<T> call(final Subscriber<? super T> child) {
                return new Forwarder<T, T>(child) {
                    int seen;

                    @Override
                    public void onNext(T t) {
                        if (seen < count) {
                            seen++;
                            return;
                        }
                        child.onNext(t);
                    }
                };
            }
        });
    }

    /** take: passes the first {@code count} values, then completes. */
    public final c<T> j(final int count) {
        return lift(new Operator<T, T>() {
            @Override
            public Subscriber<T> call(final Subscriber<? super T> child) {
                return new Forwarder<T, T>(child) {
                    int taken;

                    @Override
                    public void onNext(T t) {
                        if (taken >= count) return;
                        taken++;
                        child.onNext(t);
                        if (taken == count) {
                            child.onCompleted();
                            child.unsubscribe();
                        }
                    }
                };
            }
        });
    }

    public final <R> c<R> map(final Func1<? super T, ? extends R> func) {
        return lift(new Operator<R, T>() {
            @Override
            public Subscriber<T> call(final Subscriber<? super R> child) {
                return new Forwarder<T, R>(child) {
                    @Override
                    public void onNext(T t) {
                        R result;
                        try {
                            result = func.call(t);
                        } catch (Throwable e) {
                            onError(e);
                            unsubscribe();
                            return;
                        }
                        child.onNext(result);
                    }
                };
            }
        });
    }

    /** map under its shortened name. */
    public final <R> c<R> r(Func1<? super T, ? extends R> func) {
        return map(func);
    }

    /** throttleFirst: passes a value, then drops the values that follow within the window. */
    public final c<T> l(long windowDuration, TimeUnit unit) {
        final long windowMillis = unit.toMillis(windowDuration);
        return lift(new Operator<T, T>() {
            @Override
            public Subscriber<T> call(final Subscriber<? super T> child) {
                return new Forwarder<T, T>(child) {
                    long last = -1;

                    @Override
                    public void onNext(T t) {
                        long now = SystemClock.uptimeMillis();
                        if (last < 0 || now - last >= windowMillis) {
                            last = now;
                            child.onNext(t);
                        }
                    }
                };
            }
        });
    }

    public final Subscription subscribe(final Action1<? super T> onNext) {
        return subscribe(onNext, null);
    }

    public final Subscription subscribe(final Action1<? super T> onNext, final Action1<Throwable> onError) {
        Subscriber<T> subscriber = new Subscriber<T>() {
            boolean done;

            @Override
            public void onNext(T t) {
                if (done) return;
                try {
                    onNext.call(t);
                } catch (Throwable e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (done) return;
                done = true;
                unsubscribe();
                if (onError == null) {
                    throw new RuntimeException("onError not implemented", e);
                }
                onError.call(e);
            }

            @Override
            public void onCompleted() {
                if (done) return;
                done = true;
                unsubscribe();
            }
        };
        return subscribe(subscriber);
    }

    public final Subscription subscribe(Subscriber<? super T> subscriber) {
        try {
            onSubscribe.call(subscriber);
        } catch (RuntimeException e) {
            if (subscriber.isUnsubscribed()) throw e;
            subscriber.onError(e);
        }
        return subscriber;
    }

    /** subscribe(onNext) under its shortened name. */
    public final Subscription g(Action1<? super T> onNext) {
        return subscribe(onNext);
    }

    /** subscribe(onNext, onError) under its shortened name. */
    public final Subscription b(Action1<? super T> onNext, Action1<Throwable> onError) {
        return subscribe(onNext, onError);
    }

    private interface Operator<R, T> {
        Subscriber<T> call(Subscriber<? super R> child);
    }

    private <R> c<R> lift(final Operator<R, T> operator) {
        return new c<>(new OnSubscribe<R>() {
            @Override
            public void call(Subscriber<? super R> child) {
                Subscriber<T> parent = operator.call(child);
                child.add(parent);
                if (!child.isUnsubscribed()) onSubscribe.call(parent);
            }
        });
    }

    /** Passes errors and completion through to the downstream subscriber. */
    private abstract static class Forwarder<T, R> extends Subscriber<T> {
        final Subscriber<? super R> child;

        Forwarder(Subscriber<? super R> child) {
            this.child = child;
        }

        @Override
        public void onError(Throwable e) {
            child.onError(e);
        }

        @Override
        public void onCompleted() {
            child.onCompleted();
        }
    }
}
