// Stand-in for the chat app's HTTP API backend (the "/app/apis/", "/im/apis/", "/apis/",
// "/moments/apis/v1/", "/circle-api/apis/v1/" ... endpoints of ApiUtils, ServerApi, UserApi,
// FriendsCircleApi, MomentsApi, CosUploader and the others; the square in SquareApi, the balance
// wallet in SxyWalletApi; hosts differ only in name, so routing
// is on the path tail). Requests are the RequestSigner envelope (cer, data, sign) in the query or
// the body; replies are plain JSON {"code":"0","msg":...,"resultData":...}, which the app's
// decryptResponse passes through. Pay, WeChat/third-party sign-in and ads answer refused / unpaid /
// nothing.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppApi {

    private static final long SMS_TTL_MS = 5 * 60 * 1000L;

    private final Store store;
    private final ImHub hub;
    private final String fileBase;
    private final SquareApi square;
    private final SxyWalletApi sxyWallet;
    /** user + "\n" + client operation id of addMoment -> the moment it made. */
    private final java.util.Map<String, Long> momentOperations = new java.util.HashMap<>();
    /** The deviceToken of the request being answered (handle runs under the store lock). */
    private String requestDevice = "";

    public AppApi(Store store, ImHub hub, String fileBase) {
        this.store = store;
        this.hub = hub;
        this.fileBase = fileBase;
        this.square = new SquareApi(store);
        this.sxyWallet = new SxyWalletApi(store);
    }

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static String ok(JsonElement resultData) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", "success");
        if (resultData != null) {
            o.add("resultData", resultData);
        }
        return o.toString();
    }

    private static String fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o.toString();
    }

    private static String fail(String code, String msg, JsonElement resultData) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("resultData", resultData);
        return o.toString();
    }

    /** Pay, wallet, real-name and third-party sign-in families: not offered by the stand-in. */
    private static boolean refused(String tail) {
        String[] prefixes = {"pay/", "consume/", "withdraw/", "redpackage/", "bankcard/", "bankPay/",
                "fingerpay/", "gesture/", "payConfig/", "realperson/", "recharge/", "transfer/", "wallet/"};
        for (String p : prefixes) {
            if (tail.startsWith(p)) {
                return true;
            }
        }
        return tail.equals("user/wxopenidLoginIM") || tail.equals("user/updateWxInfoIM")
                || tail.equals("user/verifyPhone") || tail.equals("user/verifyPhoneNew");
    }

    /**
     * Answers one app-API call. params are the (opened) request parameters, or null when the
     * signed envelope did not verify.
     */
    public String handle(String tail, Map<String, String> params) {
        if (params == null) {
            return fail("403", "bad signature");
        }
        if (refused(tail) && !tail.startsWith("realperson/tencentUserVerify")) {
            return fail("403", "not available on this server");
        }
        try {
            synchronized (store) {
                requestDevice = p(params, "deviceToken");
                return route(tail, params);
            }
        } catch (Fail f) {
            return fail(f.code, f.getMessage());
        }
    }

    private static String p(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    /** The password field: its name is blank in the app's forms, other calls name it. */
    private static String password(Map<String, String> params) {
        for (String k : new String[]{"", "login_pwd", "pwd", "password", "new_login_pwd"}) {
            String v = params.get(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    private Store.User session(Map<String, String> params) {
        Store.User u = store.userByToken(p(params, "cx_usertoken"));
        if (u == null) {
            throw new Fail("401", "login expired, please sign in again");
        }
        return u;
    }

    // ---- SMS and captcha ------------------------------------------------------------------

    private void sendSms(String phone, String busitype) {
        if (phone.isEmpty()) {
            throw new Fail("400", "phone required");
        }
        Store.SmsCode c = new Store.SmsCode();
        c.code = Crypto.digits(6);
        c.busitype = busitype;
        c.expires = System.currentTimeMillis() + SMS_TTL_MS;
        store.smsCodes.put(phone, c);
        System.out.println("standin sms " + phone + " " + c.code);
    }

    private void checkCaptcha(String phone, Map<String, String> params) {
        String expected = store.captchas.get(phone);
        String given = p(params, "captcha");
        if (expected != null && !given.isEmpty()) {
            if (!expected.equalsIgnoreCase(given)) {
                throw new Fail("1001", "wrong captcha");
            }
            store.captchas.remove(phone);
        }
    }

    /** Checks (and uses up) the SMS code the server sent to phone. */
    private void checkSms(String phone, String code) {
        Store.SmsCode c = store.smsCodes.get(phone);
        if (c == null || code.isEmpty() || System.currentTimeMillis() > c.expires || !c.code.equals(code)) {
            throw new Fail("1002", "wrong or expired verification code");
        }
        store.smsCodes.remove(phone);
    }

    private String issueMsgId(String phone) {
        String msgid = String.valueOf(100000 + new java.util.Random().nextInt(900000000));
        store.verifiedMsgIds.put(msgid, phone);
        return msgid;
    }

    private void checkMsgId(String phone, String msgid) {
        if (msgid.isEmpty() || !phone.equals(store.verifiedMsgIds.get(msgid))) {
            throw new Fail("1003", "phone not verified");
        }
        store.verifiedMsgIds.remove(msgid);
    }

    // ---- login replies ------------------------------------------------------------------

    private JsonObject cxuser(Store.User u) {
        JsonObject w = new JsonObject();
        w.addProperty("isSetPayPwd", "0");
        w.addProperty("isBindingWexi", "0");
        w.addProperty("wexinickname", "");
        w.addProperty("alinickname", "");
        w.addProperty("isBindingAli", "0");
        w.addProperty("salt", u.salt);
        w.addProperty("balance", 0);
        w.addProperty("aliuserid", "");
        w.addProperty("openid", "");
        JsonObject c = new JsonObject();
        c.addProperty("id", u.id);
        c.addProperty("accid", u.accid);
        c.addProperty("token", u.token);
        c.addProperty("phone", u.phone);
        c.addProperty("name", u.name);
        c.addProperty("icon", u.avatar);
        c.addProperty("sign", u.sign);
        c.addProperty("encryptAccid", u.accid);
        c.addProperty("wx_openid", "");
        c.addProperty("is_auth_user", "0");
        c.addProperty("is_sxy_user", "0");
        c.addProperty("walletid", "");
        c.addProperty("isSearchFlag", u.phoneSearchable ? "0" : "1");
        c.addProperty("isSetLoginPwd", u.pwdMd5 == null ? "0" : "1");
        c.add("wuser", w);
        return c;
    }

    /** Records the device a login came from (deviceToken/show lists them; a new login of the same device updates it). */
    private void recordDevice(Store.User u, Map<String, String> params) {
        String name = p(params, "device_name");
        if (name.isEmpty()) {
            return;
        }
        String when = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        for (JsonObject d : u.devices) {
            if (name.equals(d.get("device_name").getAsString())) {
                d.addProperty("createtime", when);
                return;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", store.nextId());
        d.addProperty("device_name", name);
        d.addProperty("deviceToken", p(params, "deviceToken"));
        d.addProperty("createtime", when);
        u.devices.add(d);
    }

    /** Starts a session for u (signing out its other device) and builds the login reply. */
    private String login(Store.User u, boolean registered) {
        if (u.imToken != null) {
            hub.kick(u.accid, "logged in on another device");
        }
        store.newSession(u);
        if (!requestDevice.isEmpty()) {
            u.trustedDevices.add(requestDevice);
        }
        JsonObject r = new JsonObject();
        r.addProperty("im_token", u.imToken);
        r.add("cxuser", cxuser(u));
        r.addProperty("isNewUser", registered ? "1" : "0");
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", "success");
        o.addProperty("registrationDefaultRequired", false);
        o.add("resultData", r);
        System.out.println("standin login " + u.phone + " " + u.accid);
        return o.toString();
    }

    private String loginOrCreate(String phone, String name, Map<String, String> params) {
        Store.User u = store.userByPhone(phone);
        boolean created = false;
        if (u == null) {
            u = store.createUser(phone, name);
            created = true;
        }
        recordDevice(u, params);
        return login(u, created);
    }

    // ---- upload tokens ------------------------------------------------------------------

    /** A COS-style upload token whose host serves back what the COS stand-in PUTs. */
    public static JsonObject uploadToken(String fileBase, String prefix) {
        String bucket = System.getProperty("standin.oss.bucket", "chat-bucket");
        long now = System.currentTimeMillis() / 1000;
        JsonObject cred = new JsonObject();
        cred.addProperty("tmpSecretId", "standin-" + Crypto.random(12));
        cred.addProperty("tmpSecretKey", Crypto.random(24));
        cred.addProperty("sessionToken", Crypto.random(32));
        cred.addProperty("startTime", now);
        cred.addProperty("expiredTime", now + 3600);
        JsonObject t = new JsonObject();
        t.addProperty("bucket", bucket);
        t.addProperty("region", "ap-standin");
        t.addProperty("host", fileBase + "/" + bucket);
        t.addProperty("provider", "cos");
        JsonArray prefixes = new JsonArray();
        prefixes.add(prefix);
        t.add("allowPrefixes", prefixes);
        t.add("credentials", cred);
        return t;
    }

    // ---- routing ------------------------------------------------------------------------

    private String route(String tail, Map<String, String> params) {
        switch (tail) {
            // -- captcha / SMS ----------------------------------------------------------------
            case "msg/getCaptcha": {
                String phone = p(params, "phone");
                String code = Crypto.digits(4);
                store.captchas.put(phone, code);
                System.out.println("standin captcha " + phone + " " + code);
                JsonObject r = new JsonObject();
                r.addProperty("sessionId", Crypto.random(16));
                return ok(r);
            }
            case "msg/getverify":
            case "msg/getVerifyNew":
            case "msg/sendVerifyCode": {
                String phone = p(params, "phone");
                if ("6".equals(p(params, "busitype"))) {
                    session(params);
                }
                checkCaptcha(phone, params);
                sendSms(phone, p(params, "busitype"));
                return ok(new JsonObject());
            }
            case "msg/checkVertifyMsg": {
                String phone = p(params, "phone");
                checkSms(phone, p(params, "message"));
                JsonObject r = new JsonObject();
                r.addProperty("msgid", issueMsgId(phone));
                r.addProperty("isRegister", store.userByPhone(phone) != null ? "1" : "0");
                return ok(r);
            }
            case "msg/checkVertifyMsgNew": {
                // checks the SMS code and hands out the ticket (msgid) that user/smsLoginIM takes
                String phone = p(params, "phone");
                checkSms(phone, p(params, "message"));
                JsonObject r = new JsonObject();
                Store.User u = store.userByPhone(phone);
                if (u != null) {
                    r.addProperty("accid", u.accid);
                }
                r.addProperty("msgid", Integer.parseInt(issueMsgId(phone)));
                return ok(r);
            }
            case "user/codeLoginIM":
            case "user/quickLoginIM": {
                String phone = p(params, "phone");
                checkSms(phone, p(params, "message"));
                return loginOrCreate(phone, p(params, "name"), params);
            }
            // -- login / account ---------------------------------------------------------------
            case "user/smsLoginIM": {
                String phone = p(params, "phone");
                checkMsgId(phone, p(params, "msgid"));
                return loginOrCreate(phone, p(params, "name"), params);
            }
            case "user/createIM":
            case "user/createAccount": {
                String phone = p(params, "phone");
                if (!p(params, "msgid").isEmpty()) {
                    checkMsgId(phone, p(params, "msgid"));
                } else {
                    checkSms(phone, p(params, "message"));
                }
                if (store.userByPhone(phone) != null) {
                    throw new Fail("1004", "phone already registered");
                }
                Store.User u = store.createUser(phone, p(params, "name"));
                String pwd = password(params);
                if (!pwd.isEmpty()) {
                    u.pwdMd5 = pwd;
                }
                recordDevice(u, params);
                // user/createAccount answers the msgid that the app's next call (user/smsLoginIM) signs in with
                return tail.equals("user/createAccount") ? ok(new com.google.gson.JsonPrimitive(issueMsgId(phone))) : login(u, true);
            }
            case "user/newLogin":
            case "user/pwdLoginIM":
            case "user/login": {
                Store.User u = store.userByAccount(p(params, "login_account"));
                String pwd = password(params);
                if (u == null && store.cancelledPhones.containsKey(p(params, "login_account"))) {
                    throw new Fail("21408", "this account was cancelled; you may appeal");
                }
                if (u == null || u.pwdMd5 == null || pwd.isEmpty() || !u.pwdMd5.equalsIgnoreCase(pwd)) {
                    throw new Fail("1005", "wrong account or password");
                }
                if (!requestDevice.isEmpty() && !u.trustedDevices.contains(requestDevice)) {
                    // A device that has not signed in by SMS yet: the phone must be verified first.
                    JsonObject r = new JsonObject();
                    r.addProperty("phone", u.phone);
                    return fail("10316", "new device, verify your phone", r);
                }
                recordDevice(u, params);
                return login(u, false);
            }
            case "user/checkPhoneRegistr": {
                JsonObject r = new JsonObject();
                boolean registered = store.userByPhone(p(params, "phone")) != null;
                r.addProperty("isRegister", registered ? "1" : "0");
                r.addProperty("registered", registered);
                // the login screen reads code 9081 as "this phone has an account" (SMS login), 0 as new
                return registered ? fail("9081", "registered") : ok(r);
            }
            case "user/resetLoginPwd": {
                String phone = p(params, "phone");
                checkMsgId(phone, p(params, "msgid"));
                Store.User u = store.userByPhone(phone);
                String pwd = password(params);
                if (u == null || pwd.isEmpty()) {
                    throw new Fail("1006", "no such account or empty password");
                }
                u.pwdMd5 = pwd;
                return ok(null);
            }
            case "user/modifyLoginPwd": {
                Store.User u = session(params);
                String old = p(params, "old_login_pwd");
                if (u.pwdMd5 != null && !u.pwdMd5.equalsIgnoreCase(old)) {
                    throw new Fail("1005", "wrong password");
                }
                String pwd = p(params, "new_login_pwd");
                if (pwd.isEmpty()) {
                    throw new Fail("400", "empty password");
                }
                u.pwdMd5 = pwd;
                return ok(null);
            }
            case "user/checkLoginPwd": {
                Store.User u = session(params);
                if (u.pwdMd5 == null || !u.pwdMd5.equalsIgnoreCase(p(params, "login_pwd"))) {
                    // 435: the change-password screen's "wrong password"
                    throw new Fail("435", "wrong password");
                }
                return ok(null);
            }
            case "user/getCxImToken": {
                Store.User u = session(params);
                JsonObject r = new JsonObject();
                r.addProperty("im_token", u.imToken);
                return ok(r);
            }
            case "user/getUserInfo": {
                Store.User u = session(params);
                JsonObject r = new JsonObject();
                r.add("cxuser", cxuser(u));
                r.addProperty("im_token", u.imToken);
                // The operator's switch of the Settings wallet row, offered as the wallet's other switches.
                r.addProperty("old_wallet_show", 1);
                return ok(r);
            }
            case "user/updateUinfoIM": {
                Store.User u = session(params);
                if (params.containsKey("name") && !p(params, "name").isEmpty()) {
                    u.name = p(params, "name");
                }
                if (params.containsKey("icon")) {
                    u.avatar = p(params, "icon");
                }
                if (params.containsKey("sign")) {
                    u.sign = p(params, "sign");
                }
                if (params.containsKey("ex")) {
                    // the profile ext (gender, number); the IM's getMyInfo hands it back as "extra"
                    u.ext = p(params, "ex");
                }
                JsonObject r = new JsonObject();
                r.addProperty("accid", u.accid);
                r.addProperty("name", u.name);
                r.addProperty("icon", u.avatar);
                r.addProperty("sign", u.sign);
                r.addProperty("ex", u.ext);
                for (String f : store.friendIds(u.accid)) {
                    hub.pushUserInfo(f, u.accid);
                }
                return ok(r);
            }
            case "user/updateIsSerarch":
            case "user/updateCxNoIsSerarch": {
                Store.User u = session(params);
                // The app's flags: "0" lets others find me (its privacy switches on), "1" hides me;
                // one flag for the search by phone, one for the search by number.
                if (tail.equals("user/updateIsSerarch")) {
                    u.phoneSearchable = "0".equals(p(params, "isSearchFlag"));
                } else {
                    u.numberSearchable = "0".equals(p(params, "isCxnoSearchFlag"));
                }
                // the privacy screen takes only code 200 as saved
                JsonObject o = new JsonObject();
                o.addProperty("code", "200");
                o.addProperty("msg", "success");
                return o.toString();
            }
            case "user/logout": {
                Store.User u = session(params);
                hub.kick(u.accid, "logged out");
                store.endSession(u);
                return ok(null);
            }
            case "user/bindPhoneMsg": {
                Store.User u = session(params);
                String phone = p(params, "phone");
                checkMsgId(phone, p(params, "msgid"));
                Store.User other = store.userByPhone(phone);
                if (other != null && other != u) {
                    throw new Fail("1004", "phone already registered");
                }
                u.phone = phone;
                return ok(null);
            }
            // -- changing the bound phone ------------------------------------------------------
            case "user/changePhone": {
                // The older change: an SMS code sent to the new phone; this call answers code 200.
                Store.User u = session(params);
                String phone = p(params, "phone");
                checkSms(phone, p(params, "message"));
                Store.User other = store.userByPhone(phone);
                if (other != null && other != u) {
                    throw new Fail("1004", "phone already registered");
                }
                u.phone = phone;
                JsonObject o = new JsonObject();
                o.addProperty("code", "200");
                o.addProperty("msg", "success");
                return o.toString();
            }
            case "modifyPhone/checkRemainNum":
                // The newer change needs real-name authentication, which this server does not offer.
                session(params);
                throw new Fail("20002", "not real-name authenticated");
            case "user/modifyPhone/first": {
                Store.User u = session(params);
                String phone = p(params, "phone");
                checkSms(phone, p(params, "message"));
                Store.User other = store.userByPhone(phone);
                if (other != null && other != u) {
                    throw new Fail("1004", "phone already registered");
                }
                String token = Crypto.random(24);
                store.verifiedMsgIds.put(token, u.accid + "\n" + phone);
                JsonObject r = new JsonObject();
                r.addProperty("verifytoken", token);
                return ok(r);
            }
            case "user/modifyPhone/confirm": {
                Store.User u = session(params);
                String pending = store.verifiedMsgIds.remove(p(params, "verifytoken"));
                if (pending == null || !pending.startsWith(u.accid + "\n")) {
                    throw new Fail("1003", "phone not verified");
                }
                u.phone = pending.substring(pending.indexOf('\n') + 1);
                return ok(null);
            }
            // -- web login by QR code: the web page shows a ticket, the app scans (type 1) and
            // confirms (type 2) it through user/updateVariate, the page polls its state ------------
            case "weblogin/qrcode": {
                String ticket = Crypto.random(20);
                JsonObject t = new JsonObject();
                t.addProperty("state", "waiting");
                store.webLogins.put(ticket, t);
                JsonObject r = new JsonObject();
                r.addProperty("ticket", ticket);
                return ok(r);
            }
            case "weblogin/state": {
                JsonObject t = store.webLogins.get(p(params, "ticket"));
                if (t == null) {
                    throw new Fail("404", "no such QR code");
                }
                return ok(t.deepCopy());
            }
            case "user/updateVariate":
            case "user/submitUserAction": {
                Store.User u = session(params);
                if (tail.equals("user/updateVariate")) {
                    // a ticket the web page never got reads as an expired one
                    JsonObject web = store.webLogins.getOrDefault(p(params, "variate"), new JsonObject());
                    String state = web.has("state") ? web.get("state").getAsString() : "";
                    boolean mine = !web.has("accid") || u.accid.equals(web.get("accid").getAsString());
                    if ("1".equals(p(params, "type")) && "waiting".equals(state)) {
                        web.addProperty("state", "scanned");
                        web.addProperty("accid", u.accid);
                    } else if ("2".equals(p(params, "type")) && "scanned".equals(state) && mine) {
                        web.addProperty("state", "confirmed");
                    } else {
                        throw new Fail("400", "this QR code has expired, scan it again");
                    }
                    return ok(null);
                }
                JsonObject e = new JsonObject();
                e.addProperty("accid", u.accid);
                for (Map.Entry<String, String> x : params.entrySet()) {
                    if (!x.getKey().startsWith("cx_")) {
                        e.addProperty(x.getKey(), x.getValue());
                    }
                }
                store.eventLog.computeIfAbsent(tail, k -> new ArrayList<>()).add(e);
                return ok(null);
            }
            case "game/list":
            case "application/search": {
                session(params);
                JsonObject r = new JsonObject();
                r.add("list", new JsonArray());
                return ok(r);
            }
            // -- relations between users -------------------------------------------------------
            case "team/isFriend": {
                Store.User u = session(params);
                JsonObject o = new JsonObject();
                o.addProperty("code", "0");
                o.addProperty("msg", "success");
                o.addProperty("resultData", store.areFriends(u.accid, p(params, "faccid")) ? "1" : "0");
                return o.toString();
            }
            case "user/otherUserState":
            case "user/otherUserStateV2": {
                Store.User u = session(params);
                Store.User other = store.user(p(params, "faccid"));
                if (other == null) {
                    throw new Fail("1007", "user not found");
                }
                Store.Friend f = store.friend(u.accid, other.accid);
                JsonObject r = new JsonObject();
                r.addProperty("accid", other.accid);
                r.addProperty("cxno", other.id);
                r.addProperty("cx_no", other.id);
                r.addProperty("name", other.name);
                r.addProperty("icon", other.avatar);
                r.addProperty("isFriend", store.areFriends(u.accid, other.accid) ? "1" : "0");
                r.addProperty("isBlack", f != null && f.blocked ? "1" : "0");
                r.addProperty("status", "0");
                return ok(r);
            }
            case "team/sameTeams": {
                // TeamSameBean: resultData.joinTeams [{tid (numeric), tname, icon, custom (remote ext)}]
                Store.User u = session(params);
                String other = p(params, "faccid");
                JsonArray arr = new JsonArray();
                for (Store.Group g : store.groups.values()) {
                    if (g.status == 0 && store.isMember(g, u.accid) && store.isMember(g, other)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("tid", Long.parseLong(g.gid));
                        o.addProperty("tname", g.name);
                        o.addProperty("icon", g.portrait);
                        o.addProperty("custom", g.remoteExt);
                        arr.add(o);
                    }
                }
                JsonObject r = new JsonObject();
                r.add("joinTeams", arr);
                return ok(r);
            }
            case "team/teamIsForbid": {
                session(params);
                JsonObject o = new JsonObject();
                o.addProperty("code", "0");
                o.addProperty("msg", "success");
                o.addProperty("resultData", "false");
                return o.toString();
            }
            case "team/protectMember":
                session(params);
                return ok(null);
            // -- sticker packs -------------------------------------------------------------------
            case "expression/packState":
            case "expression/savePackState": {
                Store.User u = session(params);
                JsonObject state = store.stickerPacks.get(u.accid);
                if (state == null) {
                    state = new JsonObject();
                    state.addProperty("revision", 0);
                    state.add("pack_keys", new JsonArray());
                    state.add("deleted_keys", new JsonArray());
                    store.stickerPacks.put(u.accid, state);
                }
                long revision = state.get("revision").getAsLong();
                if (tail.equals("expression/savePackState")) {
                    if (parseInt(p(params, "revision"), -1) != revision) {
                        throw new Fail("409", "sticker packs changed elsewhere");
                    }
                    JsonArray keys = JsonParser.parseString(p(params, "pack_keys")).getAsJsonArray();
                    JsonArray deleted = state.getAsJsonArray("deleted_keys");
                    for (JsonElement old : state.getAsJsonArray("pack_keys")) {
                        if (!keys.contains(old) && !deleted.contains(old)) {
                            deleted.add(old);
                        }
                    }
                    state.add("pack_keys", keys);
                    state.addProperty("revision", revision + 1);
                } else if (revision == 0 && !p(params, "seed_pack_keys").isEmpty()) {
                    state.add("pack_keys", JsonParser.parseString(p(params, "seed_pack_keys")).getAsJsonArray());
                    state.addProperty("revision", 1);
                }
                JsonObject r = state.deepCopy();
                r.addProperty("complete", true);
                r.add("catalog", store.officialStickers.catalog());
                return ok(r);
            }
            // -- favourite ("custom") stickers: every action answers the whole list -------------------
            case "expression/showAll":
            case "expression/updateAndCollect":
            case "expression/delete": {
                Store.User u = session(params);
                JsonArray list = store.favoriteStickers.computeIfAbsent(u.accid, k -> new JsonArray());
                if (tail.equals("expression/updateAndCollect")) {
                    String url = p(params, "imgurl");
                    if (!url.startsWith("http")) {
                        throw new Fail("400", "not a sticker image");
                    }
                    boolean known = false;
                    for (JsonElement e : list) {
                        known |= e.getAsJsonObject().get("imgurl").getAsString().equals(url);
                    }
                    if (!known) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", Crypto.random(12));
                        item.addProperty("imgurl", url);
                        list.add(item);
                    }
                } else if (tail.equals("expression/delete")) {
                    String id = p(params, "collection_id");
                    JsonArray kept = new JsonArray();
                    for (JsonElement e : list) {
                        if (!e.getAsJsonObject().get("id").getAsString().equals(id)) {
                            kept.add(e);
                        }
                    }
                    if (kept.size() == list.size()) {
                        throw new Fail("400", "no such sticker");
                    }
                    list = kept;
                    store.favoriteStickers.put(u.accid, kept);
                }
                return ok(list.deepCopy());
            }
            // -- account deletion ------------------------------------------------------------------
            case "user/delCheck":
                session(params);
                return ok(null);
            case "user/deletion/preflight": {
                Store.User u = session(params);
                JsonArray owned = ownedGroupsWithMembers(u.accid);
                JsonObject r = new JsonObject();
                r.addProperty("scope", "account_deletion_preflight");
                r.addProperty("state", owned.size() == 0 ? "ready" : "needs_transfer");
                r.addProperty("reason_code", owned.size() == 0 ? "none" : "ownership_required");
                r.addProperty("has_more", false);
                r.add("groups", owned);
                r.addProperty("processing_mode", "automatic");
                return ok(r);
            }
            case "user/delAccountIM": {
                Store.User u = session(params);
                if (ownedGroupsWithMembers(u.accid).size() > 0) {
                    throw new Fail("ownership_required", "transfer the groups you own first");
                }
                checkSms(u.phone, p(params, "code"));
                hub.kick(u.accid, "account deleted");
                store.endSession(u);
                store.usersByAccid.remove(u.accid);
                store.cancelledPhones.put(u.phone, u.accid);
                for (String f : store.friendIds(u.accid)) {
                    store.removeFriend(f, u.accid);
                    store.removeFriend(u.accid, f);
                }
                for (Store.Group g : store.groups.values()) {
                    Store.Member m = g.members.get(u.accid);
                    if (m != null) {
                        m.status = 2;
                        if (u.accid.equals(g.owner)) {
                            g.status = 1;
                        }
                    }
                }
                System.out.println("standin deleted " + u.phone + " " + u.accid);
                JsonObject deletion = new JsonObject();
                deletion.addProperty("receipt", p(params, "deletion_receipt"));
                deletion.addProperty("state", "completed");
                deletion.addProperty("processing_mode", "automatic");
                JsonObject r = new JsonObject();
                r.addProperty("accepted", true);
                r.addProperty("scope", "account_session_deactivation");
                r.addProperty("deactivation_status", "completed");
                r.add("deletion", deletion);
                return ok(r);
            }
            case "user/canEditCxno":
                session(params);
                return ok(null);
            case "user/queryFriendSyncStatus":
            case "friend/syncFriend":
                session(params);
                return ok(new JsonObject());
            case "backcxuser/userAppealStatus": {
                String account = p(params, "login_account");
                if (!store.cancelledPhones.containsKey(account)) {
                    throw new Fail("400", "this account is in good standing; there is nothing to appeal");
                }
                if (store.appeals.containsKey(account)) {
                    throw new Fail("400", "your appeal is under review");
                }
                JsonObject r = new JsonObject();
                r.addProperty("status", "0");
                return ok(r);
            }
            case "backcxuser/userAppeal": {
                String account = p(params, "login_account");
                if (!store.cancelledPhones.containsKey(account) || store.appeals.containsKey(account)) {
                    throw new Fail("400", "no appeal can be filed for this account");
                }
                if (p(params, "file").isEmpty() || p(params, "friendNum").isEmpty()) {
                    throw new Fail("400", "the video and the friend count are required");
                }
                JsonObject a = new JsonObject();
                a.addProperty("friendNum", p(params, "friendNum"));
                a.addProperty("video", p(params, "file"));
                a.addProperty("time", System.currentTimeMillis());
                store.appeals.put(account, a);
                System.out.println("standin appeal " + account + " " + a);
                return ok(null);
            }
            case "user/getRealInfo":
                session(params);
                return ok(new JsonObject());
            case "user/updateAppupgrade": {
                // Releases are the APKs published to the object store under <bucket>/releases/<version code>/<version name>/;
                // the newest one above the caller's version_code is offered, over the static host.
                int current = parseInt(p(params, "version_code"), Integer.MAX_VALUE);
                String newest = null;
                int newestCode = current;
                for (String key : store.files.keySet()) {
                    String[] parts = key.split("/");
                    if (parts.length == 5 && parts[1].equals("releases") && parts[4].endsWith(".apk")
                            && parseInt(parts[2], -1) > newestCode) {
                        newestCode = parseInt(parts[2], -1);
                        newest = key;
                    }
                }
                JsonObject r = new JsonObject();
                r.addProperty("flag", newest == null ? "0" : "1");
                r.addProperty("is_focus", "0");
                if (newest != null) {
                    r.addProperty("url", "https://static.chat-service.example/cos/" + newest);
                    r.addProperty("version_code", newestCode);
                    r.addProperty("version_num", newest.split("/")[3]);
                    r.addProperty("description", "");
                }
                // The operator's floating icons: a JSON array published as <bucket>/operations/floating-icons.json.
                for (String key : store.files.keySet()) {
                    if (key.endsWith("/operations/floating-icons.json")) {
                        r.add("floatingIcons", JsonParser.parseString(new String(store.files.get(key).bytes, java.nio.charset.StandardCharsets.UTF_8)));
                    }
                }
                return ok(r);
            }
            // -- app configuration -----------------------------------------------------------
            case "application/searchNewSwitchs": {
                // The wallet's feature switches: the balance wallet and its red packets and transfers are offered.
                JsonArray switches = new JsonArray();
                for (String key : new String[]{"sxy_wallet_show", "sxy_wallet_use", "sxy_wallet_red_payment_show",
                        "sxy_normal_redpack_show", "sxy_group_redpack_show", "sxy_dis_redpack_show", "sxy_dis_transfer_show"}) {
                    JsonObject o = new JsonObject();
                    o.addProperty("key", key);
                    o.addProperty("name", key);
                    o.addProperty("status", 1);
                    o.addProperty("block_status", 1);
                    o.addProperty("sys_type", parseInt(p(params, "systype"), 2));
                    switches.add(o);
                }
                return ok(switches);
            }
            case "ads/showAds":
                return ok(new JsonArray());
            case "user/thirdLogin": {
                // the ad channel's login: the signed-in user's openid on that channel
                Store.User u = session(params);
                JsonObject user = new JsonObject();
                user.addProperty("openid", Crypto.md5Hex(p(params, "channel") + "\n" + u.accid));
                JsonObject r = new JsonObject();
                r.add("user", user);
                return ok(r);
            }
            case "deviceToken/show": {
                Store.User u = session(params);
                JsonArray arr = new JsonArray();
                for (JsonObject d : u.devices) {
                    arr.add(d.deepCopy());
                }
                return ok(arr);
            }
            case "deviceToken/del": {
                Store.User u = session(params);
                String id = p(params, "device_id");
                if (!u.devices.removeIf(d -> id.equals(d.get("id").getAsString()))) {
                    throw new Fail("1008", "no such device");
                }
                return ok(null);
            }
            case "user/push-config": {
                Store.User u = session(params);
                if (params.containsKey("like_notify")) {
                    u.likeNotify = parseInt(p(params, "like_notify"), u.likeNotify);
                }
                if (params.containsKey("comment_notify")) {
                    u.commentNotify = parseInt(p(params, "comment_notify"), u.commentNotify);
                }
                JsonObject r = new JsonObject();
                r.addProperty("like_notify", u.likeNotify);
                r.addProperty("comment_notify", u.commentNotify);
                return ok(r);
            }
            case "complain/v2/userComplaint":
            case "complain/v2/groupComplaint": {
                // A complaint about a user or a group: multipart fields signed with the MD5 of
                // cxuserid, type and content (no session token is sent).
                String expected = Crypto.md5Hex(("cxuserid=" + p(params, "cxuserid") + "&type=" + p(params, "type")
                        + "&content=" + params.getOrDefault("content", "")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                Store.User from = store.userByAccount(p(params, "cxuserid"));
                if (from == null || !expected.equalsIgnoreCase(p(params, "sign"))) {
                    throw new Fail("403", "bad complaint signature");
                }
                String about = tail.endsWith("groupComplaint") ? p(params, "user_accid") : p(params, "");
                if (about.isEmpty() || p(params, "content").isEmpty()) {
                    throw new Fail("400", "nothing to complain about");
                }
                JsonObject c = new JsonObject();
                c.addProperty("from", from.accid);
                c.addProperty("about", about);
                c.addProperty("type", p(params, "type"));
                c.addProperty("content", p(params, "content"));
                store.eventLog.computeIfAbsent(tail, k -> new ArrayList<>()).add(c);
                System.out.println("standin complaint " + from.accid + " " + about);
                return ok(null);
            }
            case "eventlog/add":
            case "client/diagnostics/crash":
            case "feedback/feedback": {
                Store.User u = store.userByToken(p(params, "cx_usertoken"));
                JsonObject e = new JsonObject();
                for (Map.Entry<String, String> x : params.entrySet()) {
                    if (!x.getKey().equals("cx_usertoken")) {
                        e.addProperty(x.getKey(), x.getValue());
                    }
                }
                store.eventLog.computeIfAbsent(tail, k -> new ArrayList<>()).add(e);
                JsonObject r = new JsonObject();
                if (tail.equals("client/diagnostics/crash")) {
                    r.addProperty("eventId", p(params, "eventId"));
                }
                return u == null && !tail.equals("client/diagnostics/crash") ? fail("401", "login expired") : ok(r);
            }
            case "msg/regions": {
                JsonObject r = new JsonObject();
                r.addProperty("version", 1);
                r.add("regions", new JsonArray());
                return ok(r);
            }
            // -- upload tokens ---------------------------------------------------------------
            case "team/getOssToken": {
                Store.User u = session(params);
                String scene = p(params, "scene");
                return ok(uploadToken(fileBase, (scene.isEmpty() ? "misc" : scene) + "/" + u.accid + "/"));
            }
            case "v1/getOSSToken":
            case "getOSSToken":
            case "oss/token":
                return ok(uploadToken(fileBase, ""));
            // -- friend search ---------------------------------------------------------------
            case "friend/searchAccid": {
                session(params);
                Store.User u = store.userByAccount(p(params, "login_account"));
                if (u == null) {
                    throw new Fail("1007", "user not found");
                }
                JsonObject r = new JsonObject();
                r.addProperty("accid", u.accid);
                r.addProperty("name", u.name);
                r.addProperty("icon", u.avatar);
                return ok(r);
            }
            case "friend/searchByPhoneOrCxno": {
                session(params);
                String query = p(params, "phone");
                Store.User u = store.userByAccount(query);
                if (u == null) {
                    // FriendSearchState reads 9001 as "no such user"
                    throw new Fail("9001", "user not found");
                }
                if (query.equals(u.phone) ? !u.phoneSearchable : !u.numberSearchable) {
                    throw new Fail("1007", "user not found");
                }
                JsonObject r = new JsonObject();
                r.addProperty("accid", u.accid);
                r.addProperty("name", u.name);
                r.addProperty("icon", u.avatar);
                JsonObject o = JsonParser.parseString(ok(r)).getAsJsonObject();
                o.addProperty("accid", u.accid);
                return o.toString();
            }
            case "friend/searchAccids":
            case "friend/searchAccidsV2": {
                Store.User me = session(params);
                JsonArray arr = new JsonArray();
                // the app sends the numbers as a JSON array (its List's text in the older call)
                for (JsonElement phone : JsonParser.parseString(p(params, "phones")).getAsJsonArray()) {
                    Store.User u = store.userByPhone(phone.getAsString().trim());
                    if (u != null && u.phoneSearchable) {
                        JsonObject o = new JsonObject();
                        o.addProperty("phone", u.phone);
                        o.addProperty("accid", u.accid);
                        o.addProperty("name", u.name);
                        o.addProperty("avatar", u.avatar);
                        o.addProperty("isFriend", store.areFriends(me.accid, u.accid) ? "1" : "0");
                        arr.add(o);
                    }
                }
                return ok(arr);
            }
            // -- favourites -------------------------------------------------------------------
            case "collect/initUpload": {
                Store.User u = session(params);
                JsonObject r = new JsonObject();
                String hash = p(params, "file_hash");
                boolean exists = false;
                for (JsonObject f : store.favourites.getOrDefault(u.accid, new ArrayList<>())) {
                    exists |= hash.equals(f.get("file_hash").getAsString());
                }
                r.addProperty("exist", exists ? 1 : 0);
                r.add("token", uploadToken(fileBase, "collect/" + u.accid + "/"));
                return ok(r);
            }
            case "collect/create": {
                Store.User u = session(params);
                JsonObject f = new JsonObject();
                f.addProperty("id", String.valueOf(store.nextId()));
                for (String k : new String[]{"source", "type", "content", "filename", "filesize", "fileurl", "thumbnail",
                        "msgid", "sessionid", "sessiontype", "file_hash"}) {
                    f.addProperty(k, p(params, k));
                }
                f.addProperty("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                store.favourites.computeIfAbsent(u.accid, k -> new ArrayList<>()).add(0, f);
                return ok(f);
            }
            case "collect/list": {
                Store.User u = session(params);
                int page = parseInt(p(params, "page"), 1);
                List<JsonObject> all = store.favourites.getOrDefault(u.accid, new ArrayList<>());
                JsonArray arr = new JsonArray();
                for (int i = (page - 1) * 20; i < all.size() && i < page * 20; i++) {
                    arr.add(all.get(i));
                }
                JsonObject r = new JsonObject();
                r.add("collects", arr);
                r.addProperty("total", all.size());
                return ok(r);
            }
            case "collect/delete": {
                Store.User u = session(params);
                String id = p(params, "id");
                store.favourites.getOrDefault(u.accid, new ArrayList<>()).removeIf(f -> id.equals(f.get("id").getAsString()));
                return ok(null);
            }
            default:
                break;
        }
        if (tail.startsWith("tribe/")) {
            String r = tribes(tail.substring("tribe/".length()), params);
            if (r != null) {
                return r;
            }
        }
        if (tail.startsWith("v1/") || tail.startsWith("moments/")) {
            String name = tail.substring(tail.indexOf('/') + 1);
            String r = moments(name, params);
            if (r != null) {
                return r;
            }
        }
        if (tail.startsWith("sxywallet/") || tail.startsWith("realperson/tencentUserVerify")) {
            // The billing provider's notice comes without a user session.
            JsonElement r;
            try {
                r = sxyWallet.handle(tail.startsWith("sxywallet/") ? tail.substring("sxywallet/".length()) : tail,
                        params, tail.equals("sxywallet/notify") ? null : session(params));
            } catch (Fail f) {
                // the red-packet readers map resultData before they look at the code
                return fail(f.code, f.getMessage(), new JsonObject());
            }
            if (r != null && r.isJsonObject() && r.getAsJsonObject().has("code")) {
                return r.toString(); // a red packet's status: the code is the status
            }
            if (r != null) {
                return ok(r);
            }
        }
        if (tail.equals("home") || tail.startsWith("post/") || tail.startsWith("topic/")) {
            Store.User me = session(params);
            JsonElement r = square.handle(tail, params, me);
            if (r != null || tail.equals("post/create")) {
                return ok(r);
            }
        }
        System.out.println("standin unhandled " + tail);
        return fail("404", "not offered by the stand-in: " + tail);
    }

    /** Groups and tribes the user owns that still have other members (they block account deletion). */
    private JsonArray ownedGroupsWithMembers(String accid) {
        JsonArray arr = new JsonArray();
        for (Store.Group g : store.groups.values()) {
            if (g.status == 0 && accid.equals(g.owner) && store.memberCount(g) > 1) {
                JsonObject o = new JsonObject();
                o.addProperty("gid", g.gid);
                o.addProperty("name", g.name);
                o.addProperty("kind", g.tribe ? "tribe" : "group");
                o.addProperty("transferable", true);
                arr.add(o);
            }
        }
        return arr;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- moments --------------------------------------------------------------------------

    private JsonObject momentBean(Store.Moment m, String viewer) {
        Store.User u = store.user(m.accid);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("create_time", String.valueOf(m.time));
        o.addProperty("user_id", u == null ? "" : u.id);
        o.addProperty("status", 0);
        o.addProperty("accid", m.accid);
        o.addProperty("name", u == null ? m.accid : u.name);
        o.addProperty("icon", u == null ? "" : u.avatar);
        o.addProperty("content", m.content);
        JsonArray images = new JsonArray();
        String raw = m.images.trim();
        if (raw.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) {
                if (e.isJsonObject()) {
                    images.add(e);
                } else {
                    JsonObject i = new JsonObject();
                    i.addProperty("url", e.getAsString());
                    images.add(i);
                }
            }
        } else if (!raw.isEmpty()) {
            for (String url : raw.split(",")) {
                JsonObject i = new JsonObject();
                i.addProperty("url", url.trim());
                images.add(i);
            }
        }
        o.add("images", images);
        JsonArray likes = new JsonArray();
        int likeId = 0;
        for (String a : m.likes) {
            Store.User lu = store.user(a);
            JsonObject l = new JsonObject();
            l.addProperty("id", (int) (m.id * 100 + likes.size() + 1));
            l.addProperty("moment_id", m.id);
            l.addProperty("accid", a);
            l.addProperty("user_id", lu == null ? "" : lu.id);
            l.addProperty("name", lu == null ? a : lu.name);
            l.addProperty("icon", lu == null ? "" : lu.avatar);
            l.addProperty("status", 0);
            l.addProperty("create_time", String.valueOf(m.time));
            if (a.equals(viewer)) {
                likeId = l.get("id").getAsInt();
            }
            likes.add(l);
        }
        o.add("likes", likes);
        JsonArray replies = new JsonArray();
        for (JsonObject r : m.replies) {
            replies.add(r);
        }
        o.add("replies", replies);
        o.addProperty("likenum", m.likes.size());
        o.addProperty("replynum", m.replies.size());
        o.addProperty("likeid", likeId);
        return o;
    }

    private boolean canSee(String viewer, Store.Moment m) {
        return m.accid.equals(viewer) || store.areFriends(viewer, m.accid);
    }

    private Store.Moment moment(String id, String viewer) {
        Store.Moment m = store.moments.get((long) parseInt(id, -1));
        if (m == null || !canSee(viewer, m)) {
            throw new Fail("404", "moment not found");
        }
        return m;
    }

    private String moments(String name, Map<String, String> params) {
        Store.User me = session(params);
        String uid = me.accid;
        switch (name) {
            case "momentOperation": {
                // What became of a client operation (addMoment's operation_id) of this user.
                Long id = momentOperations.get(uid + "\n" + p(params, "operation_id"));
                JsonObject r = new JsonObject();
                r.addProperty("state", id != null && store.moments.containsKey(id) ? "succeeded" : "not_found");
                r.addProperty("moment_id", id == null ? 0 : id);
                return ok(r);
            }
            case "circleProfile": {
                // Limits of what a moment may carry.
                JsonObject r = new JsonObject();
                r.addProperty("cover_url", "");
                r.addProperty("cover_revision", 0);
                r.addProperty("max_images", 9);
                r.addProperty("max_video_bytes", 50L * 1024 * 1024);
                r.addProperty("max_video_duration_ms", 60_000L);
                r.addProperty("video_enabled", true);
                return ok(r);
            }
            case "addMoment": {
                String operation = uid + "\n" + p(params, "operation_id");
                Long done = p(params, "operation_id").isEmpty() ? null : momentOperations.get(operation);
                if (done != null && store.moments.containsKey(done)) {
                    // The same operation again: the moment it made, not a second one.
                    JsonObject r = momentBean(store.moments.get(done), uid);
                    r.addProperty("moment_id", done);
                    r.addProperty("operation_id", p(params, "operation_id"));
                    return ok(r);
                }
                Store.Moment m = new Store.Moment();
                m.id = store.nextId();
                m.accid = uid;
                m.content = p(params, "content");
                m.images = p(params, "images");
                m.time = System.currentTimeMillis();
                store.moments.put(m.id, m);
                if (!p(params, "operation_id").isEmpty()) {
                    momentOperations.put(operation, m.id);
                }
                JsonObject r = momentBean(m, uid);
                r.addProperty("moment_id", m.id);
                r.addProperty("operation_id", p(params, "operation_id"));
                return ok(r);
            }
            case "listMoment":
            case "userMoment":
            case "latestMoment":
            case "latestVisibleFollowedMoment": {
                String owner = name.equals("userMoment") ? p(params, "to_accid") : "";
                int page = parseInt(p(params, "page"), 1);
                List<Store.Moment> all = new ArrayList<>(store.moments.values());
                JsonArray arr = new JsonArray();
                int skip = (page - 1) * 20;
                for (int i = all.size() - 1; i >= 0 && arr.size() < 20; i--) {
                    Store.Moment m = all.get(i);
                    if (!canSee(uid, m) || (!owner.isEmpty() && !owner.equals(m.accid))) {
                        continue;
                    }
                    if (skip-- > 0) {
                        continue;
                    }
                    arr.add(momentBean(m, uid));
                    if (name.startsWith("latest")) {
                        break;
                    }
                }
                JsonObject user = new JsonObject();
                Store.User ou = owner.isEmpty() ? me : store.user(owner);
                user.addProperty("id", ou == null ? 0 : parseInt(ou.id, 0));
                user.addProperty("name", ou == null ? owner : ou.name);
                user.addProperty("icon", ou == null ? "" : ou.avatar);
                user.addProperty("accid", ou == null ? owner : ou.accid);
                user.addProperty("status", 1); // 1: the user's moments are not restricted
                JsonObject r = new JsonObject();
                r.add("user", user);
                r.add("moments", arr);
                r.addProperty("followed", "0");
                JsonArray friends = new JsonArray();
                for (String f : store.friendIds(uid)) {
                    friends.add(f);
                }
                r.add("friends", friends);
                if (name.startsWith("latest")) {
                    r.addProperty("cursor", arr.size() == 0 ? "0" : arr.get(0).getAsJsonObject().get("id").getAsString());
                }
                return ok(r);
            }
            case "viewMoment": {
                JsonObject r = new JsonObject();
                r.add("moment", momentBean(moment(p(params, "moment_id"), uid), uid));
                return ok(r);
            }
            case "removeMoment": {
                Store.Moment m = moment(p(params, "id"), uid);
                if (!m.accid.equals(uid)) {
                    throw new Fail("403", "not your moment");
                }
                store.moments.remove(m.id);
                return ok(null);
            }
            case "addLike": {
                Store.Moment m = moment(p(params, "moment_id"), uid);
                if (!m.likes.contains(uid)) {
                    m.likes.add(uid);
                }
                JsonObject r = new JsonObject();
                r.addProperty("likeid", momentBean(m, uid).get("likeid").getAsInt());
                return ok(r);
            }
            case "removeLike": {
                // id is the like id handed out by addLike / the moment's likes.
                int likeId = parseInt(p(params, "id"), -1);
                for (Store.Moment m : store.moments.values()) {
                    int idx = m.likes.indexOf(uid);
                    if (idx >= 0 && m.id * 100 + idx + 1 == likeId) {
                        m.likes.remove(idx);
                    }
                }
                return ok(null);
            }
            case "addReply": {
                Store.Moment m = moment(p(params, "moment_id"), uid);
                JsonObject r = new JsonObject();
                r.addProperty("id", store.nextId());
                r.addProperty("user_id", parseInt(me.id, 0));
                r.addProperty("moment_id", m.id);
                r.addProperty("name", me.name);
                r.addProperty("create_time", String.valueOf(System.currentTimeMillis()));
                r.addProperty("status", 0);
                r.addProperty("accid", uid);
                r.addProperty("content", p(params, "content"));
                r.addProperty("icon", me.avatar);
                Store.User to = store.userByAccount(p(params, "to_user"));
                r.addProperty("to_user", to == null ? 0 : parseInt(to.id, 0));
                r.addProperty("to_user_accid", to == null ? "" : to.accid);
                r.addProperty("to_user_icon", to == null ? "" : to.avatar);
                r.addProperty("to_user_name", to == null ? "" : to.name);
                m.replies.add(r);
                JsonObject sent = new JsonObject();
                sent.add("reply", r);
                return ok(sent);
            }
            case "removeReply": {
                long id = parseInt(p(params, "id"), -1);
                for (Store.Moment m : store.moments.values()) {
                    m.replies.removeIf(r -> r.get("id").getAsLong() == id
                            && (r.get("accid").getAsString().equals(uid) || m.accid.equals(uid)));
                }
                return ok(null);
            }
            case "listReply": {
                Store.Moment m = moment(p(params, "moment_id"), uid);
                int page = parseInt(p(params, "page"), 1);
                JsonArray arr = new JsonArray();
                for (int i = (page - 1) * 20; i < m.replies.size() && i < page * 20; i++) {
                    arr.add(m.replies.get(i));
                }
                JsonObject r = new JsonObject();
                r.add("replies", arr);
                return ok(r);
            }
            case "addComplain": {
                Store.Moment m = moment(p(params, "moment_id"), uid);
                if (p(params, "reasons").isEmpty() && p(params, "content").isEmpty()) {
                    throw new Fail("400", "nothing to complain about");
                }
                JsonObject c = new JsonObject();
                c.addProperty("from", uid);
                c.addProperty("about", m.accid);
                c.addProperty("moment_id", m.id);
                c.addProperty("type", p(params, "reasons"));
                c.addProperty("content", p(params, "content"));
                store.eventLog.computeIfAbsent("moments/addComplain", k -> new ArrayList<>()).add(c);
                System.out.println("standin complaint " + uid + " moment " + m.id);
                return ok(null);
            }
            default:
                return null;
        }
    }

    // ---- tribes (IM groups with a public profile) ---------------------------------------------

    private static final String[][] TRIBE_TYPES = {{"1", "General"}, {"2", "Interests"}, {"3", "Local"}};

    private static String cateName(String cid) {
        for (String[] t : TRIBE_TYPES) {
            if (t[0].equals(cid)) {
                return t[1];
            }
        }
        return "";
    }

    private JsonObject tribeBean(Store.Group g, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", parseInt(g.gid, 0));
        o.addProperty("tid", g.gid);
        o.addProperty("name", g.name);
        o.addProperty("icon", g.portrait);
        o.addProperty("intro", g.intro);
        o.addProperty("cid", g.cid);
        o.addProperty("cate_name", cateName(g.cid));
        o.addProperty("province", g.province);
        o.addProperty("city", g.city);
        o.addProperty("members", store.memberCount(g));
        o.addProperty("heat_score", store.memberCount(g));
        o.addProperty("owner", g.owner);
        o.addProperty("join_approval", g.approve);
        o.addProperty("official", false);
        o.addProperty("highlight_count", store.highlights.values().stream().filter(h -> h.tid.equals(g.gid) && h.status == 1).count());
        // apply_status (TribeApplyStatusHelper): 1 joined, 0 application pending, absent otherwise
        boolean member = store.isMember(g, viewer);
        if (member) {
            o.addProperty("apply_status", 1);
        }
        for (Store.GroupApply a : store.groupApplies.values()) {
            if (!member && a.gid.equals(g.gid) && a.mid.equals(viewer) && a.status == 0) {
                o.addProperty("apply_status", 0);
            }
        }
        o.addProperty("is_member", member ? 1 : 0);
        return o;
    }

    private Store.Group tribe(String tid) {
        Store.Group g = store.groups.get(tid);
        if (g == null || !g.tribe || g.status != 0) {
            throw new Fail("1010", "tribe not found");
        }
        return g;
    }

    private void tribeJoin(Store.Group g, String mid, String operator, int eventType, String joinSource, String approver) {
        Store.Member m = g.members.get(mid);
        if (m == null) {
            m = new Store.Member();
            m.mid = mid;
            g.members.put(mid, m);
        }
        m.status = 0;
        m.type = 0;
        m.joinTime = System.currentTimeMillis();
        hub.groupEvent(g, operator, eventType, java.util.Collections.singletonList(mid), joinSource, approver);
    }

    private JsonObject highlightBean(Store.Highlight h, String viewer) {
        Store.User sender = store.user(h.sender);
        Store.Group g = store.groups.get(h.tid);
        JsonObject o = new JsonObject();
        o.addProperty("id", h.id);
        o.addProperty("tid", h.tid);
        o.addProperty("title", h.title);
        o.addProperty("intro", h.intro);
        o.addProperty("content", h.intro);
        o.addProperty("content_type", 0);
        o.addProperty("body_json", h.bodyJson);
        o.addProperty("revision", h.revision);
        o.addProperty("status", h.status);
        o.addProperty("sort_order", 0);
        o.addProperty("sender_name", sender == null ? "" : sender.name);
        o.addProperty("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(h.time)));
        o.addProperty("can_comment", g != null && store.isMember(g, viewer));
        o.addProperty("can_manage", g != null && store.isManager(g, viewer));
        return o;
    }

    /** Highlights of a tribe (tribe/highlight/<action> of HighlightRequest, tribe/highlight/list). */
    private String highlights(String action, Map<String, String> params, String uid) {
        Store.Group g = tribe(p(params, "tid"));
        int id = parseInt(p(params, "id"), 0);
        Store.Highlight h = store.highlights.get(id);
        if (h != null && !h.tid.equals(g.gid)) {
            h = null;
        }
        switch (action) {
            case "list": {
                JsonArray arr = new JsonArray();
                for (Store.Highlight x : store.highlights.values()) {
                    if (x.tid.equals(g.gid) && x.status == 1) {
                        arr.add(highlightBean(x, uid));
                    }
                }
                return ok(arr);
            }
            case "publish":
            case "save": {
                if (!store.isManager(g, uid)) {
                    throw new Fail("403", "only the owner or an admin can publish highlights");
                }
                if (action.equals("publish")) {
                    h = new Store.Highlight();
                    h.id = (int) store.nextId();
                    h.tid = g.gid;
                    h.sender = uid;
                    store.highlights.put(h.id, h);
                } else if (h == null) {
                    throw new Fail("404", "highlight not found");
                } else {
                    h.revision++;
                }
                h.title = p(params, "title");
                h.intro = p(params, "intro");
                h.bodyJson = p(params, "body_json");
                return ok(highlightBean(h, uid));
            }
            case "detail":
                if (h == null) {
                    throw new Fail("404", "highlight not found");
                }
                return ok(highlightBean(h, uid));
            case "cancel":
                if (h == null || !store.isManager(g, uid)) {
                    throw new Fail("403", "not allowed");
                }
                h.status = 0;
                return ok(new JsonObject());
            case "comments": {
                // newest first, 'limit' at a time before 'before_id' (TribeHighlightDetailActivity)
                if (h == null) {
                    throw new Fail("404", "highlight not found");
                }
                long before = parseLong(p(params, "before_id"), Long.MAX_VALUE);
                int limit = Math.max(1, parseInt(p(params, "limit"), 20));
                JsonArray items = new JsonArray();
                boolean more = false;
                for (int i = h.comments.size() - 1; i >= 0; i--) {
                    JsonObject c = h.comments.get(i);
                    if (c.get("id").getAsLong() >= before) {
                        continue;
                    }
                    if (items.size() == limit) {
                        more = true;
                        break;
                    }
                    JsonObject shown = c.deepCopy();
                    shown.addProperty("can_delete", c.get("author_uid").getAsString().equals(uid) || store.isManager(g, uid));
                    items.add(shown);
                }
                JsonObject r = new JsonObject();
                r.add("items", items);
                r.addProperty("next_before_id", more ? items.get(items.size() - 1).getAsJsonObject().get("id").getAsString() : "");
                return ok(r);
            }
            case "comment": {
                if (h == null || h.status != 1) {
                    throw new Fail("404", "highlight not found");
                }
                if (!store.isMember(g, uid)) {
                    throw new Fail("403", "only tribe members can comment");
                }
                String content = p(params, "content");
                if (content.isEmpty() || content.codePointCount(0, content.length()) > 1000) {
                    throw new Fail("400", "评论须为1至1000字");
                }
                // a retried post (same request_id) is the comment it made
                for (JsonObject c : h.comments) {
                    if (!p(params, "request_id").isEmpty() && p(params, "request_id").equals(c.get("request_id").getAsString())) {
                        return ok(c.deepCopy());
                    }
                }
                Store.User me = store.user(uid);
                JsonObject c = new JsonObject();
                c.addProperty("id", String.valueOf(store.nextId()));
                c.addProperty("highlight_id", h.id);
                c.addProperty("author_uid", uid);
                c.addProperty("author_name", me.name);
                c.addProperty("author_avatar", me.avatar);
                c.addProperty("content", content);
                c.addProperty("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                c.addProperty("request_id", p(params, "request_id"));
                h.comments.add(c);
                return ok(c.deepCopy());
            }
            case "comment_delete": {
                String commentId = p(params, "comment_id");
                boolean removed = h != null && h.comments.removeIf(c -> c.get("id").getAsString().equals(commentId)
                        && (c.get("author_uid").getAsString().equals(uid) || store.isManager(g, uid)));
                if (!removed) {
                    throw new Fail("403", "not allowed");
                }
                return ok(new JsonObject());
            }
            default:
                throw new Fail("404", "unknown highlight call " + action);
        }
    }

    private String tribes(String name, Map<String, String> params) {
        Store.User me = session(params);
        String uid = me.accid;
        if (name.startsWith("highlight/")) {
            return highlights(name.substring("highlight/".length()), params, uid);
        }
        switch (name) {
            case "types": {
                JsonArray arr = new JsonArray();
                for (String[] t : TRIBE_TYPES) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", parseInt(t[0], 0));
                    o.addProperty("name", t[1]);
                    o.addProperty("icon", "");
                    arr.add(o);
                }
                JsonObject r = new JsonObject();
                r.add("list", arr);
                r.addProperty("brandCategoryEnabled", false);
                return ok(r);
            }
            case "create": {
                if (p(params, "name").isEmpty()) {
                    throw new Fail("400", "name required");
                }
                Store.Group g = new Store.Group();
                g.gid = String.valueOf(store.nextId());
                g.tribe = true;
                // the app tells tribes from groups by the group's remote ext (TeamDataCache.isTribe)
                g.remoteExt = "{\"isTribe\":1}";
                g.owner = uid;
                g.name = p(params, "name");
                g.portrait = p(params, "icon");
                g.intro = p(params, "intro");
                g.cid = p(params, "cid");
                g.province = p(params, "province");
                g.city = p(params, "city");
                Store.Member owner = new Store.Member();
                owner.mid = uid;
                owner.type = 2;
                owner.joinTime = System.currentTimeMillis();
                g.members.put(uid, owner);
                store.groups.put(g.gid, g);
                hub.groupEvent(g, uid, 11, new ArrayList<>());
                JsonObject r = new JsonObject();
                r.addProperty("tid", g.gid);
                return ok(r);
            }
            case "list":
            case "heat/list": {
                String keyword = p(params, "keyword");
                String cid = p(params, "cid");
                int page = parseInt(p(params, "page"), 1);
                List<Store.Group> found = new ArrayList<>();
                for (Store.Group g : store.groups.values()) {
                    if (g.tribe && g.status == 0 && (keyword.isEmpty() || g.name.contains(keyword))
                            && (cid.isEmpty() || "0".equals(cid) || cid.equals(g.cid))) {
                        found.add(g);
                    }
                }
                if (name.equals("heat/list")) {
                    found.sort((a, b) -> store.memberCount(b) - store.memberCount(a));
                }
                JsonArray arr = new JsonArray();
                for (int i = (page - 1) * 20; i < found.size() && i < page * 20; i++) {
                    arr.add(tribeBean(found.get(i), uid));
                }
                JsonObject r = new JsonObject();
                r.add("list", arr);
                return ok(r);
            }
            case "info":
            case "raw": {
                // TribeDataBean: resultData.tribe
                JsonObject r = new JsonObject();
                r.add("tribe", tribeBean(tribe(p(params, "tid")), uid));
                return ok(r);
            }
            case "update": {
                Store.Group g = tribe(p(params, "tid"));
                if (!store.isManager(g, uid)) {
                    throw new Fail("403", "not a manager");
                }
                if (!p(params, "name").isEmpty()) {
                    g.name = p(params, "name");
                }
                if (params.containsKey("icon")) {
                    g.portrait = p(params, "icon");
                }
                if (params.containsKey("intro")) {
                    g.intro = p(params, "intro");
                }
                if (params.containsKey("cid")) {
                    g.cid = p(params, "cid");
                }
                if (params.containsKey("province")) {
                    g.province = p(params, "province");
                }
                if (params.containsKey("city")) {
                    g.city = p(params, "city");
                }
                if (params.containsKey("join_approval")) {
                    g.approve = "1".equals(p(params, "join_approval")) ? 1 : 0;
                }
                return ok(tribeBean(g, uid));
            }
            case "applyJoin": {
                Store.Group g = tribe(p(params, "tid"));
                if (store.isMember(g, uid)) {
                    return ok(null);
                }
                if (g.approve == 0) {
                    // join_type 1: by the tribe's QR code
                    boolean scan = "1".equals(p(params, "join_type"));
                    tribeJoin(g, uid, uid, scan ? 15 : 11, scan ? "qrcode" : "apply", null);
                    return ok(null);
                }
                Store.GroupApply a = new Store.GroupApply();
                a.id = String.valueOf(store.nextId());
                a.gid = g.gid;
                a.mid = uid;
                a.explain = p(params, "msg");
                a.time = System.currentTimeMillis();
                store.groupApplies.put(a.id, a);
                for (String mid : store.memberIds(g)) {
                    if (store.isManager(g, mid)) {
                        hub.pushRequestCounts(mid);
                    }
                }
                return ok(null);
            }
            case "memberStatus": {
                Store.Group g = tribe(p(params, "tid"));
                if (!store.isManager(g, uid)) {
                    throw new Fail("403", "not a manager");
                }
                String from = p(params, "fromAccid");
                boolean pass = "1".equals(p(params, "status"));
                String source = "apply";
                for (Store.GroupApply a : store.groupApplies.values()) {
                    if (a.gid.equals(g.gid) && a.mid.equals(from) && a.status == 0) {
                        a.status = pass ? 1 : 2;
                        a.approver = uid;
                        a.rejectReason = pass ? "" : p(params, "msg");
                        source = a.joinSource;
                    }
                }
                if (pass && !store.isMember(g, from)) {
                    tribeJoin(g, from, from, "qrcode".equals(source) ? 15 : 11, source, uid);
                }
                hub.pushRequestCounts(uid);
                return ok(null);
            }
            case "inviteMembers": {
                Store.Group g = tribe(p(params, "tid"));
                if (!store.isMember(g, uid)) {
                    throw new Fail("403", "not a member");
                }
                for (String mid : p(params, "accids").replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                    mid = mid.trim();
                    if (store.user(mid) != null && !store.isMember(g, mid)) {
                        tribeJoin(g, mid, uid, 11, "invitation", null);
                    }
                }
                return ok(null);
            }
            case "acceptInvite": {
                Store.Group g = tribe(p(params, "tid"));
                if (!store.isMember(g, uid)) {
                    tribeJoin(g, uid, uid, 11, "invitation", null);
                }
                return ok(null);
            }
            case "quit": {
                Store.Group g = tribe(p(params, "tid"));
                if (uid.equals(g.owner)) {
                    throw new Fail("403", "the owner must dissolve the tribe");
                }
                if (store.isMember(g, uid)) {
                    hub.groupEvent(g, uid, 12, java.util.Collections.singletonList(uid));
                    g.members.get(uid).status = 2;
                }
                return ok(null);
            }
            case "dissolve": {
                Store.Group g = tribe(p(params, "tid"));
                if (!uid.equals(g.owner)) {
                    throw new Fail("403", "not the owner");
                }
                hub.groupEvent(g, uid, 1, new ArrayList<>());
                g.status = 1;
                return ok(null);
            }
            case "getOssToken":
                return ok(uploadToken(fileBase, "buLuoAvatars/"));
            case "report":
                tribe(p(params, "tid"));
                return ok(null);
            default:
                return null;
        }
    }
}
