/*
 * Seals strings for storage with an AES-256-GCM key kept in the Android keystore under one alias.
 * The result is "enc:v1:" plus Base64 of the IV followed by the ciphertext and tag. encrypt and
 * decrypt choose between pass-through and crypto from the prefix and API level, then delegate to
 * encryptAes or decryptAes. Both share the key from getOrCreateKey, which is cached in a static
 * field after the first lookup or generation.
 */
package com.jalrino.talk.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Local secure-at-rest storage primitive.
 *
 * <p>Values are sealed with {@link #encrypt(String)} and read back with {@link #decrypt(String)}.
 *
 * <p>Values sealed by this store carry a self-describing prefix so call sites can distinguish
 * them from legacy plaintext. AES/GCM is used through {@code AndroidKeyStore} (API 23+).
 * On older platforms values pass through unencrypted. Decryption failure fails closed
 * (returns an empty value).
 */
public final class SecureStore {
    private static final String TAG = "SecureStore";

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "mina_secure_store";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The byte count decryptAes splits off as the IV; it must match the IV length the cipher
     * produces in encryptAes.
     */
    private static final int GCM_IV_LENGTH = 12;
    /**
     * Tag length in bits (16 bytes); doFinal appends the tag to the ciphertext.
     */
    private static final int GCM_TAG_LENGTH = 128;

    /** Self-describing prefix marking values sealed by this store. */
    public static final String ENCRYPTED_PREFIX = "enc:v1:";

    /**
     * Holds the key after its first load or generation for the life of the process.
     */
    private static volatile SecretKey cachedKey;

    private SecureStore() {
    }

    /** Whether this build can store encrypted at-rest material at all. */
    public static boolean isEncryptionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** True if {@code value} was sealed by this store. */
    public static boolean isEncrypted(String value) {
        return value != null && value.startsWith(ENCRYPTED_PREFIX);
    }

    /**
     * Encrypts {@code plaintext} into a self-describing prefixed value for durable storage.
     * Already-encrypted values, null/empty values, and unsupported-platform values pass through unchanged.
     */
    public static String encrypt(String plaintext) {
        // The prefix check makes encrypt idempotent, so re-saving a sealed value never wraps it
        // twice.
        if (plaintext == null || plaintext.isEmpty() || isEncrypted(plaintext)) {
            return plaintext;
        }
        if (!isEncryptionSupported()) {
            return plaintext;
        }
        try {
            return encryptAes(plaintext);
        } catch (Throwable t) {
            // Fail open: leave the value unchanged.
            Log.e(TAG, "encrypt failed, storing value unchanged", t);
            return plaintext;
        }
    }

    /**
     * Decrypts a stored value. Non-prefixed values are treated as legacy plaintext and returned
     * unchanged. Decryption failure fails closed to an empty value.
     */
    public static String decrypt(String stored) {
        if (stored == null || stored.isEmpty()) {
            return stored;
        }
        // Unprefixed values come back unchanged, so values written before sealing still read back.
        if (!isEncrypted(stored)) {
            return stored;
        }
        // A sealed value cannot be opened without the keystore, so below API 23 it reads as empty.
        if (!isEncryptionSupported()) {
            return "";
        }
        try {
            return decryptAes(stored);
        } catch (Throwable t) {
            Log.e(TAG, "decrypt failed, treating value as absent", t);
            return "";
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static String encryptAes(String plaintext) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
        // No IV is supplied, so the cipher generates one at init; it is stored in front of the
        // ciphertext for decryption.
        byte[] iv = cipher.getIV();
        byte[] ciphertext = cipher.doFinal(plaintext.getBytes("UTF-8"));
        byte[] combined = new byte[iv.length + ciphertext.length];
        System.arraycopy(iv, 0, combined, 0, iv.length);
        System.arraycopy(ciphertext, 0, combined, iv.length, ciphertext.length);
        // Example: "abc" gives 12 IV bytes plus 3 ciphertext and 16 tag bytes, 31 bytes that
        // encode to 44 Base64 chars, or 51 chars with the prefix.
        return ENCRYPTED_PREFIX + Base64.encodeToString(combined, Base64.NO_WRAP);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static String decryptAes(String stored) throws Exception {
        byte[] combined = Base64.decode(stored.substring(ENCRYPTED_PREFIX.length()), Base64.NO_WRAP);
        // A value no longer than the IV has no ciphertext; decrypt catches this throw and returns
        // "".
        if (combined.length <= GCM_IV_LENGTH) {
            throw new IllegalArgumentException("ciphertext too short");
        }
        byte[] iv = new byte[GCM_IV_LENGTH];
        byte[] ciphertext = new byte[combined.length - GCM_IV_LENGTH];
        System.arraycopy(combined, 0, iv, 0, GCM_IV_LENGTH);
        System.arraycopy(combined, GCM_IV_LENGTH, ciphertext, 0, ciphertext.length);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // A different key, altered bytes or a tag mismatch makes doFinal throw, which decrypt
        // turns into an empty value.
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(GCM_TAG_LENGTH, iv));
        return new String(cipher.doFinal(ciphertext), "UTF-8");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static synchronized SecretKey getOrCreateKey() throws Exception {
        if (cachedKey != null) {
            return cachedKey;
        }
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The keystore must be loaded before alias queries; null means no load parameter.
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_ALIAS)) {
            KeyStore.Entry entry = keyStore.getEntry(KEY_ALIAS, null);
            if (entry instanceof KeyStore.SecretKeyEntry) {
                cachedKey = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
                return cachedKey;
            }
        }
        // Reached when the alias is absent or does not hold a secret-key entry.
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build();
        generator.init(spec);
        cachedKey = generator.generateKey();
        return cachedKey;
    }

}
