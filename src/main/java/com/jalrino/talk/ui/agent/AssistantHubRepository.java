/*
 * Supplies the hub's lists for the current account by sending GET requests on a shared two-thread
 * pool and turning the JSON into HubItem lists. loadMcp reads the "agents" endpoint and yields
 * assistant items, loadItem reads one agent's grants, and loadAssistants reads the user's own
 * "mcp/grants". getInstance ties one instance, and its loader, to the account and token in
 * AppPrefs and replaces it when either changes. Each load reports either a list with a null error
 * or null with a message.
 */
package com.jalrino.talk.ui.agent;

import android.os.SystemClock;

import com.jalrino.talk.ui.account.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/** AI 助理中心的数据源，按当前账号缓存单例。 */
final class AssistantHubRepository implements AssistantHubLoader.DataSource2 {
    // 有界队列，队列满时拒绝新任务。
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(8), new ThreadPoolExecutor.AbortPolicy());

    static {
        // 闲置 30 秒后释放核心线程。
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * These hold the AppPrefs account and token captured at creation; isSessionValid compares them
     * with the current prefs.
     */
    private final String appId;
    private final String ownerId;
    /**
     * The loader uses this repository as its data source and elapsedRealtime as its clock. It is
     * rebuilt whenever the instance is replaced, so a new account starts with fresh loader state.
     */
    final AssistantHubLoader loader;
    private static AssistantHubRepository instance;

    private AssistantHubRepository(String appId, String ownerId) {
        this.appId = appId;
        this.ownerId = ownerId;
        loader = new AssistantHubLoader(this, SystemClock::elapsedRealtime);
    }

    /**
     * Replaces the instance when none exists or either value differs. Objects.equals treats two
     * nulls as equal, so a logged-out state still reuses one instance, which then fails
     * isSessionValid.
     */
    static AssistantHubRepository getInstance() {
        String appId = AppPrefs.getAccount();
        String ownerId = AppPrefs.getToken();
        if (instance == null || !Objects.equals(instance.appId, appId)
                || !Objects.equals(instance.ownerId, ownerId)) {
            instance = new AssistantHubRepository(appId, ownerId);
        }
        return instance;
    }

    /** 使用共享线程池创建助理接口请求。 */
    static BotManagementClient createAgentRequest(String path) {
        return new BotManagementClient(path, executor);
    }

    /** 与列表请求共用线程池。 */
    static McpResourceRequest createGrantRequest(String path) {
        return new McpResourceRequest(path, executor);
    }

    /**
     * Resets only the loader of an existing instance; the instance itself stays cached.
     */
    static void reset() {
        if (instance != null) instance.loader.reset();
    }

    /**
     * Both values must be non-empty and still match the current prefs. An account switch during
     * use makes every load fail fast with the account-switched message.
     */
    private boolean isSessionValid() {
        return appId != null && !appId.isEmpty() && ownerId != null && !ownerId.isEmpty()
                && appId.equals(AppPrefs.getAccount()) && ownerId.equals(AppPrefs.getToken());
    }

    @Override
    public void loadMcp(AssistantHubLoader.Callback2<List<AssistantHubLoader.AgentEntry>> callback) {
        if (!isSessionValid()) { callback.onResult(null, "账号已切换，请重新打开 AI助理"); return; }
        BotManagementClient request = new BotManagementClient("agents", executor);
        request.execute(appId, ownerId, "GET", "", null, null, (object, error) -> {
            if (error != null) { callback.onResult(null, error); return; }
            JSONArray agents = object == null ? null : object.optJSONArray("agents");
            if (agents == null) { callback.onResult(null, "助理列表暂不可用，请重试"); return; }
            List<AssistantHubLoader.AgentEntry> result = new ArrayList<>();
            for (int i = 0; i < agents.length(); i++) {
                JSONObject item = agents.optJSONObject(i);
                // An entry is skipped unless bot_id is "bot_" followed by 32 lowercase hex digits.
                // Malformed entries are dropped silently and do not fail the list.
                if (item == null || !item.optString("bot_id").matches("bot_[a-f0-9]{32}")) continue;
                String clientType = item.optString("client_type");
                // The status is "disabled" when enabled is false, and "connected" only when
                // connected, chat_ready and transport_ready are all true. For example, enabled and
                // connected but with transport_ready false gives "disconnected".
                String status = !item.optBoolean("enabled") ? "disabled"
                        : item.optBoolean("connected") && item.optBoolean("chat_ready")
                        ? item.optBoolean("transport_ready")
                        ? "connected" : "disconnected" : "disconnected";
                String type = HubFormatter.agentTypeName(clientType);
                // An empty client type is passed, so the subtitle never names OpenClaw or Hermes;
                // the type name travels separately via agentTypeName.
                String subtitle = HubFormatter.connectionStatus(item.optBoolean("enabled"),
                        item.optBoolean("transport_ready"), item.optBoolean("connected"),
                        item.optBoolean("chat_ready"), "");
                result.add(AssistantHubLoader.AgentEntry.forAssistant(item.optString("bot_id"),
                        item.optString("name", "未命名助理"), item.optString("avatar"), type, subtitle, status));
            }
            callback.onResult(result, null);
        });
    }

    @Override public void loadItem(AssistantHubLoader.AgentEntry agent,
                                   AssistantHubLoader.Callback2<List<AssistantHubLoader.AgentEntry>> callback) {
        if (!isSessionValid()) { callback.onResult(null, "账号已切换，请重新打开 AI助理"); return; }
        createGrantRequest("agents/" + agent.groupId + "/mcp/grants")
                .send("GET", "", null, (object, error) -> {
            if (error != null) { callback.onResult(null, error); return; }
            JSONArray grants = McpResourceRequest.agentList(object);
            if (grants == null) { callback.onResult(null, "授权列表暂不可用，请重试"); return; }
            List<AssistantHubLoader.AgentEntry> result = new ArrayList<>();
            for (int i = 0; i < grants.length(); i++) {
                JSONObject item = grants.optJSONObject(i);
                if (item == null || !item.optString("grant_id").matches("grt_[a-f0-9]{32}")) continue;
                String state = item.optString("state");
                JSONArray destinations = item.optJSONArray("destinations");
                // Counts destinations whose state is "active". An active grant with two of three
                // destinations active gets a subtitle naming 2 conversations; grants in other
                // states show the sending identity instead.
                int activeCount = 0;
                if (destinations != null) {
                    for (int d = 0; d < destinations.length(); d++) {
                        JSONObject destination = destinations.optJSONObject(d);
                        if (destination != null && "active".equals(destination.optString("state"))) activeCount++;
                    }
                }
                String subtitle = "active".equals(state) ? "允许发送到 " + activeCount + " 个会话"
                        : "发送身份：" + agent.title;
                String status = grantStatusLabel(state);
                // The agent's groupId is copied onto each grant item.
                result.add(AssistantHubLoader.AgentEntry.forMcp(agent.groupId, item.optString("grant_id"),
                        displayNameOf(item), subtitle, status, state));
            }
            callback.onResult(result, null);
        });
    }

    @Override
    public void loadAssistants(AssistantHubLoader.Callback2<List<AssistantHubLoader.AgentEntry>> callback) {
        if (!isSessionValid()) { callback.onResult(null, "账号已切换，请重新打开 AI助理"); return; }
        // Lists the user's own grants, which are tagged with the owner "user" and a fixed
        // sending-identity subtitle.
        createGrantRequest("mcp/grants")
                .send("GET", "", null, (object, error) -> {
            if (error != null) { callback.onResult(null, error); return; }
            JSONArray grants = McpResourceRequest.agentList(object);
            if (grants == null) { callback.onResult(null, "本人授权列表暂不可用"); return; }
            List<AssistantHubLoader.AgentEntry> result = new ArrayList<>();
            for (int i = 0; i < grants.length(); i++) {
                JSONObject item = grants.optJSONObject(i);
                if (item == null || !item.optString("grant_id").matches("grt_[a-f0-9]{32}")) continue;
                String state = item.optString("state");
                result.add(AssistantHubLoader.AgentEntry.forMcp("user", item.optString("grant_id"),
                        displayNameOf(item), "发送身份：我的 Mina",
                        grantStatusLabel(state), state));
            }
            callback.onResult(result, null);
        });
    }

    /** 从授权 JSON 中提取展示名。 */
    static String displayNameOf(JSONObject item) {
        String display = item.optString("display_name");
        String client = item.optString("client_name");
        return McpGrantUtils.connectionName(display, client);
    }

    /** 将授权状态映射为显示文字。 */
    static String grantStatusLabel(String state) {
        // Three known states get fixed labels; any other value, including an empty one, goes to
        // AgentStatusMessages.
        switch (state) {
            case "active": return "已授权";
            case "expired": return "授权已过期";
            case "revoked": return "已撤销";
            default: return AgentStatusMessages.describeStatus(state);
        }
    }

}
