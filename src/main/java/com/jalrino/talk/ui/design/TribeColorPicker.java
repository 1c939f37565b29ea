/*
 * Maps an identity string to one of eight colour names by hashing it, so the same id always gets
 * the same colour; a null or empty id gets "cyan".
 */
package com.jalrino.talk.ui.design;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class TribeColorPicker {

    private static final String[] PALETTE = {
            "cyan", "green", "purple", "orange", "pink", "coral", "gold", "blue"
    };

    private TribeColorPicker() {
    }

    /**
     * Gives the same colour as pickColor, with "v1:" prepended.
     */
    public static String versionedColorKey(String identity) {
        return "v1:" + pickColor(identity);
    }

    public static String pickColor(String cxgid) {
        if (cxgid == null || cxgid.isEmpty()) {
            return PALETTE[0];
        }

        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(cxgid.getBytes(StandardCharsets.UTF_8));
            // Only the first digest byte (0–255) is used, modulo 8; a first byte of 0xA3 (163)
            // gives 163 % 8 = 3, which is "orange".
            return PALETTE[(digest[0] & 0xFF) % PALETTE.length];
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("SHA-256 required by Android", exception);
        }
    }
}
