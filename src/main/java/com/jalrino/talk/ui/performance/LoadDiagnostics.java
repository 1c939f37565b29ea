/*
 * Keeps a bounded, in-memory history of millisecond timings for a fixed whitelist of event names
 * and turns it into a text summary. record appends to one FIFO deque and evicts the oldest entries
 * once capacity is reached, so the report reflects only the most recent samples across all events
 * combined. report walks the whitelist in sorted order, scans the deque for each name and calls
 * percentile, which rescans and sorts that event's durations. Every public method locks the same
 * instance; percentile re-entering that lock from report works because Java monitors are
 * reentrant.
 */
package com.jalrino.talk.ui.performance;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 只保存本进程最近若干条毫秒耗时；不保存内容或任何标识，也不承担跨场景汇总。
 */
public final class LoadDiagnostics {

    /**
     * Whitelist of accepted event names. record silently drops any other name, including null,
     * which HashSet.contains reports as absent, and report prints lines only for names in this
     * set, so a new event must be added here before it can be recorded or shown.
     */
    private static final Set<String> allowedEvents =
            new HashSet<>(Arrays.asList(
                    "moderation.hint.queue",
                    "moderation.hint.trusted_state",
                    "moderation.state.request",
                    "moderation.published.reconcile",
                    "highlight.list.request",
                    "highlight.detail.request",
                    "highlight.editor.render",
                    "highlight.editor.ready",
                    "chat.activity.create",
                    "chat.activity.resume",
                    "chat.activity.destroy",
                    "chat.fragment.create_view",
                    "chat.fragment.inflate",
                    "chat.fragment.init",
                    "chat.fragment.resume",
                    "chat.fragment.pause",
                    "chat.fragment.destroy_view",
                    "chat.input.init",
                    "chat.input.inflate",
                    "chat.input.bind",
                    "chat.input.core",
                    "chat.input.audio",
                    "chat.data.submit",
                    "chat.data.stored",
                    "chat.predraw.stored",
                    "chat.data.live",
                    "chat.predraw.live",
                    "chat.data.cached",
                    "chat.data.remote",
                    "chat.data.restored",
                    "chat.data.search",
                    "chat.predraw.cached",
                    "chat.predraw.remote",
                    "chat.predraw.restored",
                    "chat.predraw.search",
                    "tribe.directory.skipped",
                    "tribe.directory.load",
                    "read.credentials",
                    "conversation.query",
                    "conversation.bind",
                    "conversation.first",
                    "conversation.failure",
                    "sticker.first.ready",
                    "sticker.first.failure",
                    "sticker.first.predraw",
                    "sticker.preview.local.ready",
                    "sticker.preview.local.failure",
                    "sticker.preview.remote.ready",
                    "sticker.preview.remote.failure",
                    "sticker.preview.fallback",
                    "sticker.pack.sync",
                    "sticker.pack.save",
                    "sticker.pack.failure",
                    "sticker.download.queue",
                    "sticker.download.prepare",
                    "sticker.download.prepare.failure",
                    "sticker.download.transfer",
                    "sticker.download.install",
                    "sticker.download.failure",
                    "search.landing",
                    "search.local",
                    "search.failure",
                    "quote.verify.active",
                    "quote.verify.unavailable",
                    "message.local",
                    "message.first",
                    "message.remote",
                    "message.failure",
                    "profile.local",
                    "profile.cached.first",
                    "group.local",
                    "group.remote",
                    "group.header",
                    "conversation.cached.first",
                    "conversation.uncached.first",
                    "tribe.cached.first",
                    "tribe.uncached.first",
                    "avatar.memory",
                    "avatar.resource.disk",
                    "avatar.data.disk",
                    "avatar.local",
                    "avatar.cached",
                    "avatar.remote",
                    "avatar.failure",
                    "avatar.placeholder",
                    "group.identity.waiting",
                    "group.identity.ready",
                    "group.avatar.cached",
                    "group.avatar.compose",
                    "group.avatar.incomplete",
                    "group.avatar.failure",
                    "contacts.local",
                    "contacts.models",
                    "tribe.request",
                    "tribe.first",
                    "tribe.failure",
                    "tribe.throttled",
                    "tribe.timeout",
                    "tribe.transport.failure",
                    "tribe.parse.failure",
                    "image.preview.ready",
                    "image.preview.remote",
                    "image.preview.memory",
                    "image.preview.resource.disk",
                    "image.preview.data.disk",
                    "image.preview.local",
                    "image.preview.file.ready",
                    "image.preview.tile.ready",
                    "image.preview.failure",
                    "image.preview.timeout",
                    "image.preview.predraw",
                    "image.prepare",
                    "image.prepare.failure"
            ));
    /**
     * One recorded timing whose fields are set once in the constructor; only the row count is
     * normalized on the way in.
     */
    private static final class Sample {
        final String name;
        final long durationMs;
        final int rows;
        final boolean main;

