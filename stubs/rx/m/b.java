// Stand-in for RxJava 1's rx.functions.Action1 under its R8-shortened name rx.m.b.
package rx.m;

import rx.functions.Action1;

public interface b<T> extends Action1<T> {
}
