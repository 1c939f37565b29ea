/*
 * Builds an immutable card from a typed chat payload or from its own v=2 JSON, and writes that
 * JSON back. Every path goes through the private constructors, so URLs, image names and text
 * lengths are checked on each build, including when fromJson reads what toJson wrote. A payload
 * with assetId takes two steps: a plain base card supplies the text fields, then the copying
 * constructor validates and attaches the asset reference. Parse or validation errors give null.
 */
package com.jalrino.talk.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.Arrays;

/** Typed rich card payload. */
public final class RichCard {
    /**
     * Empty, with revision 0, unless the copying constructor set them; toJson writes them only for
     * a non-empty assetId.
     */
    public final String assetId;
    public final String mime;
    public final long assetRevision;
    public final int type;
    public final String media;
    public final String thumb;
    public final String link;
    public final String title;
    public final String description;
    public final String target;
    public final int value;

    /**
     * Type 13 accepts a URL or a bare image name for media and thumb; other types accept only a
     * URL. For type 3 an empty thumb falls back to media. Text is cleaned and capped at 160, 320
     * and 128 code points.
     */
    private RichCard(int type, String media, String thumb, String link,
                     String title, String description, String target, int value) {
        this.assetId = "";
        this.mime = "";
        this.assetRevision = 0;
        this.type = type;
        this.media = type == 13 ? sanitizeImageName(media) : sanitizeUrl(media);
        String nextThumb = type == 13 ? sanitizeImageName(thumb) : sanitizeUrl(thumb);
        this.thumb = type == 3 && nextThumb.isEmpty() ? this.media : nextThumb;
        this.link = sanitizeUrl(link);
        this.title = truncate(title, 160);
        this.description = truncate(description, 320);
        this.target = truncate(target, 128);
        this.value = value;
    }

