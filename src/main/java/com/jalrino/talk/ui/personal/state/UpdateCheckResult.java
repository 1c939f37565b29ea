/*
 * Turns the raw body of an update-check response into an immutable result whose status is CURRENT,
 * UPDATE or INVALID. parse checks the top-level code, then reads the resultData object and its
 * flag, and only then calls the private constructor, which copies the update fields out of that
 * object. Any runtime failure during this work is caught in parse and becomes INVALID. That
 * includes a rejected version_code thrown from the constructor. An INVALID result has every field
 * null or false.
 */
package com.jalrino.talk.ui.personal.state;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrino.talk.utils.UrlValidator;

import java.net.URI;

public final class UpdateCheckResult {
    public enum Status {
        CURRENT,
        UPDATE,
        INVALID
    }

    public final Status status;
    public final Integer versionCode;
    public final boolean focus;
    public final String url;
    public final String versionNum;
    public final String description;
    public final String nimSingleMsgSwitch;
    public final String nimGroupMsgSwitch;

    /**
     * data is null only for INVALID, and every helper returns null or false on null, so none of
     * these reads can throw for that case.
     */
    private UpdateCheckResult(Status status, JsonObject data) {
        this.status = status;
        versionCode = parseVersionCode(data);
        focus = data != null && "1".equals(getJsonString(data, "is_focus"));
        url = getJsonString(data, "url");
        versionNum = getJsonString(data, "version_num");
        description = getJsonString(data, "description");
        nimSingleMsgSwitch = getJsonString(data, "nim_single_msg_switch");
        nimGroupMsgSwitch = getJsonString(data, "nim_group_msg_switch");
    }

    /**
     * The response needs code "0" or "200", and then either flag "0", or flag "1" with an https
     * url. Anything else ends at INVALID, including a missing resultData, which reads as null and
     * so gives a null flag.
     */
    public static UpdateCheckResult parse(String body) {
        try {
            JsonObject root = new JsonParser().parse(body).getAsJsonObject();
            String code = getJsonString(root, "code");
            if (!"0".equals(code) && !"200".equals(code)) {
                return invalid();
            }
            JsonObject data = root.getAsJsonObject("resultData");
            String flag = getJsonString(data, "flag");
            if ("0".equals(flag)) {
                return new UpdateCheckResult(Status.CURRENT, data);
            }
            if ("1".equals(flag) && isHttpsUrl(getJsonString(data, "url"))) {
                return new UpdateCheckResult(Status.UPDATE, data);
            }
        } catch (RuntimeException ignored) {
        }
        return invalid();
    }

    /**
     * Accepts a JSON number or string of 1 to 10 digits with no sign or leading zero: "42" gives
     * 42, while "042", "0" and "-1" throw. Ten digits can pass the pattern yet exceed int, so
     * "3000000000" is parsed as a long and rejected.
     */
    private static Integer parseVersionCode(JsonObject data) {
        if (data == null || !data.has("version_code") || data.get("version_code").isJsonNull()) {
            return null;
        }
        JsonElement element = data.get("version_code");
        if (!element.isJsonPrimitive()
                || (!element.getAsJsonPrimitive().isNumber() && !element.getAsJsonPrimitive().isString())) {
            throw new IllegalArgumentException("Invalid update build");
        }
        String raw = element.getAsString();
        if (!raw.matches("[1-9][0-9]{0,9}")) {
            throw new IllegalArgumentException("Invalid update build");
        }
        long value = Long.parseLong(raw);
        if (value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid update build");
        }
        return (int) value;
    }

    private static String getJsonString(JsonObject data, String name) {
        if (data == null) {
            return null;
        }
        JsonElement element = data.get(name);
        // getAsString throws on an object or array value; parse catches that.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean isHttpsUrl(String value) {
        // URI.create throws on malformed syntax, which parse also catches; the scheme test ignores
        // case.
        return value != null && UrlValidator.isValid(value) && "https".equalsIgnoreCase(URI.create(value).getScheme());
    }

    private static UpdateCheckResult invalid() {
        return new UpdateCheckResult(Status.INVALID, null);
    }
}
