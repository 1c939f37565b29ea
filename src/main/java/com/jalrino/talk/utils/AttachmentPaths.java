/*
 * Builds a per-user, per-conversation download location under the internal files dir, hashing both
 * ids into directory names.
 */
package com.jalrino.talk.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AttachmentPaths {
    private AttachmentPaths() {
    }

    public static File buildDownloadFile(File internalFilesDir, String userId, String conversationKey, String remotePath) {
        // getName keeps only the last path segment, so "a/../b/pic.png" yields "pic.png"; an
        // empty, "." or ".." name falls back to "attachment".
        String fileName = new File(remotePath).getName();
        if(fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            fileName = "attachment";
        }
        // Layout is chat-downloads/hash(userId)/hash(conversationKey)/fileName, so the same inputs
        // always map to the same file.
        File conversationDir = new File(new File(new File(internalFilesDir, "chat-downloads"),
                sha256Hex(userId)),
                sha256Hex(conversationKey));
        return new File(conversationDir, fileName);
    }

    private static String sha256Hex(String value) {
        try {
            // The 32-byte digest becomes 64 lowercase hex chars, high nibble first.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            char[] hex = "0123456789abcdef".toCharArray();
            char[] result = new char[digest.length * 2];
            for(int i = 0; i < digest.length; i++) {
                int value8 = digest[i] & 0xFF;
                result[i * 2] = hex[value8 >>> 4];
                result[i * 2 + 1] = hex[value8 & 0x0F];
            }
            return new String(result);
        } catch(NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}
