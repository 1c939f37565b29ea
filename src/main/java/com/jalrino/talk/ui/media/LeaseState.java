/*
 * Holds, per scope, one accepted string value with a revision, a time-to-live and a stable flag,
 * plus a counter that keeps increasing across scopes. accept stores only strictly newer revisions.
 * resolve returns the value until it expires, otherwise the fallback. observe confirms or drops
 * the value, and hasValue reports a value only while it is unconfirmed. Calling nextCounter,
 * currentRevision or resolve with a different scope resets the held value.
 */
package com.jalrino.talk.ui.media;

import java.util.Objects;

final class LeaseState {
  private final long ttlMs;
  private String scope;
  private long counter;
  private long revision;
  private String value;
  private long expiresAt;
  private boolean stable;

  LeaseState(long ttlMs) {
    this.ttlMs = ttlMs;
  }

  // Switching to another scope drops the accepted value and its revision.
  private void scope(String value) {
    if (!Objects.equals(scope, value)) {
      scope = value;
      this.value = null;
      revision = 0L;
      stable = false;
    }
  }

  synchronized long nextCounter(String value) {
    scope(value);
    return ++counter;
  }

  synchronized long currentRevision(String value) {
    scope(value);
    return revision;
  }

  /**
   * With revision 4 held, accepting 4 fails and 5 succeeds, and the expiry becomes now + ttlMs.
   */
  synchronized boolean accept(String value, long acceptedRevision, String real, long now) {
    if (!Objects.equals(scope, value) || acceptedRevision <= revision
        || real == null || real.isEmpty()) {
      return false;
    }
    revision = acceptedRevision;
    this.value = real;
    expiresAt = now + ttlMs;
    stable = false;
    return true;
  }

  // Marks the value stable once observed; a later mismatch after that clears it.
  synchronized void observe(String value, long observedRevision, String real, long now) {
    if (!Objects.equals(scope, value) || revision != observedRevision || this.value == null) {
      return;
    }
    if (now >= expiresAt) {
      this.value = null;
    } else if (Objects.equals(this.value, real)) {
      stable = true;
    } else if (stable) {
      this.value = null;
    }
  }

  synchronized String resolve(String value, String fallback, long now) {
    scope(value);
    if (now >= expiresAt) {
      this.value = null;
    }
    return this.value != null ? this.value : fallback;
  }

  synchronized boolean hasValue(String value, long now) {
    // Going through resolve applies both the scope switch and the expiry clearing before the
    // check.
    resolve(value, null, now);
    return this.value != null && !stable;
  }
}
