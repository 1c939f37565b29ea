package com.jalrino.talk.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Checks a server state payload ({"gid"?, "items":[{messageId, state, hidden, source}]}) against
 * a quoted message and returns the quote with the state found, rebuilt from the source content
 * when the message is active and visible. Any mismatch or malformed payload gives the quote as
 * "unresolved". The same rules as {@link MessageStateResolver}, for {@link QuotedMessage}.
 */
public final class MessageStateParser {

    private MessageStateParser() {
    }

    public static QuotedMessage resolveMessage(QuotedMessage reference, String json) {
        if (reference == null) return null;
        QuotedMessage unresolved = reference.withSender(reference.senderId, reference.messageId, "unresolved");
        try {
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            JsonArray items = root.getAsJsonArray("items");
            if (items == null || items.size() != 1) return unresolved;
            JsonObject item = items.get(0).getAsJsonObject();
            if (!reference.messageId.equals(item.get("messageId").getAsString())) return unresolved;
            String state = item.get("state").getAsString();
            if (!"active".equals(state)) {
                return reference.withSender(reference.senderId, reference.messageId, state);
            }
            if (!item.has("hidden") || !item.get("hidden").isJsonPrimitive()
                    || !item.get("hidden").getAsJsonPrimitive().isBoolean()) return unresolved;
            if (item.get("hidden").getAsBoolean()) {
                return reference.withSender(reference.senderId, reference.messageId, "deleted");
            }
            JsonObject source = item.getAsJsonObject("source");
            if (source == null || !source.has("content") || source.get("content").isJsonNull()) return unresolved;
            return QuotedMessage.createFromType(source.get("contentType").getAsInt(),
                    source.get("content").getAsString(), reference.displayName)
                    .withSender(reference.senderId, reference.messageId, "active");
        } catch (RuntimeException e) {
            return unresolved;
        }
    }
}
