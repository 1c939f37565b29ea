package com.jalrino.common.util;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Builds the objects a generic base screen declares as type arguments, e.g. the presenter and
 * model of {@code BaseActivity<P, M>}.
 */
public class TypeUtil {

    private TypeUtil() {
    }

    /**
     * Creates an instance of the i-th type argument of the nearest parameterized superclass of
     * o's class (looking through non-generic intermediate classes), through its no-argument
     * constructor. Returns null when that argument is not a
     * concrete class (an interface such as BaseModel, an abstract class, a type variable) or
     * cannot be instantiated.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newGenericInstance(Object o, int i) {
        if (o == null) {
            return null;
        }
        Class<?> cls = o.getClass();
        while (cls != null && cls != Object.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (i < 0 || i >= args.length) {
                    return null;
                }
                Type arg = args[i];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (!(arg instanceof Class)) {
                    return null;
                }
                Class<?> argClass = (Class<?>) arg;
                if (argClass.isInterface() || Modifier.isAbstract(argClass.getModifiers())) {
                    return null;
                }
                try {
                    return (T) argClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | RuntimeException e) {
                    return null;
                }
            }
            Class<?> superclass = cls.getSuperclass();
            if (superclass != null && superclass.getTypeParameters().length > 0) {
                // A generic base used raw: its type arguments are not known.
                return null;
            }
            cls = superclass;
        }
        return null;
    }
}
