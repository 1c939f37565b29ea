/*
 * Splits contacts into two sections for a list: privileged members (group role 1 or 2) first, then
 * all others, each under a title built from the bucketChat flag. A section's title row is added
 * only when at least one contact falls into it, so an empty section leaves no header.
 */
package com.jalrino.talk.ui.cxim.h2.group;

import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;

public final class ContactGrouping {
    private ContactGrouping() {
    }

    public static List<ListRow> buildRows(List<ContactEntity> items, boolean bucketChat) {
        List<ListRow> rows = new ArrayList<>();
        // Both sections scan the full list, so input order is kept inside each. For example, roles
        // [0, 2, 1] give: managed title, second contact, third contact, joined title, first
        // contact.
        appendSection(rows, items, true, "管理的" + (bucketChat ? "部落" : "群聊"));
        appendSection(rows, items, false, "加入的" + (bucketChat ? "部落" : "群聊"));
        return rows;
    }

    private static void appendSection(List<ListRow> rows, List<ContactEntity> items, boolean manager, String title) {
        boolean added = false;
        for (ContactEntity item : items) {
            // Any role other than 1 or 2, including unknown values, lands in the joined section.
            boolean privileged = item.getGroupRole() == 1 || item.getGroupRole() == 2;
            if (privileged != manager) {
                continue;
            }
            if (!added) {
                rows.add(new ListRow(title, null));
                added = true;
            }
            rows.add(new ListRow(null, item));
        }
    }

    /**
     * Each row holds either a header with a null contact or a contact with a null header.
     */
    public static final class ListRow {
        public final String header;
        public final ContactEntity contact;

        private ListRow(String header, ContactEntity contact) {
            this.header = header;
            this.contact = contact;
        }
    }
}
