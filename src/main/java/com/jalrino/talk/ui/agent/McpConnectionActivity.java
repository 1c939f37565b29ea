/*
 * Shows either a setup guide for adding an MCP connection or the detail page of one grant, chosen
 * in ready() by whether the launching intent carried bot and grant ids. In detail mode every
 * server call goes through the grants request built in ready(), with paths under "/<grant id>".
 * Each successful write resets the repository cache and then reloads the grant or finishes.
 * Dialogs capture the generation counter when they open and act only if it still matches, the
 * activity is alive and nothing is busy, so actions from an older render are dropped. The most
 * recent dialog is kept in editor so it can be dismissed later.
 */
package com.jalrino.talk.ui.agent;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on inherited members such as body, footer, views, generation, busy and request() for
 * layout and networking.
 */
public class McpConnectionActivity extends McpAuthorizeActivity {
  /**
   * Either the literal "user" or "bot_" plus 32 lowercase hex digits once ready() has validated
   * it, and null on the guide path; it picks the grants endpoint and how sender and private-chat
   * labels read.
   */
  private String bot;
  /**
   * Must be "grt_" plus 32 lowercase hex digits; loadGrant matches it against each row's grant_id,
   * and write paths are built from it.
   */
  private String id;
  /**
   * Filled by renderGrant and read by editAuthorization; while null, the edit dialog falls back to
   * a default sender label.
   */
  private String senderName;
  /**
   * Null on the guide path, so the detail methods below are only reachable after ready() has
   * passed validation and assigned it.
   */
  private McpResourceRequest grants;
  /**
   * Overwritten by every dialog this class opens, so only the latest one is dismissed by the guide
   * link and in onDestroy.
   */
  private AlertDialog editor;
  // 授权范围收紧成功后置位，提示外部应用需重新连接。
  private boolean reconnectRequired;
  private boolean guide;

  @Override
  void ready() {
    bot = getIntent().getStringExtra("bot_id");
    id = getIntent().getStringExtra("grant_id");
    // guide() starts the activity without extras, so both being null means guide mode; if only one
    // is present, validation below fails.
    guide = bot == null && id == null;
    if (guide) {
      // The guide is built only from the gate's callback; this method renders nothing else on this
      // path.
      AgentAvailabilityGate.runIfAllowed(this, "mcp", this::loadGuide);
      return;
    }
    // matches() needs the whole string to fit, so "user" with "grt_" plus 32 lowercase hex passes,
    // while uppercase hex or 31 digits fails.
    if (
      bot == null ||
      (!"user".equals(bot) && !bot.matches("bot_[a-f0-9]{32}")) ||
      id == null ||
      !id.matches("grt_[a-f0-9]{32}")
    ) {
      failure("无效的 MCP 连接", null);
      return;
    }
    // Example: "user" gives "mcp/grants", and "bot_" plus 32 hex gives "agents/bot_…/mcp/grants";
    // all later detail paths are appended to this base.
    grants =
      AssistantHubRepository.createGrantRequest(
        "user".equals(bot) ? "mcp/grants" : "agents/" + bot + "/mcp/grants"
      );
    loadGrant();
  }

  private void openGuide() {
    guide(this);
  }

  /** 打开添加 MCP 连接的导览页。 */
  public static void guide(Activity activity) {
    // The gate is checked before starting here and again by ready() in the new instance.
    AgentAvailabilityGate.runIfAllowed(activity, "mcp", () ->
      activity.startActivity(new Intent(activity, McpConnectionActivity.class))
    );
  }

  /**
   * No gate check here; the new instance validates both ids in ready() and shows a failure if they
   * are malformed.
   */
  public static void detail(Activity activity, String botId, String grantId) {
    activity.startActivity(
      new Intent(activity, McpConnectionActivity.class).putExtra("bot_id", botId).putExtra("grant_id", grantId)
    );
  }

