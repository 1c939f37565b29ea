/*
 * Admits at most one outstanding request for the current viewer and group, and fences stale
 * results with a generation counter. acquire returns 0 when refused, or a new token when granted.
 * release only clears the in-flight flag when its token, viewer and group all match the latest
 * grant. Switching viewer or group resets the gate and bumps the generation, which invalidates
 * every earlier token.
 */
package com.jalrino.talk.ui.cxim;

import java.util.Objects;

/** Single-owner request admission with stale-result fencing. */
public final class RequestGate {
    private String groupId;
    private String viewerId;
    private long generation;
    private long issuedAt;
    private boolean inFlight;
    private boolean issued;

    /**
     * Example: a grant at now=1000 followed by a call at now=200000 gives an elapsed 199000; that
     * is refused without force (minimum 300000) but granted with force (minimum 30000).
     */
    public long acquire(String viewer, String group, long now, boolean force) {
        if (group == null || group.isEmpty() || viewer == null || viewer.isEmpty()) return 0;
        if (!Objects.equals(groupId, group) || !Objects.equals(viewerId, viewer)) {
            groupId = group;
            viewerId = viewer;
            generation++;
            inFlight = false;
            issued = false;
        }
        long minimum = force ? 30_000L : 5 * 60_000L;
        if (inFlight || (issued && now - issuedAt < minimum)) return 0;
        inFlight = true;
        issued = true;
        issuedAt = now;
        return ++generation;
    }

    public boolean release(String viewer, String group, long token) {
        // A token from before a viewer or group switch, or from an earlier grant, no longer equals
        // generation, so it cannot clear a newer request.
        if (!inFlight || token != generation || !Objects.equals(groupId, group)
                || !Objects.equals(viewerId, viewer)) return false;
        inFlight = false;
        return true;
    }

    public static String loginErrorMessage(String code, String reason) {
        // Returns null for any other code; an unknown or null reason falls back to the generic
        // message.
        if (!"LOGIN_REQUIRED".equals(code)) return null;
        if ("expired".equals(reason)) return "登录状态已过期，请重新登录";
        if ("another_device".equals(reason)) return "账号已在其他设备登录，请重新登录";
        if ("account_unavailable".equals(reason)) return "账号当前不可用，请重新登录";
        return "登录状态已失效，请重新登录";
    }
}
