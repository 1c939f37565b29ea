/*
 * Keeps at most one page request of a tribe heat ranking outstanding, identified by a token that
 * must be handed back to finish or abandon it. Tokens that are stale or come from before close are
 * rejected.
 */
package com.jalrino.talk.ui.cxim;

import com.jalrino.talk.bean.TribeHeatRankingBean;

import java.util.List;

final class PageLoader {

    static final int PAGE_SIZE = 20;

    private boolean closed;
    private boolean lastPage;
    private int nextPage = 1;
    private PageToken pending;

    static List<TribeHeatRankingBean.ResultDataBean.ListBean> extractList(
        final TribeHeatRankingBean response) {
        // Yields null when either the response or its result data is null.
        return response == null || response.getResultData() == null
            ? null
            : response.getResultData().getList();
    }

    PageToken acquire() {
        if (closed || lastPage || pending != null) {
            return null;
        }
        pending = new PageToken(nextPage);
        return pending;
    }

    void close() {
        closed = true;
        pending = null;
    }

    boolean onPageLoaded(final PageToken token, final int count) {
        if (!isCurrent(token)) {
            return false;
        }
        pending = null;
        nextPage = token.page + 1;
        // A short page ends paging: 7 items stops further requests, while exactly 20 allows one
        // more even if it comes back empty.
        lastPage = count < PAGE_SIZE;
        return true;
    }

    /**
     * Drops the pending request without advancing nextPage, so the next acquire asks for the same
     * page again.
     */
    boolean release(final PageToken token) {
        if (!isCurrent(token)) {
            return false;
        }
        pending = null;
        return true;
    }

    private boolean isCurrent(final PageToken token) {
        return !closed && token != null && token == pending;
    }

    static final class PageToken {

        final int page;

        private PageToken(final int page) {
            this.page = page;
        }
    }
}
