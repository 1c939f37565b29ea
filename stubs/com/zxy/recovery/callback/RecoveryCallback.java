// Stand-in for Recovery's com.zxy.recovery.callback.RecoveryCallback (zxy Recovery 1.x).
package com.zxy.recovery.callback;

public interface RecoveryCallback {
    void stackTrace(String exceptionMessage);

    void cause(String cause);

    void exception(String exceptionClassName, String throwClassName, String throwMethodName, int throwLineNumber);

    void throwable(Throwable throwable);
}
