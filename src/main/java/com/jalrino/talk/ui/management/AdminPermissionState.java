/*
 * Holds the editable messaging, media, administrator-right, duration, restore and slow-mode
 * settings, and detects unsaved edits by comparing a string snapshot of them with a stored
 * baseline. The constructor, apply and saveBaseline each reset the baseline, so isChanged turns
 * true only after later setter or field changes. serialize and fromProperties carry every field,
 * the baseline and the in-progress operation through Properties text, so a restored instance still
 * reports the same edits as unsaved.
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

/** Editable administrator and media permission state, tracked against a saved baseline. */
public final class AdminPermissionState {
    public final boolean admin;
    public boolean messagesAllowed = true;
    /**
     * Sorted map whose key set is fixed to the six types seeded by the constructor; the sorted
     * order keeps snapshot and serialize output stable.
     */
    public final Map<String, Boolean> mediaPermissions = new TreeMap<>();
    /**
     * Sorted, so two states holding the same rights produce equal snapshots regardless of
     * insertion order.
     */
    public final Set<String> grants = new TreeSet<>();
    public long duration = 600L;
    public boolean restore;
    public int slowInterval;
    /** Non-empty while an operation is in progress. */
    public String operation = "";
    /**
     * Snapshot string at the last save point; operation is not part of the snapshot, so setting
     * operation never counts as an edit.
     */
    private String baseline = "";

    public AdminPermissionState(boolean admin) {
        this.admin = admin;
        for (String type : Arrays.asList("text", "image", "video", "audio", "file", "other")) {
            mediaPermissions.put(type, true);
        }
        baseline = snapshot();
    }

    private String snapshot() {
        // Maps and sets render through their toString, e.g. {audio=true, file=true, ...} and [ban,
        // mute], so equal contents give equal strings.
        return admin + "|" + messagesAllowed + "|" + mediaPermissions + "|" + grants + "|" +
                duration + "|" + restore + "|" + slowInterval;
    }

    private String joinGrants() {
        StringBuilder builder = new StringBuilder();
        for (String grant : grants) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(grant);
        }
        return builder.toString();
    }

    public void apply(boolean messages, Map<String, Boolean> media, Set<String> rights, long durationSeconds) {
        messagesAllowed = messages;
        for (String type : mediaPermissions.keySet()) {
            // Only the six known keys are read, so extra entries in media are ignored; a missing
            // or null entry counts as allowed, and only an explicit false denies.
            mediaPermissions.put(type, !Boolean.FALSE.equals(media.get(type)));
        }
        grants.clear();
        // Rights are copied as given, without the check setGrant makes against grantableRights.
        grants.addAll(rights);
        duration = durationSeconds;
        restore = false;
        // Rebaselining here makes isChanged false right after the applied values arrive.
        baseline = snapshot();
    }

    public void setGrant(String right, boolean allowed) {
        // Only the four rights from grantableRights are accepted; any other name throws.
        if (!grantableRights().contains(right)) {
            throw new IllegalArgumentException("Unknown visible administrator right");
        }
        if (allowed) {
            grants.add(right);
        } else {
            grants.remove(right);
        }
    }

    public void setMediaPermission(String type, boolean allowed) {
        if (!mediaPermissions.containsKey(type)) {
            throw new IllegalArgumentException("Unknown media permission");
        }
        mediaPermissions.put(type, allowed);
        restore = false;
    }

    public boolean hasOperation() {
        return !operation.isEmpty();
    }

    public void restoreAll() {
        messagesAllowed = true;
        for (String type : mediaPermissions.keySet()) {
            mediaPermissions.put(type, true);
        }
        // Grants, duration and slow interval stay as they are; if restore was false at the
        // baseline, setting it here also makes isChanged true.
        restore = true;
    }

    public List<String> grantableRights() {
        return Arrays.asList("mute", "kick", "ban", "messages");
    }

    public boolean isMediaAllowed(String type, boolean hasGlobalAdminGrant) {
        // All three conditions must hold: with messagesAllowed true and the global grant present
        // but image set to false, image is denied; a type outside the six keys yields null and is
        // allowed.
        return messagesAllowed && hasGlobalAdminGrant && !Boolean.FALSE.equals(mediaPermissions.get(type));
    }

    public String serialize() {
        Properties properties = new Properties();
        properties.setProperty("admin", String.valueOf(admin));
        properties.setProperty("messages", String.valueOf(messagesAllowed));
        properties.setProperty("duration", String.valueOf(duration));
        properties.setProperty("restore", String.valueOf(restore));
        properties.setProperty("slow", String.valueOf(slowInterval));
        properties.setProperty("operation", operation);
        properties.setProperty("baseline", baseline);
        // Grants become one comma-joined value, split again in fromProperties.
        properties.setProperty("grants", joinGrants());
        for (Map.Entry<String, Boolean> entry : mediaPermissions.entrySet()) {
            properties.setProperty("media." + entry.getKey(), String.valueOf(entry.getValue()));
        }
        try {
            StringWriter writer = new StringWriter();
            // StringWriter performs no real I/O, so the IOException branch only satisfies the
            // checked signature of store.
            properties.store(writer, null);
            return writer.toString();
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    public void saveBaseline() {
        baseline = snapshot();
    }

    public boolean isIdle(boolean serverSaving) {
        return !serverSaving && !hasOperation();
    }

    public boolean isChanged() {
        return !baseline.equals(snapshot());
    }

    public void setSlowInterval(int seconds) {
        // Only these second counts are accepted, e.g. 45 throws while 60 is stored.
        if (!Arrays.asList(0, 10, 30, 60, 300, 900, 3600).contains(seconds)) {
            throw new IllegalArgumentException("Invalid slow interval");
        }
        slowInterval = seconds;
    }

    public static AdminPermissionState fromProperties(String serialized) {
        try {
            Properties properties = new Properties();
            properties.load(new StringReader(serialized));
            // A missing admin key parses as false; the constructor also seeds the six media types
            // that the loop below fills.
            AdminPermissionState state = new AdminPermissionState(
                    Boolean.parseBoolean(properties.getProperty("admin")));
            state.messagesAllowed = Boolean.parseBoolean(properties.getProperty("messages", "true"));
            state.duration = Long.parseLong(properties.getProperty("duration", "600"));
            state.restore = Boolean.parseBoolean(properties.getProperty("restore", "false"));
            state.slowInterval = Integer.parseInt(properties.getProperty("slow", "0"));
            state.operation = properties.getProperty("operation", "");
            // Restoring the saved baseline lets isChanged report the same unsaved edits as before
            // serializing.
            state.baseline = properties.getProperty("baseline", state.snapshot());
            for (String type : state.mediaPermissions.keySet()) {
                state.mediaPermissions.put(type,
                        Boolean.parseBoolean(properties.getProperty("media." + type, "true")));
            }
            // An empty grants value splits into one empty string, which the isEmpty check drops.
            for (String grant : properties.getProperty("grants", "").split(",")) {
                if (!grant.isEmpty()) {
                    state.grants.add(grant);
                }
            }
            return state;
        } catch (IOException | RuntimeException error) {
            throw new IllegalArgumentException("Invalid saved permission state", error);
        }
    }
}
