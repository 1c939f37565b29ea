// Stand-in for RxJava 1's rx.Subscriber (io.reactivex:rxjava 1.x): receives onNext/onError/onCompleted
// and owns the resources added to it, which are released on unsubscribe.
package rx;

import java.util.ArrayList;
import java.util.List;

public abstract class Subscriber<T> implements Subscription {
    private final List<Subscription> resources = new ArrayList<>();
    private volatile boolean unsubscribed;

    public abstract void onNext(T t);

    public abstract void onError(Throwable e);

    public abstract void onCompleted();

    public final void add(Subscription s) {
        synchronized (resources) {
            if (!unsubscribed) {
                resources.add(s);
                return;
            }
        }
        s.unsubscribe();
    }

    @Override
    public final void unsubscribe() {
        List<Subscription> toRelease;
        synchronized (resources) {
            if (unsubscribed) return;
            unsubscribed = true;
            toRelease = new ArrayList<>(resources);
            resources.clear();
        }
        for (Subscription s : toRelease) {
            s.unsubscribe();
        }
    }

    @Override
    public final boolean isUnsubscribed() {
        return unsubscribed;
    }
}
