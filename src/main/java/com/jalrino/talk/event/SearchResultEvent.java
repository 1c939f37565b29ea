package com.jalrino.talk.event;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

import java.util.List;

/** Sticky event handing the messages found by a global search to the result detail screen. */
public class SearchResultEvent {

    private List<QueryMessageBean> messages;

    public List<QueryMessageBean> getMessages() {
        return messages;
    }

    public void setMessages(List<QueryMessageBean> messages) {
        this.messages = messages;
    }
}
