package com.jalrino.common.b;

/**
 * Shortened name of the toast helper; u.c(message) shows a short toast.
 */
public class u extends com.jalrino.common.utils.ToastUtils {

    protected u() {
    }
}
