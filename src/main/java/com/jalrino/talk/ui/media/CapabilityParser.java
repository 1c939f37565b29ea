/*
 * Reads the moderation service's "capabilities" result into the flags ModerationSendQueue keeps.
 * The mode rules are those of ModerationModes: protocol 1 with mode OFF or OBSERVE sends without
 * moderation, ENFORCE with enabled true sends through moderation, anything else is unavailable.
 * legacyMode is true whenever the moderation protocol is in force (MANAGED or UNAVAILABLE), so
 * applyCapability sends directly only for OFF/OBSERVE and fails sends while ENFORCE is not ready.
 * Images and stickers follow the prefixed fields (imageMode/imageEnabled, stickerMode/
 * stickerEnabled), falling back to the global ones: OFF/OBSERVE makes them not available (sent
 * as plain messages), MANAGED available and ready, UNAVAILABLE available but not ready.
 * The capability is trusted until expiresAtMs (or now + ttlMs), at most 30 seconds ahead.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonObject;

final class CapabilityParser {
    private static final long MAX_LIFETIME_MS = 30_000L;

    final boolean legacyMode;
    final boolean managed;
    final boolean imageAvailable;
    final boolean imageReady;
    final boolean stickerAvailable;
    final boolean stickerReady;
    final long expiresAtMs;

    private CapabilityParser(String mode, String imageMode, String stickerMode, long expiresAtMs) {
        legacyMode = !"LEGACY".equals(mode);
        managed = "MANAGED".equals(mode);
        imageAvailable = !"LEGACY".equals(imageMode);
        imageReady = "MANAGED".equals(imageMode);
        stickerAvailable = !"LEGACY".equals(stickerMode);
        stickerReady = "MANAGED".equals(stickerMode);
        this.expiresAtMs = expiresAtMs;
    }

    /**
     * Throws a RuntimeException for a missing result, a protocol other than 1 or a bad expiry.
     */
    static CapabilityParser parse(JsonObject result, long nowMs) {
        if (result == null || result.get("protocol").getAsInt() != 1) {
            throw new IllegalArgumentException("Unsupported capability");
        }
        long expiresAtMs;
        if (result.has("expiresAtMs")) {
            expiresAtMs = result.get("expiresAtMs").getAsLong();
        } else if (result.has("ttlMs")) {
            expiresAtMs = nowMs + result.get("ttlMs").getAsLong();
        } else {
            expiresAtMs = nowMs + MAX_LIFETIME_MS;
        }
        if (expiresAtMs <= nowMs) throw new IllegalArgumentException("Capability expired");
        expiresAtMs = Math.min(expiresAtMs, nowMs + MAX_LIFETIME_MS);
        return new CapabilityParser(ModerationModes.resolveMode(result, null),
                ModerationModes.resolveNamedMode(result, null, "image"),
                ModerationModes.resolveNamedMode(result, null, "sticker"), expiresAtMs);
    }
}
