/*
 * Holds at most budget (1 to 8) previews by identity, dropping the oldest-inserted entry when the
 * budget is exceeded. Every method is synchronized, and take hands an entry out by removing it.
 */
package com.jalrino.talk.ui.media;

import java.util.LinkedHashMap;

public final class LruPreviewCache<T> {
  private final int budget;
  private final LinkedHashMap<String, T> entries = new LinkedHashMap<>();
  public LruPreviewCache(int budget) {
    if (budget < 1 || budget > 8) throw new IllegalArgumentException("Invalid preview budget");
    this.budget = budget;
  }
  public synchronized void put(String identity, T preview) {
    if (identity == null || preview == null) throw new IllegalArgumentException("Preview identity required");
    // Removing first moves a re-inserted identity to the newest position, so it is evicted last.
    entries.remove(identity);
    entries.put(identity, preview);
    while (entries.size() > budget) entries.remove(entries.keySet().iterator().next());
  }
  public synchronized T take(String identity) { return entries.remove(identity); }
  public synchronized void remove(String identity) { entries.remove(identity); }
}
