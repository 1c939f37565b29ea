/*
 * Converts the encrypted query-string form from the signer into a JSON object with exactly the
 * keys cer, data and sign, URL-decoding each value.
 */
package com.jalrino.talk.ui.cancelaccount;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class EnvelopeBuilder {
    private EnvelopeBuilder() {
    }

    public static String buildEnvelope(String envelope) throws Exception {
        JsonObject body = new JsonObject();
        Set<String> seen = new HashSet<>();
        // The -1 limit keeps empty trailing pieces, so a trailing & or empty input fails instead
        // of being silently dropped.
        for (String item : envelope.split("&", -1)) {
            String[] parts = item.split("=", 2);
            if (parts.length != 2 || !Arrays.asList("cer", "data", "sign").contains(parts[0])
                    || !seen.add(parts[0])) {
                throw new IllegalArgumentException("Invalid encrypted envelope");
            }
            body.addProperty(parts[0], URLDecoder.decode(parts[1], "UTF-8"));
        }
        if (seen.size() != 3) {
            throw new IllegalArgumentException("Invalid encrypted envelope");
        }
        return body.toString();
    }
}
