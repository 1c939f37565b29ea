/*
 * Orders contacts by section label. The STARRED_LABEL section comes first, then OWNER_LABEL,
 * ADMIN_LABEL, AT_LABEL, every other label, HASH_LABEL, and null or missing labels last. Labels of
 * equal rank compare as plain strings.
 */
package com.jalrino.talk.ui.chat;

import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;

import java.util.Comparator;

public class ContactLetterComparator implements Comparator<ContactEntity> {
    private static final String OWNER_LABEL = "群主";
    private static final String ADMIN_LABEL = "管理员";
    private static final String AT_LABEL = "@";
    private static final String HASH_LABEL = "#";

    private static final String STARRED_LABEL = "星标好友";

    @Override
    public int compare(ContactEntity c1, ContactEntity c2) {
        String letters1 = c1 == null ? null : c1.getLetters();
        String letters2 = c2 == null ? null : c2.getLetters();
        int r1 = rankOf(letters1);
        int r2 = rankOf(letters2);
        if (r1 != r2) return r1 - r2;
        if (letters1 == null || letters2 == null) return 0;
        return letters1.compareTo(letters2);
    }
    /**
     * Example: "#" ranks 5 and "A" ranks 4, so compare returns 4 - 5 = -1 for ("A", "#") and "A"
     * sorts first.
     */
    private int rankOf(String letters) {
        if(letters == null) return  6;
        if(letters.equals(STARRED_LABEL)) return  0;
        if(letters.equals(OWNER_LABEL)) return  1;
        if(letters.equals(ADMIN_LABEL)) return  2;
        if(letters.equals(AT_LABEL)) return  3;
        if(letters.equals(HASH_LABEL)) return  5;
        return  4;
    }
}
