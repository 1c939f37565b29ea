package com.jalrino.talk.ui.friendscircle.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Parses and writes the signature stored as a JSON object. */
public final class SignatureJson {
    public static final int maxSignatureLength = 100;

    private SignatureJson() {
    }

    /** Returns an empty signature for malformed or non-JSON content. */
    public static String parseSignature(String signUserInfo) {
        try {
            // Valid JSON that is not an object makes getAsJsonObject throw, which also ends in an
            // empty signature.
            JsonObject root = new JsonParser().parse(signUserInfo).getAsJsonObject();
            // A non-string signature, such as a number or an object, gives an empty signature.
            if (root.has("signature") && root.get("signature").isJsonPrimitive()
                    && root.get("signature").getAsJsonPrimitive().isString()) {
                return root.get("signature").getAsString();
            }
        } catch (RuntimeException ignored) {
            // Content that is not a JSON object yields an empty signature.
        }
        return "";
    }

    /** Preserves other fields while replacing only the signature. */
    public static String buildSignatureJson(String existingSignUserInfo, String signature) {
        // Trimming happens before the length check. Length counts UTF-16 chars, so a character
        // outside the BMP counts as two.
        String normalized = signature == null ? "" : signature.trim();
        if (normalized.length() > maxSignatureLength) {
            throw new IllegalArgumentException("签名最多100字");
        }
        // Unlike parseSignature, malformed or non-object existing content throws here instead of
        // being replaced.
        JsonObject root = existingSignUserInfo == null || existingSignUserInfo.trim().isEmpty()
                ? new JsonObject()
                : new JsonParser().parse(existingSignUserInfo).getAsJsonObject();
        root.addProperty("signature", normalized);
        return root.toString();
    }
}
