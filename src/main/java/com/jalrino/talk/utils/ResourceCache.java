/*
 * Keeps a small LRU cache of parsed message content that is tied to one scope and variant pair at
 * a time. Every public method first calls bindScope, so any call that names a different pair
 * empties the cache before doing its own work. Content with an id is stored under a
 * length-prefixed id-plus-text key. Content without an id is stored under a separate tag-plus-text
 * key. Both kinds share one map and one size budget, and all public methods synchronize on the
 * instance to guard the map and the running size.
 */
package com.jalrino.talk.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class ResourceCache {
    private static final int MAX_ENTRIES = 64;
    private static final int MAX_TOTAL_SIZE = 256 * 1024;
    private static final int MAX_ENTRY_SIZE = 32 * 1024;

    /**
     * Access order is on, so a get moves an entry to the end and iteration starts at the least
     * recently used entry, which putEntry evicts first.
     */
    private final LinkedHashMap<String, MessageContentParser> entries =
            new LinkedHashMap<>(16, 0.75f, true);
    private String scope;
    private String variant;
    /**
     * Running total of sizeOf over all stored entries; putEntry keeps it equal to that sum and
     * bindScope resets it.
     */
    private int currentSize;

    private void bindScope(String nextScope, String nextVariant) {
        // This runs before the argument checks in every public method, so even a rejected put or a
        // null query that names a new pair clears the cache.
        if (!Objects.equals(scope, nextScope) || !Objects.equals(variant, nextVariant)) {
            entries.clear();
            currentSize = 0;
            scope = nextScope;
            variant = nextVariant;
        }
    }

    /**
     * Counts string lengths in chars, not bytes, and adds the card's JSON length when a card is
     * present.
     */
    private static int sizeOf(MessageContentParser data) {
        int size = data.extra.length() + data.tag.length()
                + data.id.length() + data.text.length();
        RichCard card = data.card;
        return size + (card == null ? 0 : card.toJson().length());
    }

    /**
     * Keys start with a digit, so they never collide with "private:" keys; id "ab" with text "c"
     * gives "2:abc", while id "a" with text "bc" gives "1:abc".
     */
    private static String cacheKey(MessageContentParser data) {
        // 以 id 长度作前缀，避免 id 与 text 拼接后产生歧义。
        return Integer.toString(data.id.length()) + ':' + data.id + data.text;
    }

    /** Stores only entries that carry an id and text. */
    public synchronized void put(String nextScope,
                                 String nextVariant,
                                 MessageContentParser data) {
        bindScope(nextScope, nextVariant);
        if (nextScope == null || nextScope.isEmpty() || nextVariant == null || nextVariant.isEmpty()
                || data == null || data.id.isEmpty() || data.text.isEmpty()
                || !data.isValid() || !data.isComplete()) {
            return;
        }
        String key = cacheKey(data);
        putEntry(key, data);
    }

    private static String privateCacheKey(String tag, MessageContentParser data) {
        return "private:" + Integer.toString(tag.length()) + ':'
                + tag + data.text;
    }

    /** Looks up an entry stored under the given tag. */
    public synchronized MessageContentParser getPrivate(String nextScope,
                                                        String nextVariant,
                                                        String tag,
                                                        MessageContentParser queried) {
        bindScope(nextScope, nextVariant);
        // An empty tag is not rejected here, but putPrivate never stores one, so the lookup just
        // misses.
        if (queried == null || tag == null) {
            return null;
        }
        MessageContentParser cached = entries.get(privateCacheKey(tag, queried));
        return cached == null ? null : cached.withTag(queried.tag);
    }

    public synchronized MessageContentParser get(String nextScope, String nextVariant, MessageContentParser queried) {
        bindScope(nextScope, nextVariant);
        if (queried == null) {
            return null;
        }
        // Only id and text form the key, so a lookup matches whatever tag the queried content
        // carries.
        String key = cacheKey(queried);
        MessageContentParser cached = entries.get(key);
        return cached == null ? null : cached.withTag(queried.tag);
    }

    private void putEntry(String key, MessageContentParser data) {
        int added = sizeOf(data);
        // An oversize entry is dropped before the old value is removed, so an earlier entry under
        // the same key stays cached.
        if (added > MAX_ENTRY_SIZE) {
            return;
        }
        // Removing first, rather than overwriting, keeps the size total correct and moves the key
        // to the most recent end.
        MessageContentParser previous = entries.remove(key);
        if (previous != null) {
            currentSize -= sizeOf(previous);
        }
        entries.put(key, data);
        currentSize += added;
        Iterator<Map.Entry<String, MessageContentParser>> iterator = entries.entrySet().iterator();
        // Evicts from the least recent end until both limits hold; one entry is at most 32768 and
        // the total limit is 262144, so the new tail entry is never reached.
        while ((entries.size() > MAX_ENTRIES || currentSize > MAX_TOTAL_SIZE)
                && iterator.hasNext()) {
            currentSize -= sizeOf(iterator.next().getValue());
            iterator.remove();
        }
    }

    /**
     * Caches content without an id under the given tag.
     */
    public synchronized void putPrivate(String nextScope,
                                        String nextVariant,
                                        String tag,
                                        MessageContentParser data) {
        bindScope(nextScope, nextVariant);
        // Only id-less content is accepted here, the reverse of put, and a non-empty tag is needed
        // to build the key.
        if (nextScope == null || nextScope.isEmpty() || nextVariant == null || nextVariant.isEmpty()
                || tag == null || tag.isEmpty() || data == null || !data.id.isEmpty()
                || data.text.isEmpty() || !data.isValid() || !data.isComplete()) {
            return;
        }
        String key = privateCacheKey(tag, data);
        putEntry(key, data);
    }
}
