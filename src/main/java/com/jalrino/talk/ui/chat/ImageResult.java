/*
 * Turns message content into either display text or an https image URL. For content type 3, the
 * content is JSON whose remotePath must be an https URL with a host and no user info. Bad JSON or
 * a failed check yields placeholder text with no image.
 */
package com.jalrino.talk.ui.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;

public final class ImageResult {
    public final String text;
    public final String imageUrl;

    private ImageResult(String text, String imageUrl) {
        this.text = text;
        this.imageUrl = imageUrl;
    }

    public static ImageResult fromContent(int contentType, String content) {
        // Content type 3 carries an image payload
        if (contentType != 3) return new ImageResult(content == null ? "" : content, "");
        try {
            JsonObject payload = new JsonParser().parse(content).getAsJsonObject();
            // A missing remotePath gives an empty string, which has no scheme and so falls to the
            // placeholder.
            String url = payload.has("remotePath") ? payload.get("remotePath").getAsString() : "";
            URI parsed = URI.create(url);
            if ("https".equalsIgnoreCase(parsed.getScheme())
                    && parsed.getHost() != null && parsed.getRawUserInfo() == null) {
                return new ImageResult("", url);
            }
        } catch (RuntimeException ignored) {
            // Fall through to the placeholder below.
        }
        return new ImageResult("图片暂不可用", "");
    }
}
