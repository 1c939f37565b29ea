package com.jalrino.talk.config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Wraps the URL-encoded parameter form of an app-API request into the envelope the server takes,
 * and opens envelopes the server sends back.
 * <p>
 * Envelope (itself a URL-encoded form with exactly these three keys, in this order):
 * <pre>
 *   cer=&lt;nonce&gt;&amp;data=&lt;Base64 of the UTF-8 form&gt;&amp;sign=&lt;hex SHA-256 of nonce + "\n" + data&gt;
 * </pre>
 * The nonce is 16 random letters and digits; Base64 is the standard alphabet without line breaks.
 * A server reads the request by URL-decoding the three values, checking the sign and Base64-decoding
 * data. A reply envelope carries the nonce under the reply's key field, data and sign made the
 * same way around the JSON text; {@link #decrypt} checks and opens it.
 */
public class RequestSigner {

    private static final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    protected RequestSigner() {
    }

    /** Envelope of the form, for appending after "?" or sending as body. */
    public static String sign(String form) {
        String cer = randomString(16);
        String data = Base64.getEncoder().encodeToString(
                (form == null ? "" : form).getBytes(StandardCharsets.UTF_8));
        return "cer=" + urlEncode(cer) + "&data=" + urlEncode(data) + "&sign=" + urlEncode(digest(cer, data));
    }

    public static String encrypt(String form) {
        return sign(form);
    }

    public static String signQuery(String form) {
        return sign(form);
    }

    public static String encryptBodyString(String form) {
        return sign(form);
    }

    /**
     * Opens a reply envelope: checks that sign matches key and data, and returns the decoded text.
     *
     * @throws IllegalArgumentException when the sign does not match or data is not Base64
     */
    public static String decrypt(String key, String data, String sign) {
        if (key == null || data == null || sign == null || !digest(key, data).equalsIgnoreCase(sign)) {
            throw new IllegalArgumentException("Envelope sign mismatch");
        }
        return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
    }

    /** Random letters and digits, e.g. for call room ids. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUM.charAt(RANDOM.nextInt(ALPHANUM.length())));
        }
        return sb.toString();
    }

    public static String generate(int length) {
        return randomString(length);
    }

    private static String digest(String cer, String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest((cer + "\n" + data).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
