/*
 * Peels layers of java.lang.reflect proxies. While the current object is a proxy whose handler is
 * an instance of the expected class, the resolver maps that handler to the next object. The first
 * non-proxy, or a proxy with another handler, is returned. value must be non-null because getClass
 * is called on it.
 */
package com.jalrino.talk.ui.management;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/** Unwraps nested proxies whose handlers are of an expected class. */
public final class ProxyUnwrapper {
    private ProxyUnwrapper() {
    }

    public interface ProxyTargetResolver {
        Object resolve(InvocationHandler handler);
    }

    /**
     * Follows proxies as long as each handler is an instance of the expected class, resolving the next
     * target through the resolver.
     */
    public static Object unwrapProxy(
            Object value,
            Class<? extends InvocationHandler> expectedHandlerClass,
            ProxyTargetResolver resolver) {
        Object current = value;
        while (Proxy.isProxyClass(current.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(current);
            if (!expectedHandlerClass.isInstance(handler)) {
                break;
            }
            current = resolver.resolve(handler);
        }
        return current;
    }
}
