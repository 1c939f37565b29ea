package com.jalrino.talk.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls the stand-in's app API directly, the way another phone or the other party sees the server:
 * to read the state that the app's actions left there, or to play a party the app does not contain
 * (the billing provider's paid notice).
 */
public final class StandInCalls {
    private StandInCalls() {
    }

    public static JsonObject post(StandIn standIn, String call, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(standIn.http + "/app/apis/" + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
    }

    /** The reply as text, or "" when the call failed. */
    public static String text(StandIn standIn, String call, String form) {
        try {
            return post(standIn, call, form).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
