package com.jalrino.common.utils;

/**
 * Same logging as {@link com.jalrino.common.log.Logger}, under the name some callers import.
 */
public class LogUtil extends com.jalrino.common.log.Logger {

    protected LogUtil() {
    }
}
