package com.jalrino.talk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plain key/value settings of the signed-in user (square counters, notification switches, head
 * url, device id, cached lists) in the "config" preference file, which logout clears. Lists are
 * stored as JSON arrays.
 */
public class PrefsUtils {

    /** The preference file; LoginRegisterActivity and SettingActivity clear it on logout. */
    static final String FILE_NAME = "config";

    private static final Gson GSON = new Gson();

    protected PrefsUtils() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a value by its type: Integer, Long, Float, Boolean and String as themselves, lists and
     * other objects as JSON; null removes the key.
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, GSON.toJson(value));
        }
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putList(Context context, String key, List<?> list) {
        putValue(context, key, list == null ? new ArrayList<>() : list);
    }

    public static void saveDataList(Context context, String key, List<?> list) {
        putList(context, key, list);
    }

    /** The int under key; 0 when absent. A number stored as another type or as text is converted. */
    public static int getInt(Context context, String key) {
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public static int getIntValue(Context context, String key) {
        return getInt(context, key);
    }

    public static int getInt2(Context context, String key) {
        return getInt(context, key);
    }

    /** The text under key; "" when absent. */
    public static String getString2(Context context, String key) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** False when absent. */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        Map<String, ?> all = prefs(context).getAll();
        Object value = all.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) return Boolean.parseBoolean((String) value);
        return defValue;
    }

    /** The JSON list under key as items of the given class; empty when absent or unreadable. */
    public static <T> List<T> getList(Context context, String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        String json = prefs(context).getString(key, null);
        if (json == null || json.isEmpty()) return result;
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonArray()) return result;
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                result.add(GSON.fromJson(item, type));
            }
        } catch (RuntimeException e) {
            result.clear();
        }
        return result;
    }

    public static <T> List<T> getDataList(Context context, String key, Class<T> type) {
        return getList(context, key, type);
    }
}
