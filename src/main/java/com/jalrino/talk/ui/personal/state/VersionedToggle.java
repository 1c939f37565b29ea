/*
 * Holds a boolean setting while a change is in flight. request starts at most one change and bumps
 * the version, and commit ends it. setIfIdle and setIfVersion let freshly loaded data overwrite
 * the value only when nothing is pending.
 */
package com.jalrino.talk.ui.personal.state;

public final class VersionedToggle {
    private boolean value;
    private boolean pending;
    private boolean pendingValue;
    private long version;

    public VersionedToggle(boolean initialValue) {
        value = initialValue;
    }

    public boolean request(boolean requested) {
        if (pending || requested == value) {
            return false;
        }
        pending = true;
        pendingValue = requested;
        version++;
        return true;
    }

    /**
     * Clears pending even on failure, which keeps the old value, and returns the value now held.
     */
    public boolean commit(boolean success) {
        if (pending && success) {
            value = pendingValue;
        }
        pending = false;
        return value;
    }

    public boolean setIfIdle(boolean latest) {
        if (pending) {
            return false;
        }
        value = latest;
        return true;
    }

    public long getVersion() {
        return version;
    }

    /**
     * A load that read version 3 before a request moved it to 4 is discarded.
     */
    public boolean setIfVersion(boolean latest, long loadedVersion) {
        return loadedVersion == version && setIfIdle(latest);
    }
}
