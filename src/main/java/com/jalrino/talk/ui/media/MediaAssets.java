/*
 * Builds and parses the app-internal media-asset URLs that MediaSessions hands to image loaders:
 *   talkasset://<scope>/<subject>/<assetId>/<revision>.<ext>
 * scope is the session key, subject names the conversation ("p:<a>:<b>" for a one-to-one chat with
 * the two user ids in sorted order, "g:<id>" for a group) or, for the owner's own assets, the owner
 * hash ("o:<hex>"). The subject is percent-encoded so it stays one path segment. These URLs are
 * never fetched directly: PrivateImageLoader resolves them through an "access" request.
 */
package com.jalrino.talk.ui.media;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

public final class MediaAssets {
    private static final String PREFIX = "talkasset://";

    private MediaAssets() {
    }

    /**
     * Kind 0 is a one-to-one chat and kind 1 a group; any other kind, or a missing id, throws.
     */
    public static String conversationKey(int sceneKind, String userId, String otherId) {
        if (userId == null || userId.isEmpty() || otherId == null || otherId.isEmpty()) {
            throw new IllegalArgumentException("Missing conversation");
        }
        if (sceneKind == 0) {
            return userId.compareTo(otherId) <= 0 ? "p:" + userId + ":" + otherId : "p:" + otherId + ":" + userId;
        }
        if (sceneKind == 1) {
            return "g:" + otherId;
        }
        throw new IllegalArgumentException("Invalid conversation kind");
    }

    public static String ownerHash(String userId) {
        return "o:" + ScopeDigests.digest("owner", userId);
    }

    /**
     * ext may be a file extension ("jpg") or a mime type ("image/jpeg"); only letters and digits
     * of it are kept, and "bin" stands in for an empty one.
     */
    public static String buildMediaUrl(String scope, String subject, String assetId, long revision, String ext) {
        // CacheKey validates scope, asset id and revision.
        new MediaCache.CacheKey(scope, subject, assetId, revision);
        if (!scope.matches("[A-Za-z0-9_-]{1,128}") || !assetId.matches("[A-Za-z0-9_-]{1,64}")
                || subject == null || subject.isEmpty()) {
            throw new IllegalArgumentException("Invalid media asset");
        }
        return PREFIX + scope + "/" + encode(subject) + "/" + assetId + "/" + revision + "." + extension(ext);
    }

    public static boolean isMediaAssetUrl(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /**
     * Throws IllegalArgumentException for anything that buildMediaUrl cannot have produced.
     */
    public static MediaCache.CacheKey parseMediaModel(String url) {
        if (!isMediaAssetUrl(url)) throw new IllegalArgumentException("Not a media asset");
        String[] parts = url.substring(PREFIX.length()).split("/", -1);
        if (parts.length != 4) throw new IllegalArgumentException("Invalid media asset");
        int dot = parts[3].indexOf('.');
        String revision = dot < 0 ? parts[3] : parts[3].substring(0, dot);
        if (!parts[0].matches("[A-Za-z0-9_-]{1,128}") || !parts[2].matches("[A-Za-z0-9_-]{1,64}")
                || !revision.matches("[0-9]{1,18}")) {
            throw new IllegalArgumentException("Invalid media asset");
        }
        String subject = decode(parts[1]);
        if (subject.isEmpty()) throw new IllegalArgumentException("Invalid media asset");
        return new MediaCache.CacheKey(parts[0], subject, parts[2], Long.parseLong(revision));
    }

    private static String extension(String ext) {
        String value = ext == null ? "" : ext;
        int slash = value.lastIndexOf('/');
        if (slash >= 0) value = value.substring(slash + 1);
        value = value.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
        if ("jpeg".equals(value)) value = "jpg";
        return value.isEmpty() ? "bin" : value;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
