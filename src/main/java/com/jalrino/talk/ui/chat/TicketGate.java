/*
 * Allows one outstanding ranking load at a time and accepts only that ticket back; cancel voids
 * the current ticket and blocks new ones for good.
 */
package com.jalrino.talk.ui.chat;

import com.jalrino.talk.bean.TribeHeatRankingBean;

import java.util.List;

final class TicketGate {
    static final int LIMIT = 20;
    static final class Ticket { final int generation; private Ticket(int generation) { this.generation = generation; } }
    private int generation = 1; private Ticket ticket; private boolean closed; private boolean cancelled;
    /**
     * Returns null when the bean or its result data is missing.
     */
    static List<TribeHeatRankingBean.ResultDataBean.ListBean> extractRankingList(TribeHeatRankingBean bean) {
        return bean == null || bean.getResultData() == null ? null : bean.getResultData().getList();
    }
    private boolean isCurrent(Ticket value) { return !cancelled && value != null && value == ticket; }
    Ticket issueTicket() { if (cancelled || closed || ticket != null) return null; return ticket = new Ticket(generation); }
    void cancel() { cancelled = true; ticket = null; }
    /**
     * A full page of LIMIT (20) items keeps loading open. A page of 19 or fewer sets closed, so
     * issueTicket returns null afterwards.
     */
    boolean finish(Ticket value, int listSize) { if (!isCurrent(value)) return false; ticket = null; generation = value.generation + 1; closed = listSize < LIMIT; return true; }
    boolean release(Ticket value) { if (!isCurrent(value)) return false; ticket = null; return true; }
}
