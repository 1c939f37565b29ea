/*
 * Converts a parsed JSON object into a TribeLevelCatalogs.LevelCatalog, or throws
 * IllegalArgumentException. Field presence and integer type are checked here. Ordering, names and
 * contiguity are left to the LevelCatalog constructor.
 */
package com.jalrino.talk.ui.design;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the backend's tribe level catalog object.
 */
final class TribeLevelCatalogParser {

    private TribeLevelCatalogParser() {
    }

    /**
     * Requires minimum_visible_members, revision and a levels array. Each level needs min_members,
     * while code, name and max_members may be null here and are judged by the LevelCatalog
     * constructor. A null or non-object entry throws "Missing range".
     */
    static TribeLevelCatalogs.LevelCatalog parseCatalog(JSONObject data) {
        if (data == null
                || toIntegerValue(data.get("minimum_visible_members")) == null
                || toLongValue(data.get("revision")) == null) {
            throw new IllegalArgumentException("Incomplete catalog");
        }
        JSONArray levelArray = data.getJSONArray("levels");
        if (levelArray == null) {
            throw new IllegalArgumentException("Missing levels");
        }
        List<TribeLevelCatalogs.LevelRange> ranges = new ArrayList<>();
        for (int i = 0; i < levelArray.size(); i++) {
            JSONObject item = levelArray.getJSONObject(i);
            if (item == null || toIntegerValue(item.get("min_members")) == null) {
                throw new IllegalArgumentException("Missing range");
            }
            ranges.add(new TribeLevelCatalogs.LevelRange(item.getString("code"), item.getString("name"),
                    toIntegerValue(item.get("min_members")), toIntegerValue(item.get("max_members"))));
        }
        return new TribeLevelCatalogs.LevelCatalog(toIntegerValue(data.get("minimum_visible_members")),
                toLongValue(data.get("revision")), ranges);
    }

    /**
     * Only boxed integral types are accepted. Any other present value, such as a string or a
     * decimal number, throws instead of being coerced. Null means "absent" to the callers.
     */
    private static Long toLongValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer || value instanceof Long
                || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        throw new IllegalArgumentException("Expected JSON integer");
    }

    private static Integer toIntegerValue(Object value) {
        Long number = toLongValue(value);
        if (number == null) {
            return null;
        }
        // A value such as 3000000000 fits a long but not an int, so it throws rather than wrapping
        // to a negative count.
        if (number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Integer overflow");
        }
        return number.intValue();
    }
}
