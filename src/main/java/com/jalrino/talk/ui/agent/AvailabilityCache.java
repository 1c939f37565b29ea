/*
 * Holds the availability flags for one account and token pair, with timestamps from the
 * elapsed-realtime clock, where -1 means never.
 */
package com.jalrino.talk.ui.agent;

import java.util.Objects;

final class AvailabilityCache {
    private static final long VISIBLE_TTL_MS = 30_000L;
    private static final long ENABLED_TTL_MS = 10 * 60_000L;
    // Minimum wait after every probe attempt, including failed ones.
    private static final long PROBE_INTERVAL_MS = 10_000L;

    private String account;
    private String token;
    boolean visibleFlag;
    boolean agentFlag;
    boolean mcpFlag;
    boolean createFlag;
    private long flagsUpdatedAt = -1L;
    private long lastProbeAt = -1L;

    /**
     * Returns true and clears all flags and timestamps when either value differs, including a
     * change to or from null.
     */
    boolean updateSession(String nextAccount, String nextToken) {
        if (Objects.equals(account, nextAccount) && Objects.equals(token, nextToken)) {
            return false;
        }
        account = nextAccount;
        token = nextToken;
        flagsUpdatedAt = -1L;
        lastProbeAt = -1L;
        createFlag = mcpFlag = agentFlag = visibleFlag = false;
        return true;
    }

    boolean isVisibleFresh(long now) {
        // A timestamp later than now counts as stale. For example, flags set at 100000 stay
        // visible-fresh until 129999.
        return flagsUpdatedAt >= 0 && now >= flagsUpdatedAt
                && now - flagsUpdatedAt < VISIBLE_TTL_MS;
    }

    boolean isProbeDue(long now) {
        // A clock reading earlier than the last probe also makes a probe due.
        return lastProbeAt < 0 || now < lastProbeAt || now - lastProbeAt >= PROBE_INTERVAL_MS;
    }

    long nextPollDelay(long now) {
        // For example, a probe that failed at 50000 gives a delay of 7000 at 53000. After flags
        // set at 100000 with no failed probe since, a poll at 110000 waits 20000.
        if (!isProbeDue(now)) return Math.max(1L, PROBE_INTERVAL_MS - (now - lastProbeAt));
        return isVisibleFresh(now)
                ? Math.max(1L, VISIBLE_TTL_MS - (now - flagsUpdatedAt))
                : PROBE_INTERVAL_MS;
    }

    boolean isEnabledFresh(long now) {
        return flagsUpdatedAt >= 0 && now >= flagsUpdatedAt
                && now - flagsUpdatedAt < ENABLED_TTL_MS;
    }

    void applyFlags(boolean visible, boolean agent, boolean mcp, boolean create, long now) {
        visibleFlag = visible;
        agentFlag = agent;
        mcpFlag = mcp;
        createFlag = create;
        flagsUpdatedAt = now;
        // A trusted flag set replaces the unknown-state suppression window.
        lastProbeAt = -1L;
    }

    void markProbed(long now) {
        lastProbeAt = now;
    }
}
