// Stand-in for RxJava 1's rx.functions.Func2 under its R8-shortened name rx.m.p.
package rx.m;

import rx.functions.Func2;

public interface p<T1, T2, R> extends Func2<T1, T2, R> {
}
