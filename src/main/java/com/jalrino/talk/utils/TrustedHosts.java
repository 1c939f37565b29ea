/*
 * Decides whether a URL string points over https at one of a fixed set of hosts, accepting the
 * host itself or any subdomain; a parsing failure or a missing scheme or host gives false.
 */
package com.jalrino.talk.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Whitelist of https hosts (exact match or subdomain).
 */
public final class TrustedHosts {

    public static final boolean enabled = true;

    private static final String[] TRUSTED_HOSTS = {
        "trusted-one.example",
        "trusted-two.example",
        "trusted-three.example",
        "trusted-four.example",
        "trusted-five.example",
        "trusted-six.example"
    };

    private TrustedHosts() {}

    public static boolean isTrustedUrl(String url) {
        try {
            if (TextUtils.isEmpty(url)) return false;
            Uri u = Uri.parse(url);
            if (!"https".equalsIgnoreCase(u.getScheme())) return false;
            String host = u.getHost();
            if (TextUtils.isEmpty(host)) return false;
            String h = host.toLowerCase();
            for (String t : TRUSTED_HOSTS) {
                // The leading dot blocks look-alikes: 'xtrusted-one.example' fails while
                // 'a.trusted-one.example' passes.
                if (h.equals(t) || h.endsWith("." + t)) return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }
}
