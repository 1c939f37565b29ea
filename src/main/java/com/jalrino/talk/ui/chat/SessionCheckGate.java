/*
 * Decides whether a session check may start and whether its result still counts, without doing any
 * I/O and without holding locks. tryAcquire returns a nonzero generation when a check may run.
 * confirm accepts a result only for that same generation and the same credentials. Any change of
 * account or token bumps the generation and clears the pending and throttle state, so results of
 * checks begun under the old credentials are rejected.
 */
package com.jalrino.talk.ui.chat;

import java.util.Objects;

/** Pure session-check concurrency and credential-scoped attribution rules. */
public final class SessionCheckGate {
    private String account;
    private String token;
    private long generation;
    private long lastAttempt;
    private boolean pending;
    private boolean hasAttempt;

    public long tryAcquire(String accountId, String sessionToken, long nowMs, boolean forced) {
        if (accountId == null || accountId.isEmpty() || sessionToken == null || sessionToken.isEmpty()) {
            return 0L;
        }
        if (!Objects.equals(account, accountId) || !Objects.equals(token, sessionToken)) {
            account = accountId;
            token = sessionToken;
            generation++;
            pending = false;
            hasAttempt = false;
        }
        // A forced check must wait at least 30 s after the last attempt, and any other check 300
        // s; for example, an attempt at 100000 ms blocks a forced check until 130000 ms. Only one
        // check may be pending at a time.
        long interval = forced ? 30_000L : 300_000L;
        if (pending || (hasAttempt && nowMs - lastAttempt < interval)) {
            return 0L;
        }
        pending = true;
        hasAttempt = true;
        lastAttempt = nowMs;
        // The generation is bumped again so every attempt gets a distinct id. Because it starts at
        // 0 and only grows, a return value of 0 always means the check was not acquired.
        generation++;
        return generation;
    }

    public boolean confirm(String accountId, String sessionToken, long requestGeneration) {
        // The check must still be pending, carry the latest generation and match the current
        // credentials. A match clears pending so the next tryAcquire can proceed.
        if (!pending || requestGeneration != generation
                || !Objects.equals(account, accountId) || !Objects.equals(token, sessionToken)) {
            return false;
        }
        pending = false;
        return true;
    }

    public static String loginRequiredMessage(String state, String reason) {
        // Returns null for any state other than LOGIN_REQUIRED. Otherwise it returns a fixed
        // user-facing message per known reason, and a generic message for an unknown or null
        // reason.
        if (!"LOGIN_REQUIRED".equals(state)) {
            return null;
        }
        if ("expired".equals(reason)) {
            return "登录状态已过期，请重新登录";
        }
        if ("another_device".equals(reason)) {
            return "账号已在其他设备登录，请重新登录";
        }
        if ("account_unavailable".equals(reason)) {
            return "账号当前不可用，请重新登录";
        }
        return "登录状态已失效，请重新登录";
    }
}
