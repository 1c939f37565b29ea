/*
 * Holds joined-team rows that start with the team name and are each filled in once by resolve with
 * a name, alias and confirmed flag. reload rebuilds the rows and returns the version that resolve
 * must be given back. pendingCount and edited track which rows are still unresolved. filter
 * narrows the rows by name through a caller-supplied matcher.
 */
package com.jalrino.talk.ui.team.background;

import com.jalrino.talk.ui.team.bean.TeamSameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for joined teams. A reload or invalidate bumps the version, so resolves
 * for an older version are ignored.
 */
public final class JoinedTeamList {
    /**
     * filter only calls this with a trimmed, non-empty keyword.
     */
    public interface TextMatcher {
        boolean matches(String name, String keyword);
    }

    /**
     * Immutable row; resolve swaps in a new instance instead of changing fields.
     */
    public static final class TeamEntry {
        public final TeamSameBean.ResultDataBean.JoinTeamsBean bean;
        public final String name;
        public final String alias;
        public final boolean confirmed;

        private TeamEntry(TeamSameBean.ResultDataBean.JoinTeamsBean bean,
                          String name,
                          String alias,
                          boolean confirmed) {
            this.bean = bean;
            this.name = name;
            this.alias = alias;
            this.confirmed = confirmed;
        }
    }

    private final List<TeamEntry> items = new ArrayList<>();
    private int version;
    private int pendingCount;
    /**
     * One flag per row, sized in reload; it blocks a second resolve of the same index, so
     * pendingCount drops by exactly one per row.
     */
    private boolean[] edited = new boolean[0];

    public int reload(List<TeamSameBean.ResultDataBean.JoinTeamsBean> teams) {
        version++;
        items.clear();
        if (teams != null) {
            for (TeamSameBean.ResultDataBean.JoinTeamsBean team : teams) {
                items.add(new TeamEntry(
                        team,
                        team.getTname() == null ? "" : team.getTname(),
                        null,
                        false));
            }
        }
        // Example: three teams give pendingCount 3 and three false flags, and isAllResolved turns
        // true after three distinct successful resolves. A null list gives zero rows, which counts
        // as all resolved at once.
        pendingCount = items.size();
        edited = new boolean[pendingCount];
        return version;
    }

    public boolean isAllResolved() {
        return pendingCount == 0;
    }

    /**
     * Returns a copy of the list, so callers cannot add or remove rows here.
     */
    public List<TeamEntry> getItems() {
        return new ArrayList<>(items);
    }

    public boolean resolve(int expectedVersion,
                           int index,
                           String canonicalName,
                           String alias,
                           boolean changed) {
        // A rejected call changes nothing: a stale version, an out-of-range index or an already
        // resolved row.
        if (expectedVersion != version || index < 0 || index >= items.size()
                || edited[index]) {
            return false;
        }
        TeamEntry current = items.get(index);
        // A null or blank canonicalName keeps the name set in reload, while alias and changed are
        // stored as given, null included.
        items.set(index, new TeamEntry(
                current.bean,
                canonicalName == null || canonicalName.trim().isEmpty()
                        ? current.name : canonicalName,
                alias,
                changed));
        edited[index] = true;
        pendingCount--;
        return true;
    }

    /**
     * Rows are kept, but resolves holding the old version now fail, so pending rows stay pending
     * until the next reload.
     */
    public void invalidate() {
        version++;
    }

    public List<TeamEntry> filter(String keyword, TextMatcher matcher) {
        List<TeamEntry> result = new ArrayList<>();
        // A null or whitespace-only keyword returns every row without calling the matcher.
        String normalized = keyword == null ? "" : keyword.trim();
        for (TeamEntry item : items) {
            if (normalized.isEmpty() || matcher.matches(item.name, normalized)) {
                result.add(item);
            }
        }
        return result;
    }
}
