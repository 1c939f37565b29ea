// Stand-in for the app's zxing module class com.google.zxing.utils.InnerAES (not part of zxing
// core): AES/ECB/PKCS5Padding over the text in the given charset, with standard Base64 (no line
// breaks) for the cipher text. The key is the key text's bytes in that charset, zero-padded or cut
// to 16 bytes (AES-128).
package com.google.zxing.utils;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class InnerAES {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private InnerAES() {
    }

    public static String encrypt(String plain, String key, String charset) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key, charset));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(charset)));
    }

    public static String decrypt(String encoded, String key, String charset) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key, charset));
        return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), charset);
    }

    private static SecretKeySpec keySpec(String key, String charset) throws Exception {
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(charset), 16), "AES");
    }
}
