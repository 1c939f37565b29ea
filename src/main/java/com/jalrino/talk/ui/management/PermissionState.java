/*
 * Holds the editable permission settings: the overall message switch, six per-media switches,
 * admin grants, a duration, a slow interval and a pending operation name. Unsaved edits are
 * detected by comparing a string snapshot with a stored baseline. The constructor and applyState
 * set the baseline; the setters leave it alone, so isChanged stays true until markBaseline.
 * toProperties and fromSaved round-trip every field, baseline included, so a restored instance
 * keeps its unsaved edits.
 */
package com.jalrino.talk.ui.management;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Editable state of the permission page, with change tracking against a saved baseline and
 * serialization to and from Properties text.
 */
public final class PermissionState {
    /**
     * Fixed per instance, yet part of the snapshot and the saved text.
     */
    public final boolean admin;
    public boolean messagesAllowed = true;
    /**
     * TreeMap keeps keys sorted, so the snapshot and the saved text list them in a fixed order.
     */
    public final Map<String, Boolean> mediaPermissions = new TreeMap<>();
    public final Set<String> adminGrants = new TreeSet<>();
    public long duration = 600;
    /**
     * Set by allowAll and cleared by applyState or setMediaPermission.
     */
    public boolean restored;
    public int slowInterval;
    /**
     * Empty means no operation. It is not in the snapshot, so changing it alone does not make
     * isChanged true.
     */
    public String operation = "";

    private String baseline = "";

    public PermissionState(boolean admin) {
        this.admin = admin;
        for (String mediaType : Arrays.asList("text", "image", "video", "audio", "file", "other")) {
            mediaPermissions.put(mediaType, true);
        }
        baseline = snapshot();
    }

    public List<String> adminRights() {
        return Arrays.asList("approve", "mute", "kick", "ban", "messages", "info", "settings");
    }

    /**
     * A key absent from the map counts as allowed, because get returns null rather than FALSE.
     */
    public boolean isMediaAllowed(String media, boolean memberPolicyAllows) {
        return messagesAllowed && memberPolicyAllows && !Boolean.FALSE.equals(mediaPermissions.get(media));
    }

    /**
     * Only the six existing keys are updated: a key missing from media becomes true, and extra
     * keys in media are ignored. Ends with a new baseline, so the result reads as unchanged.
     */
    public void applyState(boolean messages, Map<String, Boolean> media, Set<String> grants, long minutes) {
        messagesAllowed = messages;
        for (String mediaType : mediaPermissions.keySet()) {
            mediaPermissions.put(mediaType, !Boolean.FALSE.equals(media.get(mediaType)));
        }
        adminGrants.clear();
        adminGrants.addAll(grants);
        duration = minutes;
        restored = false;
        baseline = snapshot();
    }

    public void setMediaPermission(String media, boolean enabled) {
        if (!mediaPermissions.containsKey(media)) throw new IllegalArgumentException("Unknown media permission");
        mediaPermissions.put(media, enabled);
        restored = false;
    }

    public void setAdminGrant(String right, boolean enabled) {
        if (!adminRights().contains(right)) throw new IllegalArgumentException("Unknown visible administrator right");
        if (enabled) adminGrants.add(right);
        else adminGrants.remove(right);
    }

    /**
     * Turns every switch on and sets restored; grants, duration and slow interval are untouched.
     * Because restored changes, isChanged becomes true even if everything was already on.
     */
    public void allowAll() {
        messagesAllowed = true;
        for (String mediaType : mediaPermissions.keySet()) mediaPermissions.put(mediaType, true);
        restored = true;
    }

    /**
     * Confirmation is needed unless the caller already confirmed or an operation is pending.
     */
    public boolean needsConfirmation(boolean confirmed) {
        return !confirmed && !hasOperation();
    }

    public boolean isChanged() {
        return !baseline.equals(snapshot());
    }

    public void markBaseline() {
        baseline = snapshot();
    }

    /**
     * Joins the compared fields with '|'. A fresh non-admin state gives false|true|{audio=true,
     * file=true, image=true, other=true, text=true, video=true}|[]|600|false|0.
     */
    private String snapshot() {
        return admin + "|" + messagesAllowed + "|" + mediaPermissions + "|" + adminGrants + "|"
                + duration + "|" + restored + "|" + slowInterval;
    }

    public boolean hasOperation() {
        return !operation.isEmpty();
    }

    /**
     * Only the listed second values are accepted, 0 included.
     */
    public void setSlowInterval(int seconds) {
        if (!Arrays.asList(0, 10, 30, 60, 300, 900, 3600).contains(seconds))
            throw new IllegalArgumentException("Invalid slow interval");
        slowInterval = seconds;
    }

    /**
     * Grants are stored comma-joined and each media switch as media.<key>. An IOException from
     * store is wrapped as IllegalStateException.
     */
    public String toProperties() {
        Properties properties = new Properties();
        properties.setProperty("admin", String.valueOf(admin));
        properties.setProperty("messages", String.valueOf(messagesAllowed));
        properties.setProperty("duration", String.valueOf(duration));
        properties.setProperty("restore", String.valueOf(restored));
        properties.setProperty("slow", String.valueOf(slowInterval));
        properties.setProperty("operation", operation);
        properties.setProperty("baseline", baseline);
        properties.setProperty("grants", grantsText());
        for (Map.Entry<String, Boolean> entry : mediaPermissions.entrySet()) {
            properties.setProperty("media." + entry.getKey(), String.valueOf(entry.getValue()));
        }
        try {
            StringWriter writer = new StringWriter();
            properties.store(writer, null);
            return writer.toString();
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Missing keys fall back to the constructor defaults. A missing baseline falls back to a
     * snapshot taken before the media and grants are read. Media keys outside the six are ignored,
     * and any load or number-parse failure becomes IllegalArgumentException.
     */
    public static PermissionState fromSaved(String text) {
        try {
            Properties properties = new Properties();
            properties.load(new StringReader(text));
            PermissionState state = new PermissionState(Boolean.parseBoolean(properties.getProperty("admin")));
            state.messagesAllowed = Boolean.parseBoolean(properties.getProperty("messages", "true"));
            state.duration = Long.parseLong(properties.getProperty("duration", "600"));
            state.restored = Boolean.parseBoolean(properties.getProperty("restore", "false"));
            state.slowInterval = Integer.parseInt(properties.getProperty("slow", "0"));
            state.operation = properties.getProperty("operation", "");
            state.baseline = properties.getProperty("baseline", state.snapshot());
            for (String mediaType : state.mediaPermissions.keySet()) {
                state.mediaPermissions.put(mediaType,
                        Boolean.parseBoolean(properties.getProperty("media." + mediaType, "true")));
            }
            // Splitting an empty string yields one empty element, which is skipped.
            for (String grant : properties.getProperty("grants", "").split(",")) {
                if (!grant.isEmpty()) state.adminGrants.add(grant);
            }
            return state;
        } catch (IOException | RuntimeException error) {
            throw new IllegalArgumentException("Invalid saved permission state", error);
        }
    }

    private String grantsText() {
        StringBuilder builder = new StringBuilder();
        for (String grant : adminGrants) {
            if (builder.length() > 0) builder.append(',');
            builder.append(grant);
        }
        return builder.toString();
    }
}
