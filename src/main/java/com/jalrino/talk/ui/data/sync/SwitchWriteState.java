package com.jalrino.talk.ui.data.sync;

import com.jalrino.talk.ui.setting.state.DetailSyncState;

/**
 * A synced switch whose value may also be read back from the server. Every local write bumps a
 * version, so a server read started before the write does not overwrite it.
 */
public class SwitchWriteState extends DetailSyncState {
    private long version;

    public SwitchWriteState(boolean initial) {
        super(initial);
    }

    public synchronized long currentVersion() {
        return version;
    }

    /** Starts a local write; false when nothing should be sent. */
    public synchronized boolean beginWrite(boolean value) {
        if (!shouldSubmit(value)) {
            return false;
        }
        version++;
        return true;
    }

    /** Ends the local write and returns the value the switch should show. */
    public synchronized boolean finishWrite(boolean success) {
        return onSyncResult(success);
    }

    /**
     * Takes a value read from the server only when no write ran since the read started (same
     * version) and none is running now.
     */
    public synchronized boolean acceptRemote(boolean value, long token) {
        if (writing || token != version) {
            return false;
        }
        confirmed = value;
        pending = value;
        return true;
    }
}
