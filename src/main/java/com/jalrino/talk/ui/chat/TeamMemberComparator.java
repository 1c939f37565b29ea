/*
 * Orders team members by the letters string on each member's contact entity: fixed labels go
 * first, "#" goes last, and everything else is compared as text.
 */
package com.jalrino.talk.ui.chat;

import com.jalrino.talk.ui.cxim.bean.TeamMemberBeanNew;

import java.util.Comparator;

// Sorts starred friends, group owner, admins and "@" entries first, "#" entries last, the rest by letters.
public class TeamMemberComparator implements Comparator<TeamMemberBeanNew> {

    @Override
    public int compare(TeamMemberBeanNew o1, TeamMemberBeanNew o2) {
        // getLetters() must be non-null on both members. Labels are ranked on both sides, and
        // members with the same rank fall through to the text comparison.
        int r1 = rank(o1.getContactEntity().getLetters());
        int r2 = rank(o2.getContactEntity().getLetters());
        if (r1 < r2) {
            return -1;
        } else if (r1 > r2) {
            return 1;
        } else {
            // String.compareTo compares by char code, so "A" (65) sorts before "a" (97).
            return o1.getContactEntity().getLetters().compareTo(o2.getContactEntity().getLetters());
        }
    }

    private static int rank(String letters) {
        if (letters.equals("星标好友")) return 0;
        if (letters.equals("群主")) return 1;
        if (letters.equals("管理员")) return 2;
        if (letters.equals("@")) return 3;
        if (letters.equals("#")) return 5;
        return 4;
    }
}
