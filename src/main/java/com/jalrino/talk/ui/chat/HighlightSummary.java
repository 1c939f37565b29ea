/*
 * Builds a preview from a message's body_json block array. It joins non-blank text blocks with
 * newlines and takes the url of the first https image block. If the body is absent, over 65536
 * chars, not an array, longer than 40 blocks or yields nothing, it falls back to ImageResult using
 * the message's content type and content.
 */
package com.jalrino.talk.ui.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrino.talk.bean.TribeHighlightMsgBean;
import com.jalrino.talk.ui.cxim.highlight.HighlightArticle;

/** Summary text and image extracted from a highlight message. */
public final class HighlightSummary {
    private static final int MAX_TEXT_LENGTH = 240;
    public final String text;
    public final String imageUrl;

    private HighlightSummary(String rawText, String imageUrl) {
        text = truncate(rawText); this.imageUrl = imageUrl;
    }

    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive()
                && element.getAsJsonPrimitive().isString()
                ? element.getAsString() : "";
    }

    private static String truncate(String value) {
        // Counts code points so a surrogate pair is never split. Example: 241 code points keep the
        // first 240 and add an ellipsis.
        if (value.codePointCount(0, value.length()) <= MAX_TEXT_LENGTH) return value;
        return value.substring(0, value.offsetByCodePoints(0, MAX_TEXT_LENGTH)) + "\u2026";
    }

    public static HighlightSummary fromMessage(TribeHighlightMsgBean.ListBean bean) {
        String bodyJson = bean.getBody_json();
        if (bodyJson != null && !bodyJson.trim().isEmpty() && bodyJson.length() <= 65536) try {
            JsonArray blocks = new JsonParser().parse(bodyJson).getAsJsonArray();
            // Throwing sends control to the fallback, the same as a parse failure.
            if (blocks.size() > 40) throw new IllegalArgumentException();
            StringBuilder text = new StringBuilder(); String image = "";
            for (JsonElement value : blocks) {
                if (!value.isJsonObject()) continue;
                JsonObject block = value.getAsJsonObject();
                String type = getString(block, "type");
                // New text blocks stop once the builder reaches 480 chars. A block started below
                // that limit may still add up to 240 code points plus an ellipsis, and the
                // constructor then cuts the joined text to 240 again.
                if ("text".equals(type) && text.length() < MAX_TEXT_LENGTH * 2) {
                    String fragment = getString(block, "text");
                    if (!fragment.trim().isEmpty()) {
                        if (text.length() > 0) text.append('\n');
                        text.append(truncate(fragment));
                    }
                } else if ("image".equals(type) && image.isEmpty()) {
                    String candidate = getString(block, "url");
                    if (HighlightArticle.isHttpsUrl(candidate)) image = candidate;
                }
            }
            if (text.length() > 0 || !image.isEmpty())
                return new HighlightSummary(text.toString(), image);
        } catch (RuntimeException ignored) {}
        ImageResult projected = ImageResult.fromContent(bean.getContent_type(), bean.getContent());
        // The fallback URL is checked again so only https URLs reach the summary.
        return new HighlightSummary(projected.text, HighlightArticle.isHttpsUrl(projected.imageUrl)
                ? projected.imageUrl : "");
    }
}
