package com.jalrino.talk.ui.square.event;

/** Posted on the EventBus when a WeChat share comes back; success tells whether it went through. */
public class ShareSuccessEvent {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
