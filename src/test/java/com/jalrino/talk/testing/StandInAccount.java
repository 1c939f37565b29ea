package com.jalrino.talk.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * An account on the stand-in, signed in the way the app does it by SMS: the server sends a code
 * (msg/getVerifyNew), read from its log, and user/codeLoginIM answers with the IM token.
 */
public final class StandInAccount {
    public final String accid;
    public final String name;
    public final String imToken;
    /** The user's number (cx_no, the "Mina号" of the login sheet). */
    public String number;
    private String phone;
    private String token;

    private StandInAccount(String accid, String name, String imToken) {
        this.accid = accid;
        this.name = name;
        this.imToken = imToken;
    }

    /** Sets the login password the way the app's reset does: SMS code, its msgid, then the MD5. */
    public static void setPassword(StandIn standIn, String phone, String password) throws Exception {
        post(standIn, "msg/getVerifyNew", "phone=" + enc(phone) + "&busitype=4");
        JsonObject checked = post(standIn, "msg/checkVertifyMsgNew",
                "phone=" + enc(phone) + "&busitype=4&message=" + enc(standIn.smsCode(phone)));
        String msgid = checked.getAsJsonObject("resultData").get("msgid").getAsString();
        JsonObject reset = post(standIn, "user/resetLoginPwd",
                "phone=" + enc(phone) + "&msgid=" + msgid + "&=" + md5(password));
        if (!"0".equals(reset.get("code").getAsString())) {
            throw new IllegalStateException("password not set: " + reset);
        }
    }

    /** Whether the server takes this password for the account (a login from no particular device). */
    public static boolean passwordWorks(StandIn standIn, String account, String password) throws Exception {
        JsonObject reply = post(standIn, "user/pwdLoginIM", "login_account=" + enc(account) + "&=" + md5(password));
        return "0".equals(reply.get("code").getAsString());
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static StandInAccount smsLogin(StandIn standIn, String phone, String name) throws Exception {
        JsonObject sent = post(standIn, "msg/getVerifyNew", "phone=" + enc(phone) + "&busitype=1");
        if (!"0".equals(sent.get("code").getAsString())) {
            throw new IllegalStateException("no SMS code sent: " + sent);
        }
        String code = standIn.smsCode(phone);
        JsonObject reply = post(standIn, "user/codeLoginIM",
                "phone=" + enc(phone) + "&message=" + enc(code) + "&name=" + enc(name));
        if (!"0".equals(reply.get("code").getAsString())) {
            throw new IllegalStateException("login refused: " + reply);
        }
        JsonObject result = reply.getAsJsonObject("resultData");
        StandInAccount account = new StandInAccount(result.getAsJsonObject("cxuser").get("accid").getAsString(),
                name, result.get("im_token").getAsString());
        account.number = result.getAsJsonObject("cxuser").get("id").getAsString();
        account.phone = phone;
        account.token = result.getAsJsonObject("cxuser").get("token").getAsString();
        return account;
    }

    /** Cancels (deletes) the account as its owner does: an SMS code, then user/delAccountIM. */
    public void cancel(StandIn standIn) throws Exception {
        post(standIn, "msg/getVerifyNew", "phone=" + enc(phone) + "&busitype=6&cx_usertoken=" + enc(token));
        JsonObject reply = post(standIn, "user/delAccountIM",
                "cx_usertoken=" + enc(token) + "&code=" + enc(standIn.smsCode(phone)));
        if (!"0".equals(reply.get("code").getAsString())) {
            throw new IllegalStateException("not cancelled: " + reply);
        }
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** One call of the app API, as a form post (the web page of the QR login uses it too). */
    public static JsonObject post(StandIn standIn, String call, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(standIn.http + "/app/apis/" + call).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
        }
        return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
    }
}
