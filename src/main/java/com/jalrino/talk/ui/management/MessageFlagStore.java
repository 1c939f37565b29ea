/*
 * Filters a message list down to the messages that should be shown, using flag states per
 * conversation fetched through a caller-supplied loader. A first pass gathers keys per
 * conversation in first-seen order, and the loader is then called once per conversation. A second
 * pass walks the original list to judge each message, so the output keeps the input order. Type 0
 * messages are judged by their key set alone. Other messages are judged by their msgId state plus
 * the conversation's cleared-up-to mark, and visible ones go through recall handling before they
 * are returned.
 */
package com.jalrino.talk.ui.management;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class MessageFlagStore {

    /**
     * Must return a non-null state for each conversation it is asked about, because filterVisible
     * throws NullPointerException otherwise.
     */
    public interface StateLoader {
        ConversationState loadStates(String conversationId, List<String> messageKeys);
    }

    public static final class ConversationState {
        private final Map<String, String> states = new HashMap<>();
        private long clearedUpTo;

        // operationType 2 advances the cleared-up-to mark, 1 hides a single message.
        public void apply(int operationType, String messageKey, String state, long clearedUpTo) {
            if (operationType == 2) {
                // The mark only moves forward: applying 100 and then 50 leaves 100.
                this.clearedUpTo = Math.max(this.clearedUpTo, clearedUpTo);
                return;
            }
            String currentState = states.get(messageKey);
            // Deleted is terminal. Otherwise a type 1 hide always wins. Any other state overwrites
            // the current one unless that is hidden, which only deleted can replace.
            if ("deleted".equals(currentState)) return;
            if (operationType == 1) {
                states.put(messageKey, "hidden");
            } else if ("deleted".equals(state) || !"hidden".equals(currentState)) {
                states.put(messageKey, state);
            }
        }

        public String getState(String messageKey) {
            return states.getOrDefault(messageKey, "active");
        }

        public long getClearedUpTo() {
            return clearedUpTo;
        }
    }

    private MessageFlagStore() {}

    private static String conversationKey(QueryMessageBean message) {
        // Type 0 conversations are rekeyed through MessageKeys.privateConversationId, so the
        // grouping and the loader see that id.
        return message.getType() == 0
                ? MessageKeys.privateConversationId(message.getConvId())
                : message.getConvId();
    }

    public static List<QueryMessageBean> filterVisible(
            List<QueryMessageBean> messages,
            StateLoader loader) {
        List<QueryMessageBean> visibleMessages = new ArrayList<>();
        if (messages == null || messages.isEmpty()) return visibleMessages;

        Map<String, LinkedHashSet<String>> keysByScope = new LinkedHashMap<>();
        for (QueryMessageBean message : messages) {
            if (message == null) continue;
            // Repeated keys within a conversation collapse in the LinkedHashSet, so each key is
            // requested only once.
            LinkedHashSet<String> keys = keysByScope.computeIfAbsent(
                    conversationKey(message), key -> new LinkedHashSet<>());
            if (message.getType() == 0) {
                keys.addAll(MessageKeys.keysOf(message));
            } else {
                keys.add(String.valueOf(message.getMsgId()));
            }
        }

        Map<String, ConversationState> states = new HashMap<>();
        for (Map.Entry<String, LinkedHashSet<String>> entry : keysByScope.entrySet()) {
            states.put(entry.getKey(), Objects.requireNonNull(
                    loader.loadStates(entry.getKey(), new ArrayList<>(entry.getValue()))));
        }

        for (QueryMessageBean message : messages) {
            if (message == null) continue;
            // Uses the same key function as the first pass, so every non-null message finds a
            // loaded state.
            ConversationState state = states.get(conversationKey(message));
            if (message.getType() == 0) {
                if (!MessageKeys.hasHiddenKey(state, MessageKeys.keysOf(message))) {
                    visibleMessages.add(message);
                }
                continue;
            }

            String messageState = state.getState(String.valueOf(message.getMsgId()));
            if (!MessageHelper.isVisibleMessage(message, messageState, state.getClearedUpTo())) {
                continue;
            }

            // Recall handling runs only on messages that passed the visibility check, and it runs
            // before the message is added.
            MessageHelper.applyRecall(message, messageState);
            visibleMessages.add(message);
        }
        return visibleMessages;
    }
}
