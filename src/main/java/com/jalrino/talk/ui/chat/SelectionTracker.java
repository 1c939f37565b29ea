/*
 * Holds the selectable keys and the chosen subset, both in insertion order, and allows edits only
 * while active and not committing. beginCommit freezes edits and returns a token. Callbacks
 * holding that token may deselect keys or finish the commit. Any reset or restart bumps the
 * version, so stale tokens are ignored.
 */
package com.jalrino.talk.ui.chat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Tracks a keyed selection and guards commits with a version token. */
public final class SelectionTracker {
    private final Set<String> items = new LinkedHashSet<>();
    private final Set<String> selected = new LinkedHashSet<>();
    private boolean active;
    private boolean committing;
    private long version;

    public void setItems(Collection<String> newItems) {
        items.clear();
        items.addAll(newItems);
        // Drops selections whose keys are gone, so selected always stays a subset of items.
        selected.retainAll(items);
    }

    public void start() { reset(); active = true; }

    public void reset() {
        // Bumping the version here invalidates any token issued by beginCommit.
        version++;
        active = false;
        committing = false;
        selected.clear();
    }

    public void toggle(String key) {
        if (!active || committing || !items.contains(key)) return;
        if (!selected.remove(key)) selected.add(key);
    }

    public void selectAll() {
        if (active && !committing) selected.addAll(items);
    }

    public void toggleAll() {
        if (!active || committing) return;
        if (isAllSelected()) selected.clear();
        else selected.addAll(items);
    }

    public boolean isActive() { return active; }
    public boolean isSelected(String key) { return selected.contains(key); }
    public int selectedCount() { return selected.size(); }

    public boolean isAllSelected() {
        // Comparing sizes is enough because selected is kept a subset of items.
        return active && !items.isEmpty() && selected.size() == items.size();
    }

    public List<String> getSelected() {
        return new ArrayList<>(selected);
    }

    public long beginCommit() {
        // Returns -1 when no commit can start. Real tokens are positive because version only grows
        // from zero.
        if (!active || committing || selected.isEmpty()) return -1L;
        committing = true;
        return ++version;
    }

    public boolean isCommitting() { return committing; }
    public boolean isCurrentToken(long token) { return active && committing && version == token; }

    public void finishCommit(long token) {
        if (isCurrentToken(token)) committing = false;
    }

    public void deselect(long token, String key) {
        if (isCurrentToken(token)) selected.remove(key);
    }
}
