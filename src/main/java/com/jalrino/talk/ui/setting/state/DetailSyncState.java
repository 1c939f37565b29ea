package com.jalrino.talk.ui.setting.state;

/**
 * State of one settings switch that is saved on the server. It keeps the value the server last
 * confirmed and the value of the request in flight, so a failed request can put the switch back.
 */
public class DetailSyncState {
    protected boolean confirmed;
    protected boolean pending;
    protected boolean writing;

    public DetailSyncState(boolean initial) {
        this.confirmed = initial;
        this.pending = initial;
    }

    /**
     * True when the new value should be sent: no request is running and it differs from the
     * confirmed value. The value is then held as the pending one.
     */
    public synchronized boolean shouldSubmit(boolean value) {
        if (writing || value == confirmed) {
            return false;
        }
        writing = true;
        pending = value;
        return true;
    }

    /**
     * Ends the running request. On success the pending value becomes the confirmed one. Returns
     * the value the switch should show now.
     */
    public synchronized boolean onSyncResult(boolean success) {
        if (writing && success) {
            confirmed = pending;
        }
        writing = false;
        pending = confirmed;
        return confirmed;
    }

    public synchronized boolean isWriting() {
        return writing;
    }
}
