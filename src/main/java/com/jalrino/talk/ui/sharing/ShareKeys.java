/*
 * Builds composite keys of the form type:targetId, e.g. makeKey(1, "abc") is "1:abc". matchesKey
 * is false for a null current key and true only when the pending object equals that string.
 */
package com.jalrino.talk.ui.sharing;

public final class ShareKeys {
    private ShareKeys() {
    }

    public static String makeKey(int type, String targetId) {
        return type + ":" + targetId;
    }

    public static boolean matchesKey(Object pendingKey, String currentKey) {
        return currentKey != null && currentKey.equals(pendingKey);
    }
}
