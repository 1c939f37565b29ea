/*
 * Turns a JSON object of sticker fields into a prefixed reference string, and turns such a string
 * back into an outgoing image-send record retyped to content type 13. markAsSticker retypes an
 * existing record whose payload content already holds sticker JSON. All three paths go through
 * validateSticker. Any runtime failure, such as a missing field, a wrong JSON type or a bad parse,
 * is rethrown as one IllegalArgumentException, so callers only ever see that single error.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

public final class PrivateSticker {

    /**
     * Marks a string as a sticker reference. createStickerMessage strips it before parsing the
     * JSON that follows.
     */
    private static final String PREFIX = "mina-sticker:";

    private PrivateSticker() {
    }

    /**
     * Only the prefix is checked, not the JSON behind it. A null value gives false rather than an
     * exception.
     */
    public static boolean isPrivateSticker(String value) {
        return value != null && value.startsWith(PREFIX);
    }

    /**
     * Fields in the source other than the six are dropped, so the size check in validateSticker
     * sees exactly these keys. A missing source field is stored as JSON null, and the validation
     * accessors then throw, which ends as the IllegalArgumentException below. The result is the
     * prefix followed by compact JSON with keys in this fixed order.
     */
    public static String toStickerReference(JsonObject source) {
        try {
            // Copy only the fields that make up a sticker reference.
            JsonObject sticker = new JsonObject();
            for (String field : new String[]{
                "assetId",
                "assetRevision",
                "digest",
                "width",
                "height",
                "mime"
            }) {
                sticker.add(field, source.get(field));
            }
            validateSticker(sticker);
            return PREFIX + sticker;
        } catch (RuntimeException error) {
            // The cause is discarded, so every failure looks the same to the caller.
            throw new IllegalArgumentException("Invalid private sticker");
        }
    }

    public static StatusRules.LocalRecord createStickerMessage(
        String operationId,
        String sender,
        String scope,
        String epoch,
        long clientSeq,
        int conversationType,
        String target,
        String stickerReference,
        long createdAtMs
    ) {
        try {
            // The 2048-character cap counts the prefix and is applied before any parsing.
            if (!isPrivateSticker(stickerReference) || stickerReference.length() > 2048) {
                throw new IllegalArgumentException();
            }
            // A body that parses to something other than an object throws IllegalStateException
            // here, which the catch below converts.
            JsonObject sticker = new JsonParser().parse(
                stickerReference.substring(PREFIX.length())
            ).getAsJsonObject();
            // The reference may come from outside toStickerReference, so it is validated again
            // before any field is read.
            validateSticker(sticker);
            StatusRules.LocalRecord record = ImageMessages.createImageSend(
                operationId,
                sender,
                scope,
                epoch,
                clientSeq,
                conversationType,
                target,
                sticker.get("assetId").getAsString(),
                sticker.get("digest").getAsString(),
                sticker.get("width").getAsInt(),
                sticker.get("height").getAsInt(),
                sticker.get("mime").getAsString(),
                null,
                createdAtMs
            );
            // The record field and the serialized payload type are both set to 13 so the two
            // agree.
            record.contentType = 13;
            record.uploadCompleted = true;
            record.uploadFinished = true;
            // Assumes the envelope from createImageSend has a "payload" object. If it has none,
            // the null dereference is caught below.
            JsonObject envelope = new JsonParser().parse(record.payloadJson).getAsJsonObject();
            envelope.getAsJsonObject("payload").addProperty(
                "type",
                13
            );
            record.payloadJson = envelope.toString();
            return record;
        } catch (RuntimeException error) {
            throw new IllegalArgumentException("Invalid private sticker");
        }
    }

    /**
     * Expects payload.content to be a string holding a six-field sticker object. Only contentType
     * and the payload type change, and the upload flags are left as they were. Because validation
     * runs first, the record is untouched when the content is rejected.
     */
    public static void markAsSticker(StatusRules.LocalRecord record) {
        try {
            JsonObject envelope = new JsonParser().parse(record.payloadJson).getAsJsonObject();
            JsonObject payload = envelope.getAsJsonObject("payload");
            JsonObject sticker = new JsonParser().parse(
                payload.get("content").getAsString()
            ).getAsJsonObject();
            validateSticker(sticker);
            record.contentType = 13;
            payload.addProperty("type", 13);
            record.payloadJson = envelope.toString();
        } catch (RuntimeException error) {
            throw new IllegalArgumentException("Invalid private sticker");
        }
    }

    /**
     * The rules are: exactly six keys; assetId of 1 to 64 characters from [A-Za-z0-9_-];
     * assetRevision exactly 1; digest of 64 lowercase hex characters; width and height each from 1
     * to 256; mime one of the three listed. For example, width 300 or an uppercase digest fails.
     * If a listed key is missing while the count is still six, the result is a
     * NullPointerException, which the callers convert.
     */
    private static void validateSticker(JsonObject sticker) {
        if (sticker == null || sticker.size() != 6
            || !sticker.get("assetId").getAsString()
            .matches("[A-Za-z0-9_-]{1,64}")
            || sticker.get("assetRevision").getAsLong() != 1L
            || !sticker.get("digest").getAsString()
            .matches("[a-f0-9]{64}")
            || sticker.get("width").getAsInt() < 1
            || sticker.get("width").getAsInt() > 256
            || sticker.get("height").getAsInt() < 1
            || sticker.get("height").getAsInt() > 256
            || !Arrays.asList("image/gif", "image/png", "image/jpeg")
            .contains(sticker.get("mime").getAsString())
        ) {
            throw new IllegalArgumentException("Invalid private sticker");
        }
    }
}
