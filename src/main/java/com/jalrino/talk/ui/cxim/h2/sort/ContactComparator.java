/*
 * Orders contacts by their letters field in three tiers: the starred label or "@" first, "#" last,
 * everything else in between. Ties inside a tier are broken by plain string comparison, so "A"
 * comes before "B".
 */
package com.jalrino.talk.ui.cxim.h2.sort;

import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;

import java.util.Comparator;

public class ContactComparator implements Comparator<ContactEntity> {

    @Override
    public int compare(ContactEntity o1, ContactEntity o2) {
        int byRank = Integer.compare(rank(o1.getLetters()), rank(o2.getLetters()));
        if (byRank != 0) {
            return byRank;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }

    private static int rank(String letters) {
        if (letters.equals("星标好友") || letters.equals("@")) {
            return 0;
        } else if (letters.equals("#")) {
            return 2;
        }
        return 1;
    }
}
