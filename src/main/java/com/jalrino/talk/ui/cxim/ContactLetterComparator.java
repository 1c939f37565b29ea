/*
 * Sorts contacts by their letters label: first by a fixed group rank, then by plain string order
 * within the same rank.
 */
package com.jalrino.talk.ui.cxim;

import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;

import java.util.Comparator;

public class ContactLetterComparator implements Comparator<ContactEntity> {

    private static final String STAR_LABEL = "星标好友";
    private static final String OWNER_LABEL = "群主";
    private static final String ADMIN_LABEL = "管理员";
    private static final String AT_LABEL = "@";
    private static final String HASH_LABEL = "#";

    @Override
    public int compare(final ContactEntity bean, final ContactEntity other) {
        final String string1 = bean == null ? null : bean.getLetters();
        final String string2 = other == null ? null : other.getLetters();
        final int rank1 = groupRank(string1);
        final int rank2 = groupRank(string2);
        if (rank1 != rank2) {
            // Ranks lie between 0 and 6, so the difference cannot overflow. For example, "A" (rank
            // 4) against "#" (rank 5) gives -1, so "A" comes first.
            return rank1 - rank2;
        }
        if (string1 != null && string2 != null) {
            return string1.compareTo(string2);
        }
        // Reached only when both labels are null, because equal ranks below 6 mean both strings
        // are non-null. Null contacts and null labels therefore tie.
        return 0;
    }

    /**
     * Star, owner, admin and "@" take ranks 0 to 3, any other label takes 4, "#" takes 5 and null
     * takes 6, so "#" and missing labels sort last.
     */
    private int groupRank(final String letter) {
        if (letter == null) {
            return 6;
        }
        if (letter.equals(STAR_LABEL)) {
            return 0;
        }
        if (letter.equals(OWNER_LABEL)) {
            return 1;
        }
        if (letter.equals(ADMIN_LABEL)) {
            return 2;
        }
        if (letter.equals(AT_LABEL)) {
            return 3;
        }
        if (letter.equals(HASH_LABEL)) {
            return 5;
        }
        return 4;
    }

}
