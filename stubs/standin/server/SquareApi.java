// Stand-in for the square backend (ServerApi's SQUARE_BASE_URL calls: home, post/create,
// post/list, topic/list/recommend, topic/list/hot, topic/search). Posts and their topics are kept
// in memory; a topic exists once a post names it. A topic's discussions ("comments") are the posts
// that name it and its views the times its feed was opened (post/list of a topic_id, first page);
// recommend ranks by posts, hot by activity (posts and views, then the latest of them). Replies
// are the app's plain envelope {"code":"0","msg":...,"resultData":...}.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SquareApi {
    private static final int PAGE = 20;

    static class Post {
        long id;
        String accid;
        String content;
        String images;
        float lng;
        float lat;
        long time;
        final List<Topic> topics = new ArrayList<>();
    }

    static class Topic {
        long id;
        String name;
        long time;
        int posts;
        int views;
        long active;   // time of the latest post or view
    }

    private final Store store;
    private final List<Post> posts = new ArrayList<>();
    private final Map<String, Topic> topics = new LinkedHashMap<>();

    public SquareApi(Store store) {
        this.store = store;
    }

    /** Answers a square call of the signed-in user me, or null when the tail is not a square call. */
    public JsonElement handle(String tail, Map<String, String> params, Store.User me) {
        switch (tail) {
            case "post/create":
                return create(params, me);
            case "post/list":
                return list(params, me);
            case "home":
                return home(me);
            case "topic/list/recommend":
            case "topic/list/hot": {
                JsonObject r = new JsonObject();
                int page = parseInt(params.get("page"), 1);
                r.add("list", topicList(tail.endsWith("hot") ? hot() : ranked(), page));
                r.addProperty("page", page);
                return r;
            }
            case "topic/search": {
                String name = value(params, "name");
                List<Topic> found = new ArrayList<>();
                for (Topic t : ranked()) {
                    if (t.name.contains(name)) {
                        found.add(t);
                    }
                }
                JsonObject r = new JsonObject();
                r.add("list", topicList(found, 1));
                return r;
            }
            default:
                return null;
        }
    }

    private JsonElement create(Map<String, String> params, Store.User me) {
        String content = value(params, "message");
        String images = value(params, "images");
        if (content.isEmpty() && images.isEmpty()) {
            throw new AppApi.Fail("400", "empty post");
        }
        Post p = new Post();
        p.id = store.nextId();
        p.accid = me.accid;
        p.content = content;
        p.images = images;
        p.lng = parseFloat(params.get("lng"));
        p.lat = parseFloat(params.get("lat"));
        p.time = System.currentTimeMillis();
        String raw = value(params, "topics");
        if (raw.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("name").getAsString() : e.getAsString();
                Topic t = topics.get(name);
                if (t == null) {
                    t = new Topic();
                    t.id = store.nextId();
                    t.name = name;
                    t.time = p.time;
                    topics.put(name, t);
                }
                t.posts++;
                t.active = p.time;
                p.topics.add(t);
            }
        }
        posts.add(p);
        return null;
    }

    private JsonElement list(Map<String, String> params, Store.User me) {
        String filter = value(params, "filter");
        int page = parseInt(params.get("page"), 1);
        long topicId = parseInt(params.get("topic_id"), 0);
        if (topicId > 0 && page == 1) {
            // the topic's feed was opened: one view
            for (Topic t : topics.values()) {
                if (t.id == topicId) {
                    t.views++;
                    t.active = System.currentTimeMillis();
                }
            }
        }
        List<Post> chosen = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (filter.equals("me") && !p.accid.equals(me.accid)) {
                continue;
            }
            if (filter.equals("nearby") && p.lng == 0 && p.lat == 0) {
                continue;
            }
            if (topicId > 0 && p.topics.stream().noneMatch(t -> t.id == topicId)) {
                continue;
            }
            chosen.add(p);
        }
        if (filter.equals("nearby")) {
            final float lng = parseFloat(params.get("lng"));
            final float lat = parseFloat(params.get("lat"));
            chosen.sort((a, b) -> Double.compare(distance(a, lng, lat), distance(b, lng, lat)));
        }
        JsonArray arr = new JsonArray();
        for (int i = (page - 1) * PAGE; i < chosen.size() && arr.size() < PAGE; i++) {
            arr.add(postBean(chosen.get(i)));
        }
        JsonObject r = new JsonObject();
        r.add("posts", arr);
        return r;
    }

    private JsonElement home(Store.User me) {
        List<Topic> ranked = ranked();
        JsonObject r = new JsonObject();
        List<Topic> hot = hot();
        r.add("hotTopicList", topicList(hot.subList(0, Math.min(5, hot.size())), 1));
        r.add("recommendTopicList", topicList(ranked, 1));
        JsonObject user = new JsonObject();
        user.addProperty("id", parseInt(me.id, 0));
        user.addProperty("accid", me.accid);
        user.addProperty("nickname", me.name);
        user.addProperty("avatar", me.avatar);
        user.addProperty("status", 1);
        user.addProperty("like_notify", 1);
        user.addProperty("comment_notify", 1);
        r.add("user", user);
        int mine = 0;
        for (Post p : posts) {
            if (p.accid.equals(me.accid)) {
                mine++;
            }
        }
        r.addProperty("userPostCount", mine);
        r.addProperty("square_tips", "");
        r.addProperty("topic_tips", "");
        return r;
    }

    private static double distance(Post p, float lng, float lat) {
        return Math.hypot(p.lng - lng, p.lat - lat);
    }

    private List<Topic> ranked() {
        List<Topic> list = new ArrayList<>(topics.values());
        list.sort((a, b) -> b.posts != a.posts ? Integer.compare(b.posts, a.posts) : Long.compare(b.time, a.time));
        return list;
    }

    /** Topics by activity: posts and views, then the most recently active. */
    private List<Topic> hot() {
        List<Topic> list = new ArrayList<>(topics.values());
        list.sort((a, b) -> a.posts + a.views != b.posts + b.views ? Integer.compare(b.posts + b.views, a.posts + a.views)
                : Long.compare(b.active, a.active));
        return list;
    }

    private static JsonArray topicList(List<Topic> list, int page) {
        JsonArray arr = new JsonArray();
        for (int i = (page - 1) * PAGE; i < list.size() && arr.size() < PAGE; i++) {
            Topic t = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            o.addProperty("image_url", "");
            o.addProperty("create_time", String.valueOf(t.time));
            o.addProperty("posts", t.posts);
            o.addProperty("comments", t.posts);
            o.addProperty("views", t.views);
            o.addProperty("score", t.posts + t.views);
            o.addProperty("rank", i + 1);
            o.addProperty("status", 1);
            arr.add(o);
        }
        return arr;
    }

    private JsonObject postBean(Post p) {
        Store.User u = store.user(p.accid);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("user_id", u == null ? 0 : parseInt(u.id, 0));
        o.addProperty("content", p.content);
        o.addProperty("create_time", String.valueOf(p.time));
        o.addProperty("address", "");
        JsonObject user = new JsonObject();
        user.addProperty("id", u == null ? 0 : parseInt(u.id, 0));
        user.addProperty("accid", p.accid);
        user.addProperty("nickname", u == null ? p.accid : u.name);
        user.addProperty("avatar", u == null ? "" : u.avatar);
        o.add("user", user);
        JsonArray images = new JsonArray();
        if (!p.images.isEmpty()) {
            for (String url : p.images.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                JsonObject i = new JsonObject();
                i.addProperty("url", url.trim());
                images.add(i);
            }
        }
        o.add("images", images);
        o.add("topics", topicList(p.topics, 1));
        return o;
    }

    private static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static float parseFloat(String s) {
        try {
            return Float.parseFloat(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
