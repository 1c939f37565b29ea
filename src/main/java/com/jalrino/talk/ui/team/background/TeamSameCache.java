/*
 * Caches joined teams. nextVersion hands out a version before a request, and updateIfCurrent
 * stores the reply only if no newer version was issued since. parseTeams turns a response into a
 * list, and dedupeById drops null entries, non-positive ids and repeated ids, keeping the first of
 * each.
 */
package com.jalrino.talk.ui.team.background;

import com.jalrino.talk.ui.team.bean.TeamSameBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Version-checked cache of joined teams, deduplicated by team id.
 */
public final class TeamSameCache {
    private int version;
    private ArrayList<TeamSameBean.ResultDataBean.JoinTeamsBean> teams = new ArrayList<>();

    public int nextVersion() {
        return ++version;
    }

    public ArrayList<TeamSameBean.ResultDataBean.JoinTeamsBean> getTeams() {
        return new ArrayList<>(teams);
    }

    /**
     * A null list is refused and keeps the old teams, while an empty list is accepted and clears
     * them. Example: after versions 1 and 2 are issued, a reply for 1 returns false.
     */
    public boolean updateIfCurrent(int requestVersion,
                                   List<TeamSameBean.ResultDataBean.JoinTeamsBean> data) {
        if (requestVersion != version || data == null) {
            return false;
        }
        teams = dedupeById(data);
        return true;
    }

    public static ArrayList<TeamSameBean.ResultDataBean.JoinTeamsBean> parseTeams(
            TeamSameBean data) {
        // Null marks an unusable response: none at all, a code other than "0", or no joinTeams
        // list. A missing resultData instead gives an empty list.
        if (data == null || !"0".equals(data.getCode())) {
            return null;
        }
        if (data.getResultData() == null) {
            return new ArrayList<>();
        }
        if (data.getResultData().getJoinTeams() == null) {
            return null;
        }
        return dedupeById(data.getResultData().getJoinTeams());
    }

    public static ArrayList<TeamSameBean.ResultDataBean.JoinTeamsBean> dedupeById(
            List<TeamSameBean.ResultDataBean.JoinTeamsBean> data) {
        // Insertion order keeps the first team for each id; ids 5, 0, 5, 7 give teams 5 and 7 in
        // that order.
        LinkedHashMap<Long, TeamSameBean.ResultDataBean.JoinTeamsBean> unique = new LinkedHashMap<>();
        if (data != null) {
            for (TeamSameBean.ResultDataBean.JoinTeamsBean team : data) {
                if (team != null && team.getTid() > 0 && !unique.containsKey(team.getTid())) {
                    unique.put(team.getTid(), team);
                }
            }
        }
        return new ArrayList<>(unique.values());
    }
}
