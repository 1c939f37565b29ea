/*
 * Holds an editable draft of five boolean group switches plus a pending operation marker, and
 * tracks whether the draft differs from the last applied state. The constructor and applySettings
 * fill the map and snapshot its string form into baseline; setSetting edits the draft and
 * isModified compares against that snapshot. serialize and parse round-trip the switches, baseline
 * and operation through Properties text, so a restored draft keeps its modified state. The static
 * helpers turn plain role, permission and count inputs into yes/no decisions and a batch size.
 */
package com.jalrino.talk.ui.management;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** 群组设置草稿。 */
public final class GroupSettings {
    /**
     * This order fixes insertion order in the LinkedHashMap, so settings.toString() is stable and
     * the baseline string comparison stays valid.
     */
    public static final List<String> settingKeys = Collections.unmodifiableList(Arrays.asList(
            "allowNewMembers", "allowMemberInvite", "allowMemberShareQr", "joinApproval", "allMuted"));
    public final Map<String, Boolean> settings = new LinkedHashMap<>();
    public String operation = "";
    private String baseline = "";

    public GroupSettings() {
        // Defaults: every switch true except allMuted and joinApproval.
        for (String k : settingKeys) settings.put(k, !k.equals("allMuted") && !k.equals("joinApproval"));
        baseline = settings.toString();
    }

    public void applySettings(Map<String, Boolean> current) {
        if (!current.keySet().containsAll(settingKeys)) throw new IllegalArgumentException("Incomplete settings");
        for (String k : settingKeys) {
            // All keys were checked above before any is written, so a missing key leaves the
            // draft and baseline untouched.
            settings.put(k, Boolean.TRUE.equals(current.get(k)));
        }
        baseline = settings.toString();
    }

    public String serialize() {
        Properties p = new Properties();
        for (String k : settingKeys) p.setProperty(k, settings.get(k).toString());
        p.setProperty("baseline", baseline); p.setProperty("operation", operation);
        try { StringWriter w = new StringWriter(); p.store(w, null); return w.toString(); }
        catch (IOException e) { throw new IllegalStateException(e); }
    }

    public static GroupSettings parse(String raw) {
        try {
            Properties p = new Properties(); p.load(new StringReader(raw)); GroupSettings r = new GroupSettings();
            // A missing or non-"true" value becomes false, overriding the constructor defaults;
            // the keys already exist, so put keeps their order.
            for (String k : settingKeys) r.settings.put(k, Boolean.parseBoolean(p.getProperty(k, "false")));
            r.baseline = p.getProperty("baseline", ""); r.operation = p.getProperty("operation", "");
            return r;
        } catch (IOException e) { throw new IllegalArgumentException(e); }
    }

    public void setSetting(String key, boolean checked) {
        if (!settingKeys.contains(key)) throw new IllegalArgumentException("Unknown setting");
        settings.put(key, checked);
    }

    /**
     * Flipping allMuted from false to true changes the map's string, so this returns true until
     * applySettings takes a new snapshot.
     */
    public boolean isModified() { return !baseline.equals(settings.toString()); }

    public boolean clearOperationForStatus(String status) {
        // Only these three statuses clear the pending operation; any other status leaves it in
        // place and returns false.
        if (!Arrays.asList("failed", "partial", "rejected").contains(status)) return false;
        operation = ""; return true;
    }

    public boolean isOperationAllowed(boolean loading) { return !loading && operation.isEmpty(); }

    public static boolean canManageSettings(boolean hasGroup, int myRole, Collection<String> permissions) {
        // && binds tighter than ||: role 2 always passes when a group exists, role 1 also needs
        // "settings" in a non-null permissions collection.
        return hasGroup && (myRole == 2 || myRole == 1 && permissions != null && permissions.contains("settings"));
    }

    public static int computeBatchLimit(int currentMemberCount) {
        // Room left under 500, floored at 0 and capped at 50: 480 members gives 20, 400 gives 50,
        // 600 gives 0, and a negative count counts as 0.
        return Math.min(50, Math.max(0, 500 - Math.max(0, currentMemberCount)));
    }

    public static boolean canPerformCleanup(boolean hasGroup, int myRole, boolean hasTarget, boolean canManageMessages) {
        // Only roles 0 to 2 and only without a target; role 0 additionally needs
        // canManageMessages.
        return hasGroup && !hasTarget && myRole >= 0 && myRole <= 2 && (myRole >= 1 || canManageMessages);
    }

    public static boolean canConfirmCleanup(boolean hasGroup, int myRole, boolean hasTarget, boolean configured, boolean canManageMessages) {
        // Same rule as canPerformCleanup, with the extra requirement that cleanup is configured.
        return hasGroup && !hasTarget && myRole >= 0 && myRole <= 2 && configured && (myRole >= 1 || canManageMessages);
    }
}
