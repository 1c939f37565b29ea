package com.jalrino.common.utils;

/**
 * The toasts of {@link com.jalrino.common.util.ToastUtils}, plus the names used by the callers
 * that import this package.
 */
public class ToastUtils extends com.jalrino.common.util.ToastUtils {

    protected ToastUtils() {
    }

    public static void showError(CharSequence message) {
        showShort(message);
    }

    public static void showSuccess(CharSequence message) {
        showShort(message);
    }

    public static void showText(CharSequence message) {
        showShort(message);
    }
}
