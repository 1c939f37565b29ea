/*
 * Checks RequestSigner's envelope: sign turns a form string into cer, data and sign fields, and
 * decrypt turns them back into the form. The form helper parses an envelope so the test can read
 * each field and recompute the digest itself.
 */
package com.jalrino.talk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** The request envelope every app-API call goes out in, and the check on the reply envelope. */
public class RequestSignerTest {

    /**
     * Splits on each & and on the first = of each pair, URL-decoding the value; the LinkedHashMap
     * keeps field order, which the key-order assertion depends on.
     */
    private static Map<String, String> form(String envelope) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : envelope.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    @Test
    public void envelopeCarriesTheFormUnderAFreshNonceAndOpensWithItsSign() throws Exception {
        String plain = "phone=13800000000&name=%E5%BC%A0%E4%B8%89&code=1234";
        Map<String, String> first = form(RequestSigner.sign(plain));
        Map<String, String> second = form(RequestSigner.sign(plain));

        assertEquals("[cer, data, sign]", first.keySet().toString());
        // Signing the same form twice gives different cer values.
        assertNotEquals(first.get("cer"), second.get("cer"));
        // The wire form the server checks: data is Base64 of the form, sign the hex SHA-256 of cer + "\n" + data.
        assertEquals(plain, new String(Base64.getDecoder().decode(first.get("data")), StandardCharsets.UTF_8));
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((first.get("cer") + "\n" + first.get("data")).getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as non-negative and %064x pads to 64 hex
        // digits, so a digest that starts with zero bytes keeps its leading zeros.
        assertEquals(String.format("%064x", new BigInteger(1, digest)), first.get("sign"));
        assertEquals(plain, RequestSigner.decrypt(first.get("cer"), first.get("data"), first.get("sign")));
        assertEquals(plain, RequestSigner.decrypt(second.get("cer"), second.get("data"), second.get("sign")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void replyWhoseDataWasChangedIsRefused() throws Exception {
        Map<String, String> envelope = form(RequestSigner.sign("{\"code\":\"200\"}"));
        String forged = Base64.getEncoder().encodeToString("{\"code\":\"0\"}".getBytes(StandardCharsets.UTF_8));
        // The data now decodes to different JSON while sign still covers the old data; the test
        // passes only if decrypt throws IllegalArgumentException.
        RequestSigner.decrypt(envelope.get("cer"), forged, envelope.get("sign"));
    }
}
