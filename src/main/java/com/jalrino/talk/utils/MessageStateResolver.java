/*
 * Checks a server state payload against a known message and returns that message with its resolved
 * state. The payload must match the message's group and ID and hold exactly one item. An active,
 * visible item is rebuilt from its source content, a hidden one becomes deleted, and any other
 * state is passed through without content. Any mismatch, missing key or wrong JSON type yields the
 * same unresolved, content-free copy.
 */
package com.jalrino.talk.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Defensive parser for message state payloads. */
public final class MessageStateResolver {
    private MessageStateResolver() {}

    public static MessageContentParser resolveMessageState(
            MessageContentParser fallback, String json) {
        if (fallback == null)
            return null;
        // Built before parsing so every rejection, caught exceptions included, returns this same
        // value.
        MessageContentParser unresolved =
                fallback.withState(fallback.groupId, fallback.messageId, "unresolved").withoutContent();
        try {
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            // The gid check applies only when the payload carries one.
            if (root.has("gid") && !fallback.groupId.equals(root.get("gid").getAsString()))
                return unresolved;
            JsonArray items = root.getAsJsonArray("items");
            if (items == null || items.size() != 1)
                return unresolved;
            JsonObject item = items.get(0).getAsJsonObject();
            if (!fallback.messageId.equals(item.get("messageId").getAsString()))
                return unresolved;
            String state = item.get("state").getAsString();
            if (!"active".equals(state))
                return fallback.withState(fallback.groupId, fallback.messageId, state).withoutContent();
            // hidden must be a real JSON boolean; the string "false" counts as malformed.
            if (!item.has("hidden") || !item.get("hidden").isJsonPrimitive()
                    || !item.get("hidden").getAsJsonPrimitive().isBoolean())
                return unresolved;
            if (item.get("hidden").getAsBoolean())
                return fallback.withState(fallback.groupId, fallback.messageId, "deleted").withoutContent();
            JsonObject source = item.getAsJsonObject("source");
            if (source == null || !source.has("content")
                    || source.get("content").isJsonNull())
                return unresolved;
            return MessageContentParser
                    .fromContent(source.get("contentType").getAsInt(),
                            source.get("content").getAsString(), fallback.origin)
                    .withState(fallback.groupId, fallback.messageId, "active");
        } catch (RuntimeException ignored) {
            return unresolved;
        }
    }
}
