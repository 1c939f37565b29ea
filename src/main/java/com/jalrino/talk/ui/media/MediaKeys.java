/*
 * Builds a key string by nesting ScopeDigests.digest over uid, did and originalUri, or null when
 * any is null or empty, so matchesKey never matches such input.
 */
package com.jalrino.talk.ui.media;

public final class MediaKeys {
private MediaKeys() {}
public static String buildKey(String uid, String did, String originalUri) { return uid == null || uid.isEmpty() || did == null || did.isEmpty()
|| originalUri == null || originalUri.isEmpty() ? null : ScopeDigests.digest(uid, ScopeDigests.digest(did, originalUri)); }
public static boolean matchesKey(String cacheKey, String uid, String did, String originalUri) { return cacheKey != null && cacheKey.equals(buildKey(uid, did, originalUri)); } }
