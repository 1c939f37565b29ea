package com.jalrino.common.util;

/**
 * Same toasts as {@link ToastUtils}, under the name some screens import.
 */
public class ToastUtil extends ToastUtils {

    protected ToastUtil() {
    }
}
