/*
 * Walks a throwable and its causes. For each one it writes a class-and-message header and up to 30
 * stack frames, with every message and frame line capped at 2048 characters. The walk stops at a
 * null cause, after 8 throwables, or when it reaches a throwable it has already printed. The whole
 * text is cut at 64,000 characters.
 */
package com.jalrino.talk.utils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Formats throwables and their cause chain into a length-bounded
 * diagnostic report.
 */
public final class ThrowableFormatter {

    /** Maximum frames emitted for each throwable in a cause chain. */
    private static final int MAX_FRAMES_PER_THROWABLE = 30;

    /** Maximum cause depth. */
    private static final int MAX_CAUSED_BY_DEPTH = 8;

    /** Upper bound on the report length. */
    private static final int MAX_REPORT_LENGTH = 64_000;

    /** Per-field limit for throwable text. */
    private static final int MAX_THROWABLE_TEXT_LENGTH = 2048;

    private ThrowableFormatter() { }

    public static String formatThrowable(Throwable throwable) {
        if (throwable == null) return "Throwable unavailable";

        StringBuilder report = new StringBuilder();
        Throwable current = throwable;
        // Identity set stops on self-referential cause chains.
        Set<Throwable> visited =
                Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        int depth = 0;
        while (current != null
                && depth < MAX_CAUSED_BY_DEPTH
                && visited.add(current)) {
            // The first throwable is printed without a prefix; each cause after it starts with
            // "Caused by: ".
            if (depth > 0) report.append("Caused by: ");
            report.append(current.getClass().getName())
                    .append(": ")
                    .append(truncateMessage(current.getMessage()))
                    .append('\n');

            StackTraceElement[] frames = current.getStackTrace();
            for (int i = 0; i < Math.min(MAX_FRAMES_PER_THROWABLE, frames.length); i++) {
                report.append("  at ")
                        .append(truncateMessage(frames[i].toString()))
                        .append('\n');
                // The length is checked only after a frame line, so a header alone never triggers
                // the cut. Once the limit is reached, the text is trimmed to exactly 64,000
                // characters and marked.
                if (report.length() >= MAX_REPORT_LENGTH) {
                    return report.substring(0, MAX_REPORT_LENGTH) + "\n[truncated]";
                }
            }
            current = current.getCause();
            depth++;
        }
        return report.toString();
    }

    private static String truncateMessage(String message) {
        // A null message prints as an empty string after the colon.
        if (message == null) return "";
        if (message.length() <= MAX_THROWABLE_TEXT_LENGTH) return message;
        return message.substring(0, MAX_THROWABLE_TEXT_LENGTH) + " [truncated]";
    }
}
