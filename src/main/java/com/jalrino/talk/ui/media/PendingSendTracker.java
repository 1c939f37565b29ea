/*
 * Keeps snapshots of dispatched sends for one scope and epoch, keyed by operation id in insertion
 * order. track stores a snapshot only after matchesPending confirms the record agrees with it.
 * collectConfirmed looks each record up again, drops the ones that no longer match, and returns up
 * to 20 ids. drainPendingTimes removes ids and reports their ackedAtMs, and forget clears state
 * for hidden, legacy or terminal records. Every non-private method is synchronized, so the map and
 * set are only touched under the instance lock.
 */
package com.jalrino.talk.ui.media;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

final class PendingSendTracker {

    private final String scope;
    private final String epoch;
    /**
     * Insertion order means each batch starts with the entries tracked earliest.
     */
    private final Map<String, PendingEntry> pendingByOperation = new LinkedHashMap<>();
    /**
     * Holds every id tracked so far, capped at 1024. Only forget removes ids, so an id drained by
     * drainPendingTimes still blocks tracking the same id again.
     */
    private final Set<String> seenOperationIds = new HashSet<>();

    PendingSendTracker(String scope, String epoch) {
        this.scope = Objects.requireNonNull(scope);
        this.epoch = Objects.requireNonNull(epoch);
    }

    /**
     * matchesPending runs first, so a rejected record uses no slot. Once 1024 ids are held, every
     * new track call fails until forget frees some.
     */
    synchronized boolean track(StatusRules.LocalRecord record, PendingEntry snapshot) {
        if (!matchesPending(record, snapshot)
            || seenOperationIds.size() >= 1024
            || !seenOperationIds.add(record.operationId)) {
            return false;
        }
        pendingByOperation.put(record.operationId, snapshot);
        return true;
    }

    synchronized List<String> collectConfirmed(boolean connected, Function<String, StatusRules.LocalRecord> lookup) {
        // Returns an empty list whenever connected is true or nothing is pending.
        if (connected || pendingByOperation.isEmpty()) {
            return Collections.emptyList();
        }
        // Entries whose record no longer matches are dropped; at most 20 ids per batch.
        List<String> nextAcknowledgements = new ArrayList<>();
        Iterator<Map.Entry<String, PendingEntry>> pending =
            pendingByOperation.entrySet().iterator();
        while (pending.hasNext()) {
            Map.Entry<String, PendingEntry> entry = pending.next();
            // A null lookup result counts as a mismatch, and the entry is dropped. Entries after
            // the 20th id are not visited, so stale ones there remain until a later call.
            StatusRules.LocalRecord current = lookup.apply(entry.getKey());
            if (!matchesPending(current, entry.getValue())) {
                pending.remove();
                continue;
            }
            nextAcknowledgements.add(entry.getKey());
            if (nextAcknowledgements.size()
                == 20) {
                break;
            }
        }
        return nextAcknowledgements;
    }

    /**
     * Ids that are not pending are skipped; results keep the order of the argument. Entries built
     * with the shorter constructor report 0.
     */
    synchronized Map<String, Long> drainPendingTimes(Collection<String> operationIds) {
        Map<String, Long> times = new LinkedHashMap<>();
        for (String operationId : operationIds) {
            PendingEntry entry = pendingByOperation.remove(operationId);
            if (entry != null) {
                times.put(operationId, entry.ackedAtMs);
            }
        }
        return times;
    }

    synchronized void forget(StatusRules.LocalRecord record) {
        // Records from another scope are ignored; the epoch is not compared here.
        if (record == null || !scope.equals(record.scope)) {
            return;
        }
        // A record that is still live keeps both its pending entry and its seen id.
        if (record.hidden || record.legacy || StatusRules.isTerminal(record.state)) {
            pendingByOperation.remove(record.operationId);
            seenOperationIds.remove(record.operationId);
        }
    }

    /**
     * Requires a dispatched, non-terminal record in this scope and epoch, with sender equal to
     * both snapshot.sender and snapshot.senderAccount. clientSeq is compared as text, so snapshot
     * 42 matches "42" but not "042". The record's messageId, deliveryId and publishedAtMs may
     * still be unset (null or at most 0), but once set they must equal the snapshot. For example,
     * a record whose messageId is "7" fails against a snapshot with messageId 8.
     */
    private boolean matchesPending(StatusRules.LocalRecord current, PendingEntry snapshot) {
        return current != null
            && snapshot != null
            && current.operationId != null
            && !current.legacy
            && !current.hidden
            && !current.awaitingCapability
            && current.transportDispatched
            && !StatusRules.isTerminal(current.state)
            && scope.equals(current.scope)
            && epoch.equals(current.epoch)
            && Objects.equals(current.clientSeq, Long.toString(snapshot.clientSeq))
            && current.sender != null
            && current.sender.equals(snapshot.sender)
            && current.sender.equals(snapshot.senderAccount)
            && current.target != null
            && current.target.equals(snapshot.target)
            && current.conversationType == snapshot.conversationType
            && current.contentType == snapshot.contentType
            && snapshot.line == 1
            && snapshot.payloadType == 1
            && snapshot.clientSeq > 0
            && snapshot.messageId > 0
            && snapshot.deliveryId > 0
            && snapshot.publishedAtMs > 0
            && (current.messageId == null
            || current.messageId.equals(Long.toString(snapshot.messageId)))
            && (current.deliveryId == null
            || current.deliveryId.equals(Long.toString(snapshot.deliveryId)))
            && (current.publishedAtMs <= 0
            || current.publishedAtMs == snapshot.publishedAtMs);
    }

    /**
     * An immutable snapshot of the identifiers a send had when it was tracked.
     */
    static final class PendingEntry {
        final long ackedAtMs;
        final long clientSeq;
        final String sender;
        final String senderAccount;
        final String target;
        final int conversationType;
        final int contentType;
        final int line;
        final int payloadType;
        final long messageId;
        final long deliveryId;
        final long publishedAtMs;

        /**
         * Sets ackedAtMs to 0.
         */
        PendingEntry(
            long clientSeq,
            String sender,
            String senderAccount,
            String target,
            int conversationType,
            int contentType,
            int line,
            int payloadType,
            long messageId,
            long deliveryId,
            long publishedAtMs
        ) {
            this(clientSeq, sender, senderAccount, target, conversationType,
                contentType, line, payloadType, messageId, deliveryId,
                publishedAtMs, 0);
        }

        PendingEntry(
            long clientSeq,
            String sender,
            String senderAccount,
            String target,
            int conversationType,
            int contentType,
            int line,
            int payloadType,
            long messageId,
            long deliveryId,
            long publishedAtMs,
            long ackedAtMs
        ) {
            this.clientSeq = clientSeq;
            this.sender = sender;
            this.senderAccount = senderAccount;
            this.target = target;
            this.conversationType = conversationType;
            this.contentType = contentType;
            this.line = line;
            this.payloadType = payloadType;
            this.messageId = messageId;
            this.deliveryId = deliveryId;
            this.publishedAtMs = publishedAtMs;
            this.ackedAtMs = ackedAtMs;
        }
    }
}
