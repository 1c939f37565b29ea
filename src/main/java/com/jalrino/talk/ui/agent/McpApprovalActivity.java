/*
 * Runs the consent screen for an external MCP authorization link. It reads a consent id from the
 * launching intent and claims the request on the server. The user then picks a sender identity
 * (themselves or one of their enabled bots), destinations and scopes, and approves or rejects.
 * Every server call goes through one McpResourceRequest rooted at the consent path, and the
 * McpConsentState draft holds the selection, the expiry and the consume check. render() rebuilds
 * the whole screen from details, draft and choices, so each state change ends by calling it, and
 * async callbacks check alive() and a generation ticket so stale results are dropped.
 */
package com.jalrino.talk.ui.agent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.selbelia.mpImSdk.ImNet.entity.GroupInfo;
import com.jalrino.talk.ui.cxim.h2.group.KeyedCache;
import com.jalrino.talk.ui.cxim.h2.group.GroupDirectory;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** User consent for an external MCP integration; it never affects Agent chat. */
public class McpApprovalActivity extends McpAuthorizeActivity {
    /**
     * Request code for the friend picker; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int FRIENDS = 7412;
    private McpResourceRequest api;
    /**
     * Label on the identity button whenever the subject is not "user"; pickBot overwrites it with
     * the chosen bot's name.
     */
    private String botName = "选择 AI助理";
    /**
     * details is the raw claim response that render reads for the domain, requested scopes and
     * personal_sender_supported; draft is closed and rebuilt on every claim.
     */
    private JSONObject details; private McpConsentState draft; private String consent;
    /**
     * bots holds the "agents" array, fetched at most once per activity through botsLoaded; choices
     * is the server-returned destination list that render turns into checkboxes.
     */
    private JSONArray bots = new JSONArray(), choices = new JSONArray();
    /**
     * Keys look like "private:<account>" or "group:<id>"; insertion order matters because
     * validatePersonal pairs the nth verified choice with the nth value.
     */
    private final LinkedHashMap<String, JSONObject> personalTargets = new LinkedHashMap<>();
    /**
     * Maps a destination_ref back to the target JSON it was verified from, so a checkbox toggle
     * can add or remove the matching personalTargets entry.
     */
    private final Map<String, JSONObject> refTargets = new HashMap<>();
    /**
     * cancelGroups aborts a pending group load; pickerGeneration snapshots generation when the
     * friend picker opens, so a result from an older session is ignored.
     */
    private TextView targetStatus; private Button approve; private Runnable cancelGroups; private int pickerGeneration; private boolean botsLoaded;

