/*
 * Calls AppApplication.probeWorkHandler every three seconds until the running thread is
 * interrupted.
 */
package com.jalrino.talk.app;

/** 每 3s 探测一次 workHandler 线程响应，直到线程被中断。 */
class WorkHandlerProbe implements Runnable {
    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(3_000L);
            } catch (InterruptedException e) {
                return;
            }
            // Any error from one probe is swallowed so the loop keeps probing.
            try {
                AppApplication.probeWorkHandler();
            } catch (Throwable ignored) {
            }
        }
    }
}
