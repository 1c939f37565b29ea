package com.jalrino.talk.ui.team.background;

/**
 * String key-value setter that restores the previous value when the write fails.
 */
public final class RollbackVerifier {

    public interface KeyValueStore {
        String read(String key);

        boolean write(String key, String value);
    }

    private RollbackVerifier() {
    }

    /**
     * Returns true only when the write reports success. Otherwise it writes back the value read
     * before. The class lock serializes calls across all stores.
     */
    public static synchronized boolean verifyOrRollback(KeyValueStore store,
                                                        String key,
                                                        String value) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        String previous;
        // A failed read returns before any write, so the store is left untouched.
        try {
            previous = store.read(key);
        } catch (RuntimeException exception) {
            return false;
        }
        try {
            if (store.write(key, value)) {
                return true;
            }
        } catch (RuntimeException ignored) {
            // Treat write failures through the same rollback path below.
        }
        // Runs both when the write returns false and when it throws.
        try {
            store.write(key, previous);
        } catch (RuntimeException ignored) {
            // Report the original write failure; rollback failure should not mask it.
        }
        return false;
    }
}