  private void loadGuide() {
    clear("添加 MCP 连接");
    body.addView(text("让外部 AI 将工作结果发送到 Mina。", 14, true));
    // This card shows a placeholder until the connection request below returns and refills it.
    LinearLayout endpoint = views.addCard(body);
    endpoint.addView(text("正在读取 MCP 服务地址…", 14, true));
    // The gate is rechecked on every tap, not only when the page is built.
    button(body, "扫码授权", () -> AgentAvailabilityGate.runIfAllowed(this, "mcp", () ->
      CameraScanHelper.scanWithCamera(this, mRxPermissions, this::alive)
    ));
    views.addSectionTitle(body, "四步开始使用");
    LinearLayout steps = views.addCard(body);
    step(steps, "1", "复制服务地址", "点击本页的“复制 MCP 地址”。");
    step(steps, "2", "在外部 AI 中添加", "在支持远程 MCP 和 OAuth 授权的 AI 应用中添加服务器，类型选择“Streamable HTTP（可流式传输的 HTTP）”，粘贴地址并启用。");
    step(steps, "3", "回到 Mina 确认授权", "在弹出的授权网页中用 Mina 扫码，选择当前可用的发送身份、会话和权限，再确认授权。");
    step(steps, "4", "在对话中启用并调用", "在外部 AI 的当前对话或助手中启用此 MCP 连接，然后直接用自然语言提出要求。");
    views.addSectionTitle(body, "试着说一句");
    LinearLayout prompt = views.addCard(body);
    prompt.addView(text("调用 Mina MCP，列出我已授权的会话，先不要发送消息。", 15, false));
    button(prompt, "复制测试指令", () -> copy(
      "调用 Mina MCP，列出我已授权的会话，先不要发送消息。",
      "Mina MCP 测试指令",
      "测试指令已复制"
    ));
    prompt.addView(text("看到会话后，再说：向我选择的会话发送“连接测试成功”，然后查询发送结果。", 13, true));
    LinearLayout help = views.addCard(body);
    help.addView(text("连接成功却无法调用？", 15, false));
    help.addView(text("检查当前对话是否启用了此连接，以及所选模型是否支持工具调用。", 13, true));
    help.addView(text("需要增加权限，或授权已过期、撤销？请回到外部应用重新连接，并在 Mina 中再次确认。", 13, true));
    body.addView(text("只可使用你确认的身份、会话和权限，不会自动读取全部聊天记录。", 12, true));
    // A GET on "mcp/connection"; the callback empties the endpoint card first so the placeholder
    // or an earlier error is replaced.
    request(AssistantHubRepository.createGrantRequest("mcp/connection"), "GET", "", null, (result, error) -> {
      endpoint.removeAllViews();
      if (error != null) {
        endpoint.addView(text("服务地址暂时无法读取", 16, false));
        endpoint.addView(text(error, 13, true));
        // Reload reruns the whole guide, which clears the page and issues the request again.
        button(endpoint, "重新加载", this::loadGuide);
        return;
      }
      // The address is shown and copyable only when the endpoint reports itself configured;
      // otherwise its message and a refresh button appear.
      McpEndpoint mcp = McpEndpoint.fromState(result.optString("state"), result.optString("server_url"));
      endpoint.addView(text("MCP 服务地址", 16, false));
      if (mcp.isConfigured()) {
        views.addCopyRow(endpoint, "在外部 AI 应用中添加此地址", mcp.baseUrl, () -> copy(mcp.baseUrl));
        button(footer, "复制 MCP 地址", () -> copy(mcp.baseUrl));
      } else {
        endpoint.addView(text(mcp.message, 14, true));
        button(endpoint, "刷新地址", this::loadGuide);
      }
    });
  }

  private void step(LinearLayout parent, String index, String title, String detail) {
    parent.addView(text(index + ". " + title, 15, false));
    parent.addView(text(detail, 13, true));
  }

  private void copy(String value) {
    copy(value, "Mina MCP 服务地址", "服务地址已复制");
  }

