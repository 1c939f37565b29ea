/*
 * Shows MCP grants in one of three modes chosen by the launch extras: one bot's grants, one
 * group's grants, or the user's own app grants. Each mode reads from a single McpResourceRequest
 * path that ready() builds. ready() checks the extras, then either fails or calls load(), which
 * hands group mode to loadGroup(). Both methods clear the page, add placeholder cards and send GET
 * requests whose callbacks fill those cards in place. Each callback drops its result if the
 * activity is gone or the inherited generation has changed, so replies from an earlier render are
 * discarded. row() draws one grant, and its revoke and remove actions go through remove(), which
 * deletes through api and then reloads.
 */
package com.jalrino.talk.ui.agent;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrino.talk.R;

import java.net.URI;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MCP 授权管理：应用授权与群内外部 AI 授权。
 */
public class McpAuthorizationsActivity extends McpAuthorizeActivity {
    /**
     * At most one of these is non-null once ready() passes; the null checks below use group to
     * choose between group and app rendering.
     */
    private String bot, group;
    /**
     * Grants endpoint chosen in ready(); row actions append "/grant…" suffixes to it for DELETE.
     */
    private McpResourceRequest api;


    /**
     * Opens the page for one assistant by putting its id under "bot_id"; ready() accepts it only
     * in the bot_ form with 32 lowercase hex digits.
     */
    public static void forAssistant(Activity activity, String bot) {
        activity.startActivity(new Intent(activity, McpAuthorizationsActivity.class).putExtra("bot_id", bot));
    }

    /**
     * Opens the group view; the id goes under "group_id" and must be 1 to 128 characters of
     * letters, digits, '_', '.', ':' or '-'.
     */
    public static void forGroup(Activity activity, String group) {
        activity.startActivity(new Intent(activity, McpAuthorizationsActivity.class).putExtra("group_id", group));
    }


    @Override
    void ready() {
        bot = getIntent().getStringExtra("bot_id");
        group = getIntent().getStringExtra("group_id");
        // The two extras are exclusive. A valid bot alone gives "agents/<bot>/mcp/grants", and a
        // valid group alone gives "mcp/groups/<group>/grants". Neither gives "mcp/grants", the
        // user's app grants. Both present, or either malformed, gives null.
        api = bot != null && bot.matches("bot_[a-f0-9]{32}")&&group==null
                ? new McpResourceRequest("agents/" + bot + "/mcp/grants")
                : group !=null && group.matches("[A-Za-z0-9_.:-]{1,128}") && bot==null
                ? new McpResourceRequest("mcp/groups/" + group + "/grants")
                : bot == null&&group==null
                ? new McpResourceRequest("mcp/grants")
                : null;
        // A null api means the extras were rejected, so the page shows a failure and sends no
        // request.
        if (api == null) failure("无效的授权管理入口", null);
        else load();
    }

    private void load() {
        // Group mode has its own layout with a policy card, so it is handed off here. remove() and
        // the refresh button can reach it through load().
        if (group != null) {
            loadGroup();
            return;
        }
        clear(group == null ? "MCP 应用授权" : "外部 AI 授权");
        body.addView(text(group == null
                ? "让外部 AI 将工作结果发送到 Mina。应用只能访问你确认的发送身份、目标与权限。"
                : "查看获准向本群发送消息的外部 AI，包含助理身份和 Mina 用户身份。撤销后停止向本群发送新消息。", 14, true));
        if (group == null) body.addView(text("MCP 授权与 Agent 连接独立；授权后不会自动开启聊天回复。", 13, true));

        LinearLayout inst = views.addCard(body);
        inst.addView(text("正在读取 MCP 服务地址…", 14, true));

        views.addSectionTitle(body, "已授权应用");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        body.addView(list);
        list.addView(text("正在读取授权…", 14, true));
        // Refresh re-enters load(), which rebuilds the page, so any replies still pending for the
        // old cards are ignored by the generation check.
        button(footer, "刷新授权状态", this::load);
        // The generation is captured before any request is sent. Each callback compares it with
        // the current value and drops results meant for cards that have since been replaced.
        int generation = this.generation;
        // Endpoint lookup runs alongside the grant list. A null body or any error becomes an
        // "unavailable" endpoint, so the address card never stays on its loading text.
        new McpResourceRequest("mcp/connection").send("GET", "", null, (common, error) -> {
            if (alive() && generation == this.generation)
                renderEndpoint(inst, common == null || error != null
                        ? McpEndpoint.fromState("unavailable", "")
                        : McpEndpoint.fromState(common.optString("state"), common.optString("server_url")));
        });
        api.send("GET", "", null, (common, error) -> {
            if (!alive() || generation != this.generation) return;
            list.removeAllViews();
            if (error != null) {
                LinearLayout r = views.addCard(list);
                r.addView(text("授权状态暂时无法读取", 16, false));
                r.addView(text(error, 13, true));
                button(r, "重新加载", this::load);
                return;
            }
            // agentList may return null for an unexpected body; null is shown the same way as an
            // empty list.
            JSONArray grants = McpResourceRequest.agentList(common);

            if (grants == null || grants.length() == 0) {
                LinearLayout r = views.addCard(list);
                r.addView(text(group == null ? "暂无 MCP 应用授权" : "暂无外部 AI 授权", 17, false));
                r.addView(text(group == null
                        ? "1. 复制上方 MCP 服务地址\n2. 在支持 MCP 的 AI 应用中添加连接\n3. 返回 Mina 确认发送身份、目标和权限"
                        : "当前没有获准向本群发送消息的外部 AI 应用。完成群聊授权后，可在这里查看和撤销。", 14, true));
                return;
            }
            for (int i = 0; i < grants.length(); i++) {
                JSONObject g = grants.optJSONObject(i);
                // Non-object entries are skipped. row() also skips entries whose grant id has the
                // wrong shape.
                if (g != null) row(list, g);
            }
        });
    }

