package com.jalrino.talk.utils;

/** Link checks for the web pages; the trusted hosts are those of {@link TrustedHosts}. */
public final class UrlUtil {

    private UrlUtil() {
    }

    public static boolean isTrustedUrl(String url) {
        return TrustedHosts.isTrustedUrl(url);
    }
}