  /**
   * label becomes the clip description and message the confirming toast; the system clipboard
   * service may be unavailable, which is reported instead of copying.
   */
  private void copy(String value, String label, String message) {
    if (!alive()) {
      return;
    }
    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    if (clipboard == null) {
      toast("暂时无法复制，请稍后重试");
      return;
    }
    clipboard.setPrimaryClip(ClipData.newPlainText(label, value));
    toast(message);
  }

  /**
   * The action runs only on confirm and only if the activity is alive, not busy, and generation
   * still equals its value when the dialog opened; cancel does nothing.
   */
  private void confirmCurrent(String title, String message, Runnable action) {
    int requestGeneration = generation;
    editor =
      new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setNegativeButton("取消", null)
        .setPositiveButton("确认", (dialogInterface, which) -> {
          if (alive() && !busy && requestGeneration == generation) {
            action.run();
          }
        })
        .create();
    editor.show();
  }

  /**
   * Fetches the whole grant list and searches it for this id, since no single-grant read is used;
   * each failure case shows a message and a footer button.
   */
  private void loadGrant() {
    clear("连接详情");
    body.addView(text("正在读取授权详情…", 14, true));
    request(grants, "GET", "", null, (result, error) -> {
      if (error != null) {
        body.removeAllViews();
        body.addView(text(error, 14, true));
        button(footer, "重试", this::loadGrant);
        return;
      }
      // A null list means the payload was unusable, handled apart from a request error.
      JSONArray rows = McpResourceRequest.agentList(result);
      if (rows == null) {
        body.removeAllViews();
        body.addView(text("授权数据暂不可用", 14, true));
        button(footer, "重试", this::loadGrant);
        return;
      }
      JSONObject grant = null;
      // Linear scan; rows that are not objects are skipped and the first match wins.
      for (int index = 0; index < rows.length(); index++) {
        JSONObject row = rows.optJSONObject(index);
        if (row != null && id.equals(row.optString("grant_id"))) {
          grant = row;
          break;
        }
      }
      if (grant == null) {
        body.removeAllViews();
        body.addView(text("此连接已不可用，请返回刷新连接列表。", 15, true));
        // The grant is gone from the server list, so cached hub data is reset before offering to
        // leave.
        AssistantHubRepository.reset();
        button(footer, "返回连接列表", this::finish);
        return;
      }
      renderGrant(grant);
    });
  }