    /**
     * Types outside 3, 6, 10, 13, 14, 16 and 17 give null. Text that isn't a JSON object also
     * gives null, because the parse error is caught below.
     */
    public static RichCard fromTypedJson(int contentType, String content) {
        if (contentType != 3 && contentType != 6
                && contentType != 13 && contentType != 14
                && contentType != 10 && contentType != 16
                && contentType != 17) return null;
        try {
            JsonObject object = new JsonParser().parse(content).getAsJsonObject();
            // An asset reference replaces the URL fields. Bad asset fields make the copying
            // constructor throw, and that becomes null.
            if ((contentType == 3 || contentType == 13)
                    && object.has("assetId")) {
                RichCard baseCard = new RichCard(contentType, "", "", "",
                        contentType == 3 ? "\u56fe\u7247" : "\u8868\u60c5", "", "", 0);
                return new RichCard(baseCard, object);
            }
            // thumbUrl falls back to remotePath, since getString turns a missing key into "".
            if (contentType == 3) return new RichCard(contentType,
                    getString(object, "remotePath"),
                    nonEmpty(getString(object, "thumbUrl"),
                            getString(object, "remotePath")),
                    "", "\u56fe\u7247", "", "", 0);
            if (contentType == 6) return new RichCard(contentType,
                    getString(object, "remotePath"),
                    getString(object, "thumbVideoUrl"), "", "\u89c6\u9891", "", "", 0);
            if (contentType == 13) return new RichCard(contentType,
                    getString(object, "stickUrl"), getString(object, "stickUrl"), "",
                    "\u8868\u60c5", "", "", 0);
            // Title tries cx_title, then cx_app_name, then a fixed label; thumb prefers the page
            // image over the app icon.
            if (contentType == 17) return new RichCard(contentType, "",
                    nonEmpty(getString(object, "cx_page_image"),
                            getString(object, "cx_app_icon")),
                    getString(object, "cx_page_url"),
                    nonEmpty(getString(object, "cx_title"),
                            nonEmpty(getString(object, "cx_app_name"), "\u5206\u4eab")),
                    getString(object, "cx_content"), "", 0);
            if (contentType == 14) {
                return new RichCard(contentType, "", "", "", "\u731c\u62f3", "", "",
                        getInt(object, "value"));
            }
            // Remaining types are the user (10) and group (16) cards
            boolean user = contentType == 10;
            return new RichCard(contentType, "",
                    getString(object, user ? "portrait" : "avatar"), "",
                    nonEmpty(getString(object, "displayName"), "名片"), "名片",
                    getString(object, user ? "name" : "id"), 0);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Example: a JSON number 7 or the string "7" gives 7, while a missing key, a nested object or
     * "1.5" gives 0.
     */
    private static int getInt(JsonObject object, String name) {
        try {
            return Integer.parseInt(getString(object, name));
        } catch (RuntimeException ignored) {
            return 0;
        }
    }

    private static String sanitizeUrl(String value) {
        if (value == null || value.length() > 2048) return "";
        try {
            URI uri = new URI(value.trim());
            String sch = uri.getScheme();
            return (("https".equalsIgnoreCase(sch) || "http".equalsIgnoreCase(sch))
                    && uri.getHost() != null && uri.getUserInfo() == null)
                    ? uri.toString() : "";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Otherwise allows a bare name of letters, digits, _ or - with one image extension, up to 160
     * chars. "smile_01.png" passes; "a.b.png" and "../x.png" give "".
     */
    private static String sanitizeImageName(String value) {
        String httpUrl = sanitizeUrl(value);
        if (!httpUrl.isEmpty()) return httpUrl;
        return value == null || value.length() > 160
                || !value.matches("[A-Za-z0-9_-]+\\.(gif|png|webp|jpg|jpeg)")
                ? "" : value;
    }

    /**
     * Requires type 3 or 13, an assetId of 1 to 64 letters, digits, _ or -, assetRevision exactly
     * 1, and a PNG, JPEG or GIF mime; otherwise it throws. So assetRevision "2" or mime
     * "image/webp" ends as null in either factory. Media and thumb stay empty.
     */
    private RichCard(RichCard base, JsonObject object) {
        this.type = base.type; this.value = base.value; this.link = base.link;
        this.title = base.title; this.description = base.description; this.target = base.target;
        this.assetId = getString(object, "assetId");
        this.mime = getString(object, "mime");
        this.assetRevision = getInt(object, "assetRevision");
        if ((type != 3 && type != 13)
                || !assetId.matches("[A-Za-z0-9_-]{1,64}") || assetRevision != 1
                || !Arrays.asList("image/png", "image/jpeg", "image/gif").contains(mime)) {
            throw new IllegalArgumentException("Invalid quote resource");
        }
        this.media = ""; this.thumb = "";
    }

    public String toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("v", 2);
        object.addProperty("type", type);
        object.addProperty("media", media);
        object.addProperty("thumb", thumb);
        object.addProperty("link", link);
        object.addProperty("title", title);
        object.addProperty("description", description);
        object.addProperty("target", target);
        object.addProperty("value", value);
        if (!assetId.isEmpty()) {
            object.addProperty("assetId", assetId);
            object.addProperty("assetRevision", assetRevision);
            object.addProperty("mime", mime);
        }
        return object.toString();
    }

    /**
     * Input over 10000 chars, a v other than 2 or a disallowed type gives null. Stored values are
     * sanitized again rather than trusted.
     */
    public static RichCard fromJson(String json) {
        if (json == null || json.length() > 10000) return null;
        try {
            JsonObject object = new JsonParser().parse(json).getAsJsonObject();
            int type = getInt(object, "type");
            if (getInt(object, "v") != 2
                    || (type != 3 && type != 6
                    && type != 13 && type != 14
                    && type != 10 && type != 16
                    && type != 17)) return null;
            if (object.has("assetId")) {
                RichCard base = new RichCard(type, "", "", "", getString(object, "title"),
                        getString(object, "description"), getString(object, "target"),
                        getInt(object, "value"));
                return new RichCard(base, object);
            }
            return new RichCard(type, getString(object, "media"),
                    getString(object, "thumb"), getString(object, "link"),
                    getString(object, "title"), getString(object, "description"),
                    getString(object, "target"), getInt(object, "value"));
        } catch (RuntimeException ignored) { return null; }
    }
    /**
     * Missing keys, JSON null, arrays and objects give "", so callers never see null; numbers and
     * booleans come back as text.
     */
    private static String getString(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    private static String nonEmpty(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }

    /**
     * Each run of control characters, newlines included, becomes one space before trimming. The
     * cut falls on a code point boundary, so surrogate pairs stay whole; "a\n\nb" becomes "a b".
     */
    private static String truncate(String value, int maxCodePoints) {
        if (value == null) return "";
        String cleaned = value.replaceAll("[\\p{Cc}]+", " ").trim();
        int length = cleaned.codePointCount(0, cleaned.length());
        return length <= maxCodePoints ? cleaned
                : cleaned.substring(0, cleaned.offsetByCodePoints(0, maxCodePoints));
    }
}
