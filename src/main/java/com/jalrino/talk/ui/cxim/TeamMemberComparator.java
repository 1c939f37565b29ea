package com.jalrino.talk.ui.cxim;

import com.jalrino.talk.ui.cxim.bean.TeamMemberBeanNew;

import java.util.Comparator;

public class TeamMemberComparator implements Comparator<TeamMemberBeanNew> {

    @Override
    public int compare(TeamMemberBeanNew bean1, TeamMemberBeanNew other) {
        // Members, entities and labels must be non-null. bean1 sorts first when its label is 星标好友,
        // 群主, 管理员 or @, or when other's label is #, unless both labels fall in the same of these
        // groups, in which case they tie. These checks win over the ones below.
        int rank1 = rank(bean1);
        int rank2 = rank(other);
        if (rank1 != 1 && rank1 == rank2) {
            return 0;
        }
        if (bean1.getContactEntity().getLetters().equals("星标好友")
            || bean1.getContactEntity().getLetters().equals("星标好友")
            || bean1.getContactEntity().getLetters().equals("群主")
            || bean1.getContactEntity().getLetters().equals("群主")
            || bean1.getContactEntity().getLetters().equals("群主")
            || bean1.getContactEntity().getLetters().equals("管理员")
            || bean1.getContactEntity().getLetters().equals("@")
            || other.getContactEntity().getLetters().equals("#")) {
            return -1;
        } else if (bean1.getContactEntity().getLetters().equals("#")
            || rank2 == 0) {
            return 1;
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