  /**
   * Rebuilds the whole page from one grant object; called after every successful load.
   */
  private void renderGrant(JSONObject grant) {
    clear("连接详情");
    LinearLayout summary = views.addCard(body);
    TextView name = text(AssistantHubRepository.displayNameOf(grant), 22, false);
    name.setMaxLines(2);
    name.setEllipsize(TextUtils.TruncateAt.END);
    summary.addView(name);
    summary.addView(text("MCP 连接", 13, true));
    summary.addView(text("来源：" + McpGrantUtils.hostOf(grant.optString("client_id")), 12, true));
    button(summary, "修改连接名称", () -> editName(grant));
    // The badge is highlighted only for state exactly "active".
    views.addTag(summary, AssistantHubRepository.grantStatusLabel(grant.optString("state")), "active".equals(grant.optString("state")));
    LinearLayout sender = views.addCard(body);
    sender.addView(text("发送身份", 14, true));
    TextView senderText = text("正在读取…", 15, false);
    sender.addView(senderText);
    // The agent lookup below is ignored if generation has changed by the time it returns.
    int requestGeneration = generation;
    // The user identity needs no lookup, so its label is set at once.
    if ("user".equals(bot)) {
      senderName = "我的 Mina";
      senderText.setText("我的 Mina");
    } else {
      // GET on "agents" with path "/" plus the bot id.
      AssistantHubRepository.createAgentRequest("agents").execute(
        account,
        login,
        "GET",
        "/" + bot,
        null,
        null,
        (agent, chatErr) -> {
          if (!alive() || requestGeneration != generation) {
            return;
          }
          String senderLabel;
          // A missing name or failed lookup falls back to a default; on error senderName still
          // gets that default while the page shows an error text.
          if (chatErr == null && agent != null) {
            senderLabel = agent.optString("name", "我的助理");
          } else {
            senderLabel = "我的助理";
          }
          senderName = senderLabel;
          senderText.setText(chatErr != null ? "暂时无法读取发送身份" : senderLabel);
        }
      );
    }
    views.addSectionTitle(body, "允许发送到");
    JSONArray destinations = grant.optJSONArray("destinations");
    // Both a missing array and an empty one show the same notice.
    if (destinations == null || destinations.length() == 0) {
      body.addView(text("暂无可用的授权会话", 14, true));
    } else {
      LinearLayout list = views.addCard(body);
      for (int index = 0; index < destinations.length(); index++) {
        JSONObject destination = destinations.optJSONObject(index);
        if (destination == null) {
          continue;
        }
        // 私聊：用户身份显示好友名称，助理身份显示“我的私聊”。
        String label =
          "private".equals(destination.optString("type"))
            ? "user".equals(bot)
              ? destination.optString("name", "好友")
              : "我的私聊"
            : destination.optString("name", "群聊");
        TextView title = text(label, 15, false);
        // The first destination has no top padding; each later one gets 8dp to separate entries.
        title.setPadding(0, index == 0 ? 0 : dp(8), 0, 0);
        list.addView(title);
        list.addView(
          text(
            ("private".equals(destination.optString("type")) ? "私聊" : "群聊")
              + " · "
              + AgentStatusMessages.describeStatus(destination.optString("state")),
            12,
            true
          )
        );
      }
    }
    LinearLayout scopes = views.addCard(body);
    scopes.addView(text("允许的操作", 14, true));
    JSONArray scopeList = grant.optJSONArray("scopes");
    if (scopeList != null) {
      for (int index = 0; index < scopeList.length(); index++) {
        // Each scope string is turned into its display text by permission().
        scopes.addView(text(permission(scopeList.optString(index)), 14, false));
      }
    }
    // optLong gives 0 for a missing field, which date() shows as its placeholder text.
    scopes.addView(
      text("到期时间：" + date(grant.optLong("expires_at_ms")) + "\n最近使用：" + date(grant.optLong("last_used_at_ms")), 12, true)
    );
    body.addView(text("仅包含你确认的目标与权限，不授予全部聊天记录读取或群管理权限。", 12, true));
    // Only active grants can be narrowed, so the edit button is absent in every other state.
    if ("active".equals(grant.optString("state"))) {
      button(footer, "编辑授权范围", () -> editAuthorization(grant));
    }
    // Set by write() after a successful authorization PUT and never cleared here, so the notice
    // stays on every later render in this activity.
    if (reconnectRequired) {
      body.addView(text("授权范围已收紧，旧连接凭据已失效。请在外部应用中重新连接并确认授权范围。", 14, true));
    }
    button(footer, "查看使用教程", this::openGuide);
    // Terminal states offer removal of the record; on success write() finishes the activity
    // instead of reloading.
    if (McpGrantUtils.isTerminal(grant.optString("state"))) {
      button(footer, "移除失效记录", () -> confirmCurrent(
        "移除连接记录",
        "仅从你的连接列表隐藏这条失效记录，已发送的消息保持不变。",
        () -> {
          // Carries the metadata_revision of the grant as it was rendered.
          JSONObject body = json("revision", grant.optLong("metadata_revision"));
          write("DELETE", "/" + id + "/record", body, "记录已移除", true);
        }
      ));
    }
    // Shown for any known status, so it can appear next to the removal button; it is coloured with
    // the error colour.
    if (AgentStatusMessages.isKnownStatus(grant.optString("state"))) {
      button(footer, "撤销授权", () -> confirmCurrent(
        "撤销 MCP 授权",
        "此连接将停止后续发送；Agent 连接、其他授权和已有消息保持不变。",
        () -> remove("/" + id)
      )).setTextColor(ContextCompat.getColor(this, R.color.im_error));
    }
  }

