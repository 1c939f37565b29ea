// Stand-in for Recovery's com.zxy.recovery.callback.RecoveryCallback (zxy Recovery 1.x,
// R8-shortened to b.b): a(String) = stackTrace, b(String) = cause, a(String, String, String, int)
// = exception, a(Throwable) = throwable.
package com.zxy.recovery.b;

public interface b {
    void a(String exceptionMessage);

    void b(String cause);

    void a(String exceptionClassName, String throwClassName, String throwMethodName, int throwLineNumber);

    void a(Throwable throwable);
}
