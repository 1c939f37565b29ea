// Stand-in for RxJava 1's rx.functions.Func1 under its R8-shortened name rx.m.o.
package rx.m;

import rx.functions.Func1;

public interface o<T, R> extends Func1<T, R> {
}
