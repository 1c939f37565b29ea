/*
 * Validates group avatar URLs and prepares member avatar entries. selectUniqueAvatars dedupes and
 * orders the entries, and both the renderer's grid and the signature rely on it, so identical
 * member sets draw and sign the same way.
 */
package com.jalrino.talk.ui.design;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class GroupAvatarUtils {

    public static final class AvatarEntry {
        public final String label;
        public final String url;

        public AvatarEntry(String url, String label) {
            this.url = url;
            this.label = label;
        }
    }

    private GroupAvatarUtils() {}

    public static boolean isGroupAvatarUrl(String value) {
        if (value == null || value.isEmpty()) return false;
        try {
            URI uri = new URI(value);
            String host = uri.getHost();
            List<String> allowedHosts = Arrays.asList("static1.example", "static2.example", "static3.example",
                    "static4.example",
                    "storage.example");
            // Accepts only http or https URLs without user info on the fixed host list. The raw
            // path must start with /groupAvatars/, be longer than those 14 characters, and contain
            // no percent escapes or "..". Any parse error gives false.
            return ("https".equalsIgnoreCase(uri.getScheme())
                    || "http".equalsIgnoreCase(uri.getScheme()))
                    && uri.getUserInfo() == null && host != null
                    && allowedHosts.contains(host.toLowerCase(Locale.ROOT))
                    && uri.getRawPath() != null && uri.getRawPath().startsWith("/groupAvatars/")
                    && uri.getRawPath().length() > 14
                    && uri.getRawPath().indexOf('%') < 0
                    && uri.getRawPath().indexOf("..") < 0;
        } catch (Exception ignored) { return false; }
    }

    public static String buildAvatarSignature(List<AvatarEntry> entries) {
        StringBuilder signature = new StringBuilder("group-avatar-v2:");
        for (AvatarEntry entry : selectUniqueAvatars(entries)) {
            String label = entry.label == null ? "" : entry.label;
            // Each url and label is length-prefixed, so url "ab" with label "c" adds "2:ab1:c;"
            // and different splits cannot produce the same signature.
            signature.append(entry.url.length()).append(':').append(entry.url)
                    .append(label.length()).append(':').append(label).append(';');
        }
        return signature.toString();
    }

    public static List<AvatarEntry> selectUniqueAvatars(List<AvatarEntry> entries) {
        // Keying a TreeMap by url drops duplicate urls, keeping the last entry, and sorts by url
        // so input order does not matter. At most 9 entries survive.
        Map<String, AvatarEntry> ordered = new TreeMap<>();
        for (AvatarEntry entry : entries) {
            if (entry == null || entry.url == null || entry.url.isEmpty()) continue;
            ordered.put(entry.url, entry);
        }
        List<AvatarEntry> result = new ArrayList<>();
        for (AvatarEntry entry : ordered.values()) {
            if (result.size() == 9) break;
            result.add(entry);
        }
        return result;
    }
}
