// Stand-in for the IM service's message logic behind the MQTT broker: stores what clients send on
// topic "MS" (chat messages, recalls), keeps each user's conversations, answers the command
// topics of com.selbelia.mpImSdk.Constant.MqttConstant (offLineMsgSync, pullMsg, OfflineMsgPull,
// pullMoreOldMsg, SyncMessage, ConfirmMessage, getUserInfo, getMemberInfo, BroadcastPull,
// SilentNotification, UpdatePushToken) and pushes to recipients what ChatManager's messageArrived
// reads: msgArrive, RecallNotification, friendRequest counts, group events (content type 12),
// group info (groupInfoAndMemberInfo), getUserInfo updates, silent notifications and the ROFL kick. Payloads are "<json>|0|success".
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImHub {

    private static final Set<String> COMMANDS = new HashSet<>(Arrays.asList(
            "MS", "offLineMsgSync", "pullMsg", "OfflineMsgPull", "pullMoreOldMsg", "SyncMessage",
            "ConfirmMessage", "getUserInfo", "getMemberInfo", "BroadcastPull", "SilentNotification",
            "UpdatePushToken"));

    private final Store store;
    private final MqttBroker broker;

    public ImHub(Store store, MqttBroker broker) {
        this.store = store;
        this.broker = broker;
    }

    public boolean handles(String topic) {
        return COMMANDS.contains(topic);
    }

    private static JsonObject obj(String payload) {
        JsonElement e = JsonParser.parseString(payload);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String key, long def) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    public void onPublish(String user, String topic, String payload) {
        synchronized (store) {
            switch (topic) {
                case "MS":
                    onSend(user, obj(payload));
                    break;
                case "offLineMsgSync":
                    offlineSync(user);
                    break;
                case "pullMsg":
                case "OfflineMsgPull":
                    pull(user, topic, obj(payload), false);
                    break;
                case "pullMoreOldMsg":
                    pull(user, topic, obj(payload), true);
                    break;
                case "SyncMessage":
                    sync(user, obj(payload));
                    break;
                case "ConfirmMessage": {
                    JsonObject o = obj(payload);
                    String target = str(o, "target");
                    Map<String, Store.Conv> map = store.convs.get(user);
                    if (map != null && map.containsKey(target)) {
                        map.get(target).unread = 0;
                        map.get(target).mentioned = 0;
                    }
                    break;
                }
                case "getUserInfo": {
                    String uid = str(obj(payload), "friend_uid");
                    if (store.user(uid) != null) {
                        broker.push(user, "getUserInfo", store.friendBean(user, uid).toString());
                    }
                    break;
                }
                case "getMemberInfo":
                    memberInfo(user, obj(payload));
                    break;
                case "BroadcastPull":
                    broadcastPull(user, obj(payload));
                    break;
                case "SilentNotification":
                    silent(user, obj(payload));
                    break;
                case "UpdatePushToken": {
                    Store.User u = store.user(user);
                    if (u != null) {
                        u.pushToken = str(obj(payload), "deviceToken");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    // ---- sending ---------------------------------------------------------------------------

    private void onSend(String user, JsonObject envelope) {
        JsonObject conv = envelope.has("conv") && envelope.get("conv").isJsonObject()
                ? envelope.getAsJsonObject("conv") : new JsonObject();
        JsonObject payload = envelope.has("payload") && envelope.get("payload").isJsonObject()
                ? envelope.getAsJsonObject("payload") : new JsonObject();
        int convType = (int) num(conv, "type", 0);
        String target = str(conv, "target");
        int contentType = (int) num(payload, "type", 1);
        String content = str(payload, "content");
        if (contentType == 0) {
            JsonObject c = null;
            try {
                JsonElement e = JsonParser.parseString(content);
                c = e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException ignored) {
                // not JSON: an ordinary notice
            }
            if (c != null && num(c, "code", -1) == 80) {
                recall(user, num(c, "msgId", -1), content);
                return;
            }
        }
        String mentioned = "";
        JsonElement m = payload.get("mentionedTarget");
        if (m != null && !m.isJsonNull()) {
            mentioned = m.isJsonArray() ? m.toString() : m.getAsString();
        }
        String pushContent = payload.has("pushContent") ? str(payload, "pushContent") : content;
        if (convType == 1) {
            Store.Group g = store.groups.get(target);
            if (g == null || g.status != 0 || !store.isMember(g, user)) {
                System.out.println("standin im refused send " + user + " -> group " + target);
                return;
            }
            if (g.mute == 1 && !store.isManager(g, user)) {
                System.out.println("standin im refused send (group muted) " + user + " -> " + target);
                return;
            }
            long until = g.members.get(user).muteUntil;
            if (until == -1 || until > System.currentTimeMillis()) {
                System.out.println("standin im refused send (member muted) " + user + " -> " + target);
                return;
            }
        } else if (store.user(target) == null) {
            System.out.println("standin im refused send " + user + " -> unknown user " + target);
            return;
        }
        deliver(user, convType, target, contentType, content, mentioned, pushContent, num(payload, "seq", 0));
    }

    /** Stores a message and tells each participant (msgArrive); returns it. */
    public Store.Msg deliver(String from, int convType, String target, int contentType, String content,
                             String mentioned, String pushContent, long seq) {
        synchronized (store) {
            Store.Msg msg = new Store.Msg();
            msg.messageId = store.nextId();
            msg.msgId = msg.messageId;
            msg.seq = seq != 0 ? seq : msg.messageId;
            msg.convType = convType;
            msg.from = from;
            msg.target = target;
            msg.contentType = contentType;
            msg.content = content;
            msg.mentionedTarget = mentioned == null ? "" : mentioned;
            msg.pushContent = pushContent == null ? content : pushContent;
            msg.sendTime = System.currentTimeMillis();
            store.messages(Store.convKey(convType, from, target)).add(msg);
            store.messagesById.put(msg.messageId, msg);
            for (String p : participants(convType, from, target)) {
                if (!p.equals(from) && convType == 0) {
                    Store.Friend f = store.friend(p, from);
                    if (f != null && f.blocked) {
                        continue;
                    }
                }
                String convId = convType == 1 ? target : p.equals(from) ? target : from;
                Store.Conv c = store.conv(p, convId, convType);
                boolean incoming = !p.equals(from);
                c.lastMid = msg.messageId;
                if (incoming && contentType != 12) {
                    c.unread++;
                }
                int mention = incoming && (msg.mentionedTarget.contains("\"" + p + "\"")
                        || msg.mentionedTarget.contains("\"ALL\"")) ? 1 : 0;
                if (mention == 1) {
                    c.mentioned = 1;
                }
                c.pushContent = msg.pushContent;
                c.contentType = contentType;
                c.sendTime = msg.sendTime;
                JsonObject o = new JsonObject();
                o.addProperty("convId", convId);
                o.addProperty("convType", convType);
                o.addProperty("direction", incoming ? 0 : 1);
                o.addProperty("contentType", contentType);
                o.addProperty("messageId", msg.messageId);
                o.addProperty("unread_num", incoming && contentType != 12 ? 1 : 0);
                o.addProperty("mentioned", mention);
                o.addProperty("isTop", c.top);
                o.addProperty("muted", c.muted);
                o.addProperty("localExt", c.localExt);
                o.addProperty("remoteExt", c.remoteExt);
                o.addProperty("pushContent", msg.pushContent);
                o.addProperty("sendTime", msg.sendTime);
                broker.push(p, "msgArrive", o.toString());
            }
            return msg;
        }
    }

    private List<String> participants(int convType, String from, String target) {
        if (convType == 1) {
            Store.Group g = store.groups.get(target);
            return g == null ? new ArrayList<>() : store.memberIds(g);
        }
        List<String> list = new ArrayList<>();
        list.add(from);
        if (!target.equals(from)) {
            list.add(target);
        }
        return list;
    }

    private void recall(String user, long msgId, String recallContent) {
        Store.Msg msg = store.messagesById.get(msgId);
        if (msg == null) {
            return;
        }
        boolean allowed = msg.from.equals(user);
        if (!allowed && msg.convType == 1) {
            Store.Group g = store.groups.get(msg.target);
            allowed = g != null && store.isManager(g, user);
        }
        if (!allowed) {
            System.out.println("standin im refused recall " + user + " " + msgId);
            return;
        }
        msg.contentType = 0;
        msg.content = recallContent;
        msg.pushContent = recallContent;
        msg.state = "recalled";
        // A participant that stored the message already keeps it under its messageId and does not
        // pull it again: the recall also goes into the conversation as a message of its own (a new
        // messageId carrying the recalled msgId), which a later pull or offline sync brings and
        // the client applies to its copy.
        Store.Msg recallMsg = new Store.Msg();
        recallMsg.messageId = store.nextId();
        recallMsg.msgId = msg.msgId;
        recallMsg.seq = recallMsg.messageId;
        recallMsg.convType = msg.convType;
        recallMsg.from = msg.from;
        recallMsg.target = msg.target;
        recallMsg.contentType = 0;
        recallMsg.content = recallContent;
        recallMsg.pushContent = recallContent;
        recallMsg.sendTime = System.currentTimeMillis();
        store.messages(Store.convKey(msg.convType, msg.from, msg.target)).add(recallMsg);
        store.messagesById.put(recallMsg.messageId, recallMsg);
        JsonObject note = new JsonObject();
        note.addProperty("target", msg.target);
        note.addProperty("from", msg.from);
        note.addProperty("msgId", msg.msgId);
        for (String p : participants(msg.convType, msg.from, msg.target)) {
            String convId = msg.convType == 1 ? msg.target : p.equals(msg.from) ? msg.target : msg.from;
            Map<String, Store.Conv> map = store.convs.get(p);
            Store.Conv c = map == null ? null : map.get(convId);
            if (c != null) {
                if (c.lastMid == msg.messageId) {
                    c.contentType = 0;
                    c.pushContent = recallContent;
                }
                c.lastMid = recallMsg.messageId;
                // A client pulls as many messages as it has unread: with unread ones pending, the
                // page must also hold the recall entry.
                if (!p.equals(msg.from) && c.unread > 0) {
                    c.unread++;
                }
            }
            broker.push(p, "RecallNotification", note.toString());
        }
    }

    /** A group event message (content type 12) {type, operator{uid,displayname}, operated[...]}. */
    public void groupEvent(Store.Group g, String operator, int type, List<String> operated) {
        groupEvent(g, operator, type, operated, null, null);
    }

    /** A join also says how the member came (joinSource) and which manager let them in (approver, or null). */
    public void groupEvent(Store.Group g, String operator, int type, List<String> operated, String joinSource, String approver) {
        synchronized (store) {
            JsonObject e = new JsonObject();
            e.addProperty("type", type);
            e.add("operator", store.displayRef(operator));
            JsonArray arr = new JsonArray();
            for (String uid : operated) {
                arr.add(store.displayRef(uid));
            }
            if (type == 2) {
                // a rename's one operated entry carries the group's new name
                JsonObject renamed = new JsonObject();
                renamed.addProperty("uid", g.gid);
                renamed.addProperty("displayname", g.name);
                arr.add(renamed);
            }
            e.add("operated", arr);
            if (joinSource != null) {
                e.addProperty("joinSource", joinSource);
            }
            if (approver != null) {
                e.add("approver", store.displayRef(approver));
            }
            e.addProperty("gid", g.gid);
            e.addProperty("name", g.name);
            deliver(operator, 1, g.gid, 12, e.toString(), "", e.toString(), 0);
        }
    }

    /** Sends the user its friend-request and group-approval counts. */
    public void pushRequestCounts(String accid) {
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.addProperty("num", store.pendingRequests(accid));
            o.addProperty("approval_num", store.pendingApprovals(accid));
            broker.push(accid, "friendRequest", o.toString());
        }
    }

    /** Sends owner the current view of other (friend table upsert on the client). */
    public void pushUserInfo(String owner, String other) {
        synchronized (store) {
            broker.push(owner, "getUserInfo", store.friendBean(owner, other).toString());
        }
    }

    /** Sends each member the group with its members (groupInfoAndMemberInfo replaces the client's stored group). */
    public void pushGroupInfo(Store.Group g) {
        synchronized (store) {
            JsonArray members = new JsonArray();
            for (Store.Member m : g.members.values()) {
                members.add(store.memberBean(g, m));
            }
            for (String p : store.memberIds(g)) {
                JsonObject o = store.groupBean(g, p);
                o.add("members", members);
                broker.push(p, "groupInfoAndMemberInfo", o.toString());
            }
        }
    }

    public void kick(String accid, String reason) {
        broker.kick(accid, reason);
    }

    // ---- pulls -----------------------------------------------------------------------------

    private void offlineSync(String user) {
        JsonArray arr = new JsonArray();
        Map<String, Store.Conv> map = store.convs.get(user);
        if (map != null) {
            for (Store.Conv c : map.values()) {
                if (c.lastMid == 0) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("convId", c.convId);
                o.addProperty("convType", c.convType);
                o.addProperty("messageId", c.lastMid);
                o.addProperty("unread_num", c.unread);
                o.addProperty("muted", c.muted);
                o.addProperty("isTop", c.top);
                o.addProperty("pushContent", c.pushContent);
                o.addProperty("contentType", c.contentType);
                o.addProperty("sendTime", c.sendTime);
                o.addProperty("mentioned", c.mentioned);
                o.addProperty("localExt", c.localExt);
                o.addProperty("remoteExt", c.remoteExt);
                arr.add(o);
            }
        }
        broker.push(user, "offLineMsgSync", arr.toString());
        List<JsonObject> queued = store.silentQueue.remove(user);
        if (queued != null && !queued.isEmpty()) {
            broker.push(user, "OfflineSilentNotification", Store.array(queued).toString());
        }
        if (store.pendingRequests(user) > 0 || store.pendingApprovals(user) > 0) {
            pushRequestCounts(user);
        }
    }

    private List<Store.Msg> conversation(String user, String target) {
        Store.Group g = store.groups.get(target);
        if (g != null) {
            Store.Member m = g.members.get(user);
            return m == null ? new ArrayList<>() : store.messages(Store.convKey(1, user, target));
        }
        return store.messages(Store.convKey(0, user, target));
    }

    private void pull(String user, String topic, JsonObject req, boolean older) {
        String target = str(req, "target");
        long messageId = num(req, "messageId", 0);
        int pagesize = (int) Math.max(1, Math.min(100, num(req, "pagesize", 60)));
        List<Store.Msg> all = conversation(user, target);
        List<Store.Msg> picked = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && picked.size() < pagesize; i--) {
            Store.Msg m = all.get(i);
            boolean take = older ? m.messageId < messageId : messageId <= 0 || m.messageId <= messageId;
            if (take && visible(user, m)) {
                picked.add(0, m);
            }
        }
        JsonArray arr = new JsonArray();
        for (Store.Msg m : picked) {
            arr.add(Store.messageBean(m, user));
        }
        broker.push(user, topic, arr.toString());
    }

    /** Blocked senders' messages are not shown to the user who blocked them. */
    private boolean visible(String user, Store.Msg m) {
        if (m.convType != 0 || m.from.equals(user)) {
            return true;
        }
        Store.Friend f = store.friend(user, m.from);
        return f == null || !f.blocked;
    }

    private void sync(String user, JsonObject req) {
        String target = str(req, "target");
        long messageId = num(req, "messageId", 0);
        JsonArray arr = new JsonArray();
        for (Store.Msg m : conversation(user, target)) {
            if (m.messageId > messageId && arr.size() < 60 && visible(user, m)) {
                arr.add(Store.messageBean(m, user));
            }
        }
        broker.push(user, "pullMsg", arr.toString());
    }

    private void memberInfo(String user, JsonObject req) {
        String gid = str(req, "gid");
        Store.Group g = store.groups.get(gid);
        if (g == null || !g.members.containsKey(user)) {
            return;
        }
        JsonArray list = new JsonArray();
        JsonElement mids = req.get("mids");
        if (mids != null && mids.isJsonArray()) {
            for (JsonElement e : mids.getAsJsonArray()) {
                Store.Member m = g.members.get(e.getAsString());
                if (m != null) {
                    list.add(store.memberBean(g, m));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("gid", gid);
        o.add("list", list);
        broker.push(user, "getMemberInfo", o.toString());
    }

    private void broadcastPull(String user, JsonObject req) {
        Store.Msg m = store.messagesById.get(num(req, "msgId", -1));
        if (m == null) {
            return;
        }
        String convId = m.convType == 1 ? m.target : m.from.equals(user) ? m.target : m.from;
        Store.Conv c = store.conv(user, convId, m.convType);
        JsonObject conv = new JsonObject();
        conv.addProperty("convId", convId);
        conv.addProperty("convType", m.convType);
        conv.addProperty("direction", m.from.equals(user) ? 1 : 0);
        conv.addProperty("contentType", m.contentType);
        conv.addProperty("messageId", m.messageId);
        conv.addProperty("mentioned", 0);
        conv.addProperty("pushContent", m.pushContent);
        conv.addProperty("sendTime", m.sendTime);
        conv.addProperty("localExt", c.localExt);
        conv.addProperty("remoteExt", c.remoteExt);
        conv.addProperty("isTop", c.top);
        conv.addProperty("muted", c.muted);
        JsonObject info = Store.messageBean(m, user);
        info.addProperty("localExt", "");
        info.addProperty("remoteExt", "");
        JsonObject o = new JsonObject();
        o.add("convInfo", conv);
        o.add("messageInfo", info);
        broker.push(user, "BroadcastPull", o.toString());
    }

    private void silent(String user, JsonObject req) {
        String targetId = str(req, "targetId");
        boolean onlineOnly = num(req, "sendToOnlineUsersOnly", 0) != 0;
        List<String> to = new ArrayList<>();
        Store.Group g = store.groups.get(targetId);
        if (g != null) {
            if (!store.isMember(g, user)) {
                return;
            }
            to.addAll(store.memberIds(g));
            to.remove(user);
        } else if (store.user(targetId) != null) {
            to.add(targetId);
        }
        JsonObject n = new JsonObject();
        n.addProperty("seq", store.nextId());
        n.addProperty("senderId", user);
        n.addProperty("targetId", targetId);
        n.addProperty("notificationContent", str(req, "notificationContent"));
        n.addProperty("pushContent", str(req, "pushContent"));
        n.addProperty("notificationTime", System.currentTimeMillis());
        n.addProperty("sendToOnlineUsersOnly", onlineOnly ? 1 : 0);
        for (String p : to) {
            if (broker.online(p)) {
                broker.push(p, "SilentNotification", n.toString());
            } else if (!onlineOnly) {
                store.silentQueue.computeIfAbsent(p, k -> new ArrayList<>()).add(n);
            }
        }
    }
}
