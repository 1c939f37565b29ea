/*
 * Decides when two raw message rows are the same message and merges incoming rows against those
 * already held. Each row yields up to three string keys scoped by type and conversation: server
 * id, local mid, and sender plus sequence, each present only when its id is positive.
 * mergeMessages indexes existing rows by those keys, keeps each incoming row that matches none of
 * them and collapses incoming duplicates onto one slot; isSameMessage and indexOfMessage compare
 * rows directly by the same three ids, and findInsertIndex places a row by mid.
 */
package com.jalrino.talk.ui.chatloading;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Identity rules for raw message snapshots.
 *
 * <p>Identifier groups are ordered. Server id identifies a persisted server
 * message; local mid and sender sequence identify local or projection rows when
 * no server id exists. Local ids and server ids are never aliases of one key.</p>
 */
public final class MessageDeduper {
    private MessageDeduper() {
    }

    /**
     * Lookup order is server, mid, then sequence; mergeMessages uses the first key that hits.
     */
    private static String[] keysOf(QueryMessageBean message) {
        return new String[]{
                serverKey(message),
                midKey(message),
                seqKey(message)
        };
    }

    private static String midKey(QueryMessageBean message) {
        return message.getMid() > 0L
                ? message.getType()
                + ":" + message.getConvId()
                + ":mid:" + message.getMid()
                : null;
    }

    /**
     * Needs a positive seq and a non-empty sender: a row of type 1 in conversation c from sender u
     * with seq 7 gives 1:c:seq:u:7.
     */
    private static String seqKey(QueryMessageBean message) {
        return message.getSeq() > 0L
                && message.getFrom() != null
                && !message.getFrom().isEmpty()
                ? message.getType()
                + ":" + message.getConvId()
                + ":seq:" + message.getFrom()
                + ":" + message.getSeq()
                : null;
    }

    private static String serverKey(QueryMessageBean message) {
        return message.getMsgId() > 0L
                ? message.getType()
                + ":" + message.getConvId()
                + ":server:" + message.getMsgId()
                : null;
    }

    /**
     * Later puts overwrite, so a key already present is redirected to the given position.
     */
    private static void addKeys(Map<String, Integer> index,
                                QueryMessageBean message,
                                int position) {
        for (String key : keysOf(message)) {
            if (key != null) {
                index.put(key, position);
            }
        }
    }

    public static boolean isSameMessage(QueryMessageBean first,
                                        QueryMessageBean second) {
        if (first == null || second == null) {
            return false;
        }
        if (first == second) {
            return true;
        }
        // Type and conversation must match, then any one id kind decides: equal positive server
        // ids, equal positive mids, or equal positive seqs from the same non-empty sender. Each id
        // is compared only with its own kind, so a mid never matches a server id.
        return first.getType() == second.getType()
                && Objects.equals(
                first.getConvId(),
                second.getConvId())
                && ((first.getMsgId() > 0L
                && first.getMsgId()
                == second.getMsgId())
                || (first.getMid() > 0L
                && first.getMid()
                == second.getMid())
                || (first.getSeq() > 0L
                && first.getSeq()
                == second.getSeq()
                && first.getFrom() != null
                && !first.getFrom().isEmpty()
                && Objects.equals(
                first.getFrom(),
                second.getFrom())));
    }

    public static int indexOfMessage(
            List<QueryMessageBean> messages,
            QueryMessageBean target) {
        if (messages == null) {
            return -1;
        }
        for (int index = 0;
             index < messages.size();
             index++) {
            if (isSameMessage(
                    messages.get(index),
                    target)) {
                return index;
            }
        }
        return -1;
    }

    public static QueryMessageBean preferServerCopy(
            QueryMessageBean existing,
            QueryMessageBean incoming) {
        // The incoming row wins unless only the existing one carries a server id; when both carry
        // one, the incoming copy is kept.
        return existing == null
                || existing.getMsgId() <= 0L
                || incoming.getMsgId() > 0L
                ? incoming
                : existing;
    }

    /**
     * Returns the incoming messages that match none of the existing ones, in
     * first-seen order, collapsing duplicates within the incoming list and
     * preferring a copy with a server id. Neither input list is mutated.
     */
    public static List<QueryMessageBean> mergeMessages(
            List<QueryMessageBean> existing,
            List<QueryMessageBean> incoming) {
        // Existing rows map to -1, meaning already held: an incoming row that hits one of their
        // keys is dropped, not re-added.
        Map<String, Integer> keyToIndex =
                new HashMap<>();
        if (existing != null) {
            for (QueryMessageBean message : existing) {
                if (message == null) {
                    continue;
                }
                addKeys(
                        keyToIndex,
                        message,
                        -1);
            }
        }

        List<QueryMessageBean> merged =
                new ArrayList<>();
        if (incoming != null) {
            for (QueryMessageBean message : incoming) {
                if (message == null) {
                    continue;
                }
                Integer index = null;
                for (String key : keysOf(message)) {
                    if (key != null
                            && keyToIndex.containsKey(key)) {
                        index = keyToIndex.get(key);
                        break;
                    }
                }
                // An unmatched row is appended at a new slot. A hit at index 0 or more is an
                // earlier incoming duplicate and is replaced by the preferred copy: a local row
                // with mid 5 followed by its server copy with mid 5 and msgId 90 leaves one slot
                // holding the server copy.
                if (index == null) {
                    index = merged.size();
                    merged.add(message);
                } else if (index >= 0) {
                    merged.set(
                            index,
                            preferServerCopy(
                                    merged.get(index),
                                    message));
                }
                // Registers this row's keys too, so a later duplicate reachable only through a key
                // this row adds, such as its server id, finds the same slot or -1.
                addKeys(
                        keyToIndex,
                        message,
                        index);
            }
        }
        return merged;
    }

    public static int findInsertIndex(
            List<QueryMessageBean> currentList,
            QueryMessageBean newMsg) {
        if (currentList == null) {
            return 0;
        }
        for (int index = 0;
             index < currentList.size();
             index++) {
            QueryMessageBean current =
                    currentList.get(index);
            // Returns the first slot holding null or a larger mid; for mids 3, 5, 5, 8 and a new
            // mid 5 the result is 3, after the equal ones, which keeps an ascending-mid list in
            // order.
            if (current == null
                    || current.getMid()
                    > newMsg.getMid()) {
                return index;
            }
        }
        return currentList.size();
    }
}
