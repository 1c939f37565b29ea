/*
 * Static rules for a locally stored delivery record and the remote status updates that change it.
 * LocalRecord carries the remote status fields plus local bookkeeping and starts in ACCEPTED. The
 * methods decide when a record may be dispatched, map it to a delivery code, and apply remote
 * updates or legacy confirmations. They also drop payload data once a record is terminal or
 * hidden, and each mutating method returns whether it changed the record.
 */
package com.jalrino.talk.ui.media;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class StatusRules {
    public static class RemoteStatus {
        public String clientSeq;
        public String deliveryId;
        public long expiresAtMs;
        public String messageId;
        public String operationId;
        public long publishedAtMs;
        public String reasonCode;
        public long revision;
        public String state;
    }

    public static final class LocalRecord extends RemoteStatus {
        public String assetId;
        public boolean awaitingCapability;
        public boolean cancelRequested;
        public int contentType;
        public int conversationType;
        public long createdAtMs;
        public String epoch;
        public boolean hidden;
        public String importedStickerPath;
        public long lastTransportAtMs;
        public boolean legacy;

        public String localPath;
        public long localRevision;
        public String payloadJson;
        public String scope;
        public String sender;
        public String target;
        public int transportAttempts;
        public boolean transportDispatched;
        public boolean uploadCompleted;
        public boolean uploadFinished;
        public String uploadKey;
        public String uploadOperation;

        public LocalRecord() {
            state = "ACCEPTED";
        }
    }

    /**
     * Once a record's state is in this set, applyRemote and the legacy methods leave it unchanged.
     */
    private static final Set<String> TERMINAL_STATES = new HashSet<>(Arrays.asList(
            "PUBLISHED", "REJECTED", "FAILED", "CANCELLED", "EXPIRED"));
    private static final Set<String> KNOWN_STATES = new HashSet<>(Arrays.asList(
            "ACCEPTED", "CHECKING", "PUBLISHING", "PUBLISHED", "REJECTED",
            "FAILED", "CANCELLED", "EXPIRED"));

    private StatusRules() {
    }

    public static boolean failLegacy(LocalRecord record, String reason) {
        // Only visible legacy records that are not yet terminal can be failed; the return value
        // tells the caller whether anything changed.
        if (record == null || !record.legacy || record.hidden || isTerminal(record.state))
            return false;
        record.state = "FAILED";
        record.reasonCode = reason;
        return true;
    }

    /**
     * Returns 1 when published, 0 for other terminal states, and 2 while publishing or not yet
     * expired. With expiresAtMs 5,000, an ACCEPTED record gives 2 at 4,999 and 0 at 5,000. A null
     * record throws.
     */
    public static int deliveryStatus(LocalRecord record, long nowMs) {
        if ("PUBLISHED".equals(record.state))
            return 1;
        if (isTerminal(record.state))
            return 0;
        return "PUBLISHING".equals(record.state) || nowMs < record.expiresAtMs ? 2 : 0;
    }

    public static boolean expireLegacy(LocalRecord record, long nowMs) {
        // An expiresAtMs of 0 or less never expires a legacy record.
        return record != null && record.expiresAtMs > 0 && nowMs >= record.expiresAtMs
                && failLegacy(record, "LEGACY_SEND_UNCONFIRMED");
    }

    public static boolean markLegacyPublished(
            LocalRecord record,
            String scope,
            long clientSeq,
            String sender,
            long messageId,
            long deliveryId,
            long publishedAtMs) {
        // The numeric clientSeq is matched against the stored string in decimal form, so 42
        // matches "42" but not "042"; both remote ids and the time must be positive.
        if (record == null || !record.legacy || record.hidden || "PUBLISHED".equals(record.state)
                || !Objects.equals(record.scope, scope)
                || !Objects.equals(record.clientSeq, Long.toString(clientSeq))
                || !Objects.equals(record.sender, sender)
                || messageId <= 0 || deliveryId <= 0 || publishedAtMs <= 0)
            return false;
        record.state = "PUBLISHED";
        record.messageId = Long.toString(messageId);
        record.deliveryId = Long.toString(deliveryId);
        record.publishedAtMs = publishedAtMs;
        return true;
    }

    public static void scrubPayload(LocalRecord record) {
        // Hidden records lose both payload and local path; visible terminal records keep the local
        // path only when contentType is 3.
        if (record.hidden || isTerminal(record.state)) {
            record.payloadJson = null;
            if (record.hidden || record.contentType != 3)
                record.localPath = null;
        }
    }

    public static boolean isTerminal(String state) {
        return TERMINAL_STATES.contains(state);
    }

    public static boolean applyRemote(LocalRecord record, String scope, RemoteStatus status) {
        // Objects.equals lets a record and a status that both lack an operationId match; a status
        // without clientSeq skips that check.
        if (record == null || status == null || !Objects.equals(record.scope, scope)
                || !Objects.equals(record.operationId, status.operationId))
            return false;
        if (status.clientSeq != null && !Objects.equals(record.clientSeq, status.clientSeq))
            return false;
        // Revisions must strictly increase: with a stored revision of 3, a status at 3 is ignored
        // and one at 4 applies. Terminal records are frozen.
        if (status.revision < 1 || status.revision <= record.revision || status.expiresAtMs <= 0
                || !KNOWN_STATES.contains(status.state) || isTerminal(record.state))
            return false;
        // Once a record is PUBLISHING, the only update accepted is PUBLISHED.
        if ("PUBLISHING".equals(record.state) && !"PUBLISHED".equals(status.state))
            return false;
        if ("PUBLISHED".equals(status.state)) {
            // parseLong throws on a null or non-numeric id, and the catch treats that as a
            // rejected update.
            try {
                if (Long.parseLong(status.messageId) <= 0
                        || Long.parseLong(status.deliveryId) <= 0
                        || status.publishedAtMs <= 0)
                    return false;
            } catch (RuntimeException error) {
                return false;
            }
        }
        record.state = status.state;
        record.revision = status.revision;
        // These fields are copied even when the status leaves them null or zero.
        record.reasonCode = status.reasonCode;
        record.messageId = status.messageId;
        record.deliveryId = status.deliveryId;
        record.publishedAtMs = status.publishedAtMs;
        // Taking the minimum means an update can only move the expiry earlier, never extend it.
        record.expiresAtMs = Math.min(record.expiresAtMs, status.expiresAtMs);
        return true;
    }

    public static boolean canDispatch(LocalRecord record, String scope, long nowMs) {
        // Refuses legacy records, records with a cancel request, already dispatched records, other
        // scopes, terminal or publishing states, and expired records.
        return record != null && !record.legacy && !record.cancelRequested
                && !record.transportDispatched && Objects.equals(record.scope, scope)
                && !isTerminal(record.state) && !"PUBLISHING".equals(record.state)
                && nowMs < record.expiresAtMs;
    }
}