    private void loadGroup() {
        clear("外部 AI 授权");
        body.addView(text("管理外部 AI 向本群发送消息的权限。", 14, true));
        LinearLayout policy = views.addCard(body);
        policy.addView(text("授权设置", 16, false));
        policy.addView(text("正在读取设置…", 14, true));
        views.addSectionTitle(body, "已授权应用");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        body.addView(list);
        list.addView(text("正在读取授权…", 14, true));
        views.addNavigationItem(body, "如何连接外部 AI",
                "查看 MCP 连接与授权步骤", null,
                R.drawable.ic_im_mcp, () -> {
                    if (alive() && !busy) McpConnectionActivity.guide(this);
                });
        button(footer, "刷新", this::loadGroup);
        int generation = this.generation;
        // The policy resource is kept in gp so choosePolicy can PUT back to the same group path.
        McpResourceRequest gp = new McpResourceRequest("mcp/groups/" + group + "/policy");
        gp.send("GET", "", null, (p, e) -> {
            if (!alive() || generation != this.generation) return;
            policy.removeAllViews();
            // A null body counts as a failure even when no error text came back, and a fallback
            // message is shown in that case.
            if (p == null || e != null) {
                policy.addView(text("授权设置暂时无法读取", 16, false));
                policy.addView(text(e == null ? "请稍后重试" : e, 13, true));
                button(policy, "重新加载", this::loadGroup);
                return;
            }
            String mode = p.optString("mode");
            // Only the three known modes are rendered. Any other value gets the reload card, so
            // policyLabel's fallback text is never shown for an unknown mode.
            if (!Arrays.asList("all", "managers", "disabled").contains(mode)) {
                policy.addView(text("授权设置暂时无法读取", 16, false));
                button(policy, "重新加载", this::loadGroup);
                return;
            }
            policy.addView(text("谁可以授权外部 AI", 13, true));
            TextView current = text(policyLabel(mode), 17, false);
            current.setTypeface(null, Typeface.BOLD);
            policy.addView(current);
            policy.addView(text(policyDescription(mode), 13, true));
            // The revision read with the policy is passed along so the later PUT sends back the
            // value this screen was built from.
            button(policy, "修改授权设置", () -> choosePolicy(gp, mode, p.optLong("revision")));
        });
        api.send("GET", "", null, (common, error) -> {
            if (!alive() || generation != this.generation) return;
            list.removeAllViews();
            // An error, or a body agentList cannot read, leaves grants null. That leads to the
            // retry card, which is kept apart from a real empty list.
            JSONArray grants = error == null ? McpResourceRequest.agentList(common) : null;
            if (grants == null) {
                LinearLayout l = views.addCard(list);
                l.addView(text("授权列表暂时无法读取", 16, false));
                l.addView(text(error == null ? "请稍后重试" : error, 13, true));
                button(l, "重新加载", this::loadGroup);
            } else if (grants.length() == 0) {
                LinearLayout l = views.addCard(list);
                l.addView(text("暂无外部 AI 授权", 17, false));
                l.addView(text("完成本群授权后，应用会显示在这里。", 14, true));
            } else for (int i = 0; i < grants.length(); i++) {
                JSONObject g = grants.optJSONObject(i);
                if (g != null) row(list, g);
            }
        });
    }

