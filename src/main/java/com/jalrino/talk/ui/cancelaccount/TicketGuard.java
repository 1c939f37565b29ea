/*
 * Lets at most one request be pending per account scope. issueTicket gives a nonzero ticket only
 * when the caller's user id matches the scope and none is pending. redeemTicket succeeds once, for
 * that same ticket and scope. invalidate voids the pending ticket so a late redeem fails.
 */
package com.jalrino.talk.ui.cancelaccount;

/**
 * 按账号作用域发放单张待处理凭据；回调须持有当前待处理凭据且账号仍等于作用域才能兑换。
 */
public final class TicketGuard {

    private final String scope;
    /**
     * Only ever increases, so each issued ticket differs from all earlier ones.
     */
    private long counter;
    private long pendingTicket;

    public TicketGuard(String scope) {
        this.scope = scope;
    }

    /** 发起新请求前取一张；作用域不符或已有待处理凭据时返回 0 */
    public synchronized long issueTicket(String currentUserId) {
        if (scope == null || scope.isEmpty() || !scope.equals(currentUserId)) {
            return 0L;
        }
        if (pendingTicket != 0L) {
            return 0L;
        }
        // For example, with counter 3 the ticket is 4. After invalidate, pending is 0 and counter
        // is 5, so the next ticket is 6 and a late redeem of 4 fails.
        pendingTicket = ++counter;
        return pendingTicket;
    }

    /** 仅当 ticket 是期望 scope 下的待处理凭据才兑换 */
    public synchronized boolean redeemTicket(long ticket, String snapshot) {
        if (ticket == 0L || ticket != pendingTicket || !scope.equals(snapshot)) {
            return false;
        }
        // Clearing the pending ticket frees the slot and makes a second redeem of the same ticket
        // fail.
        pendingTicket = 0L;
        return true;
    }

    /** 作废一切待处理凭据 */
    public synchronized void invalidate() {
        pendingTicket = 0L;
        counter++;
    }
}
