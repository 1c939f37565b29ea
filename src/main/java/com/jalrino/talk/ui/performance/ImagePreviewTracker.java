/*
 * Filters image preview timing events for one owner. recordEvent accepts each known event name at
 * most once and compares owners by reference, not with equals. After finish is called, every later
 * call returns false.
 */
package com.jalrino.talk.ui.performance;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 按 owner 记录图片预览事件，每个事件至多记录一次。
 */
public final class ImagePreviewTracker {
    /**
     * A fixed set of names; any other name, a mistyped one included, is rejected.
     */
    private static final Set<String> previewEvents = new HashSet<>(Arrays.asList(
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
            "image.preview.predraw"));

    private final Object owner;
    /**
     * Returned as given by getToken; nothing in this class compares it.
     */
    private final long token;
    private final Set<String> recordedEvents = new HashSet<>();
    private boolean finished;

    public ImagePreviewTracker(Object owner, long token) {
        this.owner = owner;
        this.token = token;
    }

    public void finish() {
        finished = true;
    }

    public long getToken() {
        return token;
    }

    /**
     * 记录事件，成功接受则返回 true；已 finish、view 为 false、owner 不匹配或事件未知时返回 false。
     * 每个事件至多记录一次；predraw 还要求 prev 为 true，且已记录 ready 或 tile.ready。
     */
    public boolean recordEvent(String event, Object eventOwner, boolean view, boolean prev) {
        if (finished || !view || eventOwner != owner || !previewEvents.contains(event)) {
            return false;
        }
        if ("image.preview.predraw".equals(event)
                && (!prev || !recordedEvents.contains("image.preview.ready") && !recordedEvents.contains("image.preview.tile.ready"))) {
            return false;
        }
        // Set.add returns false for a repeat, so a second ready event for the same tracker is
        // refused.
        return recordedEvents.add(event);
    }
}
