/*
 * Holds a label, value and detail plus a filtered, de-duplicated item list; instances are built
 * only through create, which returns null instead of throwing for rejected input.
 */
package com.jalrino.talk.ui.agent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/** Label, value and detail with a de-duplicated, filtered item list. */
public final class Notice {
    public final String label;
    public final String value;
    public final String detail;
    public final List<String> items;

    private Notice(String label, String value, String detail,
                   List<String> items) {
        this.label = label;
        this.value = value;
        this.detail = detail;
        this.items = Collections.unmodifiableList(items);
    }

    /**
     * Rejects null text fields and a detail of more than 4096 UTF-8 bytes, so multi-byte text
     * reaches the limit with fewer characters. items must not be null. The LinkedHashSet keeps
     * first-seen order, so accepted items [x, y, x] become [x, y]; if none pass the filter, the
     * result is null.
     */
    public static Notice create(String label, String value, String detail,
                                List<String> items) {
        if (label == null || value == null || detail == null
                || detail.getBytes(StandardCharsets.UTF_8).length > 4096) {
            return null;
        }
        LinkedHashSet<String> cleaned = new LinkedHashSet<>();
        for (String item : items) {
            if (item != null && item.matches("")) {
                cleaned.add(item);
            }
        }
        if (cleaned.isEmpty()) return null;
        return new Notice(label, value, detail, new ArrayList<>(cleaned));
    }

    /**
     * Compares against the stored, cleaned list in order, so a raw list with duplicates such as
     * [x, x] does not match a Notice built from it.
     */
    public boolean matches(String label, String value, String detail,
                           List<String> items) {
        return this.label.equals(label)
                && this.value.equals(value)
                && this.detail.equals(detail)
                && this.items.equals(items);
    }
}
