/*
 * Announces that a conversation was deleted or cleared locally up to a message: the deletion is
 * handed to ConversationDeleteSync, which reports it to the server (or queues it until it can).
 * A cutoff of 0 (no message left) reports nothing.
 */
package com.jalrino.talk.ui.cxim;

import com.jalrino.talk.ui.chat.ConversationDeleteSync;

public final class ConvDeleteNotifier {
    private ConvDeleteNotifier() {
    }

    public static void notifyDeleted(String conversationId, long lastMid) {
        ConversationDeleteSync.delete(conversationId, lastMid);
    }
}
