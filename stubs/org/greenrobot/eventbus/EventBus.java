// Stand-in for greenrobot EventBus 3's org.greenrobot.eventbus.EventBus (org.greenrobot:eventbus):
// finds @Subscribe methods by reflection at register time and calls them for each posted event
// whose class is the parameter type or a subtype of it; MAIN subscribers are called on the main
// looper (at once when the poster is on it). Sticky events are kept per class and delivered to
// sticky subscribers when they register. e() is getDefault() and c(Object) is post(Object) under
// the names the app's other builds use.
package org.greenrobot.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {
    private static volatile EventBus defaultInstance;

    private final Map<Class<?>, List<Subscription>> subscriptionsByEventType = new HashMap<>();
    private final Map<Object, List<Class<?>>> typesBySubscriber = new HashMap<>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        EventBus instance = defaultInstance;
        if (instance == null) {
            synchronized (EventBus.class) {
                instance = defaultInstance;
                if (instance == null) {
                    instance = new EventBus();
                    defaultInstance = instance;
                }
            }
        }
        return instance;
    }

    public static EventBus e() {
        return getDefault();
    }

    public void register(Object subscriber) {
        List<SubscriberMethod> methods = findSubscriberMethods(subscriber.getClass());
        List<Subscription> stickyDeliveries = new ArrayList<>();
        synchronized (this) {
            if (typesBySubscriber.containsKey(subscriber)) {
                throw new RuntimeException("Subscriber " + subscriber.getClass()
                        + " already registered to event bus");
            }
            List<Class<?>> types = new ArrayList<>();
            for (SubscriberMethod method : methods) {
                Subscription subscription = new Subscription(subscriber, method);
                List<Subscription> list = subscriptionsByEventType.get(method.eventType);
                if (list == null) {
                    list = new ArrayList<>();
                    subscriptionsByEventType.put(method.eventType, list);
                }
                list.add(subscription);
                types.add(method.eventType);
                if (method.sticky) stickyDeliveries.add(subscription);
            }
            typesBySubscriber.put(subscriber, types);
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Subscription subscription : stickyDeliveries) {
            for (Map.Entry<Class<?>, Object> entry : stickyEvents.entrySet()) {
                if (subscription.method.eventType.isAssignableFrom(entry.getKey())) {
                    deliver(subscription, entry.getValue(), onMain);
                }
            }
        }
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return typesBySubscriber.containsKey(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        List<Class<?>> types = typesBySubscriber.remove(subscriber);
        if (types == null) return;
        for (Class<?> type : types) {
            List<Subscription> list = subscriptionsByEventType.get(type);
            if (list == null) continue;
            for (int i = list.size() - 1; i >= 0; i--) {
                Subscription subscription = list.get(i);
                if (subscription.subscriber == subscriber) {
                    subscription.active = false;
                    list.remove(i);
                }
            }
        }
    }

    public void post(Object event) {
        List<Subscription> targets = new ArrayList<>();
        synchronized (this) {
            for (Class<?> type : eventTypesOf(event.getClass())) {
                List<Subscription> list = subscriptionsByEventType.get(type);
                if (list != null) targets.addAll(list);
            }
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Subscription subscription : targets) {
            deliver(subscription, event, onMain);
        }
    }

    public void c(Object event) {
        post(event);
    }

    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    public <T> T getStickyEvent(Class<T> eventType) {
        return eventType.cast(stickyEvents.get(eventType));
    }

    public boolean removeStickyEvent(Object event) {
        Class<?> type = event.getClass();
        Object existing = stickyEvents.get(type);
        if (existing != null && existing.equals(event)) {
            stickyEvents.remove(type);
            return true;
        }
        return false;
    }

    private void deliver(final Subscription subscription, final Object event, boolean onMain) {
        if (subscription.method.threadMode == ThreadMode.MAIN && !onMain) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (subscription.active) invoke(subscription, event);
                }
            });
        } else {
            invoke(subscription, event);
        }
    }

    private static void invoke(Subscription subscription, Object event) {
        try {
            subscription.method.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException("Invoking subscriber failed", cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unexpected exception", e);
        }
    }

    private static final Map<Class<?>, List<SubscriberMethod>> METHOD_CACHE = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Class<?>>> EVENT_TYPES_CACHE = new ConcurrentHashMap<>();

    private static List<SubscriberMethod> findSubscriberMethods(Class<?> subscriberClass) {
        List<SubscriberMethod> cached = METHOD_CACHE.get(subscriberClass);
        if (cached != null) return cached;
        List<SubscriberMethod> found = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Class<?> clazz = subscriberClass; clazz != null; clazz = clazz.getSuperclass()) {
            String name = clazz.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                    || name.startsWith("androidx.")) {
                break;
            }
            for (Method method : clazz.getDeclaredMethods()) {
                Subscribe annotation = method.getAnnotation(Subscribe.class);
                if (annotation == null) continue;
                int modifiers = method.getModifiers();
                Class<?>[] parameterTypes = method.getParameterTypes();
                if ((modifiers & Modifier.PUBLIC) == 0 || (modifiers & Modifier.STATIC) != 0
                        || parameterTypes.length != 1) {
                    throw new RuntimeException(name + "." + method.getName()
                            + " is a illegal @Subscribe method: must be public, non-static, and have exactly one parameter");
                }
                // A method overridden in a subclass is registered once, from the subclass.
                if (!seen.add(method.getName() + ">" + parameterTypes[0].getName())) continue;
                found.add(new SubscriberMethod(method, parameterTypes[0], annotation.threadMode(),
                        annotation.sticky()));
            }
        }
        if (found.isEmpty()) {
            throw new RuntimeException("Subscriber " + subscriberClass
                    + " and its super classes have no public methods with the @Subscribe annotation");
        }
        METHOD_CACHE.put(subscriberClass, found);
        return found;
    }

    /** The event's class, its superclasses and all their interfaces. */
    private static List<Class<?>> eventTypesOf(Class<?> eventClass) {
        List<Class<?>> cached = EVENT_TYPES_CACHE.get(eventClass);
        if (cached != null) return cached;
        Set<Class<?>> types = new LinkedHashSet<>();
        for (Class<?> clazz = eventClass; clazz != null; clazz = clazz.getSuperclass()) {
            types.add(clazz);
            addInterfaces(types, clazz.getInterfaces());
        }
        List<Class<?>> list = new ArrayList<>(types);
        EVENT_TYPES_CACHE.put(eventClass, list);
        return list;
    }

    private static void addInterfaces(Set<Class<?>> types, Class<?>[] interfaces) {
        for (Class<?> type : interfaces) {
            if (types.add(type)) addInterfaces(types, type.getInterfaces());
        }
    }

    private static final class SubscriberMethod {
        final Method method;
        final Class<?> eventType;
        final ThreadMode threadMode;
        final boolean sticky;

        SubscriberMethod(Method method, Class<?> eventType, ThreadMode threadMode, boolean sticky) {
            this.method = method;
            this.eventType = eventType;
            this.threadMode = threadMode;
            this.sticky = sticky;
            method.setAccessible(true);
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final SubscriberMethod method;
        volatile boolean active = true;

        Subscription(Object subscriber, SubscriberMethod method) {
            this.subscriber = subscriber;
            this.method = method;
        }
    }
}
