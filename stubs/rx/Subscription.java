// Stand-in for RxJava 1's rx.Subscription (io.reactivex:rxjava 1.x): a handle that stops a subscription.
package rx;

public interface Subscription {
    void unsubscribe();

    boolean isUnsubscribed();
}