        Sample(String eventName, long duration, int exposedRows,
               boolean mainThread) {
            name = eventName;
            durationMs = duration;
            // Negative row counts are stored as 0, so lastRows in the report is never negative.
            rows = Math.max(0, exposedRows);
            main = mainThread;
        }
    }

    /**
     * Maximum number of samples kept across all events together, not per event.
     */
    private final int capacity;
    private final ArrayDeque<Sample> samples = new ArrayDeque<>();

    /**
     * Limits below 1 become 1, so new LoadDiagnostics(0) still keeps the single latest sample.
     */
    public LoadDiagnostics(int limit) { capacity = Math.max(1, limit); }

    public synchronized void record(String eventName, long durationMs, int exposedRows,
                                    boolean mainThread) {
        // Unknown names and negative durations are rejected before anything is evicted, so a
        // rejected call never removes an older valid sample.
        if (!allowedEvents.contains(eventName) || durationMs < 0) return;
        while (samples.size() >= capacity) samples.removeFirst();
        // Eviction runs before this append, so the size never exceeds capacity; with capacity 3
        // holding a, b, c, recording d first drops a and leaves b, c, d in oldest-to-newest order.
        samples.addLast(new Sample(eventName, durationMs, exposedRows, mainThread));
    }

    public synchronized int count() {
        return samples.size();
    }

    public synchronized String report() {
        StringBuilder out = new StringBuilder()
                .append("加载诊断（本进程最近").append(capacity)
                .append("条；毫秒；不同场景需分别采样）\n");
        // Copying the whitelist into a TreeSet prints events in alphabetical order regardless of
        // HashSet iteration order; names with no samples produce no line.
        for (String eventName : new TreeSet<>(allowedEvents)) {
            int n = 0;
            int mainThreadCount = 0;
            int lastRows = 0;
            // The deque iterates oldest to newest, so lastRows ends as the row count of the most
            // recent matching sample, and mainThreadCount counts the matching samples flagged as
            // main-thread.
            for (Sample sample : samples) {
                if (eventName.equals(sample.name)) {
                    n++;
                    if (sample.main) mainThreadCount++;
                    lastRows = sample.rows;
                }
            }
            if (n > 0) {
                // Each percentile call rescans and sorts this event's samples; n is positive here,
                // so the -1 result for an event with no samples cannot appear in a line.
                out.append(eventName)
                        .append(" n=").append(n)
                        .append(" p50=").append(percentile(eventName, 50))
                        .append(" p95=").append(percentile(eventName, 95))
                        .append(" lastRows=").append(lastRows)
                        .append(" main=").append(mainThreadCount)
                        .append('\n');
            }
        }
        // These fixed notes are appended after the per-event lines even when no samples are held.
        out.append("avatar.cached 为历史非 REMOTE 汇总，包含 LOCAL；具体缓存来源见 avatar.memory / avatar.resource.disk / avatar.data.disk，勿与汇总相加。\n");
        out.append("group.avatar.cached 是进程内完整拼接头像复用；compose / incomplete 是拼接结果，failure 是加载流程失败，均不代表 Glide 磁盘命中。group.identity.ready 记录 SDK 就绪等待，不是页面完整显示时间。\n");
        return out.toString();
    }

    public synchronized void clear() {
        samples.clear();
    }

    public synchronized long percentile(String eventName, int percentile) {
        List<Long> values = new ArrayList<>();
        for (Sample sample : samples) {
            if (sample.name.equals(eventName)) values.add(sample.durationMs);
        }
        if (values.isEmpty()) return -1;
        Collections.sort(values);
        // Requests outside 1..100 are clamped, so 0 behaves as 1 and 150 as 100; together with the
        // ceiling below, this keeps the index between 0 and size minus 1.
        int clamped = Math.max(1, Math.min(100, percentile));
        // Nearest rank: for five sorted values, p50 gives ceil(2.5) - 1 = 2, the middle value, and
        // p95 gives ceil(4.75) - 1 = 4, the maximum; with one value every percentile returns it.
        int index = (int) Math.ceil(values.size() * clamped / 100.0) - 1;
        return values.get(index);
    }
}
