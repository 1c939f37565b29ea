package com.jalrino.talk.ui.cxim.event;

/**
 * Posted on EventBus when a conversation screen opens its conversation.
 */
public class ConversationEnterEvent {
    private final String target;

    public ConversationEnterEvent(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }
}
