/*
 * Picks the URL to play for one resource. It uses the resolved local path only when that path
 * passes the validator, and otherwise the trimmed original. nextUrl then returns the original
 * HTTP(S) URL as a retry target for up to two distinct failed URLs, and claimOnce offers a
 * one-shot flag.
 */
package com.jalrino.talk.utils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录同一资源的原始 URL 与本地可播放文件。
 */
public final class UrlFallback {
    interface UrlValidator {
        boolean isValid(String url);
    }

    private final String originalUrl;
    private final String resolvedUrl;
    private final Set<String> attempted = new HashSet<>();
    private boolean consumed;
    public UrlFallback(String resolvedUrl, String originalUrl) {
        this(resolvedUrl, originalUrl, UrlFallback::isPlayableFile);
    }

    public static boolean isPlayableFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        // Zero-length or unreadable files count as unplayable.
        return file.isFile() && file.length() > 0L && file.canRead();
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * Returns true only on the first call for each instance.
     */
    public boolean claimOnce() {
        if (consumed) {
            return false;
        }
        consumed = true;
        return true;
    }

    UrlFallback(String resolvedUrl, String originalUrl, UrlValidator validator) {
        // The resolved URL is not trimmed, and it falls back to the original even when the
        // original is empty.
        this.originalUrl = originalUrl == null ? "" : originalUrl.trim();
        // 本地文件不可用时改用原始 URL。
        String candidate = resolvedUrl == null || resolvedUrl.isEmpty()
                || !validator.isValid(resolvedUrl)
                ? this.originalUrl : resolvedUrl;
        this.resolvedUrl = candidate;
    }

    public String getResolvedUrl() {
        return resolvedUrl;
    }

    /**
     * @return original HTTP(S) URL to retry for a new failed URL (at most two), otherwise empty.
     */
    public String nextUrl(String failedUrl, boolean manifest) {
        // Size is checked before add, so at most two distinct failures are recorded: failing A
        // gives the original, A again gives "", B gives the original, and C gives "".
        if (manifest || failedUrl == null || originalUrl.isEmpty()
                || failedUrl.equals(originalUrl)
                || !((originalUrl.regionMatches(true, 0, "https://", 0, 8))
                || originalUrl.regionMatches(true, 0, "http://", 0, 7))
                || attempted.size() >= 2 || !attempted.add(failedUrl)) {
            return "";
        }
        return originalUrl;
    }
}
