package com.jalrino.talk.ui.cxim.h2.sort;

import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;

import java.util.Comparator;

/**
 * Sorts "@" entries before everything else and "#" entries after everything else; other labels
 * compare as plain strings.
 */
public class ContactComparator implements Comparator<ContactEntity> {

    @Override
    public int compare(ContactEntity o1, ContactEntity o2) {
        if (o1.getLetters().equals("星标好友") ||
                o1.getLetters().equals("星标好友") ||
                o1.getLetters().equals("@") || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#") || o2.getLetters().equals("@")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }
}