    private void choosePolicy(McpResourceRequest gp, String current, long revision) {
        String[] modes = {"all", "managers", "disabled"};
        String[] labels = {policyLabel("all"), policyLabel("managers"), policyLabel("disabled")};
        // The index lives in a one-element array because the dialog's click lambda must update it.
        // A mode outside the list gives -1, so no item is preselected.
        int[] choice = {Arrays.asList(modes).indexOf(current)};
        new AlertDialog.Builder(this).setTitle("外部 AI 授权设置")
                .setSingleChoiceItems(labels, choice[0], (d, w) -> choice[0] = w)
                .setNegativeButton("取消", null).setPositiveButton("下一步", (d, w) -> {
                    // Nothing happens if no item was picked, the current mode was picked again, or
                    // another request is in progress.
                    if (!alive() || busy || choice[0] < 0 || modes[choice[0]].equals(current)) return;
                    String selected = modes[choice[0]];
                    confirm("确认修改授权设置", policyDescription(selected)
                                    + "\n已发送的消息保留，普通群聊和群内 AI 助理回复不受影响。",
                            () -> {
                                JSONObject b = json("mode", selected);
                                put(b, "revision", revision);
                                // busy stays set until the PUT reply arrives. Meanwhile the scope
                                // toggle, the guide entry and another policy change are refused.
                                busy = true;
                                int seq = generation;
                                gp.send("PUT", "", b, (o, err) -> {
                                    if (!alive() || seq != generation) return;
                                    busy = false;
                                    if (err != null) toast(err);
                                    else {
                                        // After a successful change the shared hub cache is reset
                                        // so other screens reload the group's state. loadGroup()
                                        // runs after both success and failure to show what the
                                        // server now holds.
                                        AssistantHubRepository.reset();
                                        toast("授权设置已更新");
                                    }
                                    loadGroup();
                                });
                            });
                }).show();
    }

    /**
     * Any value other than "all" or "managers" falls through to the text for disabled, which is
     * why loadGroup checks the mode first.
     */
    private static String policyDescription(String value) {
        if ("all".equals(value)) return "成员可授权自己的外部 AI，应用只能使用明确授予的权限。";
        if ("managers".equals(value)) return "普通成员不能新增本群授权，已有授权在本群停用并保留记录。";
        return "所有外部 AI 的本群授权暂停使用，已有记录保留。";
    }

    private static String policyLabel(String value) {
        if ("all".equals(value)) return "全体成员可授权";
        if ("managers".equals(value)) return "仅群主和管理员可授权";
        return "禁止外部 AI 向本群发送";
    }

    private void renderEndpoint(LinearLayout card, McpEndpoint endpoint) {
        card.removeAllViews();
        card.addView(text("MCP 服务地址", 16, false));
        // When an address is configured, a copy row is shown. Otherwise the endpoint's own message
        // explains why no address is available.
        if (endpoint.isConfigured()) {
            views.addCopyRow(card, "在外部 AI 应用中添加此地址", endpoint.baseUrl, () -> {
                ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                String message;
                // If no clipboard service is available, the user is told to copy by long press and
                // nothing is thrown.
                if (manager == null) {
                    message = "暂时无法复制，请长按地址复制";
                } else {
                    manager.setPrimaryClip(ClipData.newPlainText("Mina MCP 服务地址", endpoint.baseUrl));
                    message = "服务地址已复制";
                }
                toast(message);
            });
            card.addView(text("添加连接后按提示确认授权，不需要填写 Agent 接入密钥。", 13, true));
        } else {
            card.addView(text(endpoint.message, 14, true));
        }
    }

