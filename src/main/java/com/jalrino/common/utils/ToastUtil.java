package com.jalrino.common.utils;

/**
 * Same toasts as {@link com.jalrino.common.util.ToastUtils}, under the name some screens import.
 */
public class ToastUtil extends com.jalrino.common.util.ToastUtils {

    protected ToastUtil() {
    }
}
