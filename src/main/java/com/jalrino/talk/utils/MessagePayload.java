/*
 * An immutable record of a rich message body, keyed by a numeric type. parseByType reads a
 * message's raw JSON content for one of seven accepted types and maps that type's own keys onto
 * the shared fields. fromJson reads back the form that toJson writes and requires the constant 2
 * that toJson adds. Both routes go through the private constructor, which normalises every field.
 * On a type outside the list, or on any RuntimeException during parsing, both factories return
 * null instead of throwing.
 */
package com.jalrino.talk.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;

public final class MessagePayload {
    public final int type;
    public final String media;
    public final String thumb;
    public final String link;
    public final String title;
    public final String description;
    public final String target;
    /**
     * Only type 14 gets this value from parseByType; fromJson reads it for every type.
     */
    public final int value;

    private MessagePayload(int type, String media, String thumb, String link,
                           String title, String description, String target, int value) {
        this.type = type;
        // Type 13 may hold either an http(s) URL or a bare sticker file name; all other types
        // accept URLs only. A rejected value becomes "".
        this.media = type == 13 ?
                normalizeMediaName(media) : normalizeUrl(media);
        String safeThumb = type == 13 ?
                normalizeMediaName(thumb) : normalizeUrl(thumb);
        // For type 3, an empty or rejected thumbnail falls back to the already-normalised media
        // URL.
        this.thumb = type == 3 && safeThumb.isEmpty() ?
                this.media : safeThumb;
        this.link = normalizeUrl(link);
        // Text fields are trimmed and capped at 160, 320 and 128 code points respectively.
        this.title = sanitize(title, 160);
        this.description = sanitize(description, 320);
        this.target = sanitize(target, 128);
        this.value = value;
    }

    public static MessagePayload parseByType(int type, String content) {
        if (type != 3
                && type != 6
                && type != 13
                && type != 14
                && type != 10
                && type != 16
                && type != 17) {
            return null;
        }
        try {
            JsonObject object = new JsonParser().parse(content).getAsJsonObject();
            if (type == 3) {
                // Type 3 uses remotePath as media, and also as the thumbnail when thumbUrl is
                // missing or empty.
                return new MessagePayload(type, field(object, "remotePath"),
                        defaultIfEmpty(field(object, "thumbUrl"), field(object, "remotePath")),
                        "", "", "", "", 0);
            }
            if (type == 13) {
                return new MessagePayload(type, field(object, "stickUrl"),
                        field(object, "stickUrl"), "", "", "", "", 0);
            }
            if (type == 14) {
                return new MessagePayload(type, "", "", "", "", "", "",
                        intField(object, "value"));
            }
            if (type == 6) {
                return new MessagePayload(type, field(object, "remotePath"),
                        field(object, "thumbVideoUrl"),
                        "", "", "", "", 0);
            }
            // Types 10 and 16 share one shape. Type 10 takes its thumbnail from "portrait" and its
            // target from "name"; type 16 takes its thumbnail from "avatar".
            if (type == 10 || type == 16) {
                return new MessagePayload(type, "",
                        field(object, type == 10 ? "portrait" : "avatar"),
                        "", defaultIfEmpty(field(object, "displayName"), ""), "",
                        field(object, type == 10 ? "name" : ""), 0);
            }
            // Only type 17 reaches this point. The image falls back to cx_app_icon and the title
            // to cx_app_name.
            return new MessagePayload(type, "",
                    defaultIfEmpty(field(object, "cx_page_image"), field(object, "cx_app_icon")),
                    field(object, "cx_page_url"),
                    defaultIfEmpty(field(object, "cx_title"),
                            defaultIfEmpty(field(object, "cx_app_name"), "")),
                    field(object, "cx_content"), "", 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String field(JsonObject object, String name) {
        // Missing keys, objects, arrays and JSON null all give "". Numbers and booleans come back
        // in their string form.
        return object.has(name) && object.get(name).isJsonPrimitive() ?
                object.get(name).getAsString() : "";
    }

    private static int intField(JsonObject object, String name) {
        try {
            // Any value that parseInt rejects gives 0; for example, "12.5" or a missing key yields
            // 0.
            return Integer.parseInt(field(object, name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String defaultIfEmpty(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }

    private static String normalizeUrl(String value) {
        // Values longer than 2048 characters are rejected before parsing, and the length is
        // measured before trimming. A URI syntax error is caught and yields "".
        if (value == null
                || value.length() > 2048) return "";
        try {
            URI uri = new URI(value.trim());
            if (("https".equalsIgnoreCase(uri.getScheme())
                    || "http".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null
                    && uri.getUserInfo() == null) {
                return uri.toString();
            }
        } catch (Exception ignored) {
            return "";
        }
        return "";
    }

    private static String normalizeMediaName(String value) {
        String url = normalizeUrl(value);
        if (!url.isEmpty()) return url;
        // A value that is not a URL is accepted only as a bare file name: letters, digits,
        // underscore or hyphen, followed by a lower-case image extension. "smile_01.png" passes;
        // "../a.png" and "A.PNG" do not.
        if (value == null || value.length() > 160
                || !value.matches("[A-Za-z0-9_-]+\\.(gif|png|webp|jpg|jpeg)")) {
            return "";
        }
        return value;
    }

    private static String sanitize(String value, int maxCodePoints) {
        if (value == null) return "";
        value = value.trim();
        // The cut is made by code points, so a surrogate pair such as an emoji is never split. "
        // abc  " with a limit of 2 gives "ab".
        return value.codePointCount(0, value.length()) <= maxCodePoints
                ? value : value.substring(0, value.offsetByCodePoints(0, maxCodePoints));
    }

    public String toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("", 2);
        object.addProperty("type", type);
        object.addProperty("media", media);
        object.addProperty("thumb", thumb);
        object.addProperty("link", link);
        object.addProperty("title", title);
        object.addProperty("description", description);
        object.addProperty("target", target);
        object.addProperty("value", value);
        return object.toString();
    }

    public static MessagePayload fromJson(String json) {
        // Input longer than 10,000 characters is rejected before any parsing.
        if (json == null || json.length()
                > 10000) return null;
        try {
            JsonObject object = new JsonParser().parse(json).getAsJsonObject();
            int type = intField(object, "type");
            if (intField(object, "") != 2
                    || (type != 3
                    && type != 6
                    && type != 13
                    && type != 14
                    && type != 10
                    && type != 16
                    && type != 17)) {
                return null;
            }
            // Values read back pass through the same constructor normalisation as freshly parsed
            // ones.
            return new MessagePayload(type, field(object, "media"),
                    field(object, "thumb"), field(object, "link"),
                    field(object, "title"), field(object, "description"),
                    field(object, "target"), intField(object, "value"));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
