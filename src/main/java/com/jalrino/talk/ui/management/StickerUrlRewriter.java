/*
 * Builds a new extra object whose only property, stickUrl, points at the catalog's official URL
 * for the same sticker, or returns null when nothing should be rewritten.
 */
package com.jalrino.talk.ui.management;

import app.sticker.catalog.StickerCatalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class StickerUrlRewriter {
    private StickerUrlRewriter() {}

    static JsonObject rewriteStickerUrl(String packageId, JsonObject localExtra) {
        // Null is also returned for extras that already carry an assetId, for a missing or
        // non-string stickUrl, and for URLs the catalog cannot resolve. The input object is never
        // modified.
        if (localExtra == null || localExtra.has("assetId")) return null;
        JsonElement stickerUrlElement = localExtra.get("stickUrl");
        if (stickerUrlElement == null || !stickerUrlElement.isJsonPrimitive()
                || !stickerUrlElement.getAsJsonPrimitive().isString()) return null;
        String stickerKey = StickerCatalog.resolveStickerKey(stickerUrlElement.getAsString());
        if (stickerKey == null) return null;
        JsonObject rewritten = new JsonObject();
        rewritten.addProperty("stickUrl", StickerCatalog.buildOfficialUrl(packageId, stickerKey));
        return rewritten;
    }
}
