package com.jalrino.talk.ui.redpacket.bean;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;

/**
 * Rx "Transfer" event: a transfer message whose status changed; the open chat writes the new
 * status into the message's content.
 */
public class TransferStatusEvent {
    private final QueryMessageBean message;
    private final String status;

    public TransferStatusEvent(QueryMessageBean message, String status) {
        this.message = message;
        this.status = status;
    }

    public QueryMessageBean getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
