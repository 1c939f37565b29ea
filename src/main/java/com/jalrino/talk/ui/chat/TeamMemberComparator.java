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
        // getLetters() must be non-null on both members. Only o1's label is checked here, so -1 is
        // returned even when o2 carries the same leading label; a "#" on o2 also puts o1 first.
        if (o1.getContactEntity().getLetters().equals("星标好友")||
                o1.getContactEntity().getLetters().equals("星标好友")||
                o1.getContactEntity().getLetters().equals("群主")||
                o1.getContactEntity().getLetters().equals("群主")||
                o1.getContactEntity().getLetters().equals("群主")||
                o1.getContactEntity().getLetters().equals("管理员")||
                o1.getContactEntity().getLetters().equals("@")||
                o2.getContactEntity().getLetters().equals("#")) {
            return -1;
        } else if (o1.getContactEntity().getLetters().equals("#") || o2.getContactEntity().getLetters().equals("@")) {
            return 1;
        } else {
            // String.compareTo compares by char code, so "A" (65) sorts before "a" (97).
            return o1.getContactEntity().getLetters().compareTo(o2.getContactEntity().getLetters());
        }
    }
}
