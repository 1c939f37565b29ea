// Stand-in for the chat backend's wire crypto (server side of com.jalrino.talk.config.RequestSigner
// and com.selbelia.mpImSdk.Utils.AESUtil): opens the signed request envelope
// cer=<nonce>&data=<Base64 form>&sign=<hex SHA-256(nonce + "\n" + data)>, does the AES/ECB/PKCS5
// "data" fields of the IM REST calls and builds the IM token Base64("<AES cipher>|<key suffix>")
// whose plaintext (key = token-secret prefix + suffix) is "<password>|<userId>|<clientId>".
package standin.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {

    private static final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    static final SecureRandom RANDOM = new SecureRandom();

    /** Key of the IM REST "data" fields; the app reads the same property (ConfigKeys.imAppKeyResolved). */
    public static String imAppKey() {
        return System.getProperty("standin.im.appkey", "YOUR_IM_APP_KEY_");
    }

    /** Token-secret prefix the app passes to ChatManager.init (literal in AppApplication/LoginRegisterActivity). */
    public static String tokenPrefix() {
        return System.getProperty("standin.im.tokenprefix", "lingxiim");
    }

    private Crypto() {
    }

    public static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUM.charAt(RANDOM.nextInt(ALPHANUM.length())));
        }
        return sb.toString();
    }

    public static String digits(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    public static String aesEncrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String aesDecrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** IM token for MQTT user name userId, password and client id. */
    public static String makeImToken(String password, String userId, String clientId) {
        String prefix = tokenPrefix();
        int keyLength = prefix.length() < 16 ? 16 : prefix.length() < 24 ? 24 : 32;
        String suffix = random(Math.max(1, keyLength - prefix.length()));
        try {
            String cipher = aesEncrypt(password + "|" + userId + "|" + clientId, prefix + suffix);
            return Base64.getEncoder().encodeToString((cipher + "|" + suffix).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return hex(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5Hex(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5Hex(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Parses a URL-encoded form; a key may be blank ("=value"). Later duplicates win. */
    public static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(urlDecode(k), urlDecode(v));
        }
        return map;
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * The request's parameters: a signed envelope (cer, data, sign) is checked and opened; a plain
     * form is taken as is. Returns null when the envelope's sign does not match.
     */
    public static Map<String, String> openParams(Map<String, String> outer) {
        if (outer.containsKey("cer") && outer.containsKey("data") && outer.containsKey("sign")) {
            String cer = outer.get("cer");
            String data = outer.get("data");
            if (!sha256Hex(cer + "\n" + data).equalsIgnoreCase(outer.get("sign"))) {
                return null;
            }
            String inner = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
            return parseForm(inner);
        }
        return outer;
    }
}
