/*
 * Parses a chat message body into a tribe highlight card. The body must be a JSON object of at
 * most 65536 chars, tagged with the highlight kind, with a single-line tid and a positive numeric
 * highlight_id. The constructor derives a trimmed title and summary, plus either an image asset
 * block or an https image URL. resolveImage later turns the asset into a media URL for the same
 * tid. matchesHighlight lets non-highlight bodies pass and requires highlight bodies to match the
 * current tribe.
 */
package com.jalrino.talk.ui.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrino.talk.ui.cxim.highlight.HighlightArticle;
import com.jalrino.talk.ui.media.MediaSessions;

import java.net.URI;

public final class TribeHighlight {
    public static final String TRIBE_HIGHLIGHT_KIND = "tribe_highlight";
    public final int highlightId;
    public final String tid;
    public final String title;
    public final String summary;
    public final String imageUrl;
    public final HighlightArticle.Block asset;
    private final JsonObject json;
    private TribeHighlight(int id, String guildId, JsonObject object) {
        highlightId = id; tid = guildId; json = object;
        title = truncate(getString(object, "cx_title"), 80, "部落精华");
        summary = truncate(getString(object, "cx_content"), 300, "");
        HighlightArticle.Block parsed = null;
        // The asset object is copied, tagged as an image and parsed through the article block
        // parser as a one-element array. Any parse failure or invalid image leaves asset null.
        if (object.has("cx_page_asset")) try {
            JsonObject image = object.getAsJsonObject("cx_page_asset").deepCopy();
            image.addProperty("type", "image");
            parsed = HighlightArticle.parseBlocks("[" + image + "]").get(0);
            if (!parsed.isValidImage()) parsed = null;
        } catch (RuntimeException ignored) {}
        asset = parsed;
        // The plain image URL is read only when no asset key exists, even if the asset failed to
        // parse. A URL that fails the https checks becomes empty.
        imageUrl = !object.has("cx_page_asset") ? safeHttpsUrl(getString(object, "cx_page_image")) : "";
    }
    public static boolean isHighlightJson(String body) {
        JsonObject object = parseObject(body);
        return object != null && TRIBE_HIGHLIGHT_KIND.equals(getString(object, "mina_kind"));
    }

    private static JsonObject parseObject(String body) {
        if (body == null || body.length() > 65536) return null;
        try { com.google.gson.JsonElement element = new JsonParser().parse(body); return element.isJsonObject() ? element.getAsJsonObject() : null; } catch (RuntimeException ignored) { return null; }
    }

    public static TribeHighlight parse(String body) {
        JsonObject obj = parseObject(body);
        if (obj == null || !TRIBE_HIGHLIGHT_KIND.equals(getString(obj, "mina_kind"))) return null;
        String tid = getString(obj, "tid");
        com.google.gson.JsonElement value = obj.get("highlight_id");
        if (tid.trim().isEmpty()||tid.length()>128||tid.indexOf('\n')>=0||tid.indexOf('\r')>=0||value==null||!value.isJsonPrimitive()) return null;
        // The pattern allows 1 to 10 digits with no leading zero. Values above Integer.MAX_VALUE,
        // such as 9999999999, make parseInt throw, and parse returns null.
        try { String text=value.getAsString(); if(!text.matches("[1-9][0-9]{0,9}")) return null; int id = Integer.parseInt(text);
            if (id <= 0) return null;
            return new TribeHighlight(id, tid, obj);
        } catch (RuntimeException e) { return null; }
    }
    public boolean matchesRequest(int tribeType, String currentTid) {
        return tribeType == 1 && tid.equals(currentTid);
    }

    public static boolean matchesHighlight(int tribeType, String contextTid, String body) {
        if (!isHighlightJson(body)) return true;
        TribeHighlight parsed = parse(body);
        return parsed != null && parsed.matchesRequest(tribeType, contextTid);
    }
    public String resolveImage() {
        if (asset == null) return imageUrl;
        // A runtime failure while building the media URL yields an empty string, not the plain
        // imageUrl.
        try { return MediaSessions.getInstance().buildUrl(tid, asset.assetId, asset.assetRevision, asset.mime); }
        catch (RuntimeException e) { return ""; }
    }
    /**
     * Reparsing the stored text means callers get a separate object they can change freely.
     */
    public JsonObject toJson() { return new JsonParser().parse(json.toString()).getAsJsonObject(); }
    private static String getString(JsonObject obj, String key) {
        com.google.gson.JsonElement value = obj.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString() : "";
    }
    private static String truncate(String value, int max, String fallback) {
        // Example: "  abc  " becomes "abc". A blank value uses the fallback, and longer text is
        // cut to max chars.
        String trimmed = value.trim(); return trimmed.isEmpty() ? fallback : trimmed.substring(0, Math.min(trimmed.length(), max));
    }
    private static String safeHttpsUrl(String raw) {
        try { URI u = new URI(raw); return raw.length()<=2048&&"https".equalsIgnoreCase(u.getScheme())&&u.getHost()!=null&&u.getRawUserInfo()==null ? raw : ""; }
        catch (Exception ignored) { return ""; }
    }
}
