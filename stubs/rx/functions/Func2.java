// Stand-in for RxJava 1's rx.functions.Func2 (io.reactivex:rxjava 1.x).
package rx.functions;

public interface Func2<T1, T2, R> {
    R call(T1 t1, T2 t2);
}
