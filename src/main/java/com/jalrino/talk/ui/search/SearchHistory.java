/*
 * Holds up to 8 normalized search keywords, newest first, and can serialize them as newline-joined
 * text and restore them. Removed keywords are remembered so a later restore does not bring them
 * back, and clearHistory stops all later restores for this instance. historyKey builds a
 * per-account storage key from the tenant and the account id.
 */
package com.jalrino.talk.ui.search;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SearchHistory {
    private static final int MAX_HISTORY = 8;
    private static final int MAX_KEYWORD_LENGTH = 100;

    private final List<String> history = new ArrayList<>();
    private final Set<String> removedKeywords = new HashSet<>();
    private boolean disabled;

    /**
     * Runs of control characters, including newlines so the serialized form stays one keyword per
     * line, and the line and paragraph separators become a single space. The result is trimmed and
     * cut to 100 code points, counted so a surrogate pair is never split.
     */
    private static String normalizeKeyword(String keyword) {
        String result = keyword == null
                ? ""
                : keyword.replaceAll("[\\p{Cntrl}\\u2028\\u2029]+", " ").trim();
        return result.codePointCount(0, result.length()) > MAX_KEYWORD_LENGTH
                ? result.substring(0, result.offsetByCodePoints(0, MAX_KEYWORD_LENGTH))
                : result;
    }

    /**
     * Moves the keyword to the front, removing any older copy, then drops the oldest entries
     * beyond 8.
     */
    public void addKeyword(String keyword) {
        String normalized = normalizeKeyword(keyword);
        if (normalized.isEmpty()) {
            return;
        }
        // Adding a keyword again cancels an earlier removal of it.
        removedKeywords.remove(normalized);
        history.remove(normalized);
        history.add(0, normalized);
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
    }

    /**
     * Restored entries go after the current ones, so keywords added before the restore stay ahead
     * of them. Duplicates, removed keywords and blank lines are skipped, and restoring stops once
     * 8 entries are held.
     */
    public void restoreHistory(String serialized) {
        if (disabled || serialized == null) {
            return;
        }
        for (String raw : serialized.split("\n")) {
            String normalized = normalizeKeyword(raw);
            if (history.size() >= MAX_HISTORY) {
                return;
            }
            if (!normalized.isEmpty() && !history.contains(normalized) && !removedKeywords.contains(normalized)) {
                history.add(normalized);
            }
        }
    }

    /**
     * The removal is remembered even when the keyword was not present, so a later restore still
     * skips it.
     */
    public void removeKeyword(String keyword) {
        String normalized = normalizeKeyword(keyword);
        history.remove(normalized);
        removedKeywords.add(normalized);
    }

    public List<String> getHistory() {
        return new ArrayList<>(history);
    }

    /**
     * Only this method sets disabled and nothing resets it, so restoreHistory does nothing
     * afterwards while addKeyword still works.
     */
    public void clearHistory() {
        history.clear();
        removedKeywords.clear();
        disabled = true;
    }

    /**
     * Returns "" when either part is missing. Otherwise it returns "history_" followed by 64
     * lowercase hex characters of SHA-256 over tenant + "|" + accid.
     */
    public static String historyKey(String accid, String imServerLoginTenant) {
        if (accid == null || accid.isEmpty() || imServerLoginTenant == null || imServerLoginTenant.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((imServerLoginTenant + "|" + accid).getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder("history_");
            for (byte one : digest) {
                key.append(String.format(Locale.ROOT, "%02x", one & 0xff));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public String serialize() {
        return String.join("\n", history);
    }
}
