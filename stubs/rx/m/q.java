// Stand-in for RxJava 1's rx.functions.Func3 under its R8-shortened name rx.m.q.
package rx.m;

public interface q<T1, T2, T3, R> {
    R call(T1 t1, T2 t2, T3 t3);
}
