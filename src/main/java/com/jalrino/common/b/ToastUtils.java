package com.jalrino.common.b;

/**
 * Same toasts as {@link com.jalrino.common.utils.ToastUtils}.
 */
public class ToastUtils extends com.jalrino.common.utils.ToastUtils {

    protected ToastUtils() {
    }
}
