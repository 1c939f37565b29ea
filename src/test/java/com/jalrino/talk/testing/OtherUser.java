package com.jalrino.talk.testing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.server.Crypto;

/**
 * A second user beside the app's: signs in by SMS on the stand-in (StandInAccount) and makes the
 * IM server's REST calls as the SDK's ImRequestManager does (POST /imsdk/call, header "token",
 * AES "data" envelope), so a test sees and answers what the app user did.
 */
public final class OtherUser {
    private static int count;
    public final String accid;
    public final String name;
    public final String phone;
    private final String imToken;
    private final String appToken;
    private final StandIn standIn;

    private OtherUser(StandIn standIn, String accid, String name, String phone, String imToken, String appToken) {
        this.standIn = standIn;
        this.accid = accid;
        this.name = name;
        this.phone = phone;
        this.imToken = imToken;
        this.appToken = appToken;
    }

    /** The app's own signed-in user, to read the server's side of what the app did. */
    public static OtherUser appUser(StandIn standIn) {
        return new OtherUser(standIn, com.jalrino.talk.ui.api.UserPrefs.getAccount(), "", "",
                com.jalrino.talk.ui.api.UserPrefs.getImToken(), com.jalrino.talk.ui.api.UserPrefs.getToken());
    }

    /** Makes this user and the other friends (a request from this one, accepted by the other). */
    public void befriend(OtherUser other) throws Exception {
        call("sendFriendRequest", "friend_uid", other.accid, "remark", "hi");
        for (JsonElement r : other.call("getRequestList").getAsJsonObject().getAsJsonArray("list")) {
            if (r.getAsJsonObject().get("friend_uid").getAsString().equals(accid)) {
                other.call("agreeRequest", "request_id", r.getAsJsonObject().get("request_id").getAsString());
            }
        }
    }

    /** A group this user owns with the given members; returns its id. */
    public String group(String groupName, OtherUser... members) throws Exception {
        return groupWithAccounts(groupName, java.util.Arrays.stream(members).map(m -> m.accid).toArray(String[]::new));
    }

    /** A group this user owns with the members of the given accounts; returns its id. */
    public String groupWithAccounts(String groupName, String... memberAccids) throws Exception {
        JsonObject p = new JsonObject();
        p.addProperty("name", groupName);
        com.google.gson.JsonArray mids = new com.google.gson.JsonArray();
        for (String accid : memberAccids) {
            mids.add(accid);
        }
        p.add("members", mids);
        return call("createGroup", p).getAsJsonObject().get("gid").getAsString();
    }

    /** The friend_uid values of a list call (getFriendList, getBlackList, getRequestList). */
    public java.util.List<String> uids(String listCall) throws Exception {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (JsonElement e : call(listCall).getAsJsonObject().getAsJsonArray("list")) {
            out.add(e.getAsJsonObject().get("friend_uid").getAsString());
        }
        return out;
    }

    /** A new user with a phone of its own within this JVM's stand-in. */
    public static synchronized OtherUser create(StandIn standIn, String name) throws Exception {
        count++;
        String phone = "1396" + String.format("%07d", count);
        OtherUser anonymous = new OtherUser(standIn, "", name, phone, "", "");
        anonymous.app("msg/getVerifyNew", "phone", phone, "busitype", "1");
        JsonObject r = anonymous.app("user/codeLoginIM", "phone", phone, "message", standIn.smsCode(phone), "name", name);
        JsonObject user = r.getAsJsonObject("cxuser");
        return new OtherUser(standIn, user.get("accid").getAsString(), name, phone, r.get("im_token").getAsString(),
                user.get("token").getAsString());
    }

    /** Calls /imsdk/name with params; returns "result", failing on any code but 200. */
    public JsonElement call(String name, JsonObject params) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("data", Crypto.aesEncrypt(params.toString(), Crypto.imAppKey()));
        String data = JsonParser.parseString(http("POST", "/imsdk/" + name, "token", imToken,
                "application/json", body.toString())).getAsJsonObject().get("data").getAsString();
        JsonObject reply = JsonParser.parseString(Crypto.aesDecrypt(data, Crypto.imAppKey())).getAsJsonObject();
        if (reply.get("code").getAsInt() != 200) {
            throw new AssertionError(name + " refused: " + reply);
        }
        return reply.get("result");
    }

    /** An app API call (form POST to /app/apis/call with the session token); returns resultData (a list as {list}). */
    public JsonObject app(String call, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder("cx_usertoken=").append(URLEncoder.encode(appToken, "UTF-8"));
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        JsonObject reply = JsonParser.parseString(http("POST", "/app/apis/" + call, "X-None", "",
                "application/x-www-form-urlencoded", form.toString())).getAsJsonObject();
        if (!"0".equals(reply.get("code").getAsString())) {
            throw new AssertionError(call + " refused: " + reply);
        }
        JsonElement data = reply.get("resultData");
        JsonObject out = new JsonObject();
        if (data != null && data.isJsonArray()) {
            out.add("list", data);
        }
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : out;
    }

    /** A bot-management call (ui/agent/BotManagementClient) as this user; returns the reply body. */
    public String bot(String method, String resource, String json) throws Exception {
        return http(method, "/service/bot-management/v1/" + resource, "Authorization", "Bearer " + appToken,
                "application/json", json);
    }

    private String http(String method, String path, String header, String value, String type, String body)
            throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(standIn.http + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty(header, value);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public JsonElement call(String name, String... keyValues) throws Exception {
        JsonObject params = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return call(name, params);
    }
}
