/*
 * Keeps a fixed-capacity queue of timing samples shared by all stage names and reports per-stage
 * figures from it. record drops unknown stages and negative durations and evicts the oldest sample
 * when full; report walks the known names in sorted order and, for each stage with retained
 * samples, prints its count, p50, p95, the row count of its newest sample and how many ran on the
 * main thread. All public methods lock the instance.
 */
package com.jalrino.talk.ui.chatloading;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Bounded, dependency-free stage timing samples for load diagnostics.
 *
 * <p>The retention buffer is shared; each percentile is computed from the
 * samples currently retained for that stage, not from its lifetime.</p>
 */
public final class LoadStats {

    private static final class Sample {
        final String stage;
        final long durationMs;
        final int rows;
        final boolean mainThread;

        Sample(String stage,
               long durationMs,
               int rows,
               boolean mainThread) {
            this.stage = stage;
            this.durationMs = durationMs;
            // Negative row counts are stored as 0.
            this.rows = Math.max(0, rows);
            this.mainThread = mainThread;
        }
    }

    /**
     * Allow-list of stage names; record ignores any other name, and report prints only these,
     * sorted.
     */
    private static final Set<String> knownStages =
            new HashSet<>(Arrays.asList(
                    "conversation.query",
                    "conversation.bind",
                    "conversation.first",
                    "conversation.failure",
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
                    "avatar.cached",
                    "avatar.remote",
                    "avatar.failure",
                    "avatar.placeholder",
                    "contacts.local",
                    "contacts.models",
                    "tribe.request",
                    "tribe.first",
                    "tribe.failure",
                    "tribe.throttled",
                    "tribe.timeout",
                    "tribe.transport.failure",
                    "tribe.parse.failure",
                    "image.prepare",
                    "image.prepare.failure"
            ));

    private final int capacity;
    private final ArrayDeque<Sample> samples = new ArrayDeque<>();

    public LoadStats(int capacity) {
        // A capacity below 1 becomes 1, so eviction always leaves room for the new sample.
        this.capacity = Math.max(1, capacity);
    }

    public synchronized void record(String stage,
                                    long durationMs,
                                    int rows,
                                    boolean mainThread) {
        if (!knownStages.contains(stage)
                || durationMs < 0L) {
            return;
        }
        // Oldest-first eviction: with capacity 3 holding A, B, C, recording D leaves B, C, D.
        while (samples.size() >= capacity) {
            samples.removeFirst();
        }
        samples.addLast(new Sample(
                stage, durationMs, rows, mainThread));
    }

    public synchronized int size() {
        return samples.size();
    }

    public synchronized String report() {
        StringBuilder output = new StringBuilder();
        output.append("加载诊断（本进程最近")
                .append(capacity)
                .append("条；毫秒；不同场景需分别采样）")
                .append('\n');
        TreeSet<String> names =
                new TreeSet<>(knownStages);
        for (String name : names) {
            int count = 0;
            int mainCount = 0;
            int latestRows = 0;
            for (Sample sample : samples) {
                if (!name.equals(sample.stage)) {
                    continue;
                }
                count++;
                if (sample.mainThread) {
                    mainCount++;
                }
                // The deque runs oldest to newest, so the last match gives the most recent
                // sample's row count.
                latestRows = sample.rows;
            }
            // Stages with no retained samples are left out of the report.
            if (count == 0) {
                continue;
            }
            output.append(name)
                    .append(" n=")
                    .append(count)
                    .append(" p50=")
                    .append(percentile(name, 50))
                    .append(" p95=")
                    .append(percentile(name, 95))
                    .append(" lastRows=")
                    .append(latestRows)
                    .append(" main=")
                    .append(mainCount)
                    .append('\n');
        }
        return output.toString();
    }

    public synchronized void clear() {
        samples.clear();
    }

    /** Percentile by nearest rank for stages with retained samples, else -1. */
    public synchronized long percentile(String stage,
                                        int percentile) {
        List<Long> durations = new ArrayList<>();
        for (Sample sample : samples) {
            if (sample.stage.equals(stage)) {
                durations.add(sample.durationMs);
            }
        }
        if (durations.isEmpty()) {
            return -1L;
        }
        Collections.sort(durations);
        // Nearest rank: the percent is clamped to 1..100 and rank = ceil(n * p / 100). With 10
        // samples, p95 gives ceil(9.5) = 10, the largest, and p50 gives 5, the fifth smallest;
        // with one sample every percentile returns it. The lower clamp keeps rank at least 1, so
        // the index is never negative.
        int rank = (int) Math.ceil(
                durations.size()
                        * Math.max(1,
                        Math.min(100, percentile))
                        / 100.0);
        return durations.get(rank - 1);
    }
}
