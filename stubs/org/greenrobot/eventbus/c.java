// Stand-in for greenrobot EventBus 3's EventBus under its R8-shortened name
// org.greenrobot.eventbus.c, as the app's other build calls it: e() = getDefault,
// e(Object) = register, b(Object) = isRegistered, g(Object) = unregister, d(Object) = post,
// c(Object) = postSticky. It works on the same default bus as EventBus.getDefault().
package org.greenrobot.eventbus;

public final class c {
    private static final c DEFAULT = new c();

    private c() {
    }

    public static c e() {
        return DEFAULT;
    }

    public void e(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public boolean b(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public void g(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void d(Object event) {
        EventBus.getDefault().post(event);
    }

    public void c(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
