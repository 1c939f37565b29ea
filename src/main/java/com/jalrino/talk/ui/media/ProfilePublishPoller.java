/*
 * Drives one profile save through a moderation service: one "propose" request, then "state" polls
 * every second until the operation reaches a final state, active turns false, or the deadline
 * passes. The injected clock and Scheduler handle all timing. The finished flag is the shared stop
 * signal, checked on every entry and in every response callback, so the listener gets at most one
 * result.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

public final class ProfilePublishPoller {
    private final String saveId;
    private final String payload;
    private final ModerationRequester client;
    private final LongSupplier clock;
    private final Scheduler scheduler;
    private final BooleanSupplier active;
    private final ResponseCallback listener;
    /**
     * Absolute clock time at which polling gives up, never later than 120,000 ms after
     * construction.
     */
    private final long deadline;
    /**
     * Armed once by start to run at the deadline, where shouldContinue reports PROFILE_TIMEOUT if
     * nothing finished first. It is the only task that finish and shouldContinue cancel.
     */
    private final Runnable pollTask = () -> shouldContinue();
    private boolean started;
    private boolean finished;

    public ProfilePublishPoller(String saveId, String payload, ModerationRequester client,
            LongSupplier clock, Scheduler scheduler, BooleanSupplier active,
            ResponseCallback listener) {
        this(saveId, payload, client, clock, scheduler, active, listener, Long.MAX_VALUE);
    }

    public ProfilePublishPoller(String saveId, String payload, ModerationRequester client,
            LongSupplier clock, Scheduler scheduler, BooleanSupplier active,
            ResponseCallback listener, long deadline) {
        if (saveId == null || !saveId.matches("[A-Za-z0-9_-]{1,64}")
                || payload == null || payload.length() > 65_536) {
            throw new IllegalArgumentException("Invalid profile save");
        }
        this.saveId = saveId;
        this.payload = payload;
        this.client = client;
        this.clock = clock;
        this.scheduler = scheduler;
        this.active = active;
        this.listener = listener;
        // With the seven-argument constructor and a clock reading 1,000, this is
        // min(Long.MAX_VALUE, 121,000) = 121,000. addExact throws ArithmeticException rather than
        // wrapping when the clock is near Long.MAX_VALUE.
        this.deadline = Math.min(deadline, Math.addExact(clock.getAsLong(), 120_000));
    }

    public void start() {
        if (started) return;
        started = true;
        poll(true);
        // Skipped when the first poll already finished synchronously. Otherwise the watchdog waits
        // for the remaining time, clamped at zero.
        if (!finished) scheduler.schedule(Math.max(0, deadline - clock.getAsLong()), pollTask);
    }

    private void poll(boolean propose) {
        if (!shouldContinue()) return;
        Map<String, String> fields = new LinkedHashMap<>();
        if (propose) {
            fields.put("moderationProtocol", "1");
            fields.put("requestId", saveId);
            fields.put("payload", payload);
        } else {
            fields.put("operationId", saveId);
        }
        client.submit(propose ? "propose" : "state", fields, (result, code) -> {
            if (!shouldContinue()) return;
            // The listed codes are final and are passed through unchanged. Any other code retries
            // the same request kind a second later, so a failed propose is proposed again rather
            // than polled.
            if (code != null) {
                if (Arrays.asList("MEDIA_DENIED", "MEDIA_INVALID",
                        "MEDIA_SCENE_DISABLED", "PROFILE_CHANGED").contains(code)) {
                    finish(null, code);
                } else {
                    schedulePoll(propose);
                }
                return;
            }
            // A null result, a missing field, a wrong JSON type or a mismatched operationId all
            // land in the catch below and end with PROFILE_INVALID_RESULT.
            try {
                JsonObject operation = result.getAsJsonObject("operation");
                if (!saveId.equals(operation.get("operationId").getAsString())) {
                    throw new IllegalArgumentException();
                }
                String state = operation.get("state").getAsString();
                if ("PUBLISHED".equals(state)) {
                    // A published operation still depends on syncState: DONE or NOT_REQUIRED
                    // delivers the profile, PENDING keeps polling, and anything else reports
                    // PROFILE_CHANGED.
                    String sync = result.get("syncState").getAsString();
                    if (Arrays.asList("DONE", "NOT_REQUIRED").contains(sync)) {
                        finish(Objects.requireNonNull(result.getAsJsonObject("profile")), null);
                    } else if ("PENDING".equals(sync)) {
                        schedulePoll(false);
                    } else {
                        finish(null, "PROFILE_CHANGED");
                    }
                } else if ("REJECTED".equals(state)) {
                    finish(null, "PROFILE_REQUIRES_EDIT");
                } else if (Arrays.asList("FAILED", "EXPIRED", "CANCELLED").contains(state)) {
                    finish(null, "PROFILE_UNAVAILABLE");
                } else if (Arrays.asList("ACCEPTED", "CHECKING").contains(state)) {
                    schedulePoll(false);
                } else {
                    throw new IllegalArgumentException();
                }
            } catch (RuntimeException ignored) {
                finish(null, "PROFILE_INVALID_RESULT");
            }
        });
    }

    private void schedulePoll(boolean propose) {
        // Retry tasks are not pollTask, so cancelling does not remove them; each one checks
        // shouldContinue again when it runs.
        if (shouldContinue()) scheduler.schedule(1000, () -> poll(propose));
    }

    private boolean shouldContinue() {
        if (finished) return false;
        // Deactivation stops quietly: finished is set and no listener call is made.
        if (!active.getAsBoolean()) {
            finished = true;
            scheduler.cancel(pollTask);
            return false;
        }
        if (clock.getAsLong() >= deadline) {
            finish(null, "PROFILE_TIMEOUT");
            return false;
        }
        return true;
    }

    private void finish(JsonObject profile, String code) {
        if (finished) return;
        finished = true;
        scheduler.cancel(pollTask);
        // Skips the listener if the owner became inactive since the last check.
        if (active.getAsBoolean()) listener.onResult(profile, code);
    }

    public interface ModerationRequester {
        void submit(String action, Map<String, String> fields, ResponseCallback callback);
    }

    public interface Scheduler {
        void schedule(long delayMs, Runnable task);

        void cancel(Runnable task);
    }
}
