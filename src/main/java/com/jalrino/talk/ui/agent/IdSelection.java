/*
 * Tracks an ordered set of selected ids and a lazily created random UUID for each id. Single
 * additions are capped at 100. The two collections are independent, so deselecting an id keeps its
 * UUID until forgetUuid or clearOnError removes it.
 */
package com.jalrino.talk.ui.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class IdSelection {
    private final Set<String> selectedIds = new LinkedHashSet<>();
    private final Map<String, String> uuids = new HashMap<>();

    void replace(Collection<String> ids) {
        selectedIds.clear();
        selectedIds.addAll(ids);
    }

    int size() {
        return selectedIds.size();
    }

    void forgetUuid(String id) {
        uuids.remove(id);
    }

    List<String> copyIds() {
        return new ArrayList<>(selectedIds);
    }

    void retainOnly(Collection<String> serverIds) {
        selectedIds.retainAll(serverIds);
    }

    boolean contains(String id) {
        return selectedIds.contains(id);
    }

    String uuidFor(String id) {
        // The first call for an id stores a new UUID, and later calls return that same value until
        // it is removed.
        String uuid = uuids.get(id);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            uuids.put(id, uuid);
        }
        return uuid;
    }

    boolean setSelected(String id, boolean selected) {
        if (!selected) {
            selectedIds.remove(id);
            return true;
        }
        if (selectedIds.contains(id)) {
            return true;
        }
        // Deselecting, or reselecting an id already present, always succeeds; only a new id beyond
        // 100 is refused with false.
        if (selectedIds.size() >= 100) {
            return false;
        }
        selectedIds.add(id);
        return true;
    }

    void clearOnError(String id, String error) {
        // Only these two error codes drop the stored UUID, so the next uuidFor call makes a fresh
        // one.
        if ("invitation_superseded".equals(error) || "idempotency_conflict".equals(error)) {
            uuids.remove(id);
        }
    }
}
