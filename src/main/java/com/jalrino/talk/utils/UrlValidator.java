package com.jalrino.talk.utils;

import java.net.URI;
import java.net.URISyntaxException;

/** Checks links received from the server before they are opened or downloaded. */
public final class UrlValidator {

    private UrlValidator() {
    }

    /** True for a well-formed absolute http(s) URL with a host. */
    public static boolean isValid(String url) {
        if (url == null) return false;
        String value = url.trim();
        if (value.isEmpty() || !value.equals(url)) return false;
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null && !uri.getHost().isEmpty();
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
