/*
 * Shows a two-tab hub of assistants and MCP connections backed by the shared AssistantHubLoader
 * taken from AssistantHubRepository. Tab clicks, refresh and retry go to the loader. The loader
 * pushes HubState snapshots to render, which restyles the tabs and hands the list to
 * AssistantHubAdapter. The adapter's HubActions callbacks come back as add, open, refresh and
 * retry. The account and token captured in initPresenter are checked by alive before each action,
 * and the listener is attached in onResume and detached in onStop.
 */
package com.jalrino.talk.ui.agent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

/** AI助理中心：按选项卡展示助理与 MCP 连接。 */
public class AiAssistantHubActivity extends BaseActivity
        implements AssistantHubAdapter.HubActions {

    private AssistantHubAdapter adapter;
    private TextView assistantTab;
    private TextView mcpTab;
    private RecyclerView list;
    /**
     * account and login hold the AppPrefs account and token at creation; alive() requires both to
     * still match, so a changed login makes the screen ignore input.
     */
    private String account;
    private String login;
    private AssistantHubLoader.Tab selected = AssistantHubLoader.Tab.ASSISTANTS;
    private BottomSheetDialog addDialog;
    /**
     * Stop action returned by bindVisibility; it is run before rebinding and in onStop so only one
     * binding is live.
     */
    private Runnable availabilityStop;
    /**
     * Blocks a second launch from repeated taps; cleared in onResume, or when the launch throws
     * ActivityNotFoundException.
     */
    private boolean opening;

    /**
     * Saved layout-manager states indexed by Tab.ordinal(): slot 0 is ASSISTANTS and slot 1 is
     * MCP, matching the two bundle keys.
     */
    private final Parcelable[] scrollStates = new Parcelable[2];
    /**
     * Tab whose saved scroll still has to be applied; null once applied.
     */
    private AssistantHubLoader.Tab pendingScroll;
    private AssistantHubLoader loader;
    /**
     * Kept as one instance because the loader's detach only clears the listener when handed this
     * same object.
     */
    private final AssistantHubLoader.Listener observer =
            AiAssistantHubActivity.this::render;

    private boolean alive() {
        return !isFinishing()
                && !isDestroyed()
                && account != null
                && account.equals(AppPrefs.getAccount())
                && login != null
                && login.equals(AppPrefs.getToken());
    }

    private void buildAddMenu() {
        // Ignores taps while a launch is pending or the sheet is already showing, so dialogs never
        // stack; addDialog is kept for onDestroy.
        if (!alive() || opening || (addDialog != null && addDialog.isShowing())) {
            return;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        addDialog = dialog;
        final AgentViewFactory views = new AgentViewFactory(this);
        LinearLayout sheet = new LinearLayout(this);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(views.toPx(20), views.toPx(20), views.toPx(20), views.toPx(24));
        sheet.setBackgroundResource(R.drawable.im_card_background);
        sheet.addView(views.createText("添加到 AI助理", 18, false));
        // Each entry appears only if the gate allows it now, and the click checks again through
        // runIfAllowed because the answer may change while the sheet is open; with neither allowed
        // only the title remains.
        if (AgentAvailabilityGate.isAllowed("create")) {
            views.addNavigationItem(sheet, "接入助理", "连接 OpenClaw、Hermes 等，在 Nuvo 中聊天。",
                    null, R.drawable.ic_im_robot, () -> {
                        dialog.dismiss();
                        AgentAvailabilityGate.runIfAllowed(this, "create",
                                () -> launch(() -> AiAssistantsActivity.startCreate(this)));
                    });
        }
        if (AgentAvailabilityGate.isAllowed("mcp")) {
            views.addNavigationItem(sheet, "添加 MCP 连接", "授权外部 AI，将结果发送到 Nuvo。",
                    null, R.drawable.ic_im_mcp, () -> {
                        dialog.dismiss();
                        AgentAvailabilityGate.runIfAllowed(this, "mcp",
                                () -> launch(() ->
                                        McpConnectionActivity.guide(this)));
                    });
        }
        dialog.setContentView(sheet);
        dialog.show();
    }

    /**
     * Runs a screen-opening action at most once until onResume clears opening. Only
     * ActivityNotFoundException is caught: it clears the flag and shows a toast so the user can
     * try again, while any other exception propagates with the flag still set.
     */
    private void launch(Runnable action) {
        if (!alive() || opening) {
            return;
        }
        opening = true;
        try {
            action.run();
        } catch (ActivityNotFoundException e) {
            opening = false;
            Toast.makeText(this, "页面暂不可用，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void render(AssistantHubLoader.HubState state) {
        if (!alive() || adapter == null) {
            return;
        }
        // The loader's tab wins, so the tab styling and indicators always match the data shown.
        selected = state.tab;
        boolean first = selected == AssistantHubLoader.Tab.ASSISTANTS;
        styleTab(assistantTab, first);
        styleTab(mcpTab, !first);
        findViewById(R.id.ai_hub_indicator_assistants)
                .setVisibility(first ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.ai_hub_indicator_mcp)
                .setVisibility(first ? View.INVISIBLE : View.VISIBLE);
        // The scroll restore is skipped unless this snapshot is still for the selected tab, is no
        // longer loading and that tab awaits a restore, so a loading placeholder never uses up the
        // saved position; with no saved state the list goes to the top.
        adapter.submitState(state, () -> {
            if (!alive() || state.tab != selected
                    || state.loading || pendingScroll != selected) {
                return;
            }
            Parcelable scroll = scrollStates[selected.ordinal()];
            if (scroll == null) {
                list.scrollToPosition(0);
            } else {
                list.getLayoutManager().onRestoreInstanceState(scroll);
            }
            pendingScroll = null;
        });
    }

    private void select(AssistantHubLoader.Tab tab) {
        if (!alive()) {
            return;
        }
        // Switching away stores the outgoing tab's position and marks the incoming one for
        // restore; reselecting the same tab only asks the loader again, which reloads if the data
        // is stale.
        if (selected != tab && list != null) {
            scrollStates[selected.ordinal()] =
                    list.getLayoutManager().onSaveInstanceState();
            pendingScroll = tab;
        }
        selected = tab;
        loader.select(tab);
    }

    private void showAddMenu() {
        // The menu may be built later, when the gate reports availability, so alive is checked
        // again at that point.
        AgentAvailabilityGate.runWhenAvailable(() -> {
            if (alive()) {
                buildAddMenu();
            }
        });
    }

    public static void start(Activity activity) {
        AgentAvailabilityGate.runIfAllowed(activity, "visible",
                () -> activity.startActivity(
                        new Intent(activity, AiAssistantHubActivity.class)));
    }

    private void styleTab(TextView tab, boolean active) {
        tab.setSelected(active);
        tab.setTextColor(ContextCompat.getColor(this,
                active ? R.color.im_primary : R.color.im_text_secondary));
        tab.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getLayoutId() { return R.layout.activity_ai_assistant_hub; }

    @Override
    public void add() {
        // The gate key follows the current tab, and selected is read again inside launch, so the
        // screen that opens matches the tab when the action runs.
        AgentAvailabilityGate.runIfAllowed(this,
                selected == AssistantHubLoader.Tab.MCP ? "mcp" : "create", () ->
                launch(() -> {
                    if (selected == AssistantHubLoader.Tab.MCP) {
                        McpConnectionActivity.guide(this);
                    } else {
                        AiAssistantsActivity.startCreate(this);
                    }
                }));
    }

    @Override
    public void initPresenter() {
        account = AppPrefs.getAccount();
        login = AppPrefs.getToken();
        // Taken from the repository singleton, so tab data and caches outlive this activity.
        loader = AssistantHubRepository.getInstance().loader;
    }

    @Override
    public void initView() {
        MyToolbar toolbar = findViewById(R.id.myToolbar);
        setToolBar(toolbar, new ToolBarOptions());
        toolbar.setNavigationOnClickListener(v -> finish());
        getSwipeBackLayout().setEnableGesture(false);
        assistantTab = findViewById(R.id.ai_hub_tab_assistants);
        mcpTab = findViewById(R.id.ai_hub_tab_mcp);
        assistantTab.setOnClickListener(v ->
                select(AssistantHubLoader.Tab.ASSISTANTS));
        mcpTab.setOnClickListener(v -> select(AssistantHubLoader.Tab.MCP));
        findViewById(R.id.ai_hub_add).setOnClickListener(v -> showAddMenu());
        findViewById(R.id.ai_hub_scan).setOnClickListener(v ->
                AgentAvailabilityGate.runIfAllowed(this, "mcp", () ->
                        CameraScanHelper.scanWithCamera(this, mRxPermissions, this::alive)));
        list = findViewById(R.id.ai_hub_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setItemAnimator(null);
        adapter = new AssistantHubAdapter(this);
        list.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An unknown tab name keeps ASSISTANTS; pendingScroll makes render apply the restored
        // position once that tab's loaded data arrives.
        if (savedInstanceState != null) {
            try {
                selected = AssistantHubLoader.Tab.valueOf(
                        savedInstanceState.getString("ai_hub_category", "ASSISTANTS"));
            } catch (IllegalArgumentException ignored) {
                // 未知的选项卡名称：保留默认选项卡
            }
            scrollStates[0] = savedInstanceState.getParcelable("ai_hub_assistant_scroll");
            scrollStates[1] = savedInstanceState.getParcelable("ai_hub_mcp_scroll");
            pendingScroll = selected;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (addDialog != null) {
            addDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back here ends any launch in progress, so opening is cleared before the identity
        // check.
        opening = false;
        if (!alive()) {
            finish();
            return;
        }
        // select runs before attach. It may start a load while no listener is set, and attach then
        // delivers one current snapshot and resumes a paused MCP batch.
        loader.select(selected);
        loader.attach(observer);
        if (availabilityStop != null) {
            availabilityStop.run();
        }
        availabilityStop = AgentAvailabilityGate.bindVisibility(
                findViewById(R.id.ai_hub_add), "add");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the current tab's live position is captured; the other slot already holds what
        // select saved.
        if (list != null) {
            scrollStates[selected.ordinal()] =
                    list.getLayoutManager().onSaveInstanceState();
        }
        outState.putString("ai_hub_category", selected.name());
        outState.putParcelable("ai_hub_assistant_scroll", scrollStates[0]);
        outState.putParcelable("ai_hub_mcp_scroll", scrollStates[1]);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // Detaching stops snapshots reaching render while stopped and records the stop time that
        // the loader checks on the next attach.
        if (availabilityStop != null) {
            availabilityStop.run();
            availabilityStop = null;
        }
        if (loader != null) {
            loader.detach(observer);
        }
        super.onStop();
    }

    @Override
    public void open(AssistantHubLoader.AgentEntry entry) {
        // Drops entries that don't match the tab. On MCP the entry needs a non-empty serverId, and
        // on ASSISTANTS an empty one; for example, on MCP with serverId "" both sides are true, so
        // the method returns.
        boolean mcp = selected == AssistantHubLoader.Tab.MCP;
        if (mcp == entry.serverId.isEmpty()) {
            return;
        }
        launch(() -> {
            if (entry.serverId.isEmpty()) {
                AiAssistantsActivity.startFromGroup(this, entry.groupId);
            } else {
                McpConnectionActivity.detail(this,
                        entry.groupId, entry.serverId);
            }
        });
    }

    @Override
    public void refresh() {
        if (alive()) {
            // refresh forces the loader past its caches, while retry reloads but reuses any
            // still-fresh cache.
            loader.refresh();
        }
    }

    @Override
    public void retry() {
        if (alive()) {
            loader.retry();
        }
    }
}
