/*
 * Encrypts and decrypts UTF-8 strings with AES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as unwrapped Base64. The UTF-8 bytes of the key string are used directly as the raw
 * key, so the key must encode to 16, 24 or 32 bytes. Every failure is logged through logError and
 * returned as null.
 */
package com.jalrino.talk.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{
    private static final String TAG = "w";

    private static final String ALGORITHM = "AES";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * 解密 Base64 密文，失败返回 null
     */
    public static String decrypt(String secretKey, String encryptedContent)
    {
        try
        {
            // Malformed Base64 throws here and lands in the catch, as a wrong-length key or bad
            // padding does, so the method returns null.
            byte[] bytesContent = fromBase64(encryptedContent);
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(CHARSET), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decryptBytes = cipher.doFinal(bytesContent);
            return new String(decryptBytes, CHARSET);
        }
        catch (Exception e)
        {
            logError("decrypt", e);
            return null;
        }
    }

    /**
     * 加密，返回 Base64 密文，失败返回 null
     * @param secretKey 密钥
     * @param content 加密内容
     */
    public static String encrypt(String secretKey, String content)
    {
        try
        {
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(CHARSET), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input encrypts to 16 bytes and
            // a 16-byte input encrypts to 32.
            byte[] encryptBytes = cipher.doFinal(content.getBytes(CHARSET));
            return toBase64(encryptBytes);
        }
        catch (Exception e)
        {
            logError("encrypt", e);
            return null;
        }
    }

    public static String toBase64(byte[] bs)
    {
        // NO_WRAP keeps the output on one line with no newline characters, and fromBase64 decodes
        // with the same flag.
        return Base64.encodeToString(bs, Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String hex)
    {
        return Base64.decode(hex, Base64.NO_WRAP);
    }

    private static void logError(String msg, Exception e)
    {
        e.printStackTrace();
        Log.e(TAG, msg + "---->" + e);
    }
}
