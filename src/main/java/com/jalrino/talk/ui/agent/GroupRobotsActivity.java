/*
 * Shows a group's assistants and edits them through one BotManagementClient scoped to the group's
 * agents resource, plus an unscoped client that lists the user's own assistants. initView builds
 * the scoped client, then starts the group-info lookup and the agents load side by side. render
 * runs when the agents arrive, and runs again if the group info comes later. render picks the list
 * or the details page from botId. Every owner action goes through mutate, which allows one request
 * at a time and reloads on success. The shared generation counter, the busy flag and alive() stop
 * stale or late replies from touching the views.
 */
package com.jalrino.talk.ui.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 群 AI 助理: the assistants invited into one group (resource groups/&lt;gid&gt;/agents of the bot
 * management service). The list shows each assistant with its creator and group-call status; the
 * details page shows one assistant with its call scope, and lets the group owner switch calling on
 * or off, choose who may call it, or remove it. The owner can also invite one of their own
 * assistants. Status wording comes from GroupCallMessages and the scope rules from CallScope.
 */
public class GroupRobotsActivity extends BaseActivity {

    /**
     * Client for this group's agents resource. It is built in initView, and a gid that does not
     * fit finishes the activity before any request is sent.
     */
    private BotManagementClient api;
    private AgentViewFactory views;
    private TextView title;
    private LinearLayout body;
    private LinearLayout footer;

    private String gid;
    /**
     * Assistant shown on the details page; null on the list page.
     */
    private String botId;
    /**
     * Which page is drawn, "list" or "details". onBackPressed reads it to decide whether back
     * returns to the list.
     */
    private String page = "list";
    /**
     * From the group info: whether the signed-in user owns the group, and whether the group is
     * muted for everyone.
     */
    private boolean owner;
    private boolean groupMuted;
    /**
     * Assistants of the last list reply, and whether the service accepts a call scope.
     */
    private JSONArray agents = new JSONArray();
    private boolean hasScope;
    /**
     * Whether the current load has delivered the assistants list.
     */
    private boolean loaded;
    /**
     * Set while a mutation or the own-assistant list request is in flight. mutate drops new
     * requests while it is true.
     */
    private boolean busy;
    /**
     * Bumped by each load and page change; a reply acts only while its captured value is current.
     */
    private int generation;
    /**
     * User id captured at start. alive() compares it with the current user, so replies that arrive
     * after an account switch are ignored.
     */
    private String actor;
    /**
     * Key sent with invite POSTs. It is replaced only after an invite succeeds, so repeated tries
     * of one invite send the same key.
     */
    private String inviteKey = UUID.randomUUID().toString();

    /**
     * Opens the list page. Without bot_id, the details page is reached only by tapping an entry in
     * the list.
     */
    public static void start(Context context, String gid) {
        context.startActivity(new Intent(context, GroupRobotsActivity.class).putExtra("gid", gid));
    }

    /**
     * Opens one assistant's details directly. Back then closes the activity instead of showing the
     * list.
     */
    public static void startDetails(Activity activity, String gid, String botId) {
        if (activity == null) return;
        activity.startActivity(new Intent(activity, GroupRobotsActivity.class)
                .putExtra("gid", gid)
                .putExtra("bot_id", botId));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ai_assistants;
    }

    @Override
    public void initPresenter() {
        gid = getIntent().getStringExtra("gid");
        // bot_id is null for the list page. Afterwards botId changes only through list taps, back
        // and removal.
        botId = getIntent().getStringExtra("bot_id");
        actor = ChatManager.Instance().getUserId();
    }

    @Override
    public void initView() {
        views = new AgentViewFactory(this);
        MyToolbar toolbar = (MyToolbar) findViewById(R.id.myToolbar);
        setToolBar(toolbar, new ToolBarOptions());
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        title = (TextView) findViewById(R.id.ai_assistant_title);
        body = (LinearLayout) findViewById(R.id.ai_assistant_body);
        footer = (LinearLayout) findViewById(R.id.ai_assistant_footer);
        try {
            api = new BotManagementClient("groups/" + gid + "/agents");
        } catch (IllegalArgumentException e) {
            // The group id does not fit the resource pattern.
            message("群信息无效");
            finish();
            return;
        }
        // The group info and the agents load run concurrently, and neither waits for the other.
        loadGroup();
        load();
    }

