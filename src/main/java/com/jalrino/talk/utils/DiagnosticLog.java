package com.jalrino.talk.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

/** Ring buffer of the most recent media playback events, rendered as text for diagnostics. */
final class DiagnosticLog {

    private final int capacity;
    private final Deque<String> lines = new ArrayDeque<>();

    DiagnosticLog(int capacity) {
        this.capacity = Math.max(1, capacity);
    }

    /** Adds one event; the oldest is dropped once the log holds capacity events. */
    synchronized void append(long time, String stage, String session, String source, String url,
                             String extra, long fileLength, boolean readable,
                             int bufferMs, int width, int height) {
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date(time))
                + " " + stage
                + " session=" + session
                + " source=" + source
                + " url=" + url
                + " extra=" + extra
                + " length=" + fileLength
                + " readable=" + readable
                + " buffer=" + bufferMs + "ms"
                + " size=" + width + "x" + height;
        if (lines.size() >= capacity) lines.removeFirst();
        lines.addLast(line);
    }

    synchronized int count() {
        return lines.size();
    }

    /** The events oldest first, one a line, each line ending with a newline. */
    synchronized String toText() {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) sb.append(line).append('\n');
        return sb.toString();
    }
}
