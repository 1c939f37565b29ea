/*
 * Keeps one version record per key in memory and accepts a new record only when it is valid and
 * newer than the stored one; isReady reports a pinned record with a positive count.
 */
package com.jalrino.talk.ui.tribe;

import java.util.HashMap;
import java.util.Map;

public final class VersionStore {
    public static final class VersionRecord {
        public final String key;
        public final int count;
        public final boolean pinned;
        public final long updatedAt;

        public VersionRecord(String key, int count, boolean pinned, long updatedAt) {
            this.key = key;
            this.count = count;
            this.pinned = pinned;
            this.updatedAt = updatedAt;
        }
    }

    private final Map<String, VersionRecord> records = new HashMap<>();

    public synchronized boolean putRecord(String key, int count, boolean pinned, long updatedAt) {
        // Rejects null or ill-formed keys (1 to 128 letters, digits, _ or -), a negative count or
        // time, and pinned records with zero count or zero time.
        if (key == null || !key.matches("[A-Za-z0-9_-]{1,128}") || count < 0 || updatedAt < 0L
                || (pinned && (count == 0 || updatedAt == 0L))) {
            return false;
        }
        // 同一时间戳只允许已固定的记录被未固定的记录替换
        VersionRecord old = records.get(key);
        // Older timestamps always lose. With a stored pinned record at time 100, a new unpinned
        // record at time 100 is accepted, but a new pinned one at time 100 is not.
        if (old != null && (updatedAt < old.updatedAt
                || (updatedAt == old.updatedAt && (!old.pinned || pinned)))) {
            return false;
        }
        records.put(key, new VersionRecord(key, count, pinned, updatedAt));
        return true;
    }

    /**
     * An unpinned or zero-count record is not ready, and neither is a missing key.
     */
    public synchronized boolean isReady(String key) {
        VersionRecord record = records.get(key);
        return record != null && record.count > 0 && record.pinned;
    }

    public synchronized VersionRecord getRecord(String key) {
        return records.get(key);
    }

    public synchronized void clear() {
        records.clear();
    }
}
