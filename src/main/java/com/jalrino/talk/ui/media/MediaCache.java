/*
 * Hands out time-limited media URLs per CacheKey. It keeps recent ones in a bounded LRU map and
 * merges concurrent requests for one key into a single loader call. request answers from the
 * cache, joins a pending waiter list or starts fetch; complete validates, stores and notifies
 * every waiter. The lock guards only the two maps, and callbacks run outside it.
 */
package com.jalrino.talk.ui.media;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class MediaCache {
public interface Loader { void load(CacheKey key, Callback callback); }
public interface Callback { void onResult(CachedUrl value, String errorCode); }
public interface Clock { long now(); }
/** Callback form taken by MediaSessions.resolveAccess. */
public interface Callback2 extends Callback { }
/** Callback form handed out by PrivateImageLoader's fetcher. */
public interface AccessCallback extends Callback2 { }
public interface Scheduler { void schedule(long delayMs, Runnable task); }
public static final class CachedUrl { public final String url; public final long expiresAt;
public CachedUrl(String url, long expiresAt) { this.url = url; this.expiresAt = expiresAt; } }
/**
 * Subject may be null and is compared with Objects.equals; version is part of equality, so a new
 * version never reuses an older entry.
 */
public static final class CacheKey { public final String scope, subject, variant; public final long version;
public CacheKey(String scope, String subject, String variant, long version) {
if (scope == null || scope.isEmpty() || variant == null || variant.isEmpty() || version < 1) throw new IllegalArgumentException("Invalid asset scope");
this.scope = scope; this.subject = subject; this.variant = variant; this.version = version; }
@Override public boolean equals(Object obj) { if (!(obj instanceof CacheKey)) return false; CacheKey o = (CacheKey) obj;
return version == o.version && scope.equals(o.scope) && Objects.equals(subject, o.subject) && variant.equals(o.variant); }
@Override public int hashCode() { return Objects.hash(scope, subject, variant, version); } }
private static final int MAX_ENTRIES = 256; private static final int MAX_PENDING = 32; private static final int MAX_WAITERS = 64;
private static final int MAX_PREPARING_RETRIES = 2; private static final long PREPARING_RETRY_DELAY_MS = 1_000; private static final long REFRESH_MARGIN = 30_000;
/**
 * Access order makes iteration start at the least recently used entry, which eviction in complete
 * removes first.
 */
private final LinkedHashMap<CacheKey, CachedUrl> cache = new LinkedHashMap<>(MAX_ENTRIES, .75f, true); private final Map<CacheKey, List<Callback>> pending = new HashMap<>();
private final Loader loader; private final Clock clock; private final Scheduler scheduler;
public MediaCache(Loader loader, Clock clock) { this(loader, clock, null); }
public MediaCache(Loader loader, Clock clock, Scheduler scheduler) { this.loader = loader; this.clock = clock; this.scheduler = scheduler; }
public void request(CacheKey key, Callback callback) { CachedUrl hit; boolean busy; List<Callback> waiters;
// Entries close to expiry are dropped so that a fresh URL is fetched
synchronized (this) { hit = cache.get(key); if (hit != null && clock.now() >= hit.expiresAt - REFRESH_MARGIN) { cache.remove(key); hit = null; }
// Stays true when the key's waiter list already holds 64 or 32 other keys are loading, so the
// caller gets MEDIA_BUSY instead of being queued.
busy = true;
if (hit == null) { waiters = pending.get(key);
// A load already in flight: just join its waiters
if (waiters != null) { if (waiters.size() < MAX_WAITERS) { waiters.add(callback); return; } }
else if (pending.size() < MAX_PENDING) { waiters = new ArrayList<>(); waiters.add(callback); pending.put(key, waiters); busy = false; } }
else { waiters = null; busy = false; } }
if (hit != null) { callback.onResult(hit, null); return; }
if (busy) { callback.onResult(null, "MEDIA_BUSY"); return; }
fetch(key, waiters, 0); }
public void resolve(CacheKey key, Callback2 callback) { request(key, callback); }
/**
 * The list's identity acts as a load token: if invalidate or clear dropped it, or a newer request
 * installed another list, this attempt stops.
 */
private void fetch(CacheKey key, List<Callback> waiters, int attempt) { synchronized (this) { if (pending.get(key) != waiters) return; }
// A preparing answer is retried after one second at most twice, so the loader runs up to three
// times; without a scheduler the error goes straight to the waiters.
try { loader.load(key, (value, error) -> { if ("MEDIA_PREPARING".equals(error) && scheduler != null && attempt < MAX_PREPARING_RETRIES) {
synchronized (this) { if (pending.get(key) != waiters) return; }
scheduler.schedule(PREPARING_RETRY_DELAY_MS, () -> fetch(key, waiters, attempt + 1)); } else complete(key, waiters, value, error); }); }
catch (RuntimeException e) { complete(key, waiters, null, "MEDIA_UNAVAILABLE"); } }
private void complete(CacheKey key, List<Callback> waiters, CachedUrl value, String error) { synchronized (this) {
if (pending.get(key) != waiters) return; waiters = pending.remove(key); if (error == null && !isValid(value)) error = "MEDIA_RESPONSE_INVALID";
// Expiry is capped at five minutes from now; a URL valid for ten minutes is kept five and, through
// REFRESH_MARGIN, refetched after four and a half.
if (error == null) { value = new CachedUrl(value.url, Math.min(value.expiresAt, clock.now() + 5 * 60_000L)); cache.put(key, value);
while (cache.size() > MAX_ENTRIES) cache.remove(cache.keySet().iterator().next()); } }
// A throwing waiter is ignored so the rest are still told.
for (Callback waiter : waiters) try { waiter.onResult(error == null ? value : null, error); } catch (RuntimeException ignored) {} }
private boolean isValid(CachedUrl value) { try { URI uri = URI.create(value.url);
// Rejects non-https, hostless or user-info URLs and ones already inside the refresh margin; a null
// value or URL ends in the catch.
return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null && uri.getUserInfo() == null && value.expiresAt > clock.now() + REFRESH_MARGIN; }
catch (RuntimeException e) { return false; } }
/**
 * Drops every variant and version for the scope and subject; a load in flight for them then fails
 * the identity checks and its result is discarded.
 */
public synchronized void invalidate(String scope, String subject) { removeMatching(cache.keySet(), scope, subject); removeMatching(pending.keySet(), scope, subject); }
private static void removeMatching(Set<CacheKey> keys, String scope, String subject) { Iterator<CacheKey> it = keys.iterator();
while (it.hasNext()) { CacheKey key = it.next(); if (key.scope.equals(scope) && Objects.equals(key.subject, subject)) it.remove(); } }
public synchronized void clear() { cache.clear(); pending.clear(); } }
