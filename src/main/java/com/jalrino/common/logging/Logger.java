package com.jalrino.common.logging;

/**
 * Same logging as {@link com.jalrino.common.log.Logger} (one debug switch for all), under the
 * name the callers of this package import.
 */
public class Logger extends com.jalrino.common.log.Logger {

    protected Logger() {
    }
}
