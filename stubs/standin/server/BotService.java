// Stand-in for the AI-agent service behind "/service/bot-management/v1/" (BotManagementClient):
// the user's assistants (create, read, edit, enable, delete, credential reset, proactive setting,
// messages sent to a bot), the MCP endpoint, MCP consents opened by an outside client
// (minamcp://authorize?consent_id=...) and the grants they become, kept in memory per account.
// A group's assistants (groups/<gid>/agents[/<bot_id>]): the group owner invites one of their own
// assistants, removes it or changes its call_scope; members list them (GroupRobotsActivity).
// Calls carry "Authorization: Bearer <cx_usertoken>"; JSON in, JSON out.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BotService {

    /** A reply: HTTP status and JSON body. */
    public static final class Reply {
        public final int status;
        public final String body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body.toString();
        }
    }

    private static final Pattern BOT = Pattern.compile("agents/(bot_[a-f0-9]{32})(/.*)?");
    private static final Pattern BOT_GRANTS = Pattern.compile("agents/(bot_[a-f0-9]{32})/mcp/grants(/.*)?");
    private static final Pattern GROUP_GRANTS = Pattern.compile("mcp/groups/([A-Za-z0-9_.:-]{1,128})/(grants|policy)(/.*)?");
    private static final Pattern CONSENT = Pattern.compile("mcp/consents/(con_[a-f0-9]{32})(/.*)?");
    private static final Pattern GRANT_PATH = Pattern.compile("/(grt_[a-f0-9]{32})(?:/destinations/(dst_[a-f0-9]{32}))?");

    private final Store store;
    private final String publicBase;
    /** bot_id → assistant, in creation order. */
    public final Map<String, JsonObject> agents = new LinkedHashMap<>();
    /** grant_id → grant. */
    public final Map<String, JsonObject> grants = new LinkedHashMap<>();
    /** consent_id → consent. */
    public final Map<String, JsonObject> consents = new LinkedHashMap<>();
    /** bot_id → messages users sent to it. */
    public final Map<String, JsonArray> botMessages = new LinkedHashMap<>();
    private final Map<String, String> createdByKey = new LinkedHashMap<>();
    private final Map<String, JsonObject> groupPolicies = new LinkedHashMap<>();
    /** Group id → bot_id → the assistant's membership in that group. */
    private final Map<String, Map<String, JsonObject>> groupAgents = new LinkedHashMap<>();

    public BotService(Store store, String publicBase) {
        this.store = store;
        this.publicBase = publicBase;
    }

    private static String id(String prefix) {
        return prefix + Crypto.md5Hex(java.util.UUID.randomUUID().toString());
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply error(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("message", message);
        return new Reply(status, o);
    }

    private static JsonObject json(String body) {
        try {
            return body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject list(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("agents", array);
        return o;
    }

    /** Handles one call; resource is the path after "v1/", query the raw query (or null). */
    public synchronized Reply handle(String method, String resource, String query, String authorization,
                                     String idempotencyKey, String body) {
        JsonObject in = json(body);
        // An outside MCP client asks for a user's consent: no Mina session.
        if (resource.equals("mcp/consents") && method.equals("POST")) {
            return newConsent(in);
        }
        Store.User u = authorization != null && authorization.startsWith("Bearer ")
                ? store.userByToken(authorization.substring("Bearer ".length())) : null;
        Matcher m;
        if (resource.equals("availability")) {
            JsonObject o = new JsonObject();
            o.addProperty("visible", u != null);
            o.addProperty("agent", u != null);
            o.addProperty("mcp", u != null);
            o.addProperty("create", u != null);
            return ok(o);
        }
        if (u == null) {
            return error(401, "unauthorized", "login expired");
        }
        if (resource.equals("agents")) {
            if (method.equals("GET")) {
                java.util.List<JsonObject> mine = new java.util.ArrayList<>();
                for (JsonObject a : agents.values()) {
                    if (a.get("owner_id").getAsString().equals(u.accid)) {
                        mine.add(a);
                    }
                }
                return ok(list(mine));
            }
            if (method.equals("POST")) {
                return createAgent(u, in, idempotencyKey);
            }
        } else if ((m = BOT_GRANTS.matcher(resource)).matches()) {
            JsonObject agent = agents.get(m.group(1));
            if (agent == null || !agent.get("owner_id").getAsString().equals(u.accid)) {
                return error(404, "not_found", "assistant not found");
            }
            return grants(method, m.group(2), u, "bot", m.group(1), null);
        } else if ((m = BOT.matcher(resource)).matches()) {
            return agent(method, m.group(1), m.group(2) == null ? "" : m.group(2), u, in);
        } else if (resource.equals("mcp/connection") && method.equals("GET")) {
            JsonObject o = new JsonObject();
            o.addProperty("state", "configured");
            o.addProperty("server_url", publicBase + "/mcp");
            return ok(o);
        } else if (resource.equals("mcp/grants") || resource.startsWith("mcp/grants/")) {
            return grants(method, resource.substring("mcp/grants".length()), u, "user", null, null);
        } else if ((m = GROUP_GRANTS.matcher(resource)).matches()) {
            if (m.group(2).equals("policy")) {
                JsonObject policy = groupPolicies.computeIfAbsent(m.group(1), k -> new JsonObject());
                if (method.equals("PUT")) {
                    for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                        policy.add(e.getKey(), e.getValue());
                    }
                }
                return ok(policy);
            }
            return grants(method, m.group(3), u, null, null, m.group(1));
        } else if ((m = CONSENT.matcher(resource)).matches()) {
            return consent(method, m.group(1), m.group(2) == null ? "" : m.group(2), query, u, in);
        } else if (resource.startsWith("groups/")) {
            return groupAgents(method, resource.split("/"), u, in);
        }
        return error(404, "not_found", "no such resource");
    }

    private Reply groupAgents(String method, String[] parts, Store.User me, JsonObject in) {
        if (parts.length < 3 || !parts[2].equals("agents")) {
            return error(404, "not_found", "no such resource");
        }
        Store.Group g = store.groups.get(parts[1]);
        if (g == null || g.status != 0 || !store.isMember(g, me.accid)) {
            return error(404, "group_not_found", "not a member of this group");
        }
        Map<String, JsonObject> inGroup = groupAgents.computeIfAbsent(g.gid, k -> new LinkedHashMap<>());
        boolean owner = me.accid.equals(g.owner);
        if (parts.length == 3 && method.equals("GET")) {
            for (JsonObject member : inGroup.values()) {
                callState(member, g);
            }
            JsonObject r = list(inGroup.values());
            r.addProperty("scope_supported", true);
            return ok(r);
        }
        if (parts.length == 3 && method.equals("POST")) {
            JsonObject a = agents.get(in.has("bot_id") ? in.get("bot_id").getAsString() : "");
            if (!owner || a == null || !a.get("owner_id").getAsString().equals(me.accid)) {
                return error(403, "forbidden", "only the group owner can invite their own assistant");
            }
            JsonObject member = a.deepCopy();
            member.addProperty("creator_id", me.accid);
            member.addProperty("creator_name", me.name);
            member.addProperty("membership_status", "joined");
            member.addProperty("call_scope", "all");
            member.addProperty("call_enabled", true);
            inGroup.put(a.get("bot_id").getAsString(), member);
            return ok(callState(member, g));
        }
        JsonObject member = parts.length == 4 ? inGroup.get(parts[3]) : null;
        if (member == null) {
            return error(404, "agent_not_found", "the assistant is not in this group");
        }
        if (!owner && !member.get("creator_id").getAsString().equals(me.accid)) {
            return error(403, "forbidden", "not allowed");
        }
        if (method.equals("DELETE")) {
            inGroup.remove(parts[3]);
            return ok(new JsonObject());
        }
        if (method.equals("PUT") && in.has("call_scope")) {
            member.add("call_scope", in.get("call_scope"));
        }
        if (method.equals("PUT") && in.has("call_enabled") && owner) {
            member.add("call_enabled", in.get("call_enabled"));
        }
        return ok(callState(member, g));
    }

    /** Whether the group's members can call the assistant now, and why not (GroupCallMessages). */
    private JsonObject callState(JsonObject member, Store.Group g) {
        JsonObject a = agents.get(member.get("bot_id").getAsString());
        String reason = a == null || !a.get("enabled").getAsBoolean() || !a.get("connected").getAsBoolean()
                ? "agent_disconnected" : g.mute == 1 ? "group_muted" : "";
        member.addProperty("call_allowed", reason.isEmpty());
        member.addProperty("reason", reason);
        return member;
    }

    private Reply createAgent(Store.User u, JsonObject in, String key) {
        String name = in.has("name") ? in.get("name").getAsString().trim() : "";
        if (name.isEmpty() || name.codePointCount(0, name.length()) > 24) {
            return error(400, "invalid_name", "名称需为 1 至 24 个字符");
        }
        if (key != null && createdByKey.containsKey(u.accid + "/" + key)) {
            return ok(agents.get(createdByKey.get(u.accid + "/" + key)));
        }
        JsonObject a = new JsonObject();
        String botId = id("bot_");
        a.addProperty("bot_id", botId);
        a.addProperty("name", name);
        a.addProperty("avatar", in.has("avatar") ? in.get("avatar").getAsString() : "blue");
        a.addProperty("description", in.has("description") ? in.get("description").getAsString() : "");
        a.addProperty("enabled", !in.has("enabled") || in.get("enabled").getAsBoolean());
        a.addProperty("owner_id", u.accid);
        a.addProperty("app_id", "app_" + botId.substring(4, 20));
        a.addProperty("gateway_url", publicBase.replace("https://", "wss://") + "/gateway");
        a.addProperty("credential_version", 1);
        a.addProperty("revision", 1);
        a.addProperty("client_type", "");
        a.addProperty("transport_ready", false);
        a.addProperty("connected", false);
        a.addProperty("chat_ready", false);
        agents.put(botId, a);
        if (key != null) {
            createdByKey.put(u.accid + "/" + key, botId);
        }
        JsonObject reply = a.deepCopy();
        reply.addProperty("app_secret", Crypto.md5Hex(botId + System.nanoTime()));
        return ok(reply);
    }

    private Reply agent(String method, String botId, String sub, Store.User u, JsonObject in) {
        JsonObject a = agents.get(botId);
        boolean owner = a != null && a.get("owner_id").getAsString().equals(u.accid);
        if (a == null) {
            return error(404, "not_found", "assistant not found");
        }
        if (sub.equals("/messages") && method.equals("POST")) {
            // Anyone may write to a bot; the reply comes later through its gateway.
            JsonObject msg = in.deepCopy();
            msg.addProperty("from", u.accid);
            botMessages.computeIfAbsent(botId, k -> new JsonArray()).add(msg);
            JsonObject ack = new JsonObject();
            ack.addProperty("accepted", true);
            ack.addProperty("message_id", id("msg_"));
            return ok(ack);
        }
        if (!owner) {
            return sub.isEmpty() && method.equals("GET") ? ok(publicView(a)) : error(403, "forbidden", "not your assistant");
        }
        long revision = a.get("revision").getAsLong();
        boolean write = !method.equals("GET");
        if (write && in.has("revision") && in.get("revision").getAsLong() != revision) {
            return error(409, "stale_revision", "助理已在别处修改，请刷新");
        }
        switch (sub) {
            case "":
                if (method.equals("GET")) {
                    return ok(a);
                }
                if (method.equals("DELETE")) {
                    agents.remove(botId);
                    grants.values().removeIf(g -> botId.equals(g.has("bot_id") ? g.get("bot_id").getAsString() : null));
                    JsonObject o = new JsonObject();
                    o.addProperty("deleted", true);
                    return ok(o);
                }
                if (method.equals("PUT")) {
                    for (String field : new String[]{"name", "avatar", "description", "enabled"}) {
                        if (in.has(field)) {
                            a.add(field, in.get(field));
                        }
                    }
                    a.addProperty("revision", revision + 1);
                    return ok(a);
                }
                break;
            case "/credentials/reset":
                a.addProperty("credential_version", a.get("credential_version").getAsLong() + 1);
                a.addProperty("revision", revision + 1);
                a.addProperty("connected", false);
                JsonObject reply = a.deepCopy();
                reply.addProperty("app_secret", Crypto.md5Hex(botId + System.nanoTime()));
                return ok(reply);
            case "/proactive": {
                JsonObject p = a.has("proactive") ? a.getAsJsonObject("proactive") : new JsonObject();
                if (!p.has("revision")) {
                    p.addProperty("enabled", false);
                    p.addProperty("revision", 1);
                }
                if (method.equals("PUT")) {
                    if (in.has("revision") && in.get("revision").getAsLong() != p.get("revision").getAsLong()) {
                        return error(409, "revision_conflict", "设置已在别处修改");
                    }
                    p.add("enabled", in.get("enabled"));
                    p.addProperty("revision", p.get("revision").getAsLong() + 1);
                }
                a.add("proactive", p);
                return ok(p);
            }
            case "/media": {
                JsonObject o = new JsonObject();
                o.addProperty("media_id", id("med_"));
                return ok(o);
            }
            default:
                break;
        }
        return error(404, "not_found", "no such resource");
    }

    private static JsonObject publicView(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String field : new String[]{"bot_id", "name", "avatar", "description", "enabled"}) {
            o.add(field, a.get(field));
        }
        return o;
    }

    /** Grant lists and revocations, for the user's own grants, a bot's, or a group's destinations. */
    private Reply grants(String method, String sub, Store.User u, String senderType, String botId, String group) {
        sub = sub == null ? "" : sub;
        if (method.equals("GET") && sub.isEmpty()) {
            java.util.List<JsonObject> out = new java.util.ArrayList<>();
            for (JsonObject g : grants.values()) {
                if (!g.get("owner_id").getAsString().equals(u.accid) && group == null) {
                    continue;
                }
                if (senderType != null && !senderType.equals(g.get("sender_type").getAsString())) {
                    continue;
                }
                if (botId != null && !botId.equals(g.get("bot_id").getAsString())) {
                    continue;
                }
                if (group != null && destination(g, "group", group) == null) {
                    continue;
                }
                out.add(g);
            }
            return ok(list(out));
        }
        Matcher record = Pattern.compile("/(grt_[a-f0-9]{32})/record").matcher(sub);
        if (method.equals("DELETE") && record.matches()) {
            // Only ended grants leave the user's list.
            JsonObject g = grants.get(record.group(1));
            if (g == null || !g.get("owner_id").getAsString().equals(u.accid) || g.get("state").getAsString().equals("active")) {
                return error(409, "grant_active", "授权仍有效");
            }
            grants.remove(record.group(1));
            return ok(g);
        }
        Matcher m = GRANT_PATH.matcher(sub);
        if (!method.equals("DELETE") || !m.matches()) {
            return error(405, "method_not_allowed", "not allowed");
        }
        JsonObject g = grants.get(m.group(1));
        if (g == null || (group == null && !g.get("owner_id").getAsString().equals(u.accid))) {
            return error(404, "grant_not_found", "授权不存在");
        }
        if (m.group(2) != null) {
            for (JsonElement d : g.getAsJsonArray("destinations")) {
                if (d.getAsJsonObject().get("destination_ref").getAsString().equals(m.group(2))) {
                    d.getAsJsonObject().addProperty("state", "revoked");
                }
            }
        } else {
            g.addProperty("state", "revoked");
            for (JsonElement d : g.getAsJsonArray("destinations")) {
                d.getAsJsonObject().addProperty("state", "revoked");
            }
        }
        return ok(g);
    }

    private static JsonObject destination(JsonObject grant, String type, String target) {
        for (JsonElement d : grant.getAsJsonArray("destinations")) {
            JsonObject o = d.getAsJsonObject();
            if (o.get("type").getAsString().equals(type) && o.get("target_id").getAsString().equals(target)) {
                return o;
            }
        }
        return null;
    }

    private Reply newConsent(JsonObject in) {
        JsonObject c = new JsonObject();
        String consentId = id("con_");
        c.addProperty("consent_id", consentId);
        c.addProperty("client_name", in.has("client_name") ? in.get("client_name").getAsString() : "MCP client");
        c.addProperty("client_domain", in.has("client_domain") ? in.get("client_domain").getAsString() : "");
        c.add("requested_scopes", in.has("scopes") ? in.get("scopes") : JsonParser.parseString("[\"messages:send\"]"));
        c.addProperty("expires_at_ms", System.currentTimeMillis() + 10 * 60_000L);
        c.addProperty("state", "pending");
        c.add("choices", new JsonArray());
        consents.put(consentId, c);
        JsonObject reply = new JsonObject();
        reply.addProperty("consent_id", consentId);
        reply.addProperty("authorize_url", "minamcp://authorize?consent_id=" + consentId);
        return ok(reply);
    }

    private Reply consent(String method, String consentId, String sub, String query, Store.User u, JsonObject in) {
        JsonObject c = consents.get(consentId);
        if (c == null) {
            return error(404, "consent_not_found", "授权请求不存在");
        }
        String state = c.get("state").getAsString();
        if (method.equals("GET") && sub.isEmpty()) {
            return ok(c);
        }
        if (c.has("user") && !c.get("user").getAsString().equals(u.accid)) {
            return error(409, "consent_claimed", "授权请求已被其他账号处理");
        }
        if (!state.equals("pending") && !state.equals("claimed")) {
            return error(409, "consent_" + state, "授权请求已结束");
        }
        if (c.get("expires_at_ms").getAsLong() < System.currentTimeMillis()) {
            c.addProperty("state", "expired");
            return error(410, "consent_expired", "授权请求已过期");
        }
        switch (method + " " + sub) {
            case "POST /claim": {
                c.addProperty("state", "claimed");
                c.addProperty("user", u.accid);
                JsonObject o = c.deepCopy();
                o.addProperty("personal_sender_supported", true);
                return ok(o);
            }
            case "POST /reject":
                c.addProperty("state", "rejected");
                return ok(c);
            case "POST /choices": {
                JsonArray choices = new JsonArray();
                for (JsonElement t : in.has("targets") ? in.getAsJsonArray("targets") : new JsonArray()) {
                    choices.add(choice(c, t.getAsJsonObject().get("type").getAsString(),
                            t.getAsJsonObject().get("target_id").getAsString()));
                }
                JsonObject o = new JsonObject();
                o.add("agents", choices);
                return ok(o);
            }
            case "GET /choices": {
                // A bot may send to the groups its owner created.
                JsonArray choices = new JsonArray();
                for (Store.Group g : store.groups.values()) {
                    if (u.accid.equals(g.owner) && g.status == 0) {
                        choices.add(choice(c, "group", g.gid));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("agents", choices);
                return ok(o);
            }
            case "POST /approve": {
                JsonObject g = new JsonObject();
                String grantId = id("grt_");
                g.addProperty("grant_id", grantId);
                g.addProperty("owner_id", u.accid);
                g.addProperty("state", "active");
                g.add("client_name", c.get("client_name"));
                g.add("client_domain", c.get("client_domain"));
                g.add("sender_type", in.get("sender_type"));
                g.addProperty("bot_id", in.has("bot_id") ? in.get("bot_id").getAsString() : "");
                g.add("scopes", in.has("scopes") ? in.get("scopes") : new JsonArray());
                JsonArray destinations = new JsonArray();
                // the consent's choices (chc_ ids) become the grant's destinations, each with a dst_ ref
                for (JsonElement ref : in.has("destination_refs") ? in.getAsJsonArray("destination_refs") : new JsonArray()) {
                    for (JsonElement offered : c.getAsJsonArray("choices")) {
                        if (offered.getAsJsonObject().get("destination_ref").equals(ref)) {
                            JsonObject d = offered.getAsJsonObject().deepCopy();
                            d.addProperty("destination_ref", id("dst_"));
                            d.addProperty("state", "active");
                            destinations.add(d);
                        }
                    }
                }
                if (destinations.size() == 0) {
                    return error(400, "no_destinations", "请选择授权目标");
                }
                g.add("destinations", destinations);
                g.addProperty("created_at_ms", System.currentTimeMillis());
                grants.put(grantId, g);
                c.addProperty("state", "approved");
                c.addProperty("grant_id", grantId);
                return ok(g);
            }
            default:
                return error(405, "method_not_allowed", "not allowed");
        }
    }

    private JsonObject choice(JsonObject consent, String type, String target) {
        JsonObject d = new JsonObject();
        d.addProperty("destination_ref", id("chc_"));
        d.addProperty("type", type);
        d.addProperty("target_id", target);
        Store.Group g = type.equals("group") ? store.groups.get(target) : null;
        Store.User friend = type.equals("private") ? store.user(target) : null;
        d.addProperty("name", g != null ? g.name : friend != null ? friend.name : target);
        consent.getAsJsonArray("choices").add(d);
        return d;
    }
}
