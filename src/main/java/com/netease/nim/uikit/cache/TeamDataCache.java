package com.netease.nim.uikit.cache;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Reads the team flags that the server keeps in a group's remote extension (a JSON object):
 * "isTribe" marks a tribe, and "isPMopen" marks the member-protection mode in which members
 * cannot reach each other privately. A flag counts as set when its value is 1, "1" or true.
 */
public class TeamDataCache {

    public static final String KEY_TRIBE = "isTribe";
    public static final String KEY_PM_OPEN = "isPMopen";

    private static final TeamDataCache INSTANCE = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    private TeamDataCache() {
    }

    public boolean isTribe(String remoteExt) {
        return readFlag(remoteExt, KEY_TRIBE);
    }

    public boolean isPMopen(String remoteExt) {
        return readFlag(remoteExt, KEY_PM_OPEN);
    }

    /** Nothing is cached across sessions; kept for NimUIKit.clearCache. */
    public void clear() {
    }

    static boolean readFlag(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            Object value = new JSONObject(json).opt(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue() == 1;
            }
            return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
        } catch (Exception e) {
            return false;
        }
    }
}