    /**
     * A reply counts only while the activity is neither finishing nor destroyed and the signed-in
     * user is still actor.
     */
    private boolean alive() {
        return !isFinishing() && !isDestroyed() && TextUtils.equals(actor, ChatManager.Instance().getUserId());
    }

    private void loadGroup() {
        ChatManager.Instance().getGroupInfo(false, gid, new GetGroupInfoWithMemberTotalCallBack() {
            @Override
            public void onSuccess(GroupDB groupDB, int totalMember) {
                runOnUiThread(() -> {
                    if (!alive() || groupDB == null) return;
                    // owner and groupMuted stay false until this reply, so the first render may
                    // show the non-owner view. Rendering again here adds the owner controls once
                    // the agents are loaded.
                    owner = TextUtils.equals(groupDB.getOwner(), actor);
                    // Only a mute value of exactly 1 counts as muted.
                    groupMuted = groupDB.getMute() == 1;
                    if (loaded) render();
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }

    private void load() {
        // Each load takes a new generation, so a retry or reload makes the replies of earlier
        // loads and pending mutations stale.
        int request = ++generation;
        // Reset so that a group-info reply arriving during this load does not render the previous
        // agents list.
        loaded = false;
        clear(botId == null ? "群 AI 助理" : "助理详情");
        body.addView(views.createText("加载中…", 14, true));
        api.request("GET", "", null, null, (response, error) -> {
            if (request != generation || !alive()) return;
            if (error != null || response == null) {
                // Keeps the title this load set, whether list or details.
                clear(title.getText().toString());
                body.addView(views.createText(error == null ? "加载失败" : error, 14, true));
                views.addButton(body, "重试", false, this::load);
                return;
            }
            // A reply without an agents array is treated as an empty list, which the list page
            // shows as 本群还没有 AI 助理.
            agents = response.optJSONArray("agents") == null ? new JSONArray() : response.optJSONArray("agents");
            // A missing flag reads as false, which hides the "all" choice in chooseScope.
            hasScope = response.optBoolean("scope_supported");
            loaded = true;
            render();
        });
    }

    private void render() {
        if (botId == null) {
            showList();
        } else {
            // botId may be absent from the reply's agents. The page then says the assistant is not
            // in this group instead of showing details.
            JSONObject agent = find(botId);
            if (agent == null) {
                clear("助理详情");
                body.addView(views.createText("该助理不在本群", 14, true));
            } else {
                showDetails(agent);
            }
        }
    }

    private JSONObject find(String id) {
        for (int i = 0; i < agents.length(); i++) {
            JSONObject agent = agents.optJSONObject(i);
            // Matches by the bot_id string. Array entries that are not objects are skipped.
            if (agent != null && id.equals(agent.optString("bot_id"))) return agent;
        }
        return null;
    }

    private void showList() {
        page = "list";
        clear("群 AI 助理");
        if (agents.length() == 0) {
            body.addView(views.createText("本群还没有 AI 助理", 14, true));
        }
        for (int i = 0; i < agents.length(); i++) {
            JSONObject agent = agents.optJSONObject(i);
            if (agent == null) continue;
            String id = agent.optString("bot_id");
            // Tapping an entry sets botId and re-renders from the already loaded list, without any
            // request.
            views.addNavigationItem(body, agent.optString("name", "AI 助理"),
                    GroupCallMessages.creatorLabel(agent.optString("creator_id", null), actor,
                            agent.optString("creator_name", null)),
                    statusOf(agent), 0, () -> {
                        botId = id;
                        render();
                    });
        }
        // Only the group owner gets the invite button. For everyone else the footer stays hidden
        // after clear.
        if (owner) {
            footer.setVisibility(View.VISIBLE);
            views.addButton(footer, "邀请我的助理入群", true, this::chooseAssistant);
        }
    }

    private String statusOf(JSONObject agent) {
        // Missing call_allowed or call_enabled flags read as false.
        return GroupCallMessages.statusTextWithReason(agent.optString("membership_status", null),
                agent.optBoolean("call_allowed"), agent.optBoolean("call_enabled"),
                agent.optString("reason", null));
    }

    private void showDetails(JSONObject agent) {
        page = "details";
        clear("助理详情");
        LinearLayout card = views.addCard(body);
        card.addView(views.createText(agent.optString("name", "AI 助理"), 17, false));
        card.addView(views.createText(GroupCallMessages.creatorLabel(agent.optString("creator_id", null),
                actor, agent.optString("creator_name", null)), 13, true));
        String membership = agent.optString("membership_status", null);
        boolean callAllowed = agent.optBoolean("call_allowed");
        boolean callOn = agent.optBoolean("call_enabled");
        String reason = agent.optString("reason", null);
        views.addTag(card, statusOf(agent), !callAllowed);
        // The reason hint is shown only for a joined assistant whose calling the service does not
        // allow.
        if (!callAllowed && "joined".equals(membership)) {
            card.addView(views.createText(GroupCallMessages.reasonHint(reason), 13, true));
        }
        List<String> allowed = allowedMembers(agent);
        // CallScope receives the member count along with the stored scope when it resolves the
        // scope and its label.
        String scope = CallScope.resolveScope(agent.optString("call_scope", null), allowed.size());
        views.addSectionTitle(body, "调用范围");
        LinearLayout scopeCard = views.addCard(body);
        scopeCard.addView(views.createText(CallScope.describeScope(scope, allowed.size()), 14, false));
        boolean joined = "joined".equals(membership);
        // Calling counts as usable only when it is both allowed and switched on. GroupCallMessages
        // also weighs membership and the group mute.
        if (GroupCallMessages.canCall(callAllowed && callOn, joined, groupMuted)) {
            scopeCard.addView(views.createText("在群聊中 @ 助理即可调用", 13, true));
        }
        String id = agent.optString("bot_id");
        // The profile link is shown only to the assistant's creator, whether or not that person
        // owns the group.
        if (TextUtils.equals(agent.optString("creator_id", null), actor)) {
            views.addButton(body, "查看助理资料", false, () -> AiAssistantsActivity.startFromGroup(this, id));
        }
        // Everything below edits the assistant and is shown only to the group owner.
        if (!owner) return;
        if (joined && callAllowed) {
            // The toggle sends the inverted call_enabled together with the revision from the last
            // load. optLong gives 0 when revision is absent.
            views.addButton(footer, callOn ? "关闭群内调用" : "开启群内调用", true,
                    () -> update(agent, put(put(new JSONObject(), "call_enabled", !callOn), "revision", agent.optLong("revision"))));
            footer.setVisibility(View.VISIBLE);
        }
        if (joined) {
            views.addButton(body, "设置调用范围", false, () -> chooseScope(agent, allowed));
        }
        // Removal asks for confirmation first. The removed flag passed to mutate sends the page
        // back to the list after success.
        views.addButton(body, "移出本群", false, () -> new AlertDialog.Builder(this)
                .setMessage("移出后，群成员将不能再调用该助理。")
                .setNegativeButton("取消", null)
                .setPositiveButton("移出", (d, w) -> mutate("DELETE", "/" + id,
                        put(new JSONObject(), "revision", agent.optLong("revision")), null, true))
                .show());
    }

    private List<String> allowedMembers(JSONObject agent) {
        List<String> list = new ArrayList<>();
        JSONArray array = agent.optJSONArray("allowed_members");
        if (array != null) {
            // Each entry is read as a string, in the order the reply gives.
            for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        }
        return list;
    }

    /**
     * "selected" keeps the members already chosen, so it is offered only when there are some.
     */
    private void chooseScope(JSONObject agent, List<String> allowed) {
        List<String> scopes = new ArrayList<>();
        // "owner" is always offered, and "all" only when the last list reply set scope_supported.
        scopes.add("owner");
        if (hasScope) scopes.add("all");
        if (!allowed.isEmpty()) scopes.add("selected");
        String[] labels = new String[scopes.size()];
        // Each label is built with the current allowed count, so "selected" is described with the
        // number of members already chosen.
        for (int i = 0; i < labels.length; i++) labels[i] = CallScope.describeScope(scopes.get(i), allowed.size());
        new AlertDialog.Builder(this).setTitle("谁可以调用").setItems(labels, (d, which) -> {
            String scope = scopes.get(which);
            List<String> members;
            try {
                // CallScope may reject the choice with an IllegalArgumentException whose message
                // is an error code. Here that code is turned into user text.
                members = CallScope.resolveAllowedMembers(scope, hasScope, allowed);
            } catch (IllegalArgumentException e) {
                message(AgentStatusMessages.messageForErrorCode(e.getMessage(), "调用范围暂不可用"));
                return;
            }
            JSONObject update = put(new JSONObject(), "call_scope", scope);
            // allowed_members is sent with every scope choice, as CallScope returned it for that
            // scope.
            put(update, "allowed_members", new JSONArray(members));
            put(update, "revision", agent.optLong("revision"));
            update(agent, update);
        }).show();
    }

    private void update(JSONObject agent, JSONObject change) {
        // Updates go to /<bot_id> under the group's agents resource, with no key and no removal
        // handling.
        mutate("PUT", "/" + agent.optString("bot_id"), change, null, false);
    }

    /**
     * Lists the signed-in user's own assistants and invites the picked one.
     */
    private void chooseAssistant() {
        busy = true;
        // Reuses the current generation instead of bumping it. A load or mutation started during
        // this request makes its reply stale without invalidating the current load.
        int request = generation;
        // The client with no arguments lists the user's own assistants rather than the group's.
        new BotManagementClient().request("GET", "", null, null, (response, error) -> {
            busy = false;
            if (request != generation || !alive()) return;
            JSONArray mine = response == null ? null : response.optJSONArray("agents");
            if (error != null || mine == null) {
                message(error == null ? "加载失败" : error);
                return;
            }
            List<JSONObject> candidates = new ArrayList<>();
            for (int i = 0; i < mine.length(); i++) {
                JSONObject agent = mine.optJSONObject(i);
                // Assistants already in this group are left out by looking each one up in agents.
                if (agent != null && find(agent.optString("bot_id")) == null) candidates.add(agent);
            }
            if (candidates.isEmpty()) {
                message("没有可邀请的助理");
                return;
            }
            String[] names = new String[candidates.size()];
            for (int i = 0; i < names.length; i++) names[i] = candidates.get(i).optString("name", "AI 助理");
            // The invite POSTs the picked bot_id with inviteKey. busy was already cleared above,
            // so mutate can start.
            new AlertDialog.Builder(this).setTitle("邀请助理入群").setItems(names, (d, which) ->
                    mutate("POST", "", put(new JSONObject(), "bot_id", candidates.get(which).optString("bot_id")),
                            inviteKey, false)).show();
        });
    }

    private void mutate(String method, String path, JSONObject change, String key, boolean removed) {
        // Only one mutation runs at a time. A tap while one is pending is dropped without a
        // message.
        if (busy) return;
        busy = true;
        // Bumping the generation makes any in-flight load reply stale. The reload after success
        // starts a fresh load.
        int request = ++generation;
        api.request(method, path, change, key, (response, error) -> {
            // busy is cleared before the staleness check, so even a stale reply frees the next
            // action.
            busy = false;
            if (request != generation || !alive()) return;
            if (error != null) {
                // On error, the error code in the body, if any, picks the user text. Otherwise the
                // raw error is shown.
                String code = response == null ? null : response.optString("error", null);
                message(code == null ? error : AgentStatusMessages.messageForErrorCode(code, error));
                return;
            }
            // A fresh key after a keyed success, so the next invite is sent as a separate request.
            if (key != null) inviteKey = UUID.randomUUID().toString();
            if (removed) {
                message("已移出本群");
                // Removal returns to the list, which the following load draws.
                botId = null;
            }
            // Reloads instead of patching agents locally, so the page shows the service's new
            // state and revision.
            load();
        });
    }

    private static JSONObject put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException ignored) {
            // Names are fixed and values are plain types, so put does not fail here.
        }
        return object;
    }

    /**
     * The footer is hidden on every redraw. A page makes it visible again only when it adds a
     * footer button.
     */
    private void clear(String pageTitle) {
        title.setText(pageTitle);
        body.removeAllViews();
        footer.removeAllViews();
        footer.setVisibility(View.GONE);
    }

    private void message(String value) {
        Toast.makeText(this, value, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Details opened from the list go back to the list; details opened directly close.
        if ("details".equals(page) && getIntent().getStringExtra("bot_id") == null) {
            botId = null;
            render();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Bumping generation makes every pending reply fail its generation check after destroy.
        generation++;
        super.onDestroy();
    }
}
