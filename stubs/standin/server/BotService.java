// Stand-in for the bot-management service's agent lists (ui/agent/BotManagementClient:
// https://.../service/bot-management/v1/<resource>, "Authorization: Bearer <app token>"):
//   agents                       GET the user's own assistants, POST {name} makes one
//   groups/<gid>/agents[/<id>]   GET a group's assistants; the group owner POSTs {bot_id} to invite
//                                one of their own, DELETEs one, or PUTs a change of call_scope
// Replies are JSON objects ({"agents":[...]} for lists), errors {"error","message"} with an HTTP code.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class BotService {
    private final Store store;
    /** All assistants by bot_id. */
    private final Map<String, JsonObject> agents = new LinkedHashMap<>();
    /** Group id -> bot_ids in that group, each with its membership fields. */
    private final Map<String, Map<String, JsonObject>> groups = new LinkedHashMap<>();

    public BotService(Store store) {
        this.store = store;
    }

    /** The HTTP status and body for one call; resource is the path after /v1/. */
    public synchronized Object[] handle(String method, String resource, String bearer, String body) {
        Store.User me = store.userByToken(bearer == null ? "" : bearer.replaceFirst("^Bearer ", ""));
        if (me == null) {
            return reply(401, error("unauthorized", "sign in again"));
        }
        JsonObject in = body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String[] parts = resource.split("/");
        if (parts.length == 1 && parts[0].equals("agents")) {
            if (method.equals("POST")) {
                JsonObject a = new JsonObject();
                a.addProperty("bot_id", "bot" + store.nextId());
                a.addProperty("name", in.has("name") ? in.get("name").getAsString() : "AI 助理");
                a.addProperty("creator_id", me.accid);
                a.addProperty("creator_name", me.name);
                agents.put(a.get("bot_id").getAsString(), a);
                return reply(201, a);
            }
            JsonArray mine = new JsonArray();
            for (JsonObject a : agents.values()) {
                if (a.get("creator_id").getAsString().equals(me.accid)) {
                    mine.add(a);
                }
            }
            return reply(200, list(mine));
        }
        if (parts.length >= 3 && parts[0].equals("groups") && parts[2].equals("agents")) {
            Store.Group g = store.groups.get(parts[1]);
            if (g == null || g.status != 0 || !store.isMember(g, me.accid)) {
                return reply(404, error("group_not_found", "not a member of this group"));
            }
            Map<String, JsonObject> inGroup = groups.computeIfAbsent(g.gid, k -> new LinkedHashMap<>());
            boolean owner = me.accid.equals(g.owner);
            if (parts.length == 3 && method.equals("GET")) {
                JsonObject r = list(new JsonArray());
                for (JsonObject a : inGroup.values()) {
                    r.getAsJsonArray("agents").add(a);
                }
                r.addProperty("scope_supported", true);
                return reply(200, r);
            }
            if (parts.length == 3 && method.equals("POST")) {
                JsonObject a = agents.get(in.has("bot_id") ? in.get("bot_id").getAsString() : "");
                if (!owner || a == null || !a.get("creator_id").getAsString().equals(me.accid)) {
                    return reply(403, error("forbidden", "only the group owner can invite their own assistant"));
                }
                JsonObject member = a.deepCopy();
                member.addProperty("membership_status", "active");
                member.addProperty("call_scope", "all");
                inGroup.put(a.get("bot_id").getAsString(), member);
                return reply(200, member);
            }
            JsonObject member = parts.length == 4 ? inGroup.get(parts[3]) : null;
            if (member == null) {
                return reply(404, error("agent_not_found", "the assistant is not in this group"));
            }
            if (!owner && !member.get("creator_id").getAsString().equals(me.accid)) {
                return reply(403, error("forbidden", "not allowed"));
            }
            if (method.equals("DELETE")) {
                inGroup.remove(parts[3]);
                return reply(200, new JsonObject());
            }
            if (method.equals("PUT")) {
                if (in.has("call_scope")) {
                    member.add("call_scope", in.get("call_scope"));
                }
                return reply(200, member);
            }
        }
        return reply(503, error("unavailable", "the AI-agent service is not offered"));
    }

    private static JsonObject list(JsonArray arr) {
        JsonObject o = new JsonObject();
        o.add("agents", arr);
        return o;
    }

    private static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("message", message);
        return o;
    }

    private static Object[] reply(int status, JsonObject body) {
        return new Object[]{status, body.toString()};
    }
}
