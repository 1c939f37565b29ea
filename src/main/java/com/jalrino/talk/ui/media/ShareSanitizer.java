/*
 * Cleans outgoing text and share content before a moderated send. stripQuoteHeader removes the
 * display-only quote header ("「引用 …」" and the line break after it) that quote replies put in
 * front of the text. sanitizeShare returns a copy of a share card without moderation fields and
 * without link fields (keys ending in "url" or "link", any case) that are not http or https links.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ShareSanitizer {
    private static final String QUOTE_START = "「引用 ";
    private static final String QUOTE_END = "」";

    private ShareSanitizer() {
    }

    static String stripQuoteHeader(String text) {
        if (text == null || !text.startsWith(QUOTE_START)) return text;
        int end = text.indexOf(QUOTE_END);
        if (end < 0) return text;
        String rest = text.substring(end + QUOTE_END.length());
        if (rest.startsWith("\r\n")) return rest.substring(2);
        if (rest.startsWith("\n")) return rest.substring(1);
        return rest;
    }

    static JsonObject sanitizeShare(JsonObject share) {
        if (share == null) throw new IllegalArgumentException("Share required");
        JsonObject copy = share.deepCopy();
        List<String> drop = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : copy.entrySet()) {
            String key = entry.getKey().toLowerCase(Locale.ROOT);
            JsonElement value = entry.getValue();
            if (key.startsWith("moderation")) {
                drop.add(entry.getKey());
            } else if ((key.endsWith("url") || key.endsWith("link")) && value.isJsonPrimitive()
                    && !value.getAsString().isEmpty() && !LinkSafety.isHttpUrl(value.getAsString())) {
                drop.add(entry.getKey());
            }
        }
        for (String key : drop) copy.remove(key);
        return copy;
    }
}
