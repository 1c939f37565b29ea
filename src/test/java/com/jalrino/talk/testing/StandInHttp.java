package com.jalrino.talk.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plain HTTP calls to the stand-in, for what another party (or the server's own view) shows. */
public final class StandInHttp {
    private StandInHttp() {
    }

    /** Sends the call and returns the body (error bodies too); header is "Name: value" or null. */
    public static byte[] call(String method, String url, String header, String contentType, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (header != null) {
                c.setRequestProperty(header.substring(0, header.indexOf(':')), header.substring(header.indexOf(':') + 2));
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    reply.write(buf, 0, n);
                }
            }
            return reply.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON call with a JSON (or form) body. */
    public static JsonObject json(String method, String url, String header, String body) {
        byte[] reply = call(method, url, header, body != null && body.startsWith("{")
                ? "application/json" : "application/x-www-form-urlencoded",
                body == null ? null : body.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(reply, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
