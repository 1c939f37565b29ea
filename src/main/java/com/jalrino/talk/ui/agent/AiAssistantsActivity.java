/*
 * Renders every page for a single AI assistant inside one activity: detail, create or edit form,
 * connection guide, settings, a Bot API help page and a limited read-only profile. Each page
 * starts with clear(), which empties the shared title, body and footer and then rebuilds views in
 * code. Server data arrives through BotManagementClient into `selected`, and most pages render
 * from that object. Changes go through mutate(), which replaces `selected` and redraws the same
 * kind of page. Every async callback and dialog action checks the `generation` counter and alive()
 * first, so a late response after a page switch, account change or destroy is dropped. `busy`
 * stops overlapping submissions, and `page` drives back navigation.
 */
package com.jalrino.talk.ui.agent;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AiAssistantsActivity extends BaseActivity {
    /**
     * One client is shared by all loads and mutations on every page; paths passed to it are
     * relative and start with the assistant id.
     */
    private final BotManagementClient api = new BotManagementClient();
    private AgentViewFactory views;
    private AvatarUploadController avatarUpload;
    /**
     * The enable check given here is alive() && !busy, so copy and icon rows built through this
     * builder stop reacting while a submission is pending.
     */
    private AgentRowBuilder setup;
    private TextView title;
    private LinearLayout body;
    private LinearLayout footer;
    /**
     * Latest server JSON for the current assistant. It is set by loadDetail, by a successful
     * create and by mutate, and it stays null on the limited profile and on a fresh create form.
     */
    private JSONObject selected;
    /**
     * Selected setup-guide tab. It lives on the activity, so redrawing the connect page (for
     * example after "check connection") keeps the same tab.
     */
    private String guide = "OpenClaw";
    /**
     * Current page key: one of profile, create, edit, detail, connect, settings or api-docs. It
     * picks the error text, the page mutate redraws, whether avatar results are accepted, whether
     * proactive responses still apply, and what back does.
     */
    private String page = "list";
    /**
     * Draft avatar value for the create or edit form, either a preset key or a value delivered by
     * the upload controller; submit() sends it.
     */
    private String avatar = "blue";
    private EditText name;
    private EditText description;
    private ImageView preview;
    /**
     * Set just before leaving for MCP authorizations and consumed once in onResume, which then
     * reloads the detail page with fresh authorization state.
     */
    private boolean refreshAfterMcp;
    /**
     * True while a create, mutate or proactive update is in flight; clear() resets it because a
     * new page abandons any pending result.
     */
    private boolean busy;
    /**
     * actor and login snapshot the account and token at start; alive() compares them with the
     * current preferences, so a sign-out or account switch silences all pending work.
     */
    private String actor;
    private String login;
    /**
     * Bumped by clear(), by each load or mutation, on back and on destroy. A callback only acts if
     * the value it captured still matches, so only the newest request and the current page's
     * dialogs take effect.
     */
    private int generation;
    /**
     * Idempotency key sent with the create POST. It is kept when a create fails, so a retry reuses
     * it, and it is replaced after a success and whenever a fresh create form opens.
     */
    private String createKey = UUID.randomUUID().toString();

    @Override
    public int getLayoutId() {
        return R.layout.activity_ai_assistants;
    }

    @Override
    public void initPresenter() {
        actor = AppPrefs.getAccount();
        login = AppPrefs.getToken();
    }

    @Override
    public void initView() {
        // Helpers are built before any page, because clear(), button() and the row builders all
        // depend on them.
        views = new AgentViewFactory(this);
        setup = new AgentRowBuilder(views, () -> alive() && !busy);
        // Upload results are accepted only while the create or edit form is showing; an accepted
        // value becomes the draft avatar and refreshes the preview.
        avatarUpload = new AvatarUploadController(this,
            () -> alive() && ("create".equals(page) || "edit".equals(page)),
            value -> {
                avatar = value;
                loadAvatar(preview, avatar, "draft");
            });
        MyToolbar toolbar = (MyToolbar) findViewById(R.id.myToolbar);
        setToolBar(toolbar, new ToolBarOptions());
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        title = (TextView) findViewById(R.id.ai_assistant_title);
        body = (LinearLayout) findViewById(R.id.ai_assistant_body);
        footer = (LinearLayout) findViewById(R.id.ai_assistant_footer);
        // With the swipe gesture off, the only ways out of the screen are the toolbar arrow and
        // the back key, and both pass through onBackPressed's page-aware logic.
        getSwipeBackLayout().setEnableGesture(false);
        // A profile id in the intent takes precedence over every other extra and shows only the
        // intent-supplied card, without any server request.
        if (AgentOutbox.isBotId(getIntent().getStringExtra("agent_profile_id"))) {
            limitedProfile();
            return;
        }
        // 从会话或群入口带入的助理优先打开详情。
        String selectedId = getIntent().getStringExtra("agent_from_chat");
        // When there is no chat-entry id, the group-entry id is used instead.
        if (selectedId == null) {
            selectedId = getIntent().getStringExtra("agent_detail_id");
        }
        if (AgentOutbox.isBotId(selectedId)) {
            loadDetail(selectedId);
        } else if (getIntent().getBooleanExtra("agent_create", false)) {
            AgentAvailabilityGate.runIfAllowed(this, "create", () -> editor(null));
        } else {
            AiAssistantHubActivity.start(this);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image-picker results are forwarded to the upload controller, which owns the request
        // codes it started.
        if (avatarUpload != null) avatarUpload.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * All four conditions must hold. For example, once the stored token changes after a re-login,
     * login no longer equals it and every guarded callback returns early.
     */
    private boolean alive() {
        return !isFinishing() && !isDestroyed()
            && actor != null && actor.equals(AppPrefs.getAccount())
            && login != null && login.equals(AppPrefs.getToken());
    }

    /**
     * No list is drawn inside this activity; "back to the list" means opening the hub and closing
     * this screen.
     */
    private void loadList() {
        AiAssistantHubActivity.start(this);
        finish();
    }

    private void loadDetail(String id) { loadDetail(id, "detail"); }
    /**
     * page is set before clear() so that error() picks the matching message. clear() bumps
     * generation, then the request bumps it again: 5 becomes 6, then 7 is captured, so any later
     * page switch makes this response stale.
     */
    private void loadDetail(String id, String nextPage) {
        page = nextPage;
        clear("connect".equals(nextPage) ? "Agent 接入"
            : "settings".equals(nextPage) ? "助理设置" : "AI助理详情");
        body.addView(text("connect".equals(nextPage) ? "正在读取接入参数与连接状态…" : "正在加载…", 14, true));
        int id_generation = ++generation;
        api.request("GET", "/" + id, null, null, (object, error) -> {
            if (!alive() || id_generation != generation) return;
            if (error != null) {
                // On failure the body becomes an error card whose retry reloads the same id into
                // the same target page.
                error(error, () -> loadDetail(id, nextPage));
                return;
            }
            // The response replaces `selected` before rendering, because every target page reads
            // from it.
            selected = object;
            showPage(nextPage);
        });
    }

    private void showPage(String nextPage) {
        // Any key other than connect or settings falls through to the detail page, including edit,
        // so saving a profile lands on detail.
        if ("connect".equals(nextPage)) {
            connect();
        } else if ("settings".equals(nextPage)) {
            settings();
        } else {
            detail();
        }
    }

    /**
     * Built only from intent extras and never fetches. `selected` stays null, so back from here
     * simply leaves the activity.
     */
    private void limitedProfile() {
        page = "profile";
        clear("AI助理详情");
        LinearLayout card = views.addCard(body);
        card.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView avatarView = new ImageView(this);
        card.addView(avatarView, new LinearLayout.LayoutParams(dp(72), dp(72)));
        loadAvatar(avatarView, getIntent().getStringExtra("agent_profile_avatar"),
            getIntent().getStringExtra("agent_profile_id"));

        TextView profileName = text(AssistantNameResolver.resolve(
            getIntent().getStringExtra("agent_profile_name"), null), 22, false);
        profileName.setGravity(Gravity.CENTER);
        profileName.setMaxLines(2);
        profileName.setEllipsize(TextUtils.TruncateAt.END);
        card.addView(profileName);

        card.addView(text("AI助理", 14, true));
        body.addView(text("在群内 @ 助理与它对话。资料与调用设置可从群机器人页面查看。", 14, true));
    }

    private void editor(JSONObject source) {
        // A new key is made only for a blank form; editing an existing assistant never uses
        // createKey.
        if (source == null) createKey = UUID.randomUUID().toString();
        page = source == null ? "create" : "edit";
        clear(source == null ? "创建 AI助理" : "编辑 AI助理");
        // An edited assistant without an avatar value falls back to the blue preset, the same
        // default as a new one.
        avatar = source == null ? "blue" : source.optString("avatar", "blue");
        preview = new ImageView(this);
        LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(dp(72), dp(72));
        avatarLp.gravity = Gravity.CENTER_HORIZONTAL;
        body.addView(preview, avatarLp);
        loadAvatar(preview, avatar, source == null ? "new" : source.optString("bot_id"));
        TextView status = text("头像将在保存资料后生效", 13, true);
        status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        body.addView(status);
        // Binds the upload controller to this form's status label, current avatar, body and
        // footer; clear() and onDestroy() unbind it again.
        avatarUpload.bind(status, avatar, body, footer);

        TextView changeAvatar = text("更换头像 ⌄", 14, false);
        changeAvatar.setTextColor(ContextCompat.getColor(this, R.color.im_primary));
        changeAvatar.setGravity(Gravity.CENTER);
        changeAvatar.setMinHeight(dp(48));
        body.addView(changeAvatar);
        changeAvatar.setOnClickListener(view -> showAvatarChoices());
        preview.setOnClickListener(view -> showAvatarChoices());
        preview.setContentDescription("更换助理头像");
        preview.setFocusable(true);
        status.setGravity(Gravity.CENTER);

        body.addView(text("助理名称", 14, false));
        name = new EditText(this);
        name.setSingleLine(true);
        name.setHint("例如：工作助理");
        name.setText(source == null ? "" : source.optString("name"));
        name.setBackgroundResource(R.drawable.im_input_background);
        name.setPadding(dp(14), dp(12), dp(14), dp(12));
        name.setMinHeight(dp(52));
        body.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        body.addView(text("介绍（选填）", 14, false));
        description = new EditText(this);
        description.setMaxLines(3);
        description.setHint("介绍助理能做什么");
        description.setText(source == null ? "" : source.optString("description"));
        description.setBackgroundResource(R.drawable.im_input_background);
        description.setPadding(dp(14), dp(12), dp(14), dp(12));
        description.setMinHeight(dp(100));
        body.addView(description, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        body.addView(text("创建后可连接 Agent 聊天，也可以授权 MCP 应用发送结果。", 12, true));
        // The same `source` reaches submit(), which decides between create and update by whether
        // it is null.
        button(footer, source == null ? "创建 AI助理" : "保存资料", () -> submit(source));
    }

    private void submit(JSONObject source) {
        String value = name.getText().toString().trim();
        String text = description.getText().toString().trim();
        // Lengths are counted in code points after trimming, so 24 emoji pass even though their
        // UTF-16 length is 48; an empty or whitespace-only name is rejected.
        if (value.isEmpty() || value.codePointCount(0, value.length()) > 24) {
            name.setError("名称需为 1 至 24 个字符");
            return;
        }
        if (text.codePointCount(0, text.length()) > 80) {
            description.setError("介绍最多 80 个字符");
            return;
        }
        // This local `body` shadows the layout field and holds only the request JSON. A new
        // assistant is created enabled, while an edit keeps the current enabled state.
        JSONObject body = profile(value, avatar, text,
            source == null || source.optBoolean("enabled"));
        if (source == null) {
            busy = true;
            int id_generation = ++generation;
            // Create posts to the collection root with createKey. busy blocks a second tap until
            // the reply arrives, and the generation check drops the reply if the user has left.
            api.request("POST", "", body, createKey, (object, error) -> {
                if (!alive() || id_generation != generation) return;
                busy = false;
                if (error != null) {
                    message(error);
                    return;
                }
                // Only a success rotates the key, so the next blank create is treated as a
                // different request.
                createKey = UUID.randomUUID().toString();
                AssistantHubRepository.reset();
                selected = object;
                // The detail page is drawn first, so the one-time secret dialog appears on top of
                // it.
                detail();
                if (object.has("app_secret")) {
                    showSecret(object.optString("app_secret"));
                } else {
                    message("创建请求已完成，可在详情中重置并获取接入密钥");
                }
            });
            return;
        }
        // The edit path goes through mutate as a PUT to the assistant's own path. profile() adds
        // the revision from `selected`, which lets the server detect stale edits.
        mutate("PUT", "", body, false);
    }

    /**
     * Renders from the current `selected` without fetching; the footer "check connection" button
     * reloads it through loadDetail with the connect page as target.
     */
    private void connect() {
        page = "connect";
        clear("Agent 接入");
        body.addView(text("连接自己运行的 Agent，在 Mina 里收发消息。", 14, true));
        LinearLayout status = views.addCard(body);
        status.addView(text("连接状态", 16, false));
        // The tag is highlighted only when canChat() holds, meaning all four readiness flags are
        // true.
        views.addTag(status, connectionLabel(selected), canChat());
        status.addView(text(canChat() ? "已具备聊天条件，可返回详情开始聊天。"
            : selected.optBoolean("connected") ? "Agent 已连接，消息通道尚未就绪，请稍后检查。"
            : "完成下方配置并启动 Agent 后，点击检查连接。", 13, true));
        // The client-type row appears only once the server reports a client.
        if (!selected.optString("client_type").isEmpty()) {
            field(status, "接入客户端", selected.optString("client_type"));
        }

        views.addSectionTitle(body, "1 · 接入参数");
        LinearLayout params = views.addCard(body);
        params.addView(text("点击参数查看完整内容，右侧可单独复制。", 12, true));
        field(params, "消息网关", selected.optString("gateway_url"));
        field(params, "AppID", selected.optString("app_id"));
        field(params, "助理 ID", selected.optString("bot_id"));
        field(params, "所有者 ID", selected.optString("owner_id"));
        // optLong yields 0 when the field is absent, so a missing credential version shows as 0.
        field(params, "凭证版本", String.valueOf(selected.optLong("credential_version")));
        // The copy-all row is offered only when a gateway URL exists; connectionConfig() builds
        // its text from the non-secret fields only.
        if (!selected.optString("gateway_url").isEmpty()) {
            setup.addIconRow(params, "复制全部参数（不含密钥）", R.drawable.ic_im_copy,
                () -> copy(connectionConfig()));
        }
        params.addView(text("接入密钥仅在创建或重置时展示一次，请在 Agent 配置向导中单独填写。", 12, true));
        // After confirmation a reset posts the current revision with the secret flag set, so
        // mutate shows the returned app_secret once the connect page is redrawn.
        setup.addIconRow(params, "重置接入密钥", R.drawable.ic_im_settings,
            () -> confirm("重置接入密钥", "旧 Agent 凭据将立即失效，需要重新配置连接。MCP 应用授权不受此操作影响。",
                () -> mutate("POST", "/credentials/reset", json("revision", selected.optLong("revision")), true)));

        views.addSectionTitle(body, "2 · 安装与启动");
        LinearLayout setup_card = views.addCard(body);
        RadioGroup radios = new RadioGroup(this);
        radios.setOrientation(LinearLayout.HORIZONTAL);
        setup_card.addView(radios, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout guide_panel = new LinearLayout(this);
        guide_panel.setOrientation(LinearLayout.VERTICAL);
        setup_card.addView(guide_panel);
        String[] guides = {"OpenClaw", "Hermes", "通用 API"};
        for (String item : guides) {
            RadioButton radio = new RadioButton(this);
            radio.setId(View.generateViewId());
            radio.setText(item);
            radio.setTextSize(12);
            radio.setTextColor(ContextCompat.getColor(this, R.color.im_primary));
            // Removing the radio circle makes each option render as a tab, driven only by the tab
            // background's checked state.
            radio.setButtonDrawable(null);
            radio.setGravity(Gravity.CENTER);
            radio.setPadding(dp(4), dp(10), dp(4), dp(10));
            radio.setMinHeight(dp(48));
            radio.setBackgroundResource(R.drawable.im_assistant_guide_tab);
            radios.addView(radio, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
            // The initial check is applied before the listener is attached, so setup does not
            // trigger a render; the explicit renderGuide call below draws the panel once.
            radio.setChecked(item.equals(guide));
            radio.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    // Changing tabs redraws only the guide panel and records the choice for later
                    // redraws of the connect page.
                    guide = item;
                    renderGuide(guide_panel);
                }
            });
        }
        renderGuide(guide_panel);
        if (!selected.optBoolean("transport_ready")) {
            body.addView(text("Agent 服务暂未开放，资料可以保留，开放后再连接。", 13, true));
        }
        button(footer, "检查连接", () -> loadDetail(selected.optString("bot_id"), "connect"));
    }

    /**
     * Rebuilds the panel from the current `guide`. The generic API tab shows three prose steps and
     * a link to the in-app docs page. The other two tabs show install commands, a configuration
     * step, a start or restart step and an update section, with the `hermes` flag choosing the
     * command text and the extra diagnostic command.
     */
    private void renderGuide(LinearLayout panel) {
        panel.removeAllViews();
        TextView terminalHint = text("通用 API".equals(guide) ? "适合自行开发 Agent 的开发者"
            : "在运行 " + guide + " 的电脑或服务器上完成以下操作", 13, true);
        terminalHint.setPadding(0, dp(10), 0, dp(2));
        panel.addView(terminalHint);
        boolean hermes = "Hermes".equals(guide);
        if ("通用 API".equals(guide)) {
            guideStep(panel, "1", "准备接入配置", "复制本页接入配置，并妥善保存创建或重置时展示的接入密钥。");
            guideStep(panel, "2", "实现 Bot API 客户端", "按协议完成签名鉴权、接收消息和提交回复。同一个助理同时只允许一个有效接收客户端。");
            guideStep(panel, "3", "启动并检查连接", "启动你的客户端后，点击页面底部的“检查连接”，确认消息通道已就绪。");
            // This opens a page inside the activity rather than an external link; back from there
            // returns to the connect page.
            setup.addIconRow(panel, "查看 Bot API 接入说明", R.drawable.ic_im_chevron_right,
                this::openPluginDocs);
        } else {
            LinearLayout install = guideStep(panel, "1", "安装 Mina 插件",
                "在宿主终端执行以下命令，进入 Mina 配置向导。");
            // Multi-line commands are joined with newlines, so the copy row copies them exactly as
            // shown, one command per line.
            guideCommand(install, hermes
                ? "hermes plugins install https://plugins.example/agent-plugins.git\n"
                    + "hermes plugins enable mina-platform\n"
                    + "hermes mina setup"
                : "openclaw plugins install npm:@minaim/openclaw-channel\n"
                    + "openclaw channels add mina", "复制安装命令");
            if (hermes) install.addView(text("通过 Mina 维护的插件仓库获取最新版本。", 12, true));

            guideStep(panel, "2", "填写连接配置",
                "将上方接入配置和接入密钥填入宿主的配置向导。接入配置不包含密钥，请分别填写。");
            if (hermes) {
                guideCommand(guideStep(panel, "3", "确认重启 Hermes",
                    "保存参数后，按终端提示确认重启 Hermes Gateway；未出现提示或选择跳过时，可手动执行下方命令。"
                        + "首次尚未运行时请先启动 Gateway，完成后点击“检查连接”。"),
                    "hermes gateway restart", "复制重启命令");
            } else {
                guideStep(panel, "3", "启动并检查连接", "保存参数后，启动或重启 OpenClaw Gateway，再点击页面底部的“检查连接”。连接就绪后即可返回助理详情开始聊天。");
            }

            // The update section is a plain container rather than a guideStep, so it carries no
            // step number.
            LinearLayout update = new LinearLayout(this);
            update.setOrientation(LinearLayout.VERTICAL);
            update.setPadding(0, dp(16), 0, dp(4));
            panel.addView(update, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView updateTitle = text("已安装？更新插件", 15, false);
            updateTitle.setTypeface(null, android.graphics.Typeface.BOLD);
            update.addView(updateTitle);
            update.addView(text("先停止宿主 Gateway，执行更新后重新启动。已有接入配置可继续使用，无需重置密钥。", 13, true));
            guideCommand(update, hermes
                ? "hermes plugins update mina-platform"
                : "openclaw plugins update mina", "复制更新命令");
            if (hermes) {
                update.addView(text("更新后可先检查配置；若失败，请查看诊断中的具体原因。", 12, true));
                guideCommand(update, "hermes mina doctor", "复制诊断命令");
            }
        }
        panel.addView(text("模型在 Agent 中配置，无需在 Mina 填写模型密钥。", 12, true));
    }

    /**
     * The page key api-docs makes onBackPressed return to the connect page even while busy. The
     * footer button does the same, relying on `selected` still holding the loaded assistant.
     */
    private void openPluginDocs() {
        page = "api-docs";
        clear("Bot API 接入说明");
        LinearLayout docs_card = views.addCard(body);
        docs_card.addView(text("自定义 Agent 接入", 18, false));
        docs_card.addView(text("Bot API 用于连接你自己运行的 Agent，由 Agent 接收 Mina 消息并提交回复。MCP 授权连接请使用 MCP 页面。", 14, true));
        guideStep(body, "1", "获取配置与密钥",
            "返回 Agent 接入页复制消息网关、AppID、助理 ID、所有者 ID 和凭证版本。密钥仅在创建或重置时展示，请勿发到聊天或公开仓库。");
        guideStep(body, "2", "按协议实现客户端",
            "使用当前版本的签名协议完成连接、领取消息、申请执行和提交回复。请沿用文档中的幂等、消息顺序和重连处理，勿自行省略鉴权步骤。");
        guideStep(body, "3", "验证收发",
            "启动客户端，在 Agent 接入页检查连接状态。消息通道就绪后，从 Mina 给助理发送一条测试消息并确认回复。");

        LinearLayout actions = views.addCard(body);
        actions.addView(text("完整协议与示例代码", 16, false));
        actions.addView(text("下面的链接将打开浏览器，查看 Mina Agent 插件仓库及其中的接入文档。", 13, true));
        // The link opens only when the activity is alive and idle. If no app can handle the view
        // intent, the address is copied instead, and copy() adds its own confirmation toast.
        setup.addIconRow(actions, "打开完整文档与示例 · Gitee", R.drawable.ic_im_chevron_right, () -> {
            if (alive() && !busy) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://plugins.example/agent-plugins")));
                } catch (ActivityNotFoundException ignored) {
                    message("未找到浏览器，已复制文档地址");
                    copy("https://plugins.example/agent-plugins");
                }
            }
        });
        button(footer, "返回 Agent 接入", this::connect);
    }

    /**
     * Returns the step container so callers can append a command block and a copy row beneath its
     * text.
     */
    private LinearLayout guideStep(LinearLayout parent, String number, String stepTitle, String stepBody) {
        LinearLayout step = new LinearLayout(this);
        step.setOrientation(LinearLayout.VERTICAL);
        step.setPadding(0, dp(10), 0, dp(4));
        parent.addView(step, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView heading = text(number + ". " + stepTitle, 15, false);
        heading.setTypeface(null, android.graphics.Typeface.BOLD);
        step.addView(heading);
        step.addView(text(stepBody, 13, true));
        return step;
    }

    /**
     * Commands sit in a horizontal scroller as unwrapped, selectable monospace text, so long lines
     * stay intact, and a separate row copies the same string.
     */
    private void guideCommand(LinearLayout parent, String command, String copyTitle) {
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setFillViewport(true);
        scroll.setBackgroundResource(R.drawable.im_input_background);
        TextView text = text(command, 13, false);
        text.setTypeface(android.graphics.Typeface.MONOSPACE);
        text.setTextIsSelectable(true);
        text.setPadding(dp(12), dp(12), dp(12), dp(12));
        scroll.addView(text, new HorizontalScrollView.LayoutParams(
            HorizontalScrollView.LayoutParams.WRAP_CONTENT, HorizontalScrollView.LayoutParams.WRAP_CONTENT));
        parent.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setup.addIconRow(parent, copyTitle, R.drawable.ic_im_copy, () -> copy(command));
    }

    /**
     * Rows are shown even for empty values, but tapping one copies only when the value is
     * non-empty and the activity is idle.
     */
    private void field(LinearLayout parent, String fieldTitle, String value) {
        setup.addCopyableRow(parent, fieldTitle, value, () -> {
            if (alive() && !busy && !value.isEmpty()) copy(value);
        });
    }

    private String connectionConfig() {
        return HubFormatter.configSummary(selected.optString("gateway_url"), selected.optString("app_id"),
            selected.optString("bot_id"), selected.optString("owner_id"),
            selected.optLong("credential_version"));
    }

    /**
     * Returns silently when the activity is not alive or the value is empty, so the "copied" toast
     * appears only after a clip has actually been set. Commands, the docs address and the secret
     * all share one clip label.
     */
    private void copy(String value) {
        if (!alive() || value == null || value.isEmpty()) return;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("Mina 接入配置", value);
        // 将剪贴内容标记为敏感。
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean(android.content.ClipDescription.EXTRA_IS_SENSITIVE, true);
            data.getDescription().setExtras(extras);
        }
        clipboard.setPrimaryClip(data);
        message("已复制");
    }

    /**
     * The toggle re-sends the whole profile from `selected` with enabled flipped. mutate redraws
     * the settings page afterwards, because page is still settings when the request starts.
     */
    private void settings() {
        page = "settings";
        clear("助理设置");
        LinearLayout card = views.addCard(body);
        card.addView(text("助理启用状态", 16, false));
        views.addTag(card, selected.optBoolean("enabled") ? "已启用" : "已停用",
            selected.optBoolean("enabled"));
        card.addView(text("停用后将停止 Agent 聊天及 MCP 后续发送，重新启用后需要重新确认 MCP 授权。", 13, true));
        button(card, selected.optBoolean("enabled") ? "停用助理" : "启用助理", () ->
            confirm("更改启用状态", "确认更改当前助理的启用状态？", () -> mutate("PUT", "",
                profile(selected.optString("name"), selected.optString("avatar"),
                    selected.optString("description"), !selected.optBoolean("enabled")), false)));

        LinearLayout proactive_card = new LinearLayout(this);
        proactive_card.setOrientation(LinearLayout.VERTICAL);
        body.addView(proactive_card);
        // The proactive section fills in asynchronously inside this placeholder, so the rest of
        // the page does not wait for it.
        loadProactive(proactive_card);

        views.addSectionTitle(body, "扩展授权");
        // The flag is set before leaving, so returning from the MCP screen reloads the detail page
        // with fresh authorization counts.
        entry("MCP连接", "管理使用此助理身份的外部 AI 应用", mcpLabel(selected),
            R.drawable.ic_im_mcp, () -> {
                refreshAfterMcp = true;
                McpAuthorizationsActivity.forAssistant(this, selected.optString("bot_id"));
            });

        views.addSectionTitle(body, "删除助理");
        LinearLayout danger = views.addCard(body);
        danger.addView(text("删除后无法恢复，Agent 接入凭据及 MCP 授权将失效。", 13, true));
        // Delete needs a confirmation and sends the current revision. On success mutate either
        // finishes the activity or returns to the hub instead of redrawing.
        views.addButton(danger, "删除 AI助理", false, () -> {
            if (!busy && alive()) {
                confirm("删除 AI助理", "删除后凭据和授权失效，无法恢复。", () ->
                    mutate("DELETE", "", json("revision", selected.optLong("revision")), false));
            }
        }).setTextColor(ContextCompat.getColor(this, R.color.im_error));
    }

    // 主动消息设置从服务端读取。
    private void loadProactive(LinearLayout panel) {
        // The generation is captured without bumping it, so this load belongs to the current
        // settings page. Its reply is also dropped if the page or the assistant id has changed in
        // the meantime.
        String assistant_id = selected.optString("bot_id");
        int id_generation = generation;
        panel.removeAllViews();
        panel.addView(text("正在加载主动消息设置…", 13, true));
        api.request("GET", "/" + assistant_id + "/proactive", null, null, (object, error) -> {
            if (!alive() || id_generation != generation || !"settings".equals(page)
                || selected == null || !assistant_id.equals(selected.optString("bot_id"))) return;
            panel.removeAllViews();
            if (error != null) {
                // 服务端不提供主动消息时不展示该设置。
                if (object != null && "proactive_unavailable".equals(object.optString("error"))) return;
                panel.addView(text("主动消息设置加载失败", 13, true));
                button(panel, "重试加载设置", () -> loadProactive(panel));
                return;
            }
            // A reply missing either enabled or revision leaves the panel empty, since no toggle
            // can be built without the revision.
            if (object == null || !object.has("enabled") || !object.has("revision")) return;
            boolean enabled = object.optBoolean("enabled");
            long revision = object.optLong("revision");
            panel.addView(text("接收主动消息", 16, false));
            panel.addView(text(enabled ? "已开启：接收 Agent 发回本私聊的定时新闻、天气等消息。"
                : "已关闭：不再接收新的主动消息，普通聊天仍可使用。", 13, true));
            // Turning proactive messages off asks for confirmation first; turning them on saves
            // immediately.
            button(panel, enabled ? "关闭主动消息" : "开启主动消息", () -> {
                Runnable update = () -> {
                    busy = true;
                    panel.removeAllViews();
                    panel.addView(text("正在保存主动消息设置…", 13, true));
                    // The request flips the state as it was rendered and sends the revision read
                    // at render time, so a change made elsewhere is reported back as a
                    // revision_conflict.
                    JSONObject body = json("enabled", !enabled);
                    put(body, "revision", revision);
                    api.request("PUT", "/" + assistant_id + "/proactive", body, null,
                        (updated, update_error) -> {
                            if (!alive() || id_generation != generation) return;
                            busy = false;
                            if (update_error != null) {
                                message(updated != null && "revision_conflict".equals(updated.optString("error"))
                                    ? "设置已变化，已重新加载，请确认后再操作" : update_error);
                            }
                            // Success and failure both reload the section, so the panel always
                            // ends up showing the server's current state.
                            loadProactive(panel);
                        });
                };
                if (enabled) confirm("关闭主动消息",
                    "新的主动消息将被拒收。已提交的消息可能稍后到达；远端定时任务不保证同时停止。再次开启后，请重新设置推送。",
                    update);
                else update.run();
            });
        });
    }

    /**
     * Builds a one-key object, used for revision-only bodies and as the base of profile().
     */
    private static JSONObject json(String key, Object value) {
        JSONObject object = new JSONObject();
        put(object, key, value);
        return object;
    }

    private JSONObject profile(String name, String avatar, String description, boolean enabled) {
        JSONObject object = json("name", name);
        put(object, "avatar", avatar);
        put(object, "description", description);
        put(object, "enabled", enabled);
        // The revision is included only when an assistant is loaded. A create omits it, while
        // edits and enable toggles send it so the server can reject stale writes.
        if (selected != null) put(object, "revision", selected.optLong("revision"));
        return object;
    }

    private void mutate(String method, String path, JSONObject body, boolean secret) {
        // Does nothing when no assistant is loaded or another submission is pending, so double
        // taps on confirm dialogs send one request.
        if (selected == null || busy) return;
        String id = selected.optString("bot_id");
        // The page to redraw is fixed before the request: connect stays connect, settings stays
        // settings, and edit or detail become detail.
        String nextPage = "connect".equals(page) ? "connect" : "settings".equals(page) ? "settings" : "detail";
        busy = true;
        int id_generation = ++generation;
        api.request(method, "/" + id + path, body, null, (object, error) -> {
            if (!alive() || id_generation != generation) return;
            busy = false;
            if (error != null) {
                if (object != null && "stale_revision".equals(object.optString("error"))) {
                    // On stale_revision the user chooses: keeping the edit just closes the dialog
                    // and stays on the form, while refreshing reloads the detail page and discards
                    // the unsaved form.
                    new AlertDialog.Builder(this)
                        .setTitle("资料已更新")
                        .setMessage("当前资料版本已变化。刷新后可继续操作；未保存的编辑会被替换，请先保留需要的内容。")
                        .setNegativeButton("保留编辑", null)
                        .setPositiveButton("刷新资料", (dialog, which) -> loadDetail(id))
                        .show();
                } else {
                    message(error);
                }
                return;
            }
            AssistantHubRepository.reset();
            if ("DELETE".equals(method)) {
                // 从会话、群或创建入口打开时直接结束页面，否则回到列表。
                if (getIntent().hasExtra("agent_from_chat")
                    || getIntent().hasExtra("agent_detail_id")
                    || getIntent().getBooleanExtra("agent_create", false)) {
                    finish();
                } else {
                    loadList();
                }
                return;
            }
            // The response replaces `selected`, and the page is redrawn from it; a new secret is
            // shown only when the caller asked for one and the reply includes it.
            selected = object;
            showPage(nextPage);
            if (secret && object.has("app_secret")) showSecret(object.optString("app_secret"));
        });
    }

    private void button(LinearLayout parent, String label, Runnable action) {
        // The footer becomes visible only when a button is added to it; clear() hides it again for
        // pages without footer actions.
        if (parent == footer) footer.setVisibility(View.VISIBLE);
        views.addButton(parent, label, parent == footer, () -> {
            if (!busy && alive()) {
                // Every button click is ignored while busy or not alive, and is refused with a
                // message while an avatar pick or upload is in progress.
                if (avatarUpload != null && avatarUpload.isUploading()) {
                    message("正在选择或上传头像，请稍候");
                    return;
                }
                action.run();
            }
        });
    }

    private TextView text(String value, int size, boolean secondary) {
        return views.createText(value, size, secondary);
    }

    /**
     * Chat is possible only when enabled, transport_ready, connected and chat_ready are all true
     * as judged by HubFormatter.allReady.
     */
    private boolean canChat() {
        return selected != null && HubFormatter.allReady(selected.optBoolean("enabled"),
            selected.optBoolean("transport_ready"), selected.optBoolean("connected"),
            selected.optBoolean("chat_ready"));
    }

    /**
     * -1 is passed when the authorized-app count is missing, so the formatter can tell an absent
     * count from zero.
     */
    private static String mcpLabel(JSONObject object) {
        return HubFormatter.authSummary(object.optString("mcp_authorization_state"),
            object.optInt("mcp_authorized_apps", -1));
    }

    private static String connectionLabel(JSONObject object) {
        return HubFormatter.connectionStatus(object.optBoolean("enabled"),
            object.optBoolean("transport_ready"), object.optBoolean("connected"),
            object.optBoolean("chat_ready"), object.optString("client_type"));
    }

    private void openChat() {
        if (!canChat()) return;
        // When opened from a conversation, finishing returns there instead of stacking a second
        // conversation screen.
        if (getIntent().hasExtra("agent_from_chat")) {
            finish();
            return;
        }
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("target", selected.optString("bot_id"));
        intent.putExtra("convType", 0);
        startActivity(intent);
    }

    private void entry(String label, String value, String status, int icon, Runnable action) {
        views.addNavigationItem(body, label, value, status, icon, () -> {
            if (!busy && alive()) action.run();
        });
    }

    /**
     * labels and values are parallel arrays indexed by `which`, so they must keep the same length
     * and order. The generation captured at open makes a choice made after a page switch do
     * nothing.
     */
    private void chooseAvatar() {
        int id_generation = generation;
        String[] labels = {"海盐蓝", "青绿", "紫色", "粉色", "橙色", "灰蓝"};
        String[] values = {"blue", "teal", "violet", "rose", "amber", "slate"};
        new AlertDialog.Builder(this).setTitle("选择预设头像")
            .setItems(labels, (dialog, which) -> {
                if (!alive() || id_generation != generation || busy
                    || avatarUpload.isUploading()) return;
                avatar = values[which];
                // The preset is also handed to the upload controller so its notion of the current
                // avatar matches the draft.
                avatarUpload.applyAvatarUrl(avatar);
                loadAvatar(preview, avatar, "draft");
            }).show();
    }

    /**
     * Option 0 opens the gallery picker and option 1 opens the preset list; both re-check state
     * when tapped, because the dialog can outlive the form.
     */
    private void showAvatarChoices() {
        if (!alive() || busy || avatarUpload.isUploading()) return;
        int id_generation = generation;
        new AlertDialog.Builder(this).setTitle("更换头像")
            .setItems(new String[]{"从相册上传", "选择预设头像"}, (dialog, which) -> {
                if (!alive() || id_generation != generation || busy
                    || avatarUpload.isUploading()) return;
                if (which == 0) {
                    avatarUpload.openPicker();
                } else {
                    chooseAvatar();
                }
            }).show();
    }

    /**
     * The content description is reset after loading so every avatar view announces the same
     * label.
     */
    private void loadAvatar(ImageView target, String source, String identity) {
        AvatarLoader.loadRoundedAvatar(target, source, identity);
        target.setContentDescription("助理头像");
    }

    /**
     * The action is re-checked against alive() and busy when the confirm button is tapped, not
     * when the dialog opened, since a request may have started meanwhile.
     */
    private void confirm(String confirmTitle, String message, Runnable action) {
        new AlertDialog.Builder(this).setTitle(confirmTitle).setMessage(message)
            .setNegativeButton("取消", null)
            .setPositiveButton("确认", (dialog, which) -> {
                if (alive() && !busy) action.run();
            }).show();
    }

    /**
     * JSONException is rethrown unchecked, so builders and lambdas can use put without try blocks.
     */
    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    /**
     * Replaces only the body with an error card holding a retry button; clear() has already
     * emptied the footer on the page that started the load.
     */
    private void error(String value, Runnable retry) {
        body.removeAllViews();
        LinearLayout card = views.addCard(body);
        card.addView(text("connect".equals(page) ? "暂时无法读取接入信息" : "暂时无法读取助理资料", 16, false));
        card.addView(text(value, 13, true));
        button(card, "重新加载", retry);
    }

    /**
     * Every page render starts here. It unbinds the avatar upload, bumps generation to invalidate
     * pending callbacks and open dialogs, clears busy, hides the footer and scrolls the container
     * back to the top.
     */
    private void clear(String pageTitle) {
        if (avatarUpload != null) avatarUpload.unbind();
        generation++;
        title.setText(pageTitle);
        body.removeAllViews();
        if (body.getParent() instanceof View) ((View) body.getParent()).scrollTo(0, 0);
        footer.removeAllViews();
        busy = false;
        footer.setVisibility(View.GONE);
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to nearest: at density 2.75, dp(72) gives 198.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void message(String value) { Toast.makeText(this, value, Toast.LENGTH_LONG).show(); }

    @Override
    protected void onDestroy() {
        if (avatarUpload != null) avatarUpload.unbind();
        // The bump makes any in-flight response fail its generation check even before the activity
        // is fully destroyed.
        generation++;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An activity whose account or token changed while in the background is closed on return;
        // with no captured actor this check is skipped.
        if (actor != null && (!actor.equals(AppPrefs.getAccount())
            || login == null || !login.equals(AppPrefs.getToken()))) {
            finish();
            return;
        }
        // The flag is cleared before reloading, so the refresh happens once per visit to the MCP
        // screen.
        if (refreshAfterMcp && selected != null) {
            refreshAfterMcp = false;
            loadDetail(selected.optString("bot_id"));
        }
    }

    /**
     * Renders entirely from `selected`. The footer offers chat when canChat() holds, otherwise it
     * leads to the connect page if the assistant is enabled or to settings if it is disabled.
     */
    private void detail() {
        page = "detail";
        clear("AI助理详情");
        LinearLayout card = views.addCard(body);
        ImageView avatarView = new ImageView(this);
        LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(dp(72), dp(72));
        avatarLp.gravity = Gravity.CENTER_HORIZONTAL;
        avatarLp.bottomMargin = dp(12);
        card.addView(avatarView, avatarLp);
        loadAvatar(avatarView, selected.optString("avatar"), selected.optString("bot_id"));
        TextView assistantName = text(AssistantNameResolver.resolve(
            selected.optString("name"), null), 22, false);
        // 名称最多显示两行，长名称省略而不是直接溢出资料区域。
        assistantName.setMaxLines(2);
        assistantName.setEllipsize(TextUtils.TruncateAt.END);
        assistantName.setGravity(Gravity.CENTER);
        assistantName.setTypeface(null, android.graphics.Typeface.BOLD);
        card.addView(assistantName);
        if (!selected.optString("description").isEmpty()) {
            TextView description_text = text(selected.optString("description"), 14, true);
            description_text.setGravity(Gravity.CENTER);
            card.addView(description_text);
        }

        views.addSectionTitle(body, "接入与授权");
        // Opening the connect page goes through the availability gate, so it can be blocked there
        // even though the detail page is shown.
        entry("Agent 接入", "在 Mina 发消息，由你的 Agent 接收并回复",
            connectionLabel(selected), R.drawable.ic_im_robot,
            () -> AgentAvailabilityGate.runIfAllowed(this, "agent", this::connect));

        views.addSectionTitle(body, "助理管理");
        entry("编辑资料", "名称、头像和介绍", null, R.drawable.ic_im_edit,
            () -> editor(selected));
        entry("助理设置", "启用状态与更多设置", null, R.drawable.ic_im_settings,
            this::settings);

        if (canChat()) {
            button(footer, "开始聊天", this::openChat);
        } else {
            body.addView(text(selected.optBoolean("enabled")
                ? "想在 Mina 里对话？请先完成 Agent 接入。" : "助理已停用，可在助理设置中重新启用。",
                13, true));
            button(footer, selected.optBoolean("enabled") ? "连接 Agent，开始聊天" : "前往助理设置",
                selected.optBoolean("enabled") ? this::connect : this::settings);
        }
    }

    /**
     * FLAG_SECURE is set on both the activity window and the dialog window while the secret is
     * visible. Dismissing the dialog removes app_secret from `selected` and clears the activity
     * flag. If the dialog has no window, the same cleanup runs and the user is told to reset the
     * secret instead.
     */
    private void showSecret(String secret) {
        final Window secret_window = getWindow();
        secret_window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        TextView value = text(secret, 14, false);
        value.setPadding(dp(20), dp(12), dp(20), dp(12));
        value.setTextIsSelectable(true);
        Dialog dialog = new AlertDialog.Builder(this)
            .setTitle("请保存接入密钥，仅展示本次")
            .setView(value)
            .setPositiveButton("复制密钥", (view, which) -> copy(secret))
            .setNegativeButton("关闭", null)
            .create();
        Window window = dialog.getWindow();
        if (window == null) {
            if (selected != null) selected.remove("app_secret");
            secret_window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            message("密钥窗口无法打开，请重置密钥后重试");
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        dialog.setOnDismissListener((dismissed) -> {
            if (selected != null) selected.remove("app_secret");
            secret_window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        });
        dialog.show();
    }

    /**
     * No list page exists here, so starting this screen without arguments means opening the hub.
     */
    public static void start(Activity activity) {
        AiAssistantHubActivity.start(activity);
    }

    /**
     * The availability gate runs before launch, and initView checks it again for the create flag.
     */
    public static void startCreate(Activity activity) {
        AgentAvailabilityGate.runIfAllowed(activity, "create",
            () -> activity.startActivity(new Intent(activity, AiAssistantsActivity.class)
                .putExtra("agent_create", true)));
    }

    public static void startProfile(Activity activity, String assistantId,
                                    String assistantName, String assistantAvatar) {
        // Ids that fail the bot-id check never open the profile.
        if (!AgentOutbox.isBotId(assistantId)) return;
        activity.startActivity(new Intent(activity, AiAssistantsActivity.class)
            .putExtra("agent_profile_id", assistantId)
            .putExtra("agent_profile_name", assistantName)
            .putExtra("agent_profile_avatar", assistantAvatar));
    }

    /**
     * The id is not checked here; initView validates it and opens the hub instead if it is not a
     * bot id.
     */
    public static void startFromGroup(Activity activity, String assistantId) {
        activity.startActivity(new Intent(activity, AiAssistantsActivity.class)
            .putExtra("agent_detail_id", assistantId));
    }

    public static void startDetails(Activity activity, String assistantId) {
        activity.startActivity(new Intent(activity, AiAssistantsActivity.class)
            .putExtra("agent_from_chat", assistantId));
    }

    /**
     * Checks run in a fixed order: the profile page leaves directly, and the docs page returns to
     * connect even while busy. Any other page is blocked while busy. Otherwise generation is
     * bumped to drop pending loads. A create-entry screen on the create or detail page leaves
     * directly. Everything else asks HubFormatter.nextStep, which can finish, redraw the detail
     * page when an assistant is loaded, or fall back to the hub.
     */
    @Override
    public void onBackPressed() {
        if ("profile".equals(page)) {
            super.onBackPressed();
            return;
        }
        if ("api-docs".equals(page)) {
            connect();
            return;
        }
        if (busy) {
            message("正在提交，请稍候");
            return;
        }
        generation++;
        if (getIntent().getBooleanExtra("agent_create", false)
            && ("create".equals(page) || "detail".equals(page))) {
            super.onBackPressed();
            return;
        }

        String action = HubFormatter.nextStep(page,
            getIntent().hasExtra("agent_from_chat") || getIntent().hasExtra("agent_detail_id"));
        if ("finish".equals(action)) {
            super.onBackPressed();
        } else if ("detail".equals(action) && selected != null) {
            detail();
        } else {
            loadList();
        }
    }
}