    private void row(LinearLayout list, JSONObject g) {
        String grant = g.optString("grant_id");
        // Rows with a malformed grant id are left out entirely, so only ids of the expected shape
        // ever reach the DELETE paths built below.
        if (!grant.matches("grt_[a-f0-9]{32}")) return;
        String client = g.optString("client_domain");
        // With no client_domain, the host of client_id is used when it parses as a URI. A parse
        // failure or a URI without a host keeps the placeholder text.
        if (client.isEmpty()) {
            client = "应用域名不可用";
            try {
                String h = new URI(g.optString("client_id")).getHost();
                if (h != null) client = h;
            } catch (Exception ignored) {
            }
        }
        LinearLayout r = views.addCard(list);
        // App mode names the row by the client's domain, while group mode uses the display name
        // that AssistantHubRepository derives from the grant.
        TextView name = text(group == null ? client : AssistantHubRepository.displayNameOf(g), 17, false);
        name.setTextIsSelectable(true);
        r.addView(name);
        views.addTag(r, state(g.optString("state")), "active".equals(g.optString("state")));
        if (group != null) {
            r.addView(single("user".equals(g.optString("sender_type")) ? "发送身份：Mina 用户" : "助理：" + g.optString("bot_name", "AI助理")));
        }
        if (group != null && "suspended".equals(g.optString("state"))) {
            r.addView(text("已被本群授权设置停用，记录保留，仍可撤销。", 13, true));
        }
        r.addView(text("到期时间：" + date(g.optLong("expires_at_ms")) + "\n最近使用：" + date(g.optLong("last_used_at_ms")), 13, true));

        LinearLayout scope = new LinearLayout(this);
        scope.setOrientation(LinearLayout.VERTICAL);
        scope.setVisibility(View.GONE);
        // The button is created with an empty action and then given a real listener, because the
        // toggle must refer to the button itself to change its text.
        Button detail = button(r, "查看授权范围", () -> {});
        detail.setOnClickListener(v -> {
            if (!alive() || busy) return;
            boolean show = scope.getVisibility() != View.VISIBLE;
            scope.setVisibility(show ? View.VISIBLE : View.GONE);
            detail.setText(show ? "收起授权范围" : "查看授权范围");
        });
        r.addView(scope);

        JSONArray scopes = g.optJSONArray("scopes");
        StringBuilder actions = new StringBuilder("允许的操作：");
        if (scopes != null) for (int i = 0; i < scopes.length(); i++)
            actions.append("\n• ").append(permission(scopes.optString(i)));
        scope.addView(text(actions.toString(), 13, true));
        if (group == null) {
            JSONArray targets = g.optJSONArray("destinations");
            if (targets != null) for (int i = 0; i < targets.length(); i++) {
                JSONObject d = targets.optJSONObject(i);
                if (d == null) continue;
                String destination = d.optString("destination_ref");
                // A non-private target shows the group's name. A private target shows "my private
                // chat" for a non-user sender and the friend's name for a user sender.
                scope.addView(text(!"private".equals(d.optString("type"))
                        ? "目标：群 · " + d.optString("name")
                        : !"user".equals(g.optString("sender_type"))
                        ? "目标：我的私聊"
                        : "目标：好友 · " + d.optString("name"), 14, false));
                scope.addView(text("目标状态：" + AgentStatusMessages.describeStatus(d.optString("state")), 12, true));
                // Removing a target is offered only on an active grant and only for a destination
                // ref of the form dst_ followed by 32 hex digits.
                if ("active".equals(g.optString("state")) && destination.matches("dst_[a-f0-9]{32}")) {
                    button(scope, "移除此目标", () -> confirm("移除授权目标",
                            "移除后应用需重新连接，其余目标授权记录会保留。已发布的消息不会撤回。",
                            () -> remove("/" + grant + "/destinations/" + destination)));
                }
            }
        }
        // Group mode always shows revoke. App mode shows it only for states that
        // AgentStatusMessages recognises.
        if (group != null || AgentStatusMessages.isKnownStatus(g.optString("state"))) {
            button(r, group == null ? "撤销应用授权" : "撤销本群授权", () ->
                    confirm("撤销 MCP 授权",
                            "停止此授权后续发送，不影响 Agent 连接，已发布的消息不会撤回。", () -> {
                                // App mode revokes the whole grant at "/grt_…". Group mode revokes
                                // only this group's destination at "/grt_…/destinations/dst_…",
                                // after checking the ref's shape.
                                String path = group == null ? "/" + grant
                                        : "/" + grant + "/destinations/" + g.optString("destination_ref");
                                if (group != null && !g.optString("destination_ref").matches("dst_[a-f0-9]{32}")) {
                                    toast("授权目标无效，请刷新后重试");
                                    return;
                                }
                                remove(path);
                            }));
        }
    }

    /**
     * Deletes through api with the given path suffix. On failure only group mode reloads. On
     * success the hub cache is reset and load() rebuilds whichever mode is active.
     */
    private void remove(String path) {
        request(api, "DELETE", path, null, (o, error) -> {
            if (error != null) {
                toast(error);
                if (group != null) loadGroup();
                return;
            }
            AssistantHubRepository.reset();
            toast("授权已更新");
            load();
        });
    }

    private static String state(String s) {
        return AgentStatusMessages.describeStatus(s);
    }

    /**
     * Zero or negative times show the no-record text. This applies to the expiry field as well as
     * last use.
     */
    private static String date(long ms) {
        return ms <= 0 ? "暂无使用记录" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(ms));
    }
}
