/*
 * The revision stays -1 until the first accepted update, and getPackKeys hands out a copy of the
 * stored keys.
 */
package com.jalrino.talk.ui.sticker;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** Holds the last confirmed sticker-pack revision and ordered keys. */
public final class StickerSyncState {
    private long revision = -1;
    private List<String> keys = new ArrayList<>();
    public boolean hasRevision() { return revision >= 0; }
    public List<String> getPackKeys() { return new ArrayList<>(keys); }
    public long getRevision() { return revision; }
    public boolean update(long remoteRevision, List<String> orderedKeys, List<String> deletedKeys, boolean validResponse) {
        // Rejects invalid responses, negative or older revisions and null lists; an equal revision
        // is accepted and replaces the keys.
        if (!validResponse || remoteRevision < revision || remoteRevision < 0
                || orderedKeys == null || deletedKeys == null) return false;
        // Duplicates keep their first position and deleted keys drop out, so [a, b, a, c] minus
        // [b] gives [a, c].
        LinkedHashSet<String> next = new LinkedHashSet<>(orderedKeys);
        next.removeAll(deletedKeys);
        keys = new ArrayList<>(next);
        revision = remoteRevision;
        return true;
    }

    public static boolean isFirstWithoutSecond(boolean first, boolean second) {
        return first && !second;
    }
}
