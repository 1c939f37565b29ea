// Stand-in for the chat backend's database: the in-memory state of the stand-in servers (users,
// sessions and tokens, SMS codes, friends and friend requests, groups, members and join requests,
// conversations and messages, moments, favourites, uploaded files). All methods lock the store.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    public static class User {
        public String id;          // numeric app user id (cxuserid)
        public String accid;       // IM user id (MQTT user name, friend_uid, mid)
        public String phone;
        public String name;
        public String avatar = "";
        public String sign = "";
        public String pwdMd5;      // MD5 hex of the login password, null when none set
        public String token;       // app session token (cx_usertoken)
        public String imToken;
        public String mqttPassword;
        public String mqttClientId;
        public String salt;
        public String pushToken = "";
        public String ext = "";            // profile ext JSON the app keeps (gender, cxh)
        public boolean phoneSearchable = true;   // found by phone (user/updateIsSerarch)
        public boolean numberSearchable = true;  // found by number (user/updateCxNoIsSerarch)
        public int pushDetail = 1;
        public int likeNotify = 1;         // square push-config: likes and comments on my posts
        public int commentNotify = 1;
        public final List<JsonObject> devices = new ArrayList<>();   // {id, device_name, createtime}
        public long created = System.currentTimeMillis();
        public final java.util.Set<String> trustedDevices = new java.util.HashSet<>(); // deviceTokens signed in by SMS
    }

    public static class Friend {
        public String alias = "";
        public String localExt = "";
        public boolean blocked;
    }

    public static class FriendRequest {
        public String id;
        public String from;
        public String to;
        public String remark = "";
        public long time;
        public int status;        // 0 pending, 2 agreed (SingleNoticeAdapter: 1 waiting, 2 added)
    }

    public static class Member {
        public String mid;
        public String alias = "";
        public int type;          // 0 member, 1 admin, 2 owner
        public int status;        // 0 in group, 2 left
        public long joinTime;
        public String localExt = "";
        public long muteUntil;    // personal mute: 0 none, -1 permanent, else end time (ms)
        public boolean banned;    // banned members are out (status 2) and may not rejoin
    }

    public static class Group {
        public String gid;
        public String name = "";
        public String owner;
        public String portrait = "";
        public long createDt = System.currentTimeMillis();
        public int mute;
        public int joinType;
        public int historyMessage = 1;
        public int approve;
        public int scan = 1;
        public int status;        // 0 active, 1 dismissed
        public String remoteExt = "";
        public String notice = "";
        public String noticeBy = "";
        public long noticeDt;
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final Map<String, String> localExt = new LinkedHashMap<>();
        // tribe profile (a tribe is an IM group with these fields set)
        public boolean tribe;
        public String intro = "";
        public String cid = "";
        public String province = "";
        public String city = "";
        // group management (ImRest.groupManage): state version, event feed, pinned message, reports
        public long version = 1;
        public long pinned;
        public final List<JsonObject> events = new ArrayList<>();
        public final Map<Long, JsonObject> reports = new LinkedHashMap<>();
    }

    public static class GroupApply {
        public String id;
        public String gid;
        public String mid;
        public String explain = "";
        public String joinSource = "apply";   // or "qrcode": applied by scanning the group's code
        public long time;
        public int status;        // 0 pending, 1 passed, 2 rejected
        public String approver = "";
        public String rejectReason = "";
        public int manage;
    }

    public static class Msg {
        public long messageId;
        public long msgId;
        public long seq;
        public int convType;
        public String from;
        public String target;
        public int contentType;
        public String content;
        public String mentionedTarget = "";
        public String pushContent = "";
        public long sendTime;
        public String state = "active";   // active, recalled or deleted
        public final java.util.Set<String> hiddenFor = new java.util.HashSet<>();
    }

    /** One user's view of one conversation. */
    public static class Conv {
        public String convId;
        public int convType;
        public long lastMid;
        public int unread;
        public int mentioned;
        public int top;
        public int muted;
        public String localExt = "";
        public String remoteExt = "";
        public String pushContent = "";
        public int contentType;
        public long sendTime;
    }

    public static class SmsCode {
        public String code;
        public String busitype;
        public long expires;
    }

    public static class Moment {
        public long id;
        public String accid;
        public String content = "";
        public String images = "";
        public long time;
        public final List<String> likes = new ArrayList<>();
        public final List<JsonObject> replies = new ArrayList<>();
    }

    public static class StoredFile {
        public byte[] bytes;
        public String contentType;
    }

    public final Map<String, User> usersByAccid = new LinkedHashMap<>();
    public final Map<String, Friend> friends = new LinkedHashMap<>();          // key owner + "\n" + friend
    public final Map<String, FriendRequest> friendRequests = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, GroupApply> groupApplies = new LinkedHashMap<>();
    /** Tribe highlight articles ("精华"), by id. */
    public final Map<Integer, Highlight> highlights = new LinkedHashMap<>();

    public static class Highlight {
        public int id;
        public String tid;
        public String title = "";
        public String intro = "";
        public String bodyJson = "[]";
        public String sender;
        public int revision = 1;
        public int status = 1;     // 1 shown, 0 withdrawn
        public long time = System.currentTimeMillis();
        public final List<JsonObject> comments = new ArrayList<>();
    }
    public final Map<String, List<Msg>> messages = new LinkedHashMap<>();     // key = conversation key
    public final Map<Long, Msg> messagesById = new LinkedHashMap<>();
    public final Map<String, Map<String, Conv>> convs = new LinkedHashMap<>(); // user -> convId -> conv
    public final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();        // phone -> code
    public final Map<String, String> captchas = new LinkedHashMap<>();         // phone -> captcha
    public final Map<String, String> verifiedMsgIds = new LinkedHashMap<>();   // msgid -> phone
    public final Map<Long, Moment> moments = new LinkedHashMap<>();
    public final Map<String, List<JsonObject>> favourites = new LinkedHashMap<>();
    public final Map<String, List<JsonObject>> silentQueue = new LinkedHashMap<>();
    public final Map<String, List<JsonObject>> eventLog = new LinkedHashMap<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    public final Map<String, String> cancelledPhones = new LinkedHashMap<>();  // phone of a deleted account -> its accid
    public final Map<String, JsonObject> appeals = new LinkedHashMap<>();      // account -> the appeal under review
    public final Map<String, JsonObject> webLogins = new LinkedHashMap<>();    // web QR ticket -> {state, accid}
    public final StickerPacks officialStickers = new StickerPacks();
    public final Map<String, JsonArray> favoriteStickers = new LinkedHashMap<>(); // user -> [{id, imgurl}]
    public final Map<String, JsonObject> stickerPacks = new LinkedHashMap<>();    // user -> {revision, pack_keys, deleted_keys}

    private final AtomicLong ids = new AtomicLong(100000);
    private long nextUserId = 10001;

    public long nextId() {
        return ids.incrementAndGet();
    }

    // ---- users -----------------------------------------------------------------------------

    public synchronized User userByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (User u : usersByAccid.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** A user by phone, IM id or numeric id (the "login_account" of the password login). */
    public synchronized User userByAccount(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        User u = usersByAccid.get(account);
        if (u != null) {
            return u;
        }
        for (User x : usersByAccid.values()) {
            if (account.equals(x.phone) || account.equals(x.id)) {
                return x;
            }
        }
        return null;
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : usersByAccid.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByImToken(String imToken) {
        if (imToken == null || imToken.isEmpty()) {
            return null;
        }
        for (User u : usersByAccid.values()) {
            if (imToken.equals(u.imToken)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User user(String accid) {
        return accid == null ? null : usersByAccid.get(accid);
    }

    public synchronized User createUser(String phone, String name) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.accid = "cx" + u.id;
        u.phone = phone;
        u.name = name == null || name.isEmpty() ? "user" + u.id : name;
        u.salt = Crypto.random(8);
        usersByAccid.put(u.accid, u);
        return u;
    }

    /** Starts a new session: new app token, new IM token (with new MQTT password and client id). */
    public synchronized void newSession(User u) {
        u.token = Crypto.random(32);
        u.mqttPassword = Crypto.random(20);
        u.mqttClientId = "c_" + u.accid + "_" + Crypto.random(6);
        u.imToken = Crypto.makeImToken(u.mqttPassword, u.accid, u.mqttClientId);
    }

    public synchronized void endSession(User u) {
        u.token = null;
        u.imToken = null;
        u.mqttPassword = null;
    }

    // ---- friends ---------------------------------------------------------------------------

    public synchronized Friend friend(String owner, String other) {
        return friends.get(owner + "\n" + other);
    }

    public synchronized boolean areFriends(String a, String b) {
        return friends.containsKey(a + "\n" + b) && friends.containsKey(b + "\n" + a);
    }

    public synchronized void makeFriends(String a, String b) {
        friends.putIfAbsent(a + "\n" + b, new Friend());
        friends.putIfAbsent(b + "\n" + a, new Friend());
    }

    public synchronized void removeFriend(String owner, String other) {
        friends.remove(owner + "\n" + other);
    }

    public synchronized List<String> friendIds(String owner) {
        List<String> list = new ArrayList<>();
        String prefix = owner + "\n";
        for (String key : friends.keySet()) {
            if (key.startsWith(prefix)) {
                list.add(key.substring(prefix.length()));
            }
        }
        return list;
    }

    public synchronized int pendingRequests(String to) {
        int n = 0;
        for (FriendRequest r : friendRequests.values()) {
            if (r.to.equals(to) && r.status == 0) {
                n++;
            }
        }
        return n;
    }

    public synchronized int pendingApprovals(String accid) {
        int n = 0;
        for (GroupApply a : groupApplies.values()) {
            Group g = groups.get(a.gid);
            if (a.status == 0 && g != null && isManager(g, accid)) {
                n++;
            }
        }
        return n;
    }

    /** friend_uid, alias, display_name, avatar, status, type, user_status, localExt, remoteExt of other as seen by owner. */
    public synchronized JsonObject friendBean(String owner, String other) {
        User u = usersByAccid.get(other);
        Friend f = friend(owner, other);
        JsonObject o = new JsonObject();
        o.addProperty("friend_uid", other);
        o.addProperty("alias", f != null && !f.alias.isEmpty() ? f.alias : u == null ? other : u.name);
        o.addProperty("display_name", u == null ? other : u.name);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        int status;
        if (owner.equals(other)) {
            status = 4;
        } else if (f != null && f.blocked) {
            status = 2;
        } else if (f != null) {
            status = 0;
        } else {
            status = 3;
        }
        o.addProperty("status", status);
        o.addProperty("type", 0);
        o.addProperty("user_status", u == null ? 1 : 0);
        o.addProperty("localExt", f == null ? "" : f.localExt);
        // the user's profile ext (gender, number) as user/updateUinfoIM keeps it; the app reads it from the friend row
        o.addProperty("remoteExt", u == null ? "" : u.ext);
        return o;
    }

    // ---- groups ----------------------------------------------------------------------------

    public synchronized boolean isMember(Group g, String accid) {
        Member m = g.members.get(accid);
        return m != null && m.status == 0;
    }

    public synchronized boolean isManager(Group g, String accid) {
        Member m = g.members.get(accid);
        return m != null && m.status == 0 && m.type > 0;
    }

    public synchronized List<String> memberIds(Group g) {
        List<String> list = new ArrayList<>();
        for (Member m : g.members.values()) {
            if (m.status == 0) {
                list.add(m.mid);
            }
        }
        return list;
    }

    public synchronized int memberCount(Group g) {
        return memberIds(g).size();
    }

    public synchronized JsonObject memberBean(Group g, Member m) {
        User u = usersByAccid.get(m.mid);
        JsonObject o = new JsonObject();
        o.addProperty("mid", m.mid);
        o.addProperty("alias", m.alias.isEmpty() && u != null ? u.name : m.alias);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        o.addProperty("type", m.type);
        o.addProperty("status", m.status);
        o.addProperty("user_status", u == null ? 1 : 0);
        o.addProperty("joinTime", m.joinTime);
        o.addProperty("localExt", m.localExt);
        o.addProperty("remoteExt", "");
        return o;
    }

    /** The group fields ChatManager reads (createGroup / getGroupInfo / mygrouplist / groupInfoAndMemberInfo). */
    public synchronized JsonObject groupBean(Group g, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", g.gid);
        o.addProperty("name", g.name);
        o.addProperty("owner", g.owner);
        o.addProperty("portrait", g.portrait);
        o.addProperty("create_dt", g.createDt);
        o.addProperty("history_message", g.historyMessage);
        o.addProperty("join_type", g.joinType);
        o.addProperty("member_count", memberCount(g));
        o.addProperty("member_total", memberCount(g));
        o.addProperty("mute", g.mute);
        o.addProperty("approve", g.approve);
        o.addProperty("scan", g.scan);
        o.addProperty("status", g.status);
        o.addProperty("remoteExt", g.remoteExt);
        String ext = g.localExt.get(viewer);
        o.addProperty("localExt", ext == null ? "" : ext);
        return o;
    }

    public synchronized JsonObject displayRef(String accid) {
        User u = usersByAccid.get(accid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", accid);
        o.addProperty("displayname", u == null ? accid : u.name);
        return o;
    }

    // ---- conversations and messages ------------------------------------------------------

    public static String convKey(int convType, String a, String b) {
        if (convType == 1) {
            return "g:" + b;
        }
        return a.compareTo(b) < 0 ? "p:" + a + ":" + b : "p:" + b + ":" + a;
    }

    public synchronized Conv conv(String user, String convId, int convType) {
        Map<String, Conv> map = convs.computeIfAbsent(user, k -> new LinkedHashMap<>());
        Conv c = map.get(convId);
        if (c == null) {
            c = new Conv();
            c.convId = convId;
            c.convType = convType;
            map.put(convId, c);
        }
        return c;
    }

    public synchronized List<Msg> messages(String key) {
        return messages.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** The message as the client's pullMsg handler reads it (DemoMessage), seen by viewer. */
    public static JsonObject messageBean(Msg m, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("messageId", m.messageId);
        o.addProperty("msgId", m.msgId);
        o.addProperty("seq", m.seq);
        o.addProperty("convType", m.convType);
        o.addProperty("from", m.from);
        o.addProperty("target", m.target);
        o.addProperty("contentType", m.contentType);
        o.addProperty("content", m.content);
        o.addProperty("mentionedTarget", m.mentionedTarget);
        o.addProperty("direction", m.from.equals(viewer) ? 1 : 0);
        o.addProperty("send_status", 1);
        o.addProperty("sendTime", m.sendTime);
        return o;
    }

    public static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }
}
