/*
 * Decides whether two message records describe the same message and merges incoming lists against
 * an existing one. Identity is scoped by type and convId and matches on any of three identifiers:
 * server msgId, mid, or sender together with seq, each used only when positive or non-empty.
 * mergeMessages looks these up as string keys, while sameMessage compares the fields directly;
 * indexOf builds on sameMessage, and the counting helpers rely on mid order.
 */
package com.jalrino.talk.ui.performance;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 按稳定消息键（服务端 id、mid、发送方与 seq）识别并合并消息。
 */
public final class MessageMerger {

    private MessageMerger() {
    }

    private static String[] keysOf(QueryMessageBean message) {
        return new String[]{
                serverKey(message),
                midKey(message),
                seqKey(message)
        };
    }

    private static String midKey(QueryMessageBean message) {
        // With type 1, convId g9 and mid 42 this yields 1:g9:mid:42; the type and conversation
        // prefix keeps equal mids from different conversations apart.
        return message.getMid() > 0
                ? message.getType() + ":" + message.getConvId() + ":mid:"
                + message.getMid()
                : null;
    }

    private static String seqKey(QueryMessageBean message) {
        return message.getSeq() > 0 && message.getFrom() != null
                && !message.getFrom().isEmpty()
                ? message.getType() + ":" + message.getConvId() + ":seq:"
                + message.getFrom() + ":" + message.getSeq()
                : null;
    }

    private static String serverKey(QueryMessageBean message) {
        return message.getMsgId() > 0
                ? message.getType() + ":" + message.getConvId() + ":server:"
                + message.getMsgId()
                : null;
    }

    private static void putKeys(Map<String, Integer> keys,
                                QueryMessageBean message,
                                int index) {
        for (String key : keysOf(message)) {
            if (key != null) {
                keys.put(key, index);
            }
        }
    }

    public static boolean sameMessage(QueryMessageBean left, QueryMessageBean right) {
        if (left == null || right == null) {
            return false;
        }
        if (left == right) {
            return true;
        }
        if (left.getType() != right.getType()
                || !Objects.equals(left.getConvId(), right.getConvId())) {
            return false;
        }
        // Equality with a positive left id implies the right id is positive too, so only the left
        // side is checked; seq counts only when a sender is present.
        return (left.getMsgId() > 0 && left.getMsgId() == right.getMsgId())
                || (left.getMid() > 0 && left.getMid() == right.getMid())
                || (left.getSeq() > 0 && left.getSeq() == right.getSeq()
                && left.getFrom() != null && !left.getFrom().isEmpty()
                && Objects.equals(left.getFrom(), right.getFrom()));
    }

    public static int indexOf(List<QueryMessageBean> messages,
                              QueryMessageBean target) {
        if (messages == null) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (sameMessage(messages.get(i), target)) {
                return i;
            }
        }
        return -1;
    }

    public static int countBefore(List<QueryMessageBean> messages, QueryMessageBean target) {
        return countBeforeExcluding(messages, target, -1);
    }

    /**
     * Counts a leading run, not all matches: it stops at the first null entry or, when target has
     * a positive mid, at the first entry whose mid is unset or greater. With mids 3, 5, 9 and
     * target mid 6 the result is 2. The excluded index is skipped without ending the run; target
     * must be non-null.
     */
    public static int countBeforeExcluding(List<QueryMessageBean> messages,
                                           QueryMessageBean target,
                                           int excludeIndex) {
        if (messages == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (i == excludeIndex) {
                continue;
            }
            QueryMessageBean message = messages.get(i);
            if (message == null || (target.getMid() > 0
                    && (message.getMid() <= 0 || message.getMid() > target.getMid()))) {
                break;
            }
            count++;
        }
        return count;
    }

    public static QueryMessageBean preferredMessage(QueryMessageBean current,
                                                    QueryMessageBean candidate) {
        // A recalled current copy is kept, so a later copy of the same message cannot undo the
        // recall. Otherwise the candidate wins unless only current has a server id; current msgId
        // 77 against candidate msgId 0 keeps current.
        if (RecallMessageUtils.isRecalled(current) && sameMessage(current, candidate)) {
            return current;
        }
        return current == null || current.getMsgId() <= 0 || candidate.getMsgId() > 0
                ? candidate
                : current;
    }

    public static List<QueryMessageBean> mergeMessages(
            List<QueryMessageBean> current,
            List<QueryMessageBean> incoming) {
        Map<String, Integer> index = new HashMap<>();
        // Existing messages map to -1, so incoming copies of them are left out, and the result
        // holds only messages new to current.
        if (current != null) {
            for (QueryMessageBean message : current) {
                if (message != null) {
                    putKeys(index, message, -1);
                }
            }
        }

        List<QueryMessageBean> merged = new ArrayList<>();
        if (incoming != null) {
            for (QueryMessageBean message : incoming) {
                if (message == null) {
                    continue;
                }
                Integer existing = null;
                for (String key : keysOf(message)) {
                    if (key != null && index.containsKey(key)) {
                        existing = index.get(key);
                        break;
                    }
                }
                if (existing == null) {
                    existing = merged.size();
                    merged.add(message);
                } else if (existing >= 0) {
                    merged.set(existing,
                            preferredMessage(merged.get(existing), message));
                }
                // Recording every key of each copy, including dropped or replaced ones, lets later
                // copies match by any identifier seen so far; a message first known only by seq,
                // whose copy arrives with msgId 900, then has msgId 900 mapped to the same slot.
                putKeys(index, message, existing);
            }
        }
        return merged;
    }
}