    /**
     * The URL travels as intent data, and ready() reads it back through getDataString.
     */
    public static void open(Activity from, String url) {
        from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), from, McpApprovalActivity.class));
    }

    @Override void ready() {
        consent = McpConsentState.parseConsentId(getIntent().getDataString());
        // An unparseable link is final, so failure gets no retry action.
        if (consent == null) { failure("无效的 MCP 授权链接", null); return; }
        // Later calls append a sub-path such as /claim, /choices, /reject or /approve to this
        // base.
        api = new McpResourceRequest("mcp/consents/" + consent);
        claim();
    }

    private void claim() {
        // Retries re-enter here, so the previous draft is closed before it is replaced.
        if (draft != null) draft.close();
        clear("连接 Nexa MCP");
        body.addView(text("正在读取授权请求…", 15, true));
        request(api, "POST", "/claim", new JSONObject(), (json, error) -> {
            if (error != null) { failure(error, this::claim); return; }
            details = json;
            // A response without expires_at_ms gives 0 from optLong.
            draft = new McpConsentState(account, consent, json.optLong("expires_at_ms"));
            List<String> scopes = new ArrayList<>();
            JSONArray scopeArray = json.optJSONArray("requested_scopes");
            if (scopeArray != null) for (int i = 0; i < scopeArray.length(); i++) scopes.add(scopeArray.optString(i));
            draft.setScopes(scopes);
            draft.setAuthenticated(json.optBoolean("personal_sender_supported", false));
            // A fresh claim restarts selection, so all locally held targets and choices are
            // dropped.
            personalTargets.clear(); refTargets.clear(); choices = new JSONArray();
            render();
        });
    }

    private void render() {
        clear("连接 Nexa MCP");
        body.addView(text("授权标识域名", 13, true));
        TextView domain = text(details.optString("client_domain"), 17, false);
        domain.setTextIsSelectable(true); body.addView(domain);
        body.addView(text("兼容连接可能显示 Nexa 注册服务的域名，不代表 Nexa 已验证外部应用身份。请仅在你主动发起连接时授权；应用显示名称不代表官方认证。", 13, true));
        body.addView(text("使用账号：" + account, 13, true));
        // In the dialog, index 0 returns to the user identity and clears every target, and index 1
        // goes to pickBot. Both are ignored while busy or after the activity dies.
        button(body, "user".equals(draft.subject()) ? "发送身份：我的 Nexa" : "发送身份：" + botName, () -> new AlertDialog.Builder(this)
                .setTitle("选择发送身份")
                .setItems(new String[] {"我的 Nexa", "AI助理（可选）"}, (dialog, index) -> { if (alive() && !busy) {
                    if (index == 0) { draft.resetToUser(); personalTargets.clear(); refTargets.clear(); choices = new JSONArray(); render(); } else pickBot(); } })
                .show());
        body.addView(text("允许访问的目标", 16, false));
        // Three cases: user mode with or without server support for personal sending, bot mode
        // before a bot is chosen, and bot mode with a bot but no destinations.
        if ("user".equals(draft.subject())) {
            if (!details.optBoolean("personal_sender_supported", false)) body.addView(text("当前服务暂不支持我的 Nexa 代发。可稍后重试，或自行改选 AI助理。", 14, true));
            else {
                button(body, "选择好友", this::pickFriends);
                button(body, "选择已加入的群 / 部落", this::pickGroups);
                targetStatus = text("选择后由服务器核验，再确认授权。", 13, true); body.addView(targetStatus);
            }
        } else if (draft.getBotId() == null) body.addView(text("选择一个自己的 AI助理。", 14, true));
        else {
            if (choices.length() == 0) body.addView(text("当前没有可授权目标，请核对助理和群成员状态。", 14, true));
        }
        for (int i = 0; i < choices.length(); i++) { JSONObject item = choices.optJSONObject(i); if (item == null) continue;
            String id = item.optString("destination_ref"); String name = item.optString("name");
            // A private target is labelled with the friend's name in user mode, but in bot mode it
            // always shows the fixed "my private chat" label.
            String label = "private".equals(item.optString("type"))
                ? ("user".equals(draft.subject()) ? "好友 · " + name : "我的私聊")
                : ("群 · " + name);
            CheckBox box = choice(label, draft.getSelectedChoices().contains(id));
            // When setChoice returns false the box is unchecked again. Because the state changes,
            // this fires the listener once more with checked false.
            box.setOnCheckedChangeListener((button, checked) -> { if (!draft.setChoice(id, checked)) { box.setChecked(false); toast("最多选择 50 个目标"); updateApprove(); return; }
                // Only user mode mirrors toggles into personalTargets, so the next friend or group
                // pick starts from what is still checked.
                if ("user".equals(draft.subject())) { JSONObject stored = refTargets.get(id); if (stored != null) { String key = stored.optString("type") + ":" + stored.optString("target_id");
                    if (checked) personalTargets.put(key, stored); else personalTargets.remove(key); } }
                updateApprove(); });
        }
        if ("user".equals(draft.subject())) body.addView(text("以本人头像和昵称发送，消息显示 MCP代发。好友关系、群成员与禁言状态由服务器核验。", 13, true));
        else body.addView(text("群内发送的内容对群成员可见。仅列出你拥有且助理已加入的群；此授权不会开启群内 @ 调用。", 13, true));
        body.addView(text("允许的操作", 16, false));
        JSONArray requested = details.optJSONArray("requested_scopes");
        if (requested != null) for (int i = 0; i < requested.length(); i++) { String scope = requested.optString(i);
            CheckBox box = choice(permission(scope), draft.getGrantedScopes().contains(scope));
            // A rejected scope change is undone on the box and explained with a toast about
            // sending text first.
            box.setOnCheckedChangeListener((button, checked) -> { if (!draft.setScope(scope, checked)) { box.setChecked(false); toast("发送附件需要先允许发送文字"); }
                // Unchecking messages:send triggers a full render, so every scope box is rebuilt
                // from draft.getGrantedScopes() rather than only this one.
                if ("messages:send".equals(scope) && !checked) render(); else updateApprove(); });
        }
        body.addView(text("不授予聊天历史、群管理权限。MCP 授权与 Agent 聊天连接分别管理。请求有效期 5 分钟，授权最长 30 天，可随时撤销。", 13, true));
        // The button is kept in a field so updateApprove can enable or disable it later.
        approve = button(footer, "确认授权", this::approve);
        updateApprove();
        button(footer, "拒绝本次授权", () -> request(api, "POST", "/reject", new JSONObject(), (json, error) -> {
            // A failed reject offers claim as the retry, which restarts the flow from the server
            // state.
            if (error != null) { failure(error, this::claim); return; } draft.close(); clear("已拒绝授权");
            body.addView(text("可返回浏览器查看连接结果。", 15, true)); button(footer, "完成", this::finish);
        }));
        // Re-checks the approve button at expiry, with the delay clamped to 1..300000 ms. Expiry
        // 90 s away gives 90001 ms, a past expiry gives 1 ms, and clearing callbacks first stops
        // timers stacking across renders.
        timer.removeCallbacksAndMessages(null); timer.postDelayed(this::updateApprove, Math.max(1, Math.min(300000, draft.getExpiresAt() - System.currentTimeMillis() + 1)));
    }

    private void pickBot() {
        // The first call only starts loading; loadBots calls pickBot again once the list arrives.
        if (!botsLoaded) { loadBots(); return; }
        List<JSONObject> enabled = new ArrayList<>(); List<String> labels = new ArrayList<>();
        // Only enabled bots are offered, and enabled and labels grow together so the dialog index
        // maps straight to a bot.
        for (int i = 0; i < bots.length(); i++) { JSONObject item = bots.optJSONObject(i); if (item != null && item.optBoolean("enabled")) {
            enabled.add(item); labels.add(item.optString("name", "AI助理")); } }
        if (enabled.isEmpty()) { toast("请先创建并启用自己的 AI助理"); return; }
        new AlertDialog.Builder(this).setTitle("选择授权使用的助理")
            .setItems(labels.toArray(new String[0]), (dialog, which) -> { if (!alive() || busy) return;
                // Personal targets don't apply to a bot identity; loadChoices replaces the choices
                // with that bot's destinations.
                JSONObject bot = enabled.get(which); personalTargets.clear();
                draft.switchToBot(bot.optString("bot_id")); botName = bot.optString("name"); loadChoices(); }).show();
    }

    private void loadBots() {
        // Incrementing generation makes this the newest ticket, and the callback is dropped if
        // another request has bumped it since.
        busy = true; int ticket = ++generation;
        new BotManagementClient().execute(account, login, "GET", "", null, null, (json, error) -> {
            if (!alive() || ticket != generation) return; busy = false;
            if (error != null) { failure(error, this::claim); return; } botsLoaded = true;
            // render shows the loaded state, then pickBot runs again and now opens the dialog
            // because botsLoaded is set.
            bots = json.optJSONArray("agents"); if (bots == null) bots = new JSONArray(); render(); pickBot();
        });
    }

    private void pickFriends() {
        // Only opens in user mode; the snapshot is compared again in onActivityResult.
        if (!alive() || !"user".equals(draft.subject())) return; pickerGeneration = generation;
        ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
        option.type = ContactSelectNewActivity.ContactSelectType.BUDDY;
        option.multi = true;
        option.allowSelectEmpty = true;
        option.minSelectNum = 0;
        option.maxSelectNum = 50;
        option.isAdminOprate = true;
        option.title = "选择授权好友";
        // Friends already held as private targets start out checked in the picker.
        option.alreadySelectedAccounts = new ArrayList<>();
        for (JSONObject item : personalTargets.values()) {
            if ("private".equals(item.optString("type"))) {
                option.alreadySelectedAccounts.add(item.optString("target_id"));
            }
        }
        ContactSelectNewActivity.startActivityForResult(this, option, FRIENDS);
    }

    @Override protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request != FRIENDS || result != RESULT_OK || data == null || !alive()
            || pickerGeneration != generation || !"user".equals(draft.subject())) return;
        ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA"); if (selected == null) return;
        // Works on a copy, replacing every private entry with the picker result while keeping
        // groups. personalTargets changes only after the server verifies the set.
        LinkedHashMap<String, JSONObject> next = new LinkedHashMap<>(personalTargets);
        next.entrySet().removeIf(item -> "private".equals(item.getValue().optString("type")));
        // Keys are per account, so a repeated account collapses into one entry.
        for (String account : selected) next.put("private:" + account, target("private", account));
        validatePersonal(next);
    }

    private void pickGroups() {
        if (!alive()) return; if (targetStatus != null) targetStatus.setText("正在读取已加入的群 / 部落…");
        // Cancels any earlier load so only one group callback chain is live.
        if (cancelGroups != null) cancelGroups.run();
        // delivered ensures only one dialog opens per load; after the first delivery, later pages
        // and failures are ignored.
        int ticket = generation; boolean[] delivered = new boolean[] {false};
        cancelGroups = GroupDirectory.getInstance().subscribe(new KeyedCache.Callback2<GroupInfo>() {
            @Override public void data(List<GroupInfo> groups, boolean hasMore) {
                if (delivered[0] || !alive() || ticket != generation || !"user".equals(draft.subject())) return;
                // An empty page with more still coming is skipped to wait for real data.
                if (groups.isEmpty() && !hasMore) return;
                delivered[0] = true; if (targetStatus != null) targetStatus.setText(groups.isEmpty() ? "暂无已加入的群 / 部落" : "已读取群列表，请勾选后确认。");
                // target copies the list in the same order as labels and selected, so index i
                // refers to the same group in all three.
                if (groups.isEmpty()) return; List<GroupInfo> target = new ArrayList<>(groups); String[] labels = new String[groups.size()];
                boolean[] selected = new boolean[groups.size()];
                for (int i = 0; i < groups.size(); i++) { labels[i] = groups.get(i).getName();
                    selected[i] = personalTargets.containsKey("group:" + groups.get(i).getGroup_id()); }
                new AlertDialog.Builder(McpApprovalActivity.this).setTitle("选择已加入的群 / 部落")
                    .setMultiChoiceItems(labels, selected, (dialog, which, checked) -> selected[which] = checked)
                    .setPositiveButton("确认", (dialog, which) -> { if (!alive() || ticket != generation || !"user".equals(draft.subject())) return;
                        LinkedHashMap<String, JSONObject> next = new LinkedHashMap<>(personalTargets);
                        // Mirrors the friend path: group entries are replaced and private entries
                        // kept, then the whole set is sent for verification.
                        next.entrySet().removeIf(item -> "group".equals(item.getValue().optString("type")));
                        for (int i = 0; i < target.size(); i++) if (selected[i]) {
                            String id = target.get(i).getGroup_id(); next.put("group:" + id, McpApprovalActivity.this.target("group", id)); }
                        validatePersonal(next); }).setNegativeButton("取消", null).show();
            }
            @Override public void failure(String message) { if (alive() && ticket == generation && !delivered[0]) {
                if (targetStatus != null) targetStatus.setText(message); toast(message); } }
        });
    }

    /**
     * Builds {"type": type, "target_id": id}, the shape sent in the /choices targets array.
     */
    private JSONObject target(String type, String id) { JSONObject item = json("type", type); put(item, "target_id", id); return item; }

    private void validatePersonal(LinkedHashMap<String, JSONObject> next) {
        // The limit covers friends and groups together, so 45 friends plus 6 groups (51) is
        // refused and nothing changes.
        if (next.size() > 50) { toast("好友和群合计最多 50 个目标"); return; }
        // An empty selection needs no server check and clears everything locally.
        if (next.isEmpty()) { personalTargets.clear(); refTargets.clear(); choices = new JSONArray(); draft.setChoiceIds(Collections.emptyList()); render(); return; }
        if (targetStatus != null) targetStatus.setText("正在核验所选好友和群…");
        JSONObject payload = json("sender_type", "user"); put(payload, "targets", new JSONArray(next.values()));
        request(api, "POST", "/choices", payload, (json, error) -> {
            if (error != null) { if (targetStatus != null) targetStatus.setText(error); toast(error); return; }
            // Results that arrive after switching to a bot are dropped, and the new set is
            // committed only after a successful response.
            if (!"user".equals(draft.subject())) return; personalTargets.clear(); personalTargets.putAll(next);
            // Any count mismatch makes positional pairing unusable, so all choices are discarded
            // and the user must pick again.
            refTargets.clear(); choices = McpResourceRequest.agentList(json); if (choices == null || choices.length() != next.size()) {
                choices = new JSONArray(); draft.setChoiceIds(Collections.emptyList()); render(); toast("目标核验结果不可用，请重新选择"); return; }
            List<JSONObject> values = new ArrayList<>(next.values()); List<String> ids = new ArrayList<>();
            for (int i = 0; i < choices.length(); i++) { JSONObject item = choices.optJSONObject(i); if (item == null) continue;
                // The ref at position i is paired with the target at position i of next.
                String ref = item.optString("destination_ref"); ids.add(ref); refTargets.put(ref, values.get(i)); }
            // Every verified destination starts out selected; setChoice's return value is not
            // checked here.
            draft.setChoiceIds(ids); for (String id : ids) draft.setChoice(id, true); render();
        });
    }

    private void loadChoices() {
        clear("选择授权目标");
        body.addView(text("正在核对群主身份和机器人群成员资格…", 14, true));
        // In bot mode the server decides the allowed destinations; their refs become the valid ids
        // but none is pre-selected.
        request(api, "GET", "/choices?bot_id=" + draft.getBotId(), null, (json, error) -> {
            if (error != null) { failure(error, this::claim); return; }
            choices = McpResourceRequest.agentList(json); if (choices == null) choices = new JSONArray();
            List<String> ids = new ArrayList<>(); for (int i = 0; i < choices.length(); i++) {
                JSONObject item = choices.optJSONObject(i); if (item != null) ids.add(item.optString("destination_ref")); }
            draft.setChoiceIds(ids); render();
        });
    }

    private void approve() {
        // consume is the final gate on selection, scopes and expiry; if it fails, nothing is sent.
        if (!draft.consume(account, System.currentTimeMillis())) { toast("请检查选择或重新打开授权请求"); return; }
        JSONObject payload = json("sender_type", draft.subject());
        if ("bot".equals(draft.subject())) put(payload, "bot_id", draft.getBotId());
        put(payload, "destination_refs", new JSONArray(draft.getSelectedChoices()));
        // Disabling first prevents a double submit; on error failure offers claim, which rebuilds
        // the screen.
        put(payload, "scopes", new JSONArray(draft.getGrantedScopes())); approve.setEnabled(false);
        request(api, "POST", "/approve", payload, (json, error) -> {
            if (error != null) { failure(error, this::claim); return; }
            // After success the assistant repository is reset and the draft closed before the done
            // screen is shown.
            AssistantHubRepository.reset(); draft.close(); clear("已授权");
            body.addView(text("返回浏览器即可继续连接。你可以在「发现 → AI助理 → MCP连接」中查看或撤销授权。", 15, false));
            body.addView(text("Agent 聊天连接状态没有改变。", 13, true));
            button(footer, "完成", this::finish);
        });
    }

    private CheckBox choice(String label, boolean checked) {
        CheckBox option = new CheckBox(this); option.setText(label); option.setTextSize(15); option.setSingleLine(true);
        option.setEllipsize(android.text.TextUtils.TruncateAt.END); option.setMinHeight(dp(52));
        option.setTextColor(ContextCompat.getColor(this, com.jalrino.talk.R.color.im_text_primary)); option.setChecked(checked);
        body.addView(option, new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)); return option;
    }

    /**
     * Enabled only while the activity is alive and the draft can still be consumed; the expiry
     * timer also calls this.
     */
    private void updateApprove() { if (approve != null && draft != null) approve.setEnabled(alive() && draft.canConsume(account, System.currentTimeMillis())); }

    @Override protected void onDestroy() {
        // Stops a pending group load and releases the draft before the activity is torn down.
        if (cancelGroups != null) cancelGroups.run();
        if (draft != null) draft.close();
        super.onDestroy();
    }
}