  /**
   * On success the cache is reset and the grant reloaded; on error only a toast shows and the page
   * stays as it was.
   */
  private void remove(String path) {
    request(grants, "DELETE", path, null, (result, error) -> {
      if (error != null) {
        toast(error);
        return;
      }
      AssistantHubRepository.reset();
      toast("授权已更新");
      loadGrant();
    });
  }

  /**
   * The positive button is built with a null listener and given its own after show(), because
   * getButton() returns the button only once the dialog is shown, and a custom listener keeps the
   * dialog open until the checks pass.
   */
  private void editName(JSONObject grant) {
    int requestGeneration = generation;
    String original = grant.optString("display_name");
    LinearLayout container = new LinearLayout(this);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setPadding(dp(24), dp(8), dp(24), dp(8));
    container.addView(text("仅修改 Mina 中的显示名称，不会断开连接。留空恢复应用名称。最多32字。", 13, true));
    EditText input = new EditText(this);
    input.setSingleLine(true);
    input.setHint("连接名称");
    input.setText(original);
    container.addView(input);
    AlertDialog dialog =
      new AlertDialog.Builder(this)
        .setTitle("修改连接名称")
        .setView(container)
        .setNegativeButton("取消", null)
        .setPositiveButton("保存", null)
        .create();
    editor = dialog;
    dialog.show();
    // Save is enabled only when not busy, the label is valid and the trimmed text differs from the
    // original; e.g. original "Work" with input "Work " trims to equal, so it stays disabled.
    Runnable refresh = () ->
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
        !busy &&
          McpGrantUtils.isValidLabel(input.getText().toString()) &&
          !original.equals(input.getText().toString().trim())
      );
    input.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        refresh.run();
      }

      public void afterTextChanged(Editable s) {}
    });
    // Run once so the button starts in the right state before any typing.
    refresh.run();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((view) -> {
      if (!alive() || busy || requestGeneration != generation) {
        return;
      }
      // Validity is checked on the raw text, but the trimmed text is what gets sent.
      String label = input.getText().toString();
      if (!McpGrantUtils.isValidLabel(label)) {
        return;
      }
      // Disabled before dismissing so a second tap cannot send the write twice.
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
      JSONObject body = json("revision", grant.optLong("metadata_revision"));
      put(body, "display_name", label.trim());
      dialog.dismiss();
      write("PUT", "/" + id + "/presentation", body, "连接名称已更新", false);
    });
  }

  /**
   * Any value of 0 or less, including a missing field, yields the placeholder; otherwise a short
   * date and time in the default locale.
   */
  private static String date(long value) {
    return value > 0
      ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(value))
      : "暂无使用记录";
  }

  /**
   * Builds a checkbox dialog that lists the current scopes and destinations; saving sends only the
   * checked ones, so the grant can only be narrowed.
   */
  private void editAuthorization(JSONObject grant) {
    int requestGeneration = generation;
    JSONArray initialScopes = grant.optJSONArray("scopes");
    List<String> originalScopes = new ArrayList<>();
    McpGrantUtils.DestinationTracker destinations = new McpGrantUtils.DestinationTracker();
    JSONArray allDestinations = grant.optJSONArray("destinations");
    List<CheckBox> scopeBoxes = new ArrayList<>();
    List<CheckBox> destinationBoxes = new ArrayList<>();
    // Rows created through this builder are gated by the same alive, not-busy and generation check
    // as the dialogs.
    AgentRowBuilder rows =
      new AgentRowBuilder(
        views,
        () -> alive() && !busy && requestGeneration == generation
      );
    LinearLayout container = new LinearLayout(this);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setPadding(dp(16), dp(8), dp(16), dp(12));
    LinearLayout sender = views.addCard(container);
    sender.addView(text(AssistantHubRepository.displayNameOf(grant), 16, false));
    // Falls back to a default when the sender lookup has not finished or never ran.
    sender.addView(
      text(
        "发送身份 · " + (senderName == null ? ("user".equals(bot) ? "我的 Mina" : "我的助理") : senderName) + "（保持不变）",
        13,
        true
      )
    );
    sender.addView(
      text("仅可收紧现有授权；保存后旧凭据立即失效，外部应用需重新连接。", 13, true)
    );
    // A polite live region lets screen readers announce the selection count as it changes.
    TextView status = text("", 13, true);
    status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
    container.addView(status);
    views.addSectionTitle(container, "允许的操作");
    LinearLayout permissionGroup = views.addCard(container);
    if (initialScopes != null) {
      for (int index = 0; index < initialScopes.length(); index++) {
        String scope = initialScopes.optString(index);
        // Empty scope strings are left out of both originalScopes and the checkboxes.
        if (scope.isEmpty()) {
          continue;
        }
        originalScopes.add(scope);
        // selected() later reads each checked box's tag as the value to send; the scope string is
        // passed here for that value.
        scopeBoxes.add(rows.addCheckBox(permissionGroup, permission(scope), scope, true, true));
      }
    }
    if (scopeBoxes.isEmpty()) {
      permissionGroup.addView(text("暂无可保留的权限，请重新发起授权。", 13, true));
    }
    views.addSectionTitle(container, "允许发送到");
    LinearLayout destinationGroup = views.addCard(container);
    if (allDestinations != null) {
      for (int index = 0; index < allDestinations.length(); index++) {
        JSONObject destination = allDestinations.optJSONObject(index);
        if (destination == null) {
          continue;
        }
        String ref = destination.optString("destination_ref");
        // Destinations without a well-formed ref are neither tracked nor shown.
        if (!ref.matches("dst_[a-f0-9]{32}")) {
          continue;
        }
        String state = destination.optString("state");
        // Every valid ref is tracked, including inactive ones, but only active boxes enter
        // destinationBoxes, so inactive destinations are never sent on save.
        destinations.add(ref, state);
        boolean active = "active".equals(state);
        String label =
          destination.optString("name", "授权会话") +
          " · " +
          ("private".equals(destination.optString("type")) ? "私聊" : "群聊");
        if (!active) {
          label += "\n" + AgentStatusMessages.describeStatus(state) + " · 保存时移除";
        }
        CheckBox box = rows.addCheckBox(destinationGroup, label, ref, active, active);
        if (active) {
          destinationBoxes.add(box);
        }
      }
    }
    // The original list includes inactive refs, while the selected list can hold only active ones.
    List<String> originalDestinations = destinations.allIds();
    if (originalDestinations.isEmpty()) {
      destinationGroup.addView(text("暂无可保留的会话，请重新发起授权。", 13, true));
    } else if (destinationBoxes.isEmpty()) {
      destinationGroup.addView(text("没有有效会话，无法保存。请在外部应用重新发起授权。", 13, true));
    }
    // Shown whenever at least one tracked destination is not active.
    if (originalDestinations.size() > destinations.activeIds().size()) {
      container.addView(text("失效会话不可选，保存时移除。权限和有效会话需各保留至少一项。", 12, true));
    }
    container.addView(text("增加会话或权限，需在外部应用重新发起授权。", 12, true));
    // Dismisses whatever dialog editor holds before opening the guide.
    rows.addIconRow(container, "查看接入指引", R.drawable.ic_im_chevron_right, () -> {
      AlertDialog current = editor;
      if (current != null) {
        current.dismiss();
      }
      openGuide();
    });
    ScrollView scroll = new ScrollView(this);
    scroll.addView(container);
    AlertDialog dialog =
      new AlertDialog.Builder(this)
        .setTitle("编辑授权范围")
        .setView(scroll)
        .setNegativeButton("取消", null)
        .setPositiveButton("保存范围", null)
        .create();
    editor = dialog;
    dialog.show();
    // Recomputed on every checkbox change; e.g. 2 scopes and 1 destination checked gives a
    // two-and-one count line plus either the reconnect hint or the uncheck hint, while any empty
    // list turns the text to the error colour.
    Runnable refresh = () -> {
      List<String> scopes = selected(scopeBoxes);
      List<String> selectedDestinations = selected(destinationBoxes);
      boolean validChange =
        McpGrantUtils.isActiveWithChanges(
          grant.optString("state"),
          originalScopes,
          originalDestinations,
          scopes,
          selectedDestinations
        );
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!busy && validChange);
      String message =
        "已选 " +
        scopes.size() +
        " 项操作 · " +
        selectedDestinations.size() +
        " 个会话" +
        (
          scopes.isEmpty() || selectedDestinations.isEmpty()
            ? "\n操作和会话需各保留至少一项"
            : validChange ? "\n保存后需重新连接" : "\n取消勾选以收紧授权"
        );
      status.setText(message);
      status.setTextColor(
        ContextCompat.getColor(
          this,
          scopes.isEmpty() || selectedDestinations.isEmpty() ? R.color.im_error : R.color.im_text_secondary
        )
      );
    };
    for (CheckBox box : scopeBoxes) {
      box.setOnCheckedChangeListener((view, checked) -> refresh.run());
    }
    for (CheckBox box : destinationBoxes) {
      box.setOnCheckedChangeListener((view, checked) -> refresh.run());
    }
    refresh.run();
    // Attached after show() so a failed check leaves the dialog open.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(saveListener(
      requestGeneration, scopeBoxes, destinationBoxes, grant, originalScopes, originalDestinations, dialog
    ));
  }

  /**
   * Rechecks everything at click time, then replaces the edit dialog with a confirmation;
   * confirmCurrent captures generation again for the final write.
   */
  private View.OnClickListener saveListener(
    int requestGeneration,
    List<CheckBox> scopeBoxes,
    List<CheckBox> destinationBoxes,
    JSONObject grant,
    List<String> originalScopes,
    List<String> originalDestinations,
    AlertDialog dialog
  ) {
    return view -> {
      if (!alive() || busy || requestGeneration != generation) {
        return;
      }
      List<String> scopes = selected(scopeBoxes);
      List<String> selectedDestinations = selected(destinationBoxes);
      if (
        !McpGrantUtils.isActiveWithChanges(
          grant.optString("state"),
          originalScopes,
          originalDestinations,
          scopes,
          selectedDestinations
        )
      ) {
        return;
      }
      dialog.dismiss();
      confirmCurrent(
        "保存收紧后的授权？",
        "保存后旧连接凭据立即失效，外部应用必须重新连接并确认授权范围后才能继续使用。已发布消息不会撤回。",
        () -> {
          // Authorization writes send grant_version, while name and record writes send
          // metadata_revision.
          JSONObject body = json("grant_version", grant.optLong("grant_version"));
          put(body, "scopes", new JSONArray(scopes));
          put(body, "destination_refs", new JSONArray(selectedDestinations));
          write(
            "PUT",
            "/" + id + "/authorization",
            body,
            "授权范围已收紧，请让外部应用重新连接",
            false
          );
        }
      );
    };
  }

  /**
   * Keeps the order of the boxes, which follows the order of the grant's arrays.
   */
  private static List<String> selected(List<CheckBox> boxes) {
    List<String> values = new ArrayList<>();
    for (CheckBox box : boxes) {
      if (box.isChecked()) {
        values.add((String) box.getTag());
      }
    }
    return values;
  }

  /**
   * On error the grant is reloaded so the page shows the server's current state; on success the
   * cache is reset, then the activity finishes or reloads depending on finish.
   */
  private void write(
    String method,
    String path,
    JSONObject body,
    String message,
    boolean finish
  ) {
    request(grants, method, path, body, (result, error) -> {
      if (error != null) {
        toast(error);
        loadGrant();
        return;
      }
      AssistantHubRepository.reset();
      // 收紧授权范围后旧凭据失效，外部应用需重新连接。
      if (path.endsWith("/authorization")) {
        reconnectRequired = true;
      }
      toast(message);
      if (finish) {
        finish();
      } else {
        loadGrant();
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Dismissing the last dialog before destruction keeps its window from outliving the activity.
    if (editor != null) {
      editor.dismiss();
    }
    super.onDestroy();
  }
}
