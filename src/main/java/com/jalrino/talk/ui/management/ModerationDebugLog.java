/*
 * Keeps a process-wide, bounded trail of moderation-screen events as text lines, which can be
 * dumped into a diagnostic report. Each logger formats one line and passes it through appendEntry,
 * which owns the deque. Every access to the deque is synchronized on the class.
 */
package com.jalrino.talk.ui.management;

import java.util.ArrayDeque;

public final class ModerationDebugLog {
    private static final int MAX_ENTRIES = 12;
    private static final ArrayDeque<String> recentEntries = new ArrayDeque<>();

    private ModerationDebugLog() {}

    private static synchronized void appendEntry(String entry) {
        // A line equal to the newest entry is dropped, so a repeated identical state is logged
        // once. Once twelve lines are held, the oldest is evicted before the new one is added.
        if (entry.equals(recentEntries.peekLast())) return;
        if (recentEntries.size() == MAX_ENTRIES) recentEntries.removeFirst();
        recentEntries.addLast(entry);
    }

    public static synchronized void clearLog() {
        recentEntries.clear();
    }

    public static synchronized String dumpLog() {
        StringBuilder builder = new StringBuilder()
                .append("消息管理诊断 moderation-r1（匿名，最近")
                .append(MAX_ENTRIES)
                .append("条）\n");
        // An empty log yields the header plus a placeholder line instead of the header alone.
        if (recentEntries.isEmpty()) {
            builder.append("尚未打开消息管理\n");
        } else {
            for (String entry : recentEntries) {
                builder.append(entry).append('\n');
            }
        }
        return builder.toString();
    }

    public static void logState(
            int role,
            boolean manager,
            boolean loaded,
            boolean limited,
            boolean restricted,
            boolean systemMode) {
        // Role is clamped to the range -1..2, so 7 is logged as 2 and -5 as -1.
        appendEntry("role=" + Math.max(-1, Math.min(2, role))
                + " system=" + manager
                + " groupMessages=" + loaded
                + " advanced=" + limited
                + " memberLoaded=" + restricted
                + " mode=" + (systemMode ? "system" : "group"));
    }

    public static void logLoadFailed() {
        appendEntry("loadFailed=true");
    }

    public static void logLayout(int root, int footerHeight) {
        // Negative sizes are logged as 0.
        appendEntry("footerHeight=" + Math.max(0, root)
                + " visibleHeight=" + Math.max(0, footerHeight));
    }
}
