/*
 * Proposes a highlight payload for a target and revision, then polls the resulting operation until
 * it is published or ends, reporting once through Completion. The comment flag only prefixes the
 * action names with comment/, so both kinds share one path through request. The deadline is the
 * earlier of the caller's and two minutes after construction. Errors outside the permanent list
 * retry the same step after one second. The permanent flag tells the caller whether an outcome is
 * final or the attempt only timed out or got an unreadable reply.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

public final class CommentHighlightUpload {
    @FunctionalInterface
    public interface RequestSender {
        void send(String action, Map<String, String> fields, BridgeChannel.ResponseCallback callback);
    }

    @FunctionalInterface
    public interface Scheduler {
        void schedule(long delayMs, Runnable task);
    }

    @FunctionalInterface
    public interface Completion {
        void complete(JsonObject result, String reason, boolean permanent);
    }

    private final String requestId;
    private final String payload;
    private final String commentPrefix;
    private final int targetId;
    private final int revision;
    private final RequestSender sender;
    private final LongSupplier clock;
    private final Scheduler scheduler;
    private final BooleanSupplier isActive;
    private final Completion completion;
    private final long deadlineMs;
    private boolean started;
    private boolean finished;

    public CommentHighlightUpload(
            String requestId,
            boolean comment,
            int targetId,
            int revision,
            String payload,
            RequestSender sender,
            LongSupplier clock,
            Scheduler scheduler,
            BooleanSupplier isActive,
            Completion completion,
            long deadlineMs) {
        // Request ids are 1 to 64 URL-safe characters, payloads at most 65,536 chars, and a
        // comment highlight needs a nonzero targetId.
        if (requestId == null || !requestId.matches("[A-Za-z0-9_-]{1,64}")
                || payload == null || payload.length() > 64 * 1024
                || targetId < 0 || revision < 0 || comment && targetId == 0)
            throw new IllegalArgumentException("Invalid highlight attempt");
        this.requestId = requestId;
        this.payload = payload;
        commentPrefix = comment ? "comment/" : "";
        this.targetId = targetId;
        this.revision = revision;
        this.sender = sender;
        this.clock = clock;
        this.scheduler = scheduler;
        this.isActive = isActive;
        this.completion = completion;
        // With a clock of 10,000 and deadlineMs 50,000 the limit stays 50,000; with deadlineMs
        // 500,000 it becomes 130,000.
        this.deadlineMs = Math.min(deadlineMs, clock.getAsLong() + 120000L);
    }

    public void start() {
        if (started)
            return;
        started = true;
        request(true);
    }

    private boolean canContinue() {
        if (finished)
            return false;
        if (!isActive.getAsBoolean()) {
            finished = true;
            return false;
        }
        if (clock.getAsLong() >= deadlineMs) {
            finish(null, "TIMEOUT", false);
            return false;
        }
        return true;
    }

    private void request(boolean propose) {
        if (!canContinue())
            return;
        Map<String, String> fields = new LinkedHashMap<>();
        // A propose carries the full attempt; state polling only needs the request id, which also
        // serves as the operation id.
        if (propose) {
            fields.put("requestId", requestId);
            fields.put("moderationProtocol", "1");
            fields.put("id", Integer.toString(targetId));
            fields.put("revision", Integer.toString(revision));
            fields.put("payload", payload);
        } else {
            fields.put("operationId", requestId);
        }
        sender.send(commentPrefix + (propose ? "propose" : "state"), fields,
                (result, error) -> {
                    if (!canContinue())
                        return;
                    if (error != null) {
                        // These four codes end the attempt as permanent; any other error repeats
                        // the step that failed, so a failed propose is proposed again.
                        if (Arrays.asList("MEDIA_DENIED", "MEDIA_INVALID",
                                "MEDIA_SCENE_DISABLED", "CONTENT_CHANGED").contains(error))
                            finish(null, error, true);
                        else
                            scheduleRetry(propose);
                        return;
                    }
                    try {
                        // A reply whose operation does not echo the request id, lacks fields or
                        // has an unknown state throws, and the catch reports INVALID_RESULT as not
                        // permanent.
                        JsonObject operation = result.getAsJsonObject("operation");
                        if (!requestId.equals(operation.get("operationId").getAsString()))
                            throw new IllegalArgumentException();
                        String state = operation.get("state").getAsString();
                        if ("PUBLISHED".equals(state)) {
                            JsonObject highlight = result.getAsJsonObject("result");
                            // A published operation still needs a result with an id of at least 1;
                            // otherwise it is reported as CONTENT_CHANGED.
                            if (highlight == null || !highlight.has("id")
                                    || highlight.get("id").getAsLong() < 1)
                                finish(null, "CONTENT_CHANGED", true);
                            else
                                finish(highlight, null, true);
                        } else if ("REJECTED".equals(state))
                            finish(null, "REQUIRES_EDIT", true);
                        else if (Arrays.asList("FAILED", "EXPIRED", "CANCELLED").contains(state))
                            finish(null, "UNAVAILABLE", true);
                        else if (Arrays.asList("ACCEPTED", "CHECKING").contains(state))
                            scheduleRetry(false);
                        else
                            throw new IllegalArgumentException();
                    } catch (RuntimeException error2) {
                        // If a completion call throws here, finished is already true, so this
                        // second finish does nothing.
                        finish(null, "INVALID_RESULT", false);
                    }
                });
    }

    private void scheduleRetry(boolean propose) {
        // request checks canContinue again when the delay ends, so a finished or inactive attempt
        // does not send again.
        if (canContinue())
            scheduler.schedule(1000L, () -> request(propose));
    }

    private void finish(JsonObject result, String reason, boolean permanent) {
        if (finished)
            return;
        finished = true;
        // The completion runs at most once, and not at all if the attempt is no longer active.
        if (isActive.getAsBoolean())
            completion.complete(result, reason, permanent);
    }
}
