/*
 * Collects send-path events for one account at a time and renders them as a text report. record
 * ignores other accounts and unknown event names, counts taps and dispatches, and appends a line
 * whose identifiers are replaced by per-kind aliases such as c1 or m3. Only resetForAccount
 * changes the current account, and it clears lines, aliases and counters. buildReport returns data
 * only for that account, and all public methods lock the instance.
 */
package com.jalrino.talk.ui.performance;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Fixed-capacity, account-scoped send diagnostics: a bounded list of recent
 * event lines and an LRU cache of opaque aliases that stand in for raw identifiers.
 */
public final class SendDiagnostics {
    private static final Set<String> KNOWN_EVENTS = new HashSet<>(Arrays.asList(
            "tap", "dispatch", "blocked", "exception", "receive", "update", "stored",
            "bind", "recall", "recall.bind", "connection"));
    private final ArrayDeque<String> recentLines = new ArrayDeque<>();
    /**
     * Access order is on, so every lookup moves a hit to the end and the first key is always the
     * least recently used alias.
     */
    private final LinkedHashMap<String, String> aliasCache = new LinkedHashMap<>(32, 0.75f, true);
    /**
     * Counters survive alias eviction, so an evicted identifier seen again gets a new, higher
     * number instead of its old alias.
     */
    private final Map<String, Long> aliasCounters = new HashMap<>();
    private final int maxRecentLines;
    private final int aliasCacheLimit;
    private long tapCount;
    private long dispatchCount;
    private long droppedCount;
    private String currentAccount = "";

    public SendDiagnostics(int maxRecentLines) {
        // Capacities outside 1 to 512 are rejected. The alias limit is four times the line
        // capacity with a floor of 32, so 10 lines allow 40 aliases and 200 lines allow 800.
        if (maxRecentLines < 1 || maxRecentLines > 512) throw new IllegalArgumentException();
        this.maxRecentLines = maxRecentLines;
        this.aliasCacheLimit = Math.max(32, maxRecentLines * 4);
    }

    public synchronized void resetForAccount(String account) {
        // Resetting to the same account does nothing, so repeated calls keep the existing history.
        if (Objects.equals(currentAccount, account)) return;
        currentAccount = account; recentLines.clear(); aliasCache.clear();
        aliasCounters.clear();
        droppedCount = dispatchCount = tapCount = 0;
    }

    public synchronized String buildReport(String account) {
        // Any account other than the current one gets only the no-events header, never another
        // account's lines.
        if (!Objects.equals(currentAccount, account)) return "发送诊断 send-r1：当前账号暂无事件\n";
        StringBuilder builder = new StringBuilder(
                "发送诊断 send-r1（当前进程/账号；匿名标识；uptime毫秒）\n");
        builder.append("tap=").append(tapCount).append(" dispatch=").append(dispatchCount)
                .append(" recent=").append(recentLines.size())
                .append(" dropped=").append(droppedCount).append('\n');
        for (String line : recentLines) builder.append(line).append('\n');
        builder.append("tap为表情点击；dispatch为交给SDK，不代表服务器成功。status为SDK原值："
                + "消息0失败/1成功/2发送中；connection事件为连接回调原值，含义不同。"
                + "stored为本地快照，不代表新发送；recall为撤回回调，recall.bind为撤回行展示绑定；"
                + "匿名标识仅在本进程记录窗口内关联。\n");
        return builder.toString();
    }

    private String aliasFor(String kind, String value) {
        if (value == null || value.isEmpty()) return "-";
        String key = kind + ':' + value;
        String cached = aliasCache.get(key);
        if (cached != null) return cached;
        // Sequences start at 1 per kind: the first conversation becomes c1 and the next distinct
        // one c2, while a repeat of the first stays c1 while it is cached.
        long sequence = aliasCounters.containsKey(kind) ? aliasCounters.get(kind) + 1 : 1;
        aliasCounters.put(kind, sequence);
        String alias = kind + sequence;
        if (aliasCache.size() >= aliasCacheLimit) {
            aliasCache.remove(aliasCache.keySet().iterator().next());
        }
        aliasCache.put(key, alias); return alias;
    }

    public synchronized int recentCount() { return recentLines.size(); }
    private String aliasForNumber(String kind, long value) {
        // Zero and negative ids render as a dash and use up no sequence number.
        return value > 0 ? aliasFor(kind, Long.toString(value)) : "-";
    }

    public synchronized void record(String account, long uptimeMillis, String event,
            String conversationId, int messageType, int status, long clientMessageId,
            long messageId, long serverId, int direction) {
        if (!Objects.equals(currentAccount, account) || !KNOWN_EVENTS.contains(event)) return;
        if (event.equals("tap")) tapCount++;
        if (event.equals("dispatch")) dispatchCount++;
        String line = "t=" + Math.max(0, uptimeMillis) + " event=" + event
                + " conv=" + aliasFor("c", conversationId)
                + " type=" + messageType + " status=" + status
                + " client=" + aliasForNumber("q", clientMessageId)
                + " mid=" + aliasForNumber("m", messageId)
                + " server=" + aliasForNumber("s", serverId)
                + " direction=" + direction;
        // Once the deque is full, the oldest line is dropped and counted. recent plus dropped
        // therefore equals the lines recorded since the last reset.
        if (recentLines.size() == maxRecentLines) { recentLines.removeFirst(); droppedCount++; }
        recentLines.addLast(line);
    }

    public synchronized int aliasCount() { return aliasCache.size(); }
}
