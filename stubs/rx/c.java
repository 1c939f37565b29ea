// Stand-in for RxJava 1's rx.Observable under its R8-shortened name rx.c. The operators live in
// rx.Observable and all return this type, so code written against either name chains the same way.
package rx;

public class c<T> extends Observable<T> {
    c(OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }
}
