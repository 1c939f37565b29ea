package com.jalrino.talk.testing;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The other user of a chat test, on its own MQTT connection to the stand-in broker (the app's one
 * ChatManager is the signed-in user's): it sends on topic "MS" as the app does and reads its
 * conversation back from the server with "pullMsg".
 */
public final class ImPeer implements AutoCloseable {
    public final StandInAccount account;
    private final MqttClient client;
    /**
     * Filled by the MQTT callback thread and drained by history, which clears it before each
     * request so an earlier answer is not taken for the new one.
     */
    private final BlockingQueue<String> pulls = new LinkedBlockingQueue<>();
    private final String standInHttp;

    private ImPeer(StandInAccount account, MqttClient client, String standInHttp) {
        this.account = account;
        this.client = client;
        this.standInHttp = standInHttp;
    }

    /** Connects with the MQTT name, password and client id sealed in the account's IM token. */
    public static ImPeer connect(StandIn standIn, StandInAccount account) throws Exception {
        // The Base64-decoded token is split on '|': part 0 is the Base64 ciphertext of the
        // credentials, and part 1 is appended to the fixed prefix to form the AES key.
        String[] sealed = new String(Base64.getDecoder().decode(account.imToken), StandardCharsets.UTF_8).split("\\|");
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(("lingxiim" + sealed[1]).getBytes(StandardCharsets.UTF_8), "AES"));
        // The plaintext splits on '|' into password (0), user name (1) and client id (2), as the
        // options and the client below read them; the MIME decoder tolerates line breaks in the
        // Base64.
        String[] creds = new String(aes.doFinal(Base64.getMimeDecoder().decode(sealed[0])), StandardCharsets.UTF_8).split("\\|");
        // The "-peer" suffix keeps this client id apart from any connection using the account's
        // own id, since an MQTT broker drops an existing session when a new one arrives with the
        // same id.
        MqttClient client = new MqttClient(standIn.mqtt, creds[2] + "-peer", new MemoryPersistence());
        ImPeer peer = new ImPeer(account, client, standIn.http);
        // The callback is installed before connect so that no reply arriving right after
        // connecting is lost.
        client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                if (topic.equals("pullMsg")) {
                    String body = new String(message.getPayload(), StandardCharsets.UTF_8);
                    // Keeps the text before the last "|0|", e.g. "[{..}]|0|rest" becomes "[{..}]"
                    // for history to parse; with no "|0|" the index is -1, substring throws, and
                    // nothing is queued.
                    peer.pulls.add(body.substring(0, body.lastIndexOf("|0|")));
                }
            }

            @Override
            public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(creds[1]);
        options.setPassword(creds[0].toCharArray());
        // A clean session carries over no subscriptions or queued messages from an earlier
        // connection with the same id.
        options.setCleanSession(true);
        client.connect(options);
        return peer;
    }

    /** Sends a message the way ImSendMessageHelper does (conv type 0 one-to-one, 1 group). */
    public void send(int convType, String target, int contentType, String content) throws Exception {
        JsonObject conv = new JsonObject();
        conv.addProperty("type", convType);
        conv.addProperty("target", target);
        conv.addProperty("line", 1);
        JsonObject payload = new JsonObject();
        payload.addProperty("type", contentType);
        // nanoTime gives each message sent in this JVM a distinct, increasing seq.
        payload.addProperty("seq", System.nanoTime());
        payload.addProperty("content", content);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("sender", account.accid);
        envelope.add("conv", conv);
        envelope.add("payload", payload);
        // QoS 1, not retained.
        client.publish("MS", envelope.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** Calls the IM server's REST entry /imsdk/<name> as the SDK does (AES "data" both ways). */
    public JsonObject imsdk(String name, JsonObject params) throws Exception {
        // The key comes from the "standin.im.appkey" system property, or the default when it is
        // unset; the same key seals the request and opens the reply.
        SecretKeySpec key = new SecretKeySpec(System.getProperty("standin.im.appkey", "YOUR_IM_APP_KEY_")
                .getBytes(StandardCharsets.UTF_8), "AES");
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, key);
        JsonObject body = new JsonObject();
        body.addProperty("data", Base64.getEncoder().encodeToString(aes.doFinal(params.toString().getBytes(StandardCharsets.UTF_8))));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(standInHttp + "/imsdk/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", account.imToken);
        c.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String reply;
        // getInputStream throws on an HTTP error status, so a refused call fails here before any
        // decryption.
        try (java.io.InputStream in = c.getInputStream()) {
            reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The cipher is re-initialised for decryption because it was last used to encrypt the
        // request.
        aes.init(Cipher.DECRYPT_MODE, key);
        String data = JsonParser.parseString(reply).getAsJsonObject().get("data").getAsString();
        return JsonParser.parseString(new String(aes.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Puts a file into the stand-in's object store, as the COS uploads do, and gives its URL. */
    public String upload(java.io.File file) throws Exception {
        // The nanoTime part keeps repeated uploads of the same file name at separate URLs, e.g.
        // /cos/chat/<accid>/123_a.jpg.
        String url = standInHttp + "/cos/chat/" + account.accid + "/" + System.nanoTime() + "_" + file.getName();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(java.nio.file.Files.readAllBytes(file.toPath()));
        }
        // Any status outside 200–299 fails, e.g. 404 / 100 = 4.
        if (c.getResponseCode() / 100 != 2) {
            throw new AssertionError("upload refused: " + c.getResponseCode());
        }
        return url;
    }

    /** The conversation with target as the server keeps it for this user, oldest first. */
    public JsonArray history(String target) throws Exception {
        pulls.clear();
        JsonObject req = new JsonObject();
        req.addProperty("target", target);
        req.addProperty("messageId", 0);
        req.addProperty("pagesize", 100);
        client.publish("pullMsg", req.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        // Waits at most 5 s; poll returns null on timeout, which is reported as an error just
        // below.
        String body = pulls.poll(5, TimeUnit.SECONDS);
        if (body == null) {
            throw new AssertionError("no pullMsg answer for " + account.name);
        }
        return JsonParser.parseString(body).getAsJsonArray();
    }

    /** The first message of the conversation, as the server keeps it for this user, that matches. */
    public JsonObject find(String target, java.util.function.Predicate<JsonObject> match) throws Exception {
        // Each call pulls the history again and returns the first match in server order, or null
        // if none matches.
        for (JsonElement e : history(target)) {
            if (match.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Override
    public void close() throws Exception {
        // Disconnect comes first because the client must be disconnected before it is closed, and
        // it cannot be reused afterwards.
        client.disconnect();
        client.close();
    }
}
