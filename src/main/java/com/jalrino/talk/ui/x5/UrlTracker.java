/*
 * Remembers one URL and whether it was consumed: setUrl arms it, consumeIfMatch marks it consumed
 * on an http(s) match, and isPendingFor reports a match not yet consumed.
 */
package com.jalrino.talk.ui.x5;

public final class UrlTracker {

    private String url;
    private boolean consumed;

    private boolean matches(String candidateUrl) {
        return url != null && url.equals(candidateUrl);
    }

    /**
     * Returns true for every matching call, even if the URL was already consumed.
     */
    public boolean consumeIfMatch(String absoluteUrl, boolean isHttpOrHttps) {
        if (!isHttpOrHttps || !matches(absoluteUrl)) {
            return false;
        }
        consumed = true;
        return true;
    }

    public void setUrl(String absoluteUrl) {
        url = absoluteUrl;
        consumed = false;
    }

    public boolean isPendingFor(String absoluteUrl) {
        return matches(absoluteUrl) && !consumed;
    }
}
