/*
 * Drives one sticker image through a server-side upload and moderation sequence. It creates an
 * asset session, hands it to the preparer, marks the upload complete, and polls the asset until
 * its digest is known. It then proposes the asset and polls the operation until it is published or
 * ends. Each step is a callback-chained request made through send. All steps share the finished
 * flag, the activity check and a two-minute deadline fixed at construction. Transient errors retry
 * the same step after one second, terminal outcomes reach the listener once through finish, and
 * nothing happens until start is called.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

public final class FavoriteStickerUpload {
    /**
     * Upper bound for sizeLimit, 2,097,152 bytes; the constructor rejects anything above it or
     * below 1.
     */
    private static final long MAX = 2097152L;
    /**
     * Total time budget in milliseconds from construction; for a clock reading of 1,000 the
     * deadline is 121,000.
     */
    private static final long WINDOW = 120000L;

    @FunctionalInterface
    public interface RequestSender {
        void send(boolean operation, String action, Map<String, String> fields,
                BridgeChannel.ResponseCallback callback);
    }

    @FunctionalInterface
    public interface AssetPreparer {
        void prepare(JsonObject session, BridgeChannel.ResponseCallback callback);
    }

    @FunctionalInterface
    public interface Scheduler {
        void schedule(long delayMs, Runnable task);
    }

    private final String id;
    private final String digest;
    private final long maxBytes;
    private final RequestSender sender;
    private final AssetPreparer preparer;
    private final LongSupplier clock;
    private final Scheduler scheduler;
    private final BooleanSupplier isActive;
    private final BridgeChannel.ResponseCallback listener;
    private final long deadline;
    /**
     * Filled from the create response and reused by complete and the asset state check; both ids
     * stay null until then.
     */
    private String assetId;
    private String operationId;
    /**
     * started makes start run only once; finished turns every later step and callback into a no-op
     * and keeps the listener from firing twice.
     */
    private boolean started;
    private boolean finished;

    public FavoriteStickerUpload(String requestId, String contentDigest, long sizeLimit,
            RequestSender requestSender, AssetPreparer assetPreparer, LongSupplier finishClock,
            Scheduler finishScheduler, BooleanSupplier activity,
            BridgeChannel.ResponseCallback completion) {
        // Ids must be 1 to 64 URL-safe characters and the digest exactly 64 lowercase hex digits,
        // the same form checkState later compares with the server's contentDigest.
        if (requestId == null || !requestId.matches("[A-Za-z0-9_-]{1,64}")
                || contentDigest == null || !contentDigest.matches("[a-f0-9]{64}")
                || sizeLimit < 1 || sizeLimit > MAX) {
            throw new IllegalArgumentException("Invalid private favorite");
        }
        id = requestId;
        digest = contentDigest;
        maxBytes = sizeLimit;
        sender = requestSender;
        preparer = assetPreparer;
        clock = finishClock;
        scheduler = finishScheduler;
        isActive = activity;
        listener = completion;
        // addExact throws ArithmeticException rather than wrapping if the clock reads within two
        // minutes of Long.MAX_VALUE.
        deadline = Math.addExact(clock.getAsLong(), WINDOW);
    }

    public void start() {
        if (!started) {
            started = true;
            requestCreate();
        }
    }

    /**
     * Checked before each request and again in each response; losing activity ends the flow
     * silently without calling the listener, while passing the deadline reports FAVORITE_TIMEOUT.
     */
    private boolean canContinue() {
        if (finished) {
            return false;
        }
        if (!isActive.getAsBoolean()) {
            finished = true;
            return false;
        }
        if (clock.getAsLong() >= deadline) {
            finish(null, "FAVORITE_TIMEOUT");
            return false;
        }
        return true;
    }

    /** Builds an ordered map from alternating key/value arguments. */
    private static Map<String, String> params(String... values) {
        // Arguments are read in pairs, so an odd count indexes past the array and throws;
        // LinkedHashMap keeps the fields in the order given.
        Map<String, String> result = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i += 2)
            result.put(values[i], values[i + 1]);
        return result;
    }

    private void send(boolean operation, String action, Map<String, String> fields,
            BridgeChannel.ResponseCallback callback) {
        if (!canContinue())
            return;
        // The three deny codes end the flow with the server's code unchanged; every other error is
        // handed to the step callback, which retries. Any RuntimeException from the callback, such
        // as a missing field, a non-string value or a thrown IllegalArgumentException, ends the
        // flow as FAVORITE_INVALID_RESULT.
        sender.send(operation, action, fields, (result, error) -> {
            if (!canContinue())
                return;
            if (Arrays.asList("MEDIA_DENIED", "MEDIA_INVALID", "MEDIA_SCENE_DISABLED")
                    .contains(error)) {
                finish(null, error);
                return;
            }
            try {
                callback.onResponse(result, error);
            } catch (RuntimeException throwable) {
                finish(null, "FAVORITE_INVALID_RESULT");
            }
        });
    }

    private void requestCreate() {
        send(false, "create", params("requestId", id, "scene", "STICKER_IMAGE",
                "maxBytes", Long.toString(maxBytes)), (session, error) -> {
                    if (error != null) {
                        scheduleRetry(this::requestCreate);
                        return;
                    }
                    // A session without these fields throws here and send reports it as an invalid
                    // result; both ids must pass the pattern before the preparer sees the session.
                    assetId = session.get("assetId").getAsString();
                    operationId = session.get("operationId").getAsString();
                    if (!assetId.matches("[A-Za-z0-9_-]{1,64}") || !operationId.matches("[A-Za-z0-9_-]{1,64}"))
                        throw new IllegalArgumentException();
                    // The preparer's error code goes to the listener as is, without retry; only
                    // success moves on to complete.
                    preparer.prepare(session, (ignored, preparationError) -> {
                        if (!canContinue())
                            return;
                        if (preparationError != null) {
                            finish(null, preparationError);
                            return;
                        }
                        complete();
                    });
                });
    }

    private void complete() {
        send(false, "complete", params("assetId", assetId, "operationId", operationId), (ignored, error) -> {
            if (error != null) {
                scheduleRetry(this::complete);
                return;
            }
            checkState();
        });
    }

    private void checkState() {
        send(false, "state", params("assetId", assetId), (assetState, error) -> {
            if (error != null) {
                scheduleRetry(this::checkState);
                return;
            }
            if (!assetId.equals(assetState.get("assetId").getAsString()))
                throw new IllegalArgumentException();
            String state = assetState.get("state").getAsString();
            if (Arrays.asList("REJECTED", "FAILED", "EXPIRED", "DELETED").contains(state)) {
                finish(null, "FAVORITE_IMAGE_UNAVAILABLE");
                return;
            }
            JsonElement assetDigest = assetState.get("contentDigest");
            // A missing or null digest means the asset is not ready yet, so the check repeats
            // every second until the deadline.
            if (assetDigest == null || assetDigest.isJsonNull()) {
                scheduleRetry(this::checkState);
                return;
            }
            // The stored content must carry exactly the digest given at construction and be at
            // revision 1; a revision of 2, for example, counts as changed.
            if (!digest.equals(assetDigest.getAsString())
                    || assetState.get("contentRevision").getAsLong() != 1) {
                finish(null, "FAVORITE_IMAGE_CHANGED");
                return;
            }
            proposeAsset();
        });
    }

    private void proposeAsset() {
        // operation=true marks this request and the later polling as operation calls, unlike the
        // asset calls before them.
        send(true, "propose", params("requestId", id, "assetId", assetId, "digest", digest,
                "moderationProtocol", "1"), (operation, error) -> {
                    if (error != null) {
                        scheduleRetry(this::proposeAsset);
                        return;
                    }
                    handleOperationState(operation);
                });
    }

    /**
     * canContinue is checked both when scheduling and when the delay ends, so a flow that finished
     * or went inactive in between never reruns the step.
     */
    private void scheduleRetry(Runnable operation) {
        if (canContinue())
            scheduler.schedule(1_000, () -> {
                if (canContinue())
                    operation.run();
            });
    }

    private void pollOperation() {
        // The operation is polled by the request id, and handleOperationState requires the
        // response to echo that id as operationId.
        send(true, "state", params("operationId", id), (operation, error) -> {
            if (error != null) {
                scheduleRetry(this::pollOperation);
                return;
            }
            handleOperationState(operation);
        });
    }

    private void handleOperationState(JsonObject operation) {
        // Runs inside a send callback, so an IllegalArgumentException for a foreign id or an
        // unknown state becomes FAVORITE_INVALID_RESULT. REJECTED maps to FAVORITE_REQUIRES_EDIT,
        // the other ends map to FAVORITE_UNAVAILABLE, and ACCEPTED or CHECKING keep polling.
        if (!id.equals(operation.get("operationId").getAsString()))
            throw new IllegalArgumentException();
        String state = operation.get("state").getAsString();
        if ("PUBLISHED".equals(state)) {
            finish(operation, null);
            return;
        }
        if (Arrays.asList("REJECTED", "FAILED", "EXPIRED", "CANCELLED").contains(state)) {
            finish(null, "REJECTED".equals(state) ? "FAVORITE_REQUIRES_EDIT" : "FAVORITE_UNAVAILABLE");
            return;
        }
        if (!Arrays.asList("ACCEPTED", "CHECKING").contains(state))
            throw new IllegalArgumentException();
        scheduleRetry(this::pollOperation);
    }

    /**
     * Sets finished before notifying, so the listener gets at most one result; if the flow is no
     * longer active, the result is dropped.
     */
    private void finish(JsonObject result, String reason) {
        if (finished)
            return;
        finished = true;
        if (isActive.getAsBoolean())
            listener.onResponse(result, reason);
    }
}
