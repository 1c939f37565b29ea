/*
 * Writes a string preference through UserPrefs via RollbackVerifier, which writes back the value
 * read beforehand if the new write returns false or throws. setVerified is true only when the new
 * value was saved. A null or empty key or a failed read gives false without writing.
 */
package com.jalrino.talk.ui.team.background;

import com.jalrino.talk.ui.api.UserPrefs;

public final class StoreGuard {
    private static final RollbackVerifier.KeyValueStore store =
            new RollbackVerifier.KeyValueStore() {
                @Override
                public String read(String key) {
                    return UserPrefs.readUcChatConfigString(key);
                }

                @Override
                public boolean write(String key, String value) {
                    return UserPrefs.saveUcChatConfigPref(key, value);
                }
            };

    private StoreGuard() {
    }

    public static boolean setVerified(String key, String value) {
        return RollbackVerifier.verifyOrRollback(store, key, value);
    }
}
