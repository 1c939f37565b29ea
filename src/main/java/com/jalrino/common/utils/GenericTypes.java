package com.jalrino.common.utils;

import com.jalrino.common.util.TypeUtil;

/**
 * Instances of a generic base class's type arguments; see {@link TypeUtil#newGenericInstance}.
 */
public class GenericTypes {

    private GenericTypes() {
    }

    public static <T> T getTypeInstance(Object o, int i) {
        return TypeUtil.newGenericInstance(o, i);
    }
}
