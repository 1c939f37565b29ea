/*
 * Collects paged results keyed by a caller-supplied string, keeping first-seen order, with at most
 * one page load in flight. The caller passes the cursor from startLoad to applyPage or cancelLoad.
 * Any other cursor, or one issued before close, is treated as stale.
 */
package com.jalrino.talk.ui.cxim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TribeMemberPages<T> {
    enum Result {
        APPLIED,
        STALE,
        INVALID,
        STALLED
    }

    interface KeyExtractor<T> {
        String get(T item);
    }

    static final class PageCursor {
        final int page;

        private PageCursor(int page) {
            this.page = page;
        }
    }

    private final int pageSize;
    private final KeyExtractor<T> keyExtractor;
    private final Map<String, T> items = new LinkedHashMap<>();
    private int nextPage = 1;
    private PageCursor pendingCursor;
    private boolean endReached;
    private boolean closed;

    TribeMemberPages(int pageSize, KeyExtractor<T> keyExtractor) {
        this.pageSize = pageSize;
        this.keyExtractor = keyExtractor;
    }

    PageCursor startLoad() {
        // Returns null while a load is pending, after the end is reached, or after close, so
        // callers must check for null.
        if (closed || endReached || pendingCursor != null) {
            return null;
        }
        pendingCursor = new PageCursor(nextPage);
        return pendingCursor;
    }

    boolean isCurrent(PageCursor cursor) {
        // Compares by identity, so only the most recently issued cursor counts.
        return !closed && cursor != null && cursor == pendingCursor;
    }

    boolean isEndReached() {
        return endReached;
    }

    List<T> getItems() {
        return new ArrayList<>(items.values());
    }

    void close() {
        closed = true;
        pendingCursor = null;
        items.clear();
    }

    Result applyPage(PageCursor cursor, List<T> loadedItems) {
        if (!isCurrent(cursor)) {
            return Result.STALE;
        }
        // The slot is freed before validation, so INVALID or STALLED leaves nextPage unchanged and
        // the next startLoad retries the same page.
        pendingCursor = null;
        // null 视为无效页；空列表按尾页处理。
        if (loadedItems == null) {
            return Result.INVALID;
        }
        // 条目为空或 key 为空白时整页无效；同一页内重复的 key 以后出现的条目为准。
        Map<String, T> loadedById = new LinkedHashMap<>();
        for (T item : loadedItems) {
            String itemId = item == null ? null : keyExtractor.get(item);
            if (itemId == null || itemId.trim().isEmpty()) {
                return Result.INVALID;
            }
            loadedById.put(itemId, item);
        }

        boolean addedUniqueItem = false;
        for (String itemId : loadedById.keySet()) {
            if (!items.containsKey(itemId)) {
                addedUniqueItem = true;
                break;
            }
        }

        // 满页且没有新增 key 时不推进下一页指针，避免重复翻页陷入死循环。
        if (loadedItems.size() >= pageSize && !addedUniqueItem) {
            return Result.STALLED;
        }

        // A known key takes the newer item but keeps its original position in the order.
        items.putAll(loadedById);
        // For example, with pageSize 20, if page 3 returns 7 items, endReached becomes true and
        // nextPage becomes 4.
        endReached = loadedItems.size() < pageSize;
        nextPage = cursor.page + 1;
        return Result.APPLIED;
    }

    boolean cancelLoad(PageCursor cursor) {
        if (!isCurrent(cursor)) {
            return false;
        }
        pendingCursor = null;
        return true;
    }
}
