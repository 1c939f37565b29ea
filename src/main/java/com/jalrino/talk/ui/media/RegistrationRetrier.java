/*
 * Runs one client registration with a single automatic retry. The first send uses incrementVersion
 * false. A 426 failure whose response reports the client version restored triggers one more send
 * with true. Any other outcome ends the run with one onComplete call, and nothing is reported once
 * active returns false.
 */
package com.jalrino.talk.ui.media;

import java.util.function.BooleanSupplier;

public final class RegistrationRetrier {
    private final RegistrationClient registrar;
    private final RegistrationListener listener;
    private final BooleanSupplier active;
    private boolean started;
    private boolean stopped;
    /**
     * Numbers each send. A response whose captured number no longer matches is stale and is
     * ignored.
     */
    private int attempt;

    public RegistrationRetrier(RegistrationClient registrar, BooleanSupplier active,
            RegistrationListener listener) {
        this.registrar = registrar;
        this.active = active;
        this.listener = listener;
    }

    public void start() {
        if (started) return;
        started = true;
        register(false);
    }

    private void register(boolean incrementVersion) {
        if (stopped || !active.getAsBoolean()) return;
        int currentAttempt = ++attempt;
        try {
            registrar.send(incrementVersion, (success, code, message, restored) -> {
                if (stopped || currentAttempt != attempt || !active.getAsBoolean()) return;
                // The retry passes true, so this branch cannot match a second time.
                if (!success && !incrementVersion && "426".equals(code) && restored) {
                    // 426 且可恢复时只重试一次
                    register(true);
                } else {
                    stopped = true;
                    listener.onComplete(success, code, message);
                }
            });
        } catch (RuntimeException ignored) {
            // A send that throws synchronously is reported as a 503 failure, unless a newer
            // attempt or a stop has already taken over.
            if (!stopped && currentAttempt == attempt && active.getAsBoolean()) {
                stopped = true;
                listener.onComplete(false, "503", "注册结果尚未确认，请稍后重试");
            }
        }
    }

    public interface RegistrationCallback {
        void onResponse(boolean success, String code, String message, boolean clientVersionRestored);
    }

    public interface RegistrationClient {
        void send(boolean incrementVersion, RegistrationCallback callback);
    }

    public interface RegistrationListener {
        void onComplete(boolean success, String code, String message);
    }
}
