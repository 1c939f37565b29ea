/*
 * Keeps the last 24 one-line records for a single account scope and reports them only to that same
 * scope; a record for a new scope clears the old ones first.
 */
package com.jalrino.talk.ui.sticker;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Objects;

/**
 * Bounded diagnostics that record only request operation, outcome and
 * timing.
 */
public final class FavoriteDiagnostics {
    private static final int CAPACITY = 24;
    private static final String ALGORITHM = "favorites-r2";

    private String scope;
    private final ArrayDeque<String> entries = new ArrayDeque<>();

    public synchronized void record(String accountScope, long elapsedMs,
            String action, int status, String code, String phase,
            int rows) {
        // Unknown actions or phases are ignored, so only these fixed vocabularies reach the log.
        if (!Arrays.asList("showAll", "updateAndCollect", "collect", "delete")
                .contains(action)
                || !Arrays.asList("ready", "transport", "decode", "business",
                        "schema", "prepare").contains(phase)) return;
        if (!Objects.equals(scope, accountScope)) {
            scope = accountScope;
            entries.clear();
        }
        // A code must be 1 to 12 digits, otherwise it is stored as -; negative times and row
        // counts become 0.
        String safeCode = code != null && code.matches("[0-9]{1,12}")
                ? code : "-";
        // Evicts the oldest line before adding, so the 25th record drops the first.
        if (entries.size() == CAPACITY) entries.removeFirst();
        entries.addLast("t=" + Math.max(0, elapsedMs) + " op=" + action
                + " http=" + status + " code=" + safeCode + " phase="
                + phase + " rows=" + Math.max(0, rows));
    }

    public synchronized String report(String accountScope) {
        StringBuilder out = new StringBuilder();
        out.append("收藏诊断 ").append(ALGORITHM).append("（不含地址与凭据）")
                .append('\n');
        // A different scope gets only the header line.
        if (Objects.equals(scope, accountScope)) {
            for (String entry : entries) out.append(entry).append('\n');
        }
        return out.toString();
    }
}
