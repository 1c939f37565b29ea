/*
 * Helps version tribe requests and cached tribe level catalogs. It recognises tribe endpoints by
 * their path suffix and rewrites their query so it carries exactly one tribe_level_schema pair at
 * SCHEMA_VERSION. It also derives the cache key from that version and holds the single rule for
 * accepting a change in level count.
 */
package com.jalrino.talk.ui.design;

import java.net.URI;

/**
 * Adds the tribe level schema parameter to tribe API requests and builds catalog cache keys.
 */
public final class TribeLevelSchema {

    public static final int SCHEMA_VERSION = 2;
    private static final String SCHEMA_PARAM_NAME = "tribe_level_schema";

    private TribeLevelSchema() {
    }

    /**
     * Example: for ".../tribe/list" with "a=1&tribe_level_schema=1", the output is
     * "a=1&tribe_level_schema=2". Null or empty params yield "tribe_level_schema=2", and non-tribe
     * URLs get params unchanged. The -1 limit keeps empty pairs, so "a&&b" keeps its empty piece.
     */
    public static String appendSchemaParam(String url, String params) {
        if (!isTribeUrl(url)) {
            return params;
        }
        StringBuilder builder = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (String pair : params.split("&", -1)) {
                String name = pair.contains("=") ? pair.substring(0, pair.indexOf('=')) : pair;
                if (!SCHEMA_PARAM_NAME.equals(name)) {
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    builder.append(pair);
                }
            }
        }
        if (builder.length() > 0) {
            builder.append('&');
        }
        return builder.append(SCHEMA_PARAM_NAME).append('=').append(SCHEMA_VERSION).toString();
    }

    public static boolean isTribeUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            String path = URI.create(url).getPath();
            if (path == null) {
                return false;
            }
            // A relative path such as "tribe/list" becomes "/tribe/list" so the suffix test below
            // can match it.
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            return path.endsWith("/tribe/list")
                    || path.endsWith("/tribe/heat/list")
                    || path.endsWith("/tribe/info")
                    || path.endsWith("/tribe/detail")
                    || path.endsWith("/tribe/levelRules");
        } catch (IllegalArgumentException ignored) {
            // URI.create reports a malformed URL with IllegalArgumentException, which counts as
            // not a tribe URL.
            return false;
        }
    }

    public static String buildCatalogKey(String baseUrl) {
        return "catalog:" + baseUrl + ":" + SCHEMA_PARAM_NAME + "=" + SCHEMA_VERSION;
    }

    /**
     * A 10-level catalog can only be replaced by another 10-level one. Any other current count
     * accepts a candidate of any size.
     */
    public static boolean isLevelCountCompatible(int currentLevelCount, int candidateLevelCount) {
        return currentLevelCount != 10 || candidateLevelCount == 10;
    }
}
