package com.jalrino.talk.ui.cxim.highlight;

import java.util.UUID;

/**
 * Retry state of one submission: the payload a request id was made for (article key), that
 * request id (content token) and the prepared payload built under it (content). Sending the same
 * payload again reuses the request id, so the server can recognise a repeated submission.
 */
final class ArticleContentState {
    private String articleKey;
    private String contentToken;
    private String content;

    /**
     * Returns the request id for this payload: the kept one when the payload is unchanged (or no
     * payload was recorded with a kept id), otherwise a new one, which drops the prepared payload.
     */
    String refreshToken(String payload) {
        if (contentToken != null && (articleKey == null || articleKey.equals(payload))) {
            articleKey = payload;
            return contentToken;
        }
        articleKey = payload;
        contentToken = UUID.randomUUID().toString().replace("-", "");
        content = null;
        return contentToken;
    }

    /** Keeps a request id whose outcome is unknown, so the next send of that payload reuses it. */
    void keepRequestId(String requestId) {
        if (requestId == null || requestId.equals(contentToken)) return;
        contentToken = requestId;
        content = null;
    }

    /** Restores a saved payload key and request id; both must be present. */
    void setArticleKeys(String payload, String requestId) {
        if (payload == null || requestId == null) return;
        articleKey = payload;
        contentToken = requestId;
        content = null;
    }

    /** Records the prepared payload built under requestId. */
    void setContent(String requestId, String preparedPayload) {
        if (requestId == null) return;
        contentToken = requestId;
        content = preparedPayload;
    }

    /** Drops all state, but only while it still belongs to requestId. */
    void clear(String requestId) {
        if (requestId != null && requestId.equals(contentToken)) {
            articleKey = null;
            contentToken = null;
            content = null;
        }
    }

    String getArticleKey() {
        return articleKey;
    }

    String getContentToken() {
        return contentToken;
    }

    String getContent() {
        return content;
    }
}
