// Stand-in for RxJava 1's rx.functions.Action1 (io.reactivex:rxjava 1.x).
package rx.functions;

public interface Action1<T> {
    void call(T t);
}
