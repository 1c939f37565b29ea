package com.jalrino.talk.ui.cxim;

import com.jalrino.talk.ui.cxim.bean.TeamMemberBeanNew;

import java.util.Comparator;

public class TeamMemberComparator implements Comparator<TeamMemberBeanNew> {

    @Override
    public int compare(TeamMemberBeanNew bean1, TeamMemberBeanNew other) {
        // Members, entities and labels must be non-null. Labels 星标好友, 群主, 管理员 and @ sort
        // first and tie with each other, # sorts last, and members with other labels are ordered
        // by their label text.
        int rank1 = rank(bean1);
        int rank2 = rank(other);
        if (rank1 != rank2) {
            return rank1 < rank2 ? -1 : 1;
        } else if (rank1 != 1) {
            return 0;
        } else {
            return bean1.getContactEntity().getLetters().compareTo(
                other.getContactEntity().getLetters());
        }
    }

    private static int rank(TeamMemberBeanNew bean) {
        String letters = bean.getContactEntity().getLetters();
        if (letters.equals("星标好友") || letters.equals("群主")
            || letters.equals("管理员") || letters.equals("@")) {
            return 0;
        }
        return letters.equals("#") ? 2 : 1;
    }
}
