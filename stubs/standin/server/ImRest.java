// Stand-in for the IM server's HTTP side: the REST calls of
// com.selbelia.mpImSdk.ImNet.ImRequestManager (POST /imsdk/<call> with header "token" = IM token,
// body {"data": AES(params JSON, app key)}, reply {"data": AES({"code":200,"message","result"})})
// and the IM JSON endpoints under /api/... (header "imtoken", body {"data":{...}}, reply
// {"data":{"code":0,"result":...}}): session/foreground, user push detail, conv/delete/known,
// conv/message/source, group/manage/*.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImRest {

    private final Store store;
    private final ImHub hub;
    private final String fileBase;

    /** fileBase: the stand-in file store's base URL, e.g. http://127.0.0.1:PORT/cos. */
    public ImRest(Store store, ImHub hub, String fileBase) {
        this.store = store;
        this.hub = hub;
        this.fileBase = fileBase;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int def) {
        try {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? def : e.getAsInt();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    // ---- /imsdk/<name> -------------------------------------------------------------------

    public String imsdk(String name, String token, String body) {
        JsonObject reply = new JsonObject();
        try {
            Store.User me = store.userByImToken(token);
            if (me == null) {
                throw new Fail(401, "token invalid");
            }
            JsonObject params = new JsonObject();
            JsonObject outer = body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String data = str(outer, "data");
            if (!data.isEmpty()) {
                String plain;
                try {
                    plain = Crypto.aesDecrypt(data, Crypto.imAppKey());
                } catch (Exception e) {
                    throw new Fail(400, "data cannot be decrypted");
                }
                JsonElement p = JsonParser.parseString(plain);
                if (p.isJsonObject()) {
                    params = p.getAsJsonObject();
                }
            }
            JsonElement result;
            synchronized (store) {
                result = call(me, name, params);
            }
            reply.addProperty("code", 200);
            reply.addProperty("message", "success");
            reply.add("result", result == null ? new JsonObject() : result);
        } catch (Fail f) {
            reply.addProperty("code", f.code);
            reply.addProperty("message", f.getMessage());
        } catch (RuntimeException e) {
            reply.addProperty("code", 400);
            reply.addProperty("message", "bad request: " + e);
        }
        JsonObject out = new JsonObject();
        try {
            out.addProperty("data", Crypto.aesEncrypt(reply.toString(), Crypto.imAppKey()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    private Store.User other(String accid) {
        Store.User u = store.user(accid);
        if (u == null) {
            throw new Fail(404, "user not found");
        }
        return u;
    }

    private Store.Group group(String gid) {
        Store.Group g = store.groups.get(gid);
        if (g == null || g.status != 0) {
            throw new Fail(404, "group not found");
        }
        return g;
    }

    private Store.Group memberGroup(Store.User me, String gid) {
        Store.Group g = group(gid);
        if (!store.isMember(g, me.accid)) {
            throw new Fail(403, "not a member");
        }
        return g;
    }

    private Store.Group managedGroup(Store.User me, String gid) {
        Store.Group g = memberGroup(me, gid);
        if (!store.isManager(g, me.accid)) {
            throw new Fail(403, "not a manager");
        }
        return g;
    }

    private Store.Group ownedGroup(Store.User me, String gid) {
        Store.Group g = memberGroup(me, gid);
        if (!me.accid.equals(g.owner)) {
            throw new Fail(403, "not the owner");
        }
        return g;
    }

    private static JsonObject list(JsonArray arr) {
        JsonObject o = new JsonObject();
        o.add("list", arr);
        return o;
    }

    private static List<String> ids(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) {
            return out;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonObject()) {
                    out.add(str(x.getAsJsonObject(), "mid"));
                } else {
                    out.add(x.getAsString());
                }
            }
        } else {
            String s = e.getAsString();
            if (s.startsWith("[")) {
                return ids(JsonParser.parseString(s));
            }
            for (String part : s.split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    private void addMembers(Store.Group g, JsonElement members, String operator) {
        List<String> added = new ArrayList<>();
        if (members != null && members.isJsonArray()) {
            for (JsonElement x : members.getAsJsonArray()) {
                String mid = x.isJsonObject() ? str(x.getAsJsonObject(), "mid") : x.getAsString();
                String alias = x.isJsonObject() ? str(x.getAsJsonObject(), "alias") : "";
                if (store.user(mid) == null || store.isMember(g, mid) || banned(g, mid)) {
                    continue;
                }
                Store.Member m = new Store.Member();
                m.mid = mid;
                m.alias = alias;
                m.joinTime = System.currentTimeMillis();
                g.members.put(mid, m);
                added.add(mid);
            }
        } else {
            for (String mid : ids(members)) {
                if (store.user(mid) != null && !store.isMember(g, mid) && !banned(g, mid)) {
                    Store.Member m = new Store.Member();
                    m.mid = mid;
                    m.joinTime = System.currentTimeMillis();
                    g.members.put(mid, m);
                    added.add(mid);
                }
            }
        }
        if (!added.isEmpty()) {
            hub.groupEvent(g, operator, 11, added);
        }
    }

    private static boolean banned(Store.Group g, String mid) {
        Store.Member m = g.members.get(mid);
        return m != null && m.banned;
    }

    private void join(Store.Group g, String mid, String operator, int eventType, String joinSource, String approver) {
        if (banned(g, mid)) {
            throw new Fail(403, "member_banned");
        }
        Store.Member m = g.members.get(mid);
        if (m == null) {
            m = new Store.Member();
            m.mid = mid;
            g.members.put(mid, m);
        }
        m.status = 0;
        m.type = 0;
        m.joinTime = System.currentTimeMillis();
        hub.groupEvent(g, operator, eventType, Collections.singletonList(mid), joinSource, approver);
    }

    private JsonElement call(Store.User me, String name, JsonObject p) {
        String uid = me.accid;
        switch (name) {
            // -- own profile, OSS -------------------------------------------------------------
            case "getMyInfo": {
                JsonObject o = new JsonObject();
                o.addProperty("userId", uid);
                o.addProperty("display_name", me.name);
                o.addProperty("avatar", me.avatar);
                o.addProperty("type", 0);
                o.addProperty("extra", me.ext);
                o.addProperty("deviceToken", me.pushToken); // the push token the client last sent (UpdatePushToken)
                return o;
            }
            case "getOssToken":
                return AppApi.uploadToken(fileBase, "im/" + uid + "/");
            // -- friends ------------------------------------------------------------------------
            case "getFriendList": {
                JsonArray arr = new JsonArray();
                for (String f : store.friendIds(uid)) {
                    if (!store.friend(uid, f).blocked) {
                        arr.add(store.friendBean(uid, f));
                    }
                }
                arr.add(store.friendBean(uid, uid));
                return list(arr);
            }
            case "getBlackList": {
                JsonArray arr = new JsonArray();
                for (String f : store.friendIds(uid)) {
                    if (store.friend(uid, f).blocked) {
                        arr.add(store.friendBean(uid, f));
                    }
                }
                return list(arr);
            }
            case "getFriendInfo":
                return store.friendBean(uid, other(str(p, "friend_uid")).accid);
            case "search": {
                String q = str(p, "mobile");
                JsonArray arr = new JsonArray();
                Store.User u = store.userByAccount(q);
                // the phone and the number are found only as the user's two search flags allow
                if (u != null && (q.equals(u.accid) || (q.equals(u.phone) ? u.phoneSearchable : u.numberSearchable))) {
                    arr.add(store.friendBean(uid, u.accid));
                }
                return list(arr);
            }
            case "sendFriendRequest": {
                Store.User to = other(str(p, "friend_uid"));
                if (to.accid.equals(uid)) {
                    throw new Fail(400001, "cannot add yourself");
                }
                if (store.areFriends(uid, to.accid)) {
                    throw new Fail(400002, "already friends");
                }
                Store.FriendRequest r = null;
                for (Store.FriendRequest x : store.friendRequests.values()) {
                    if (x.from.equals(uid) && x.to.equals(to.accid) && x.status == 0) {
                        r = x;
                    }
                }
                if (r == null) {
                    r = new Store.FriendRequest();
                    r.id = String.valueOf(store.nextId());
                    r.from = uid;
                    r.to = to.accid;
                    store.friendRequests.put(r.id, r);
                }
                r.remark = str(p, "remark");
                r.time = System.currentTimeMillis();
                hub.pushRequestCounts(to.accid);
                return new JsonObject();
            }
            case "getRequestList": {
                JsonArray arr = new JsonArray();
                for (Store.FriendRequest r : store.friendRequests.values()) {
                    // the requests received, and those sent (an open one reads as status 1, waiting)
                    boolean sent = r.from.equals(uid);
                    if (r.to.equals(uid) || sent) {
                        String friend = sent ? r.to : r.from;
                        Store.User peer = store.user(friend);
                        JsonObject o = new JsonObject();
                        o.addProperty("request_id", r.id);
                        o.addProperty("friend_uid", friend);
                        o.addProperty("display_name", peer == null ? friend : peer.name);
                        o.addProperty("avatar", peer == null ? "" : peer.avatar);
                        o.addProperty("remark", r.remark);
                        o.addProperty("request_time", r.time);
                        o.addProperty("status", sent && r.status == 0 ? 1 : r.status);
                        arr.add(o);
                    }
                }
                return list(arr);
            }
            case "agreeRequest": {
                Store.FriendRequest r = store.friendRequests.get(str(p, "request_id"));
                if (r == null || !r.to.equals(uid)) {
                    throw new Fail(404, "request not found");
                }
                r.status = 2;
                store.makeFriends(r.from, r.to);
                hub.pushUserInfo(r.from, r.to);
                hub.pushUserInfo(r.to, r.from);
                hub.pushRequestCounts(uid);
                return new JsonObject();
            }
            case "deletFriendRequest": {
                Store.FriendRequest r = store.friendRequests.get(str(p, "request_id"));
                if (r != null && r.to.equals(uid)) {
                    store.friendRequests.remove(r.id);
                }
                return new JsonObject();
            }
            case "deleteFriend": {
                String f = str(p, "friend_uid");
                if (store.friend(uid, f) == null) {
                    throw new Fail(400007, "not a friend");
                }
                store.removeFriend(uid, f);
                store.removeFriend(f, uid);
                hub.pushUserInfo(f, uid);
                return new JsonObject();
            }
            case "blockFriend":
            case "unblockFriend": {
                String f = other(str(p, "friend_uid")).accid;
                Store.Friend fr = store.friend(uid, f);
                if (fr == null) {
                    fr = new Store.Friend();
                    store.friends.put(uid + "\n" + f, fr);
                }
                fr.blocked = name.equals("blockFriend");
                return new JsonObject();
            }
            case "updateFriendAlias":
            case "modifyFriendExtra": {
                Store.Friend fr = store.friend(uid, str(p, "friend_uid"));
                if (fr == null) {
                    throw new Fail(400007, "not a friend");
                }
                if (name.equals("updateFriendAlias")) {
                    fr.alias = str(p, "alias");
                } else {
                    fr.localExt = str(p, "localExt");
                }
                return new JsonObject();
            }
            // -- conversations --------------------------------------------------------------------
            case "ConvTop":
            case "CancelConvTop":
            case "ConvMute":
            case "CancelConvMute":
            case "modifyConvExtra": {
                String target = str(p, "target");
                Map<String, Store.Conv> map = store.convs.get(uid);
                Store.Conv c = map == null ? null : map.get(target);
                if (c == null) {
                    c = store.conv(uid, target, store.groups.containsKey(target) ? 1 : 0);
                }
                if (name.equals("ConvTop")) {
                    c.top = 1;
                } else if (name.equals("CancelConvTop")) {
                    c.top = 0;
                } else if (name.equals("ConvMute")) {
                    c.muted = 1;
                } else if (name.equals("CancelConvMute")) {
                    c.muted = 0;
                } else {
                    c.localExt = str(p, "localExt");
                }
                return new JsonObject();
            }
            // -- groups ---------------------------------------------------------------------------
            case "createGroup": {
                Store.Group g = new Store.Group();
                g.gid = String.valueOf(store.nextId());
                g.name = str(p, "name");
                g.portrait = str(p, "portrait");
                g.owner = uid;
                Store.Member owner = new Store.Member();
                owner.mid = uid;
                owner.type = 2;
                owner.alias = str(p, "alias");
                owner.joinTime = System.currentTimeMillis();
                g.members.put(uid, owner);
                store.groups.put(g.gid, g);
                addMembers(g, p.get("members"), uid);
                return store.groupBean(g, uid);
            }
            case "mygrouplist": {
                JsonArray arr = new JsonArray();
                for (Store.Group g : store.groups.values()) {
                    Store.Member m = g.members.get(uid);
                    if (m == null || m.status != 0 || g.status != 0) {
                        continue;
                    }
                    JsonObject o = store.groupBean(g, uid);
                    JsonArray mine = new JsonArray();
                    mine.add(store.memberBean(g, m));
                    o.add("members", mine);
                    arr.add(o);
                }
                return list(arr);
            }
            case "getGroupInfo": {
                Store.Group g = store.groups.get(str(p, "gid"));
                if (g == null) {
                    throw new Fail(404, "group not found");
                }
                return store.groupBean(g, uid);
            }
            case "getGroupMemberList": {
                Store.Group g = memberGroup(me, str(p, "gid"));
                int page = Math.max(1, num(p, "page", 1));
                int size = Math.max(1, num(p, "pagesize", 500));
                List<Store.Member> all = new ArrayList<>(g.members.values());
                JsonArray arr = new JsonArray();
                for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
                    arr.add(store.memberBean(g, all.get(i)));
                }
                JsonObject o = list(arr);
                o.addProperty("total", all.size());
                return o;
            }
            case "getGroupNotice": {
                Store.Group g = memberGroup(me, str(p, "gid"));
                Store.User by = store.user(g.noticeBy);
                JsonObject o = new JsonObject();
                o.addProperty("content", g.notice);
                o.addProperty("alias", by == null ? "" : by.name);
                o.addProperty("avatar", by == null ? "" : by.avatar);
                o.addProperty("dt", g.noticeDt);
                return o;
            }
            case "modifyGroupNotice": {
                Store.Group g = managedGroup(me, str(p, "gid"));
                g.notice = str(p, "content");
                g.noticeBy = uid;
                g.noticeDt = System.currentTimeMillis();
                hub.pushGroupInfo(g);
                return new JsonObject();
            }
            case "addMember": {
                Store.Group g = memberGroup(me, str(p, "gid"));
                if (g.joinType == 1 && !store.isManager(g, uid)) {
                    throw new Fail(403, "only managers may invite");
                }
                addMembers(g, p.get("members"), uid);
                return new JsonObject();
            }
            case "addMemberByScan": {
                Store.Group g = group(str(p, "gid"));
                if (g.scan == 0) {
                    throw new Fail(403, "joining by QR code is closed");
                }
                if (!store.isMember(g, uid)) {
                    join(g, uid, uid, 15, "qrcode", null);
                }
                return new JsonObject();
            }
            case "kickoffMember": {
                Store.Group g = managedGroup(me, str(p, "gid"));
                List<String> kicked = new ArrayList<>();
                for (String mid : ids(p.get("mids"))) {
                    Store.Member m = g.members.get(mid);
                    if (m != null && m.status == 0 && !mid.equals(g.owner)) {
                        kicked.add(mid);
                    }
                }
                if (!kicked.isEmpty()) {
                    hub.groupEvent(g, uid, 13, kicked);
                    for (String mid : kicked) {
                        g.members.get(mid).status = 2;
                    }
                }
                return new JsonObject();
            }
            case "quitGroup": {
                Store.Group g = memberGroup(me, str(p, "gid"));
                if (uid.equals(g.owner)) {
                    throw new Fail(403, "the owner must transfer or dismiss the group");
                }
                hub.groupEvent(g, uid, 12, Collections.singletonList(uid));
                g.members.get(uid).status = 2;
                return new JsonObject();
            }
            case "DismissGroup": {
                Store.Group g = ownedGroup(me, str(p, "gid"));
                hub.groupEvent(g, uid, 1, new ArrayList<>());
                g.status = 1;
                return new JsonObject();
            }
            case "ModifyGroupName": {
                Store.Group g = memberGroup(me, str(p, "gid"));
                g.name = str(p, "name");
                hub.pushGroupInfo(g);
                hub.groupEvent(g, uid, 2, new ArrayList<>());
                return new JsonObject();
            }
            case "ModifyAlias": {
                Store.Group g = memberGroup(me, str(p, "gid"));
                g.members.get(uid).alias = str(p, "alias");
                return new JsonObject();
            }
            case "modifyGroupExtra": {
                Store.Group g = memberGroup(me, str(p, "gid"));
                g.localExt.put(uid, str(p, "localExt"));
                return new JsonObject();
            }
            case "modifyGroupMemberExtra": {
                Store.Group g = memberGroup(me, str(p, "gid"));
                g.members.get(uid).localExt = str(p, "localExt");
                return new JsonObject();
            }
            case "SetManager": {
                Store.Group g = ownedGroup(me, str(p, "gid"));
                List<String> set = new ArrayList<>();
                for (String mid : ids(p.get("mids"))) {
                    Store.Member m = g.members.get(mid);
                    if (m != null && m.status == 0 && m.type == 0) {
                        m.type = 1;
                        set.add(mid);
                    }
                }
                hub.groupEvent(g, uid, 9, set);
                return new JsonObject();
            }
            case "CancelManager": {
                Store.Group g = ownedGroup(me, str(p, "gid"));
                List<String> unset = new ArrayList<>();
                for (String mid : ids(p.get("mid"))) {
                    Store.Member m = g.members.get(mid);
                    if (m != null && m.type == 1) {
                        m.type = 0;
                        unset.add(mid);
                    }
                }
                hub.groupEvent(g, uid, 10, unset);
                return new JsonObject();
            }
            case "TransferOwner": {
                Store.Group g = ownedGroup(me, str(p, "gid"));
                String mid = str(p, "mid");
                if (!store.isMember(g, mid)) {
                    throw new Fail(404, "not a member");
                }
                g.members.get(uid).type = 0;
                g.members.get(mid).type = 2;
                g.owner = mid;
                hub.groupEvent(g, uid, 8, Collections.singletonList(mid));
                return new JsonObject();
            }
            case "GroupMute":
            case "CancelGroupMute": {
                Store.Group g = managedGroup(me, str(p, "gid"));
                g.mute = name.equals("GroupMute") ? 1 : 0;
                hub.groupEvent(g, uid, g.mute == 1 ? 5 : 6, new ArrayList<>());
                return new JsonObject();
            }
            case "openGroupScan":
            case "closeGroupScan": {
                Store.Group g = managedGroup(me, str(p, "gid"));
                g.scan = name.equals("openGroupScan") ? 1 : 0;
                hub.groupEvent(g, uid, g.scan == 1 ? 19 : 20, new ArrayList<>());
                return new JsonObject();
            }
            case "openGroupApprove":
            case "closeGroupApprove": {
                Store.Group g = managedGroup(me, str(p, "gid"));
                g.approve = name.equals("openGroupApprove") ? 1 : 0;
                hub.groupEvent(g, uid, g.approve == 1 ? 17 : 18, new ArrayList<>());
                return new JsonObject();
            }
            case "joinByAdmin":
            case "cancelJoinByAdmin": {
                Store.Group g = managedGroup(me, str(p, "gid"));
                g.joinType = name.equals("joinByAdmin") ? 1 : 0;
                hub.groupEvent(g, uid, g.joinType == 1 ? 7 : 16, new ArrayList<>());
                return new JsonObject();
            }
            case "ModifyJoinType": {
                Store.Group g = managedGroup(me, str(p, "gid"));
                g.joinType = num(p, "join_type", g.joinType);
                return new JsonObject();
            }
            case "applyAddMember": {
                Store.Group g = group(str(p, "gid"));
                if (store.isMember(g, uid)) {
                    return new JsonObject();
                }
                if (banned(g, uid)) {
                    throw new Fail(403, "member_banned");
                }
                if (g.approve == 0) {
                    join(g, uid, uid, 11, "apply", null);
                    return new JsonObject();
                }
                Store.GroupApply a = new Store.GroupApply();
                a.id = String.valueOf(store.nextId());
                a.gid = g.gid;
                a.mid = uid;
                a.explain = str(p, "explain");
                a.time = System.currentTimeMillis();
                store.groupApplies.put(a.id, a);
                for (String mid : store.memberIds(g)) {
                    if (store.isManager(g, mid)) {
                        hub.pushRequestCounts(mid);
                    }
                }
                return new JsonObject();
            }
            case "agreeAddMember": {
                // An invitation card (sent by mid) accepted by the current user.
                Store.Group g = group(str(p, "gid"));
                String inviter = str(p, "mid");
                if (!store.isMember(g, inviter)) {
                    throw new Fail(403, "the inviter is not a member");
                }
                if (!store.isMember(g, uid)) {
                    join(g, uid, inviter, 11, "invitation", null);
                }
                return new JsonObject();
            }
            case "groupApplyList": {
                JsonArray arr = new JsonArray();
                for (Store.GroupApply a : store.groupApplies.values()) {
                    Store.Group g = store.groups.get(a.gid);
                    if (g != null && (store.isManager(g, uid) || a.mid.equals(uid))) {
                        arr.add(applyBean(a, g, uid));
                    }
                }
                return list(arr);
            }
            case "myApplyInfo": {
                for (Store.GroupApply a : store.groupApplies.values()) {
                    if (a.gid.equals(str(p, "gid")) && a.mid.equals(uid)) {
                        return applyBean(a, store.groups.get(a.gid), uid);
                    }
                }
                throw new Fail(404, "no application");
            }
            case "passApproval":
            case "rejectApproval": {
                Store.GroupApply a = store.groupApplies.get(str(p, "id"));
                if (a == null) {
                    throw new Fail(404, "application not found");
                }
                Store.Group g = managedGroup(me, a.gid);
                a.approver = uid;
                if (name.equals("passApproval")) {
                    a.status = 1;
                    join(g, a.mid, a.mid, "qrcode".equals(a.joinSource) ? 15 : 11, a.joinSource, uid);
                } else {
                    a.status = 2;
                    a.rejectReason = str(p, "reject_reason");
                }
                hub.pushRequestCounts(uid);
                return new JsonObject();
            }
            case "deletGroupRequest":
                store.groupApplies.remove(str(p, "id"));
                return new JsonObject();
            default:
                throw new Fail(404, "unknown call " + name);
        }
    }

    private JsonObject applyBean(Store.GroupApply a, Store.Group g, String viewer) {
        Store.User u = store.user(a.mid);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("gid", a.gid);
        o.addProperty("group_name", g == null ? "" : g.name);
        o.addProperty("portrait", g == null ? "" : g.portrait);
        o.addProperty("mid", a.mid);
        o.addProperty("display_name", u == null ? a.mid : u.name);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        o.addProperty("explain", a.explain);
        o.addProperty("apply_time", a.time);
        o.addProperty("status", a.status);
        o.addProperty("manage", g != null && store.isManager(g, viewer) ? 1 : 0);
        o.addProperty("approver", a.approver);
        o.addProperty("reject_reason", a.rejectReason);
        o.addProperty("remoteExt", "");
        return o;
    }

    // ---- /api/... (IM JSON) ----------------------------------------------------------------

    public String imJson(String tail, String imToken, String body) {
        Store.User me = store.userByImToken(imToken);
        JsonObject data = new JsonObject();
        try {
            JsonElement e = body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            if (e.isJsonObject() && e.getAsJsonObject().has("data") && e.getAsJsonObject().get("data").isJsonObject()) {
                data = e.getAsJsonObject().getAsJsonObject("data");
            } else if (e.isJsonObject()) {
                data = e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // an unreadable body is treated as empty
        }
        JsonObject d = new JsonObject();
        if (tail.equals("session/foreground")) {
            JsonObject r = new JsonObject();
            r.addProperty("state", me == null ? "LOGIN_REQUIRED" : "ACTIVE");
            if (me == null) {
                r.addProperty("reason", "session expired");
            }
            d.addProperty("code", 0);
            d.add("result", r);
            return wrap(d);
        }
        if (me == null) {
            d.addProperty("code", 401);
            d.addProperty("message", "token invalid");
            return wrap(d);
        }
        synchronized (store) {
            switch (tail) {
                case "user/get/push/detail":
                    d.addProperty("code", 0);
                    d.addProperty("result", me.pushDetail);
                    break;
                case "user/set/push/detail":
                    me.pushDetail = num(data, "showDetail", me.pushDetail);
                    d.addProperty("code", 0);
                    break;
                case "conv/delete/known": {
                    JsonObject r = new JsonObject();
                    r.addProperty("deleteMode", str(data, "deleteMode"));
                    String target = str(data, "target");
                    long cutoff = 0;
                    try {
                        cutoff = Long.parseLong(str(data, "mid"));
                    } catch (NumberFormatException ignored) {
                        cutoff = 0;
                    }
                    r.addProperty("cutoff", cutoff);
                    r.addProperty("target", target);
                    d.addProperty("code", 0);
                    d.add("result", r);
                    break;
                }
                case "conv/message/source": {
                    // A quoted one-to-one message's state (ManagementRepository.verifyPrivateQuote):
                    // {peer, items:[{messageId, state, hidden, source}]} for a message between the two.
                    String peer = str(data, "target");
                    Store.Msg m = null;
                    try {
                        m = store.messagesById.get(Long.parseLong(str(data, "sourceMessageId")));
                    } catch (NumberFormatException ignored) {
                        m = null;
                    }
                    if (m == null || m.convType != 0 || !(m.from.equals(me.accid) && m.target.equals(peer)
                            || m.from.equals(peer) && m.target.equals(me.accid))) {
                        d.addProperty("code", 400);
                        d.addProperty("message", "message_not_found");
                        break;
                    }
                    JsonObject r = new JsonObject();
                    r.addProperty("peer", peer);
                    JsonArray items = new JsonArray();
                    items.add(sourceItem(m, me.accid));
                    r.add("items", items);
                    d.addProperty("code", 0);
                    d.add("result", r);
                    break;
                }
                default:
                    if (tail.startsWith("group/manage/")) {
                        try {
                            JsonObject result = groupManage(me, tail.substring("group/manage/".length()), data);
                            d.addProperty("code", 0);
                            d.add("result", result);
                        } catch (IllegalArgumentException | Fail e) {
                            d.addProperty("code", 400);
                            d.addProperty("message", e.getMessage());
                        }
                        break;
                    }
                    // not offered: the HTTP front answers 404, which the app reads as "service not enabled"
                    return null;
            }
        }
        return wrap(d);
    }

    /**
     * Group management of ui/management/ManagementRepository (/api/group/manage/<path>, body
     * {"data":{gid,...}}): the user's capabilities in a group, its member list and one member,
     * moderation operations (operate: mute, unmute, kick, ban, unban, cancel_admin, pin, unpin,
     * delete, recall; personal_clear, personal_hide; report_spam) with their stored results
     * (operation), spam reports, the visibility of messages, the event feed, and joining by QR or
     * by an invitation card. Refusals answer the service's error codes, which the app translates.
     * The rights are those that capabilities states: the owner manages everyone but themselves,
     * an admin manages plain members, a member manages no one.
     */
    private JsonObject groupManage(Store.User me, String path, JsonObject data) {
        Store.Group g = store.groups.get(str(data, "gid"));
        if (g == null || g.status != 0) {
            throw new IllegalArgumentException("group_not_found");
        }
        Store.Member self = g.members.get(me.accid);
        int role = self == null || self.status != 0 ? -1 : self.type;
        long now = System.currentTimeMillis();
        JsonObject r = new JsonObject();
        switch (path) {
            case "capabilities": {
                r.addProperty("enabled", true);
                r.addProperty("gid", g.gid);
                r.addProperty("role", role);
                JsonArray permissions = new JsonArray();
                if (role > 0) {
                    for (String x : new String[]{"info", "mute", "ban", "kick", "cleanup", "messages", "settings", "logs"}) {
                        permissions.add(x);
                    }
                }
                r.add("permissions", permissions);
                r.addProperty("selfBanned", self != null && self.banned);
                r.addProperty("selfMutedUntil", self == null ? 0 : muteUntil(self, now));
                r.addProperty("allMuted", g.mute == 1);
                r.addProperty("isSystemAdmin", false);
                r.add("systemAdminMembers", new JsonArray());
                r.addProperty("serverTime", now);
                r.addProperty("version", g.version);
                r.addProperty("pinningEnabled", true);
                Store.Msg pinned = store.messagesById.get(g.pinned);
                if (pinned != null && "active".equals(pinned.state)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("messageId", pinned.msgId);
                    o.addProperty("senderUid", pinned.from);
                    o.addProperty("contentType", pinned.contentType);
                    o.addProperty("content", pinned.content);
                    r.add("pinnedMessage", o);
                }
                r.addProperty("spamReportsEnabled", true);
                long pending = 0;
                for (JsonObject report : g.reports.values()) {
                    pending += "pending".equals(str(report, "status")) ? 1 : 0;
                }
                r.addProperty("pendingReportCount", role > 0 ? pending : 0);
                JsonObject settings = new JsonObject();
                settings.addProperty("allowNewMembers", true);
                settings.addProperty("allowMemberInvite", g.joinType == 0);
                settings.addProperty("allowMemberShareQr", g.scan == 1);
                r.add("groupSettings", settings);
                return r;
            }
            case "members": {
                // a tribe's members are public (its home page names the owner); a group's are its members'
                if (role < 0 && !(g.tribe && str(data, "list").equals("members"))) {
                    throw new IllegalArgumentException("not_group_member");
                }
                String list = str(data, "list").isEmpty() ? "members" : str(data, "list");
                if ((list.equals("muted") || list.equals("banned")) && role < 1) {
                    throw new IllegalArgumentException("permission_denied");
                }
                String q = str(data, "q").toLowerCase(java.util.Locale.ROOT);
                List<JsonObject> found = new ArrayList<>();
                for (Store.Member m : g.members.values()) {
                    boolean in = list.equals("banned") ? m.banned : m.status == 0
                            && (list.equals("members") || list.equals("admins") && m.type > 0
                            || list.equals("muted") && muteUntil(m, now) != 0);
                    JsonObject o = managedMember(m, now);
                    if (in && (q.isEmpty() || str(o, "displayName").toLowerCase(java.util.Locale.ROOT).contains(q)
                            || m.mid.toLowerCase(java.util.Locale.ROOT).contains(q) || str(o, "minaId").equals(q))) {
                        found.add(o);
                    }
                }
                int page = Math.max(1, num(data, "page", 1));
                int size = Math.max(1, Math.min(100, num(data, "pageSize", 30)));
                JsonArray items = new JsonArray();
                for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
                    items.add(found.get(i));
                }
                r.addProperty("gid", g.gid);
                r.add("items", items);
                r.addProperty("total", found.size());
                r.add("systemAdminMembers", new JsonArray());
                r.addProperty("serverTime", now);
                r.addProperty("version", g.version);
                return r;
            }
            case "member": {
                if (role < 0) {
                    throw new IllegalArgumentException("not_group_member");
                }
                Store.Member m = g.members.get(str(data, "uid"));
                if (m != null && (m.status == 0 || m.banned)) {
                    r.add("member", managedMember(m, now));
                }
                r.addProperty("serverTime", now);
                r.addProperty("version", g.version);
                return r;
            }
            case "operate":
            case "personal_clear":
            case "personal_hide":
            case "report_spam": {
                String key = me.accid + "\n" + str(data, "operationId");
                JsonObject done = data.has("operationId") ? operations.get(key) : null;
                if (done != null) {
                    return done.deepCopy();
                }
                JsonObject result = operate(g, me, role, path.equals("operate") ? str(data, "action") : path, data, now);
                if (data.has("operationId")) {
                    operations.put(key, result.deepCopy());
                }
                return result;
            }
            case "operation": {
                JsonObject done = operations.get(me.accid + "\n" + str(data, "operationId"));
                if (done != null) {
                    return done.deepCopy();
                }
                r.addProperty("operationId", str(data, "operationId"));
                r.addProperty("status", "not_found");
                return r;
            }
            case "reports": {
                if (role < 1) {
                    throw new IllegalArgumentException("permission_denied");
                }
                JsonArray items = new JsonArray();
                for (JsonObject report : g.reports.values()) {
                    if ("pending".equals(str(report, "status"))) {
                        items.add(report.deepCopy());
                    }
                }
                r.add("items", items);
                r.addProperty("total", items.size());
                return r;
            }
            case "report_resolve": {
                if (role < 1) {
                    throw new IllegalArgumentException("permission_denied");
                }
                int resolved = 0;
                for (long id : messageIds(data)) {
                    JsonObject report = g.reports.get(id);
                    if (report == null) {
                        throw new IllegalArgumentException("report_not_found");
                    }
                    report.addProperty("status", "dismissed".equals(str(data, "action")) ? "dismissed" : "handled");
                    resolved++;
                }
                r.addProperty("resolved", resolved);
                return r;
            }
            case "visibility": {
                if (role < 0) {
                    throw new IllegalArgumentException("not_group_member");
                }
                JsonArray items = new JsonArray();
                for (long id : messageIds(data)) {
                    Store.Msg m = store.messagesById.get(id);
                    if (ofGroup(m, g)) {
                        items.add(sourceItem(m, me.accid));
                    }
                }
                if (items.size() == 0) {
                    throw new IllegalArgumentException("message_not_found");
                }
                r.addProperty("gid", g.gid);
                r.addProperty("version", g.version);
                r.add("items", items);
                return r;
            }
            case "join_invitation":
                // Accepting a group invitation card: the user joins at once, or, where the group
                // approves joins, the request waits for a manager (pending).
                JsonObject apply = new JsonObject();
                apply.addProperty("gid", g.gid);
                apply.addProperty("explain", str(data, "reason"));
                call(me, "applyAddMember", apply);
                r.addProperty("pending", !store.isMember(g, me.accid));
                return r;
            case "events": {
                // the moderation events after the client's cursor (ManagementRepository.syncGroupEvents)
                long after = num(data, "after", 0);
                int limit = Math.max(1, num(data, "limit", 100));
                JsonArray events = new JsonArray();
                for (JsonObject e : g.events) {
                    if (e.get("cursor").getAsLong() > after && events.size() < limit) {
                        events.add(e.deepCopy());
                    }
                }
                r.add("events", events);
                r.addProperty("cursor", events.size() == 0 ? after
                        : events.get(events.size() - 1).getAsJsonObject().get("cursor").getAsLong());
                return r;
            }
            case "join_qr":
                if (g.scan == 0) {
                    throw new IllegalArgumentException("joining by QR code is closed");
                }
                if (banned(g, me.accid)) {
                    throw new IllegalArgumentException("member_banned");
                }
                if (store.isMember(g, me.accid)) {
                    r.addProperty("joined", true);
                } else if (g.approve == 1) {
                    Store.GroupApply a = new Store.GroupApply();
                    a.id = String.valueOf(store.nextId());
                    a.gid = g.gid;
                    a.mid = me.accid;
                    a.explain = str(data, "reason");
                    a.joinSource = "qrcode";
                    a.time = System.currentTimeMillis();
                    store.groupApplies.put(a.id, a);
                    r.addProperty("pending", true);
                } else {
                    join(g, me.accid, me.accid, 15, "qrcode", null);
                    r.addProperty("joined", true);
                }
                return r;
            default:
                throw new IllegalArgumentException("unknown management call " + path);
        }
    }

    /** Stored results of the group operations, by actor and operation id. */
    private final Map<String, JsonObject> operations = new java.util.HashMap<>();

    private static long muteUntil(Store.Member m, long now) {
        return m.muteUntil == -1 || m.muteUntil > now ? m.muteUntil : 0;
    }

    /** A member as the management screens read it (ManagementViewHelper.bindMemberView). */
    private JsonObject managedMember(Store.Member m, long now) {
        Store.User u = store.user(m.mid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.mid);
        o.addProperty("displayName", !m.alias.isEmpty() ? m.alias : u == null ? m.mid : u.name);
        o.addProperty("alias", m.alias);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        o.addProperty("minaId", u == null ? "" : u.id);
        o.addProperty("role", m.banned ? -1 : m.type);
        o.addProperty("banned", m.banned);
        long until = muteUntil(m, now);
        o.addProperty("muteUntil", until);
        o.addProperty("allowMessages", until == 0);
        o.addProperty("joinTime", m.joinTime);
        return o;
    }

    private static List<Long> messageIds(JsonObject data) {
        List<Long> out = new ArrayList<>();
        for (String id : ids(data.get("messageIds"))) {
            try {
                out.add(Long.parseLong(id));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("invalid_message_ids");
            }
        }
        if (out.isEmpty() || out.size() > 100) {
            throw new IllegalArgumentException("invalid_message_ids");
        }
        return out;
    }

    /** Whether m is a stored message of group g. */
    private static boolean ofGroup(Store.Msg m, Store.Group g) {
        return m != null && m.convType == 1 && m.target.equals(g.gid);
    }

    /** One message's entry in an operation's results; error is null when it succeeded. */
    private static JsonObject messageResult(long id, String error) {
        JsonObject item = new JsonObject();
        item.addProperty("messageId", id);
        item.addProperty("success", error == null);
        if (error != null) {
            item.addProperty("error", error);
        }
        return item;
    }

    /** A message's state for one viewer, with its content while it is active (MessageStateResolver). */
    private static JsonObject sourceItem(Store.Msg m, String viewer) {
        JsonObject item = new JsonObject();
        item.addProperty("messageId", String.valueOf(m.msgId));
        item.addProperty("state", m.state);
        item.addProperty("hidden", m.hiddenFor.contains(viewer));
        if ("active".equals(m.state)) {
            JsonObject source = new JsonObject();
            source.addProperty("contentType", m.contentType);
            source.addProperty("content", m.content);
            source.addProperty("from", m.from);
            item.add("source", source);
        }
        return item;
    }

    /** Why actor may not apply action to target, or null when the rights allow it. */
    private static String refusal(Store.Group g, String actor, int actorRole, Store.Member target, String action) {
        if (target == null || target.status != 0 && !(action.equals("unban") && target.banned)) {
            return "target_not_member";
        }
        if (target.mid.equals(actor)) {
            return "self_target";
        }
        if (target.mid.equals(g.owner)) {
            return "protected_role";
        }
        if (action.equals("cancel_admin")) {
            return actorRole != 2 ? "permission_denied" : target.type != 1 ? "target_not_admin" : null;
        }
        if (actorRole == 2) {
            return null;
        }
        if (actorRole != 1) {
            return "permission_denied";
        }
        return target.type != 0 && !target.banned ? "protected_role" : null;
    }

    /** Runs one group operation and gives its result ({status, successCount, failureCount, results, ...}). */
    private JsonObject operate(Store.Group g, Store.User me, int role, String action, JsonObject data, long now) {
        if (role < 0) {
            throw new IllegalArgumentException("not_group_member");
        }
        JsonArray results = new JsonArray();
        JsonObject result = new JsonObject();
        switch (action) {
            case "mute":
            case "unmute":
            case "kick":
            case "ban":
            case "unban":
            case "cancel_admin": {
                Store.Member target = g.members.get(str(data, "uid"));
                String refused = refusal(g, me.accid, role, target, action);
                if (refused != null) {
                    throw new IllegalArgumentException(refused);
                }
                JsonObject state = new JsonObject();
                if (action.equals("mute")) {
                    long seconds = num(data, "durationSeconds", 0);
                    if (seconds != -1 && seconds <= 0) {
                        throw new IllegalArgumentException("invalid_duration");
                    }
                    target.muteUntil = seconds == -1 ? -1 : now + seconds * 1000;
                    state.addProperty("muteUntil", target.muteUntil);
                } else if (action.equals("unmute")) {
                    target.muteUntil = 0;
                } else if (action.equals("unban")) {
                    target.banned = false;
                } else if (action.equals("cancel_admin")) {
                    target.type = 0;
                    hub.groupEvent(g, me.accid, 10, Collections.singletonList(target.mid));
                } else {
                    // kick and ban take the member out of the group as the IM's kick does
                    hub.groupEvent(g, me.accid, 13, Collections.singletonList(target.mid));
                    target.status = 2;
                    target.banned = action.equals("ban");
                }
                event(g, action, target.mid, null, state, now);
                JsonObject item = new JsonObject();
                item.addProperty("uid", target.mid);
                item.addProperty("success", true);
                results.add(item);
                break;
            }
            case "pin":
            case "unpin":
            case "delete":
            case "recall": {
                if (role < 1) {
                    throw new IllegalArgumentException("permission_denied");
                }
                List<Long> ids = messageIds(data);
                JsonArray changed = new JsonArray();
                for (long id : ids) {
                    Store.Msg m = store.messagesById.get(id);
                    String error = !ofGroup(m, g) ? "message_group_mismatch"
                            : !"active".equals(m.state) ? "message_already_invalidated"
                            : action.equals("unpin") && g.pinned != id ? "pinned_message_changed" : null;
                    if (error == null) {
                        if (action.equals("pin")) {
                            g.pinned = id;
                        } else if (action.equals("unpin")) {
                            g.pinned = 0;
                        } else {
                            m.state = action.equals("delete") ? "deleted" : "recalled";
                            changed.add(String.valueOf(m.msgId));
                        }
                    }
                    results.add(messageResult(id, error));
                }
                event(g, action, null, action.equals("pin") || action.equals("unpin") ? null : changed, null, now);
                break;
            }
            case "personal_clear": {
                // the actor's own view: everything up to the group's latest message is cleared
                long latest = 0;
                for (Store.Msg m : store.messages(Store.convKey(1, me.accid, g.gid))) {
                    latest = Math.max(latest, m.messageId);
                }
                result.addProperty("clearCursor", latest);
                JsonObject item = new JsonObject();
                item.addProperty("success", true);
                results.add(item);
                break;
            }
            case "personal_hide":
                for (long id : messageIds(data)) {
                    Store.Msg m = store.messagesById.get(id);
                    boolean ok = ofGroup(m, g);
                    if (ok) {
                        m.hiddenFor.add(me.accid);
                    }
                    results.add(messageResult(id, ok ? null : "message_group_mismatch"));
                }
                break;
            case "report_spam": {
                for (long id : messageIds(data)) {
                    Store.Msg m = store.messagesById.get(id);
                    if (!ofGroup(m, g) || !"active".equals(m.state)) {
                        throw new IllegalArgumentException("invalid_message");
                    }
                    if (m.from.equals(me.accid)) {
                        throw new IllegalArgumentException("self_target");
                    }
                    JsonObject report = g.reports.get(id);
                    if (report == null || !"pending".equals(str(report, "status"))) {
                        Store.User sender = store.user(m.from);
                        report = new JsonObject();
                        report.addProperty("messageId", id);
                        report.addProperty("senderUid", m.from);
                        report.addProperty("senderName", sender == null ? m.from : sender.name);
                        report.addProperty("summary", m.contentType == 1 ? m.content : "[消息]");
                        report.addProperty("status", "pending");
                        report.add("reporters", new JsonArray());
                        g.reports.put(id, report);
                    }
                    JsonArray reporters = report.getAsJsonArray("reporters");
                    if (!reporters.contains(new com.google.gson.JsonPrimitive(me.accid))) {
                        reporters.add(me.accid);
                    }
                    report.addProperty("reportCount", reporters.size());
                }
                // ManagementRepository reshapes a submitted report into an operation result
                result.addProperty("submitted", true);
                result.addProperty("status", "pending");
                return result;
            }
            default:
                throw new IllegalArgumentException("unsupported_action");
        }
        int success = 0;
        for (JsonElement e : results) {
            success += e.getAsJsonObject().get("success").getAsBoolean() ? 1 : 0;
        }
        g.version++;
        result.addProperty("operationId", str(data, "operationId"));
        result.addProperty("action", action);
        result.addProperty("status", success == results.size() ? "succeeded" : success == 0 ? "failed" : "partial");
        result.addProperty("successCount", success);
        result.addProperty("failureCount", results.size() - success);
        result.add("results", results);
        result.addProperty("version", g.version);
        result.addProperty("serverTime", now);
        return result;
    }

    /** Appends a moderation event to the group's feed, which members' clients apply. */
    private static void event(Store.Group g, String type, String targetUid, JsonArray messageIds, JsonObject state, long now) {
        JsonObject e = new JsonObject();
        e.addProperty("cursor", g.events.size() + 1);
        e.addProperty("gid", g.gid);
        e.addProperty("type", type);
        if (targetUid != null) {
            e.addProperty("targetUid", targetUid);
        }
        if (messageIds != null) {
            e.add("messageIds", messageIds);
        }
        if (state != null) {
            e.add("state", state);
        }
        e.addProperty("version", g.version + 1);
        e.addProperty("serverTime", now);
        g.events.add(e);
    }

    private static String wrap(JsonObject d) {
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o.toString();
    }
}
