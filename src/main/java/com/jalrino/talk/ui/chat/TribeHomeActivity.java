/*
 * Shows a tribe's home page with its banner, intro, member count, level, category, up to three
 * highlights and an action button that opens the group chat, shows a pending state or starts the
 * join flow. initView reads the tid and wires the click handlers. Each onResume starts the role
 * cache and reissues the tribe-info and highlight requests, then refreshes the role and owner
 * labels. A tribe-info reply reaches bindTribe, which stores the name and apply status, caches
 * admin info and then calls checkEditPermission and updateCtaButton. Generation counters let only
 * the newest reply touch the views, and onDestroy bumps them so that late replies are dropped.
 */
package com.jalrino.talk.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.TribeHighlightMsgBean;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.cxim.adapter.TribeHomeHighlightAdapter;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.highlight.HighlightRequest;
import com.jalrino.talk.ui.cxim.highlight.TribeHighlightDetailActivity;
import com.jalrino.talk.ui.cxim.TribeMembersActivity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.TribeLevelCatalogs;
import com.jalrino.talk.ui.design.TribeLevelViews;
import com.jalrino.talk.ui.role.GroupRoleCache;
import com.jalrino.talk.ui.role.RoleText;
import com.jalrino.talk.ui.team.activity.TeamQRCodeNewActivity;
import com.jalrino.talk.ui.team.activity.TribeEditDataActivity;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.ui.team.bean.TribeDataBean;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.tribe.TribeIconLoader;
import com.jalrino.talk.ui.tribe.OfficialBadgeHelper;
import com.jalrino.talk.ui.tribe.OfficialTribeCache;
import com.jalrino.talk.ui.tribe.TribePortraitCache;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.netease.nim.uikit.session.activity.TribeVerifyActivity;

import java.util.ArrayList;
import java.util.List;

public class TribeHomeActivity extends BaseActivity {

    /**
     * Cap on highlight rows shown here; the full list is reached through the "view all" link or
     * the section container.
     */
    private static final int MAX_HIGHLIGHTS_ON_HOME = 3;

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.bannerImageView)
    ImageView bannerImageView;

    /**
     * Set once from the intent in initView; every request and navigation in this screen is keyed
     * by it.
     */
    private String tid;
    @BindView(R.id.bannerNameTextView)
    TextView bannerNameTextView;
    @BindView(R.id.introTextView)
    TextView introTextView;

    @BindView(R.id.memberCountTextView)
    TextView memberCountTextView;
    @BindView(R.id.cateNameTextView)
    TextView cateNameTextView;
    @BindView(R.id.cateIconImageView)
    ImageView cateIconImageView;
    @BindView(R.id.highlightRecyclerView)
    RecyclerView highlightRecyclerView;
    @BindView(R.id.highlightSectionContainer)
    View highlightSectionContainer;
    @BindView(R.id.viewAllHighlightTextView)
    TextView viewAllHighlightTextView;

    @BindView(R.id.ctaButton)
    TextView ctaButton;
    @BindView(R.id.iv_tribe_edit)
    ImageView ivTribeEdit;

    private TribeHomeHighlightAdapter highlightAdapter;

    private String tribeName;
    /**
     * Intent flag that lets the action button open the chat before, or regardless of, the server's
     * apply status.
     */
    private boolean knownMember;
    /**
     * Stays null until the first tribe-info reply; 1 is treated as joined and 0 as pending review,
     * and any other value (or null) offers joining.
     */
    private Integer applyStatus;
    /**
     * Bumped for each tribe-info request and in onDestroy; a reply whose captured value no longer
     * matches is ignored.
     */
    private int tribeInfoRequestGeneration;
    /**
     * Same role as tribeInfoRequestGeneration, but for the highlight request.
     */
    private int highlightGeneration;
    /**
     * Session object of the newest highlight request; a reply must find it still active before
     * touching views.
     */
    private HighlightRequest.SessionSnapshot highlightScope;

    /**
     * Request code passed to the tribe editor.
     */
    private static final int REQUEST_CODE_EDIT_TRIBE = 1019;

    /**
     * 管理角色控制：通过 GroupRoleCache 获取 owner/admin 信息
     */
    private GroupRoleCache roleStore;

    /**
     * Opens the page without assuming membership, so the button label depends on the server's
     * apply status.
     */
    public static void startAction(Context context, String tid) {
        startAction(context, tid, false);
    }

    /**
     * The tid and knownMember extras put here are the ones initView reads back.
     */
    public static void startAction(Context context, String tid, boolean knownMember) {
        Intent intent = new Intent(context, TribeHomeActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("knownMember", knownMember);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_home;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        // The empty check on tid comes after the toolbar setup so the title is set even on a
        // screen that then closes.
        tid = getIntent().getStringExtra("tid");
        knownMember = getIntent().getBooleanExtra("knownMember", false);
        setToolBar(myToolbar, new ToolBarOptions());
        myToolbar.setTitle("部落主页");

        // A missing tid closes the screen at once; onResume checks isFinishing and the tid again,
        // so no request is sent with an empty id.
        if (TextUtils.isEmpty(tid)) {
            ToastUtils.show("部落信息不完整");
            finish();
            return;
        }

        findViewById(R.id.im_tribe_members_entry).setOnClickListener(view -> TribeMembersActivity.startAction(TribeHomeActivity.this, tid));
        findViewById(R.id.im_tribe_home_share).setOnClickListener(view ->
                TeamQRCodeNewActivity.start(TribeHomeActivity.this, tid, true, true));

        highlightAdapter = new TribeHomeHighlightAdapter();
        highlightRecyclerView.setLayoutManager(new LinearLayoutManager(TribeHomeActivity.this));
        highlightRecyclerView.setAdapter(highlightAdapter);
        // The position is looked up in the adapter's data at click time, so it always matches the
        // list last passed to setNewData.
        highlightAdapter.setOnItemClickListener((adapter, view, position) ->
                TribeHighlightDetailActivity.startAction(TribeHomeActivity.this, tid,
                        highlightAdapter.getData().get(position).getId()));

        viewAllHighlightTextView.setOnClickListener(view ->
                TribeHighlightListActivity.startAction(TribeHomeActivity.this, tid));
        highlightSectionContainer.setOnClickListener(view ->
                TribeHighlightListActivity.startAction(TribeHomeActivity.this, tid));

        ctaButton.setOnClickListener(view -> onCtaClick());
        
        ivTribeEdit.setOnClickListener(v -> {
            TribeEditDataActivity.start(TribeHomeActivity.this, tid, REQUEST_CODE_EDIT_TRIBE);
        });
    }

    @Override
    protected void onDestroy() {
        // The counters are bumped after the cache is released so that any tribe-info or highlight
        // reply still in flight fails its generation check.
        if (roleStore != null) roleStore.release();
        tribeInfoRequestGeneration++;
        highlightGeneration++;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The role cache is stopped while the page is hidden and restarted in onResume; the
        // instance is kept for reuse.
        if (roleStore != null) {
            roleStore.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against the early finish in initView, where the tid was empty and no adapter was
        // set up.
        if (isFinishing() || TextUtils.isEmpty(tid)) {
            return;
        }
        if (roleStore == null) {
            // The role cache is created once per activity and calls checkEditPermission back when
            // its data changes.
            roleStore = new GroupRoleCache(tid, this::checkEditPermission);
        }
        roleStore.start();
        loadTribeInfo();
        loadHighlights();
        // Runs at once with whatever is already cached, before the tribe-info reply arrives.
        checkEditPermission();
    }

    /**
     * 根据成员信息控制编辑按钮可见性，并展示当前身份与部落主。
     */
    private void checkEditPermission() {
        // Edit visibility comes from the local member record, not from the role cache: a member
        // type of 1 or more shows the edit icon, and a missing record hides it.
        GroupMemberDb roster = ChatManager.Instance().getGroupMemberInfo(tid, ChatManager.Instance().getUserId());
        ivTribeEdit.setVisibility(roster != null && roster.getType() >= 1 ? View.VISIBLE : View.GONE);

        TextView roleLabel = findViewById(R.id.im_tribe_v3_role);
        GroupRoleCache.RoleEntry ce = GroupRoleCache.getCacheEntry(tid);
        // A null role, whether from an uncached tribe or an unknown user, hides the identity label
        // completely.
        Integer role = ce == null ? null : ce.getRole(ChatManager.Instance().getUserId());

        roleLabel.setVisibility(role == null ? View.GONE : View.VISIBLE);
        if (role != null) {
            String roleName = RoleText.getRoleNameForOwner(role, true, ce.adminDisplay,
                    ce.isMember(ChatManager.Instance().getUserId()));
            // An empty role name falls back to the plain member label.
            roleLabel.setText("当前身份：" + (roleName.isEmpty() ? "成员" : roleName));
        }

        TextView ownerLabel = findViewById(R.id.im_tribe_current_owner);
        // ownerUid is captured for the click handler below; without a cached owner the label is
        // hidden.
        String ownerUid = ce == null ? null : ce.ownerUid;
        ownerLabel.setVisibility(TextUtils.isEmpty(ownerUid) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(ownerUid)) {
            String ownerName = ce.getAlias(ownerUid);
            if (TextUtils.isEmpty(ownerName)) ownerName = "查看部落主";
            // Marks the owner label when the owner is the current user.
            if (TextUtils.equals(ownerUid, ChatManager.Instance().getUserId())) ownerName += "（你）";
            ownerLabel.setText("当前部落主：" + ownerName + " · " + RoleText.getTribeLevelTitle(ce.adminDisplay));
            ownerLabel.setOnClickListener(v -> {
                GroupRoleCache.RoleEntry latest = GroupRoleCache.getCacheEntry(tid);
                // The cache is re-read on click, and the profile opens only if the owner has not
                // changed since the label was drawn.
                if (latest != null && TextUtils.equals(ownerUid, latest.ownerUid)) {
                    UserDataActivity.startActivityForResult(TribeHomeActivity.this, tid, ownerUid, "群聊",
                            role != null && (role == 1 || role == 2), false, true, 1022);
                }
            });
        } else {
            // Clears any handler left from an earlier call that had an owner.
            ownerLabel.setOnClickListener(null);
        }

    }

    private void loadTribeInfo() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Pre-increment gives this request a fresh number; any older request still in flight now
        // fails the equality check in its callbacks.
        final int generation = ++tribeInfoRequestGeneration;
        // The user id is captured so a reply that arrives after an account switch is ignored.
        final String userId = ChatManager.Instance().getUserId();
        // The portrait version is read before the request and handed to bindTribe, so the notifier
        // is given the value from the time of the request.
        final long adminVersionAtRequest = TribePortraitCache.getGeneration();
        TribeApi.getTribeInfo(tid, new MinaApi.ResultCallback<TribeDataBean>() {
            @Override
            public void onSuccess(TribeDataBean info) {
                if (isFinishing() || isDestroyed()
                        || generation != tribeInfoRequestGeneration
                        || !TextUtils.equals(userId, ChatManager.Instance().getUserId())) {
                    return;
                }
                // A reply without a tribe object is treated as a tribe that no longer exists, and
                // the page closes.
                if (info == null || info.getResultData() == null || info.getResultData().getTribe() == null) {
                    ToastUtils.show("部落不存在");
                    finish();
                    return;
                }
                bindTribe(info.getResultData().getTribe(), adminVersionAtRequest);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                if (isFinishing() || isDestroyed() || generation != tribeInfoRequestGeneration
                        || !TextUtils.equals(userId, ChatManager.Instance().getUserId())) {
                    return;
                }
                // Any failure that passes the staleness check also closes the page, after showing
                // the server message.
                ToastUtils.show(errMsg);
                finish();
            }
        });
    }

    private void bindTribe(TribeDataBean.ResultDataBean.TribeBean tribeBean, long adminVersionAtRequest) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Uses adminVersionAtRequest, not a fresh version read.
        TribePortraitCache.putPortraitIfNewer(tribeBean.getTid(), tribeBean.getIcon(), adminVersionAtRequest);
        tribeName = tribeBean.getName();
        // Stored for onCtaClick and updateCtaButton, which run after this.
        applyStatus = tribeBean.getApply_status();
        if (!isFinishing()) {
            AvatarLoader.loadTribeAvatar(bannerImageView, tribeBean.getTid(), tribeBean.getIcon());
        }
        bannerNameTextView.setText(tribeBean.getName());
        // Official status is stored before OfficialLabelHelper.bind so the label can be drawn from
        // it.
        OfficialTribeCache.saveTribe(tribeBean.getTid(), tribeBean.getId(),
                tribeBean.getOfficial(), tribeBean.getOfficial_revision());
        OfficialBadgeHelper.applyBadgeWithTitle(bannerNameTextView, tid, true,
                findViewById(R.id.im_official_label));
        introTextView.setText(TextUtils.isEmpty(tribeBean.getIntro())
                ? "暂未填写部落介绍" : tribeBean.getIntro());
        TribeLevelCatalogs.LevelRange levelRange = null;
        // The level is resolved only when the server sent a minimum-visible value or the catalog
        // has a revision above 0; otherwise a null level code is cached.
        if (tribeBean.getLevel_minimum_visible_members() != null
                || TribeLevelCatalogs.getCatalog().revision > 0) {
            levelRange = TribeLevelCatalogs.resolveLevel(tribeBean.getMembers(),
                    tribeBean.getLevel(), tribeBean.getLevel_minimum_visible_members());
        }
        GroupRoleCache.cacheAdminInfo(ChatManager.Instance().getUserId(), tid, true,
                levelRange != null ? levelRange.levelCode : null);
        // Called again here because cacheAdminInfo may have changed the cached entry the labels
        // read.
        checkEditPermission();

        memberCountTextView.setText(TribeLevelViews.describeMemberCount(tribeBean.getMembers()));

        TribeLevelViews.bindLevelDetailWithInfo(findViewById(android.R.id.content), tribeBean.getMembers(),
                tribeBean.getLevel(), tribeBean.getLevel_minimum_visible_members());

        // The category row is hidden when there is no category name, and its text and icon are set
        // only when the row is shown.
        findViewById(R.id.im_tribe_home_category).setVisibility(TextUtils.isEmpty(tribeBean.getCate_name()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(tribeBean.getCate_name())) {
            cateNameTextView.setText(tribeBean.getCate_name());
            TribeIconLoader.loadTribeIcon(cateIconImageView, tribeBean.getCate_name(), tribeBean.getCate_icon());
        }

        TextView joinHint = findViewById(R.id.im_tribe_join_hint);
        // A join_approval of exactly 1 picks the review-required hint; null or any other value
        // picks the open-join hint.
        joinHint.setText(tribeBean.getJoin_approval() != null && tribeBean.getJoin_approval() == 1
                ? "该部落开启了加入审核，提交申请后等待管理员确认。"
                : "加入后可以参与群聊，分享感兴趣的内容。友善交流，尊重彼此。");

        // Runs last, once applyStatus has been updated from this reply.
        updateCtaButton();
    }

    private void onCtaClick() {
        // Uses the same order of checks as updateCtaButton, so a click always matches the label
        // shown.
        if (knownMember || (applyStatus != null && applyStatus == 1)) {
            enterConversation();
            return;
        }
        // Pending review does nothing; the button is disabled in that state anyway.
        if (applyStatus != null && applyStatus == 0) {
            return;
        }
        // Any other state, including no reply yet, opens the join verification flow.
        TribeVerifyActivity.start(TribeHomeActivity.this, tid, true);
    }

    private void enterConversation() {
        Intent intent = new Intent(TribeHomeActivity.this, ConversationActivity.class);
        // The last message id is added only when a local conversation exists; otherwise the chat
        // opens with just the target.
        ConversationBean conversationBean = ChatManager.Instance().getConversation(tid);
        if (conversationBean != null) {
            intent.putExtra("fromTargetMid", conversationBean.getLastMid());
        }
        intent.putExtra("target", tid);
        // convType 1 opens the group form of the conversation; tribeName may still be null if
        // tribe info has not arrived.
        intent.putExtra("convType", 1);
        intent.putExtra("nickName", tribeName);
        startActivity(intent);
    }

    /**
     * All three states use the same background and differ only in text and enabled state.
     */
    private void updateCtaButton() {
        if (knownMember || (applyStatus != null && applyStatus == 1)) {
            ctaButton.setText("进入群聊");
            ctaButton.setEnabled(true);
            ctaButton.setBackgroundResource(R.drawable.im_page_action);
        } else if (applyStatus != null && applyStatus == 0) {
            ctaButton.setText("审核中");
            ctaButton.setEnabled(false);
            ctaButton.setBackgroundResource(R.drawable.im_page_action);
        } else {
            ctaButton.setText("加入部落");
            ctaButton.setEnabled(true);
            ctaButton.setBackgroundResource(R.drawable.im_page_action);
        }
    }

    private void loadHighlights() {
        // If the previous request's session is no longer active, old rows are cleared and hidden
        // before the new request starts.
        if (highlightScope != null && !highlightScope.isValid(this)) {
            highlightAdapter.setNewData(new ArrayList<>());
            highlightRecyclerView.setVisibility(View.GONE);
        }
        final int generation = ++highlightGeneration;
        // A fresh session is created per request; only the newest one is kept in highlightScope.
        HighlightRequest.SessionSnapshot scope = new HighlightRequest.SessionSnapshot();
        highlightScope = scope;
        TribeApi.getHighlightMsg(tid, new MinaApi.ResultCallback<TribeHighlightMsgBean>() {
            @Override
            public void onSuccess(TribeHighlightMsgBean info) {
                // Replies are moved to the UI thread before the checks so the generation and the
                // views are read on one thread.
                runOnUiThread(() -> {
                    // Drops the reply if a newer request started or its session ended.
                    if (generation != highlightGeneration || !scope.isValid(TribeHomeActivity.this)) {
                        return;
                    }
                    // A null body or null result data is handled as an empty list.
                    List<TribeHighlightMsgBean.ListBean> list = info == null || info.getResultData() == null
                            ? new ArrayList<>() : info.getResultData();
                    // With no highlights the list is hidden, but the section container keeps its
                    // visibility and shows the empty hint.
                    if (list.isEmpty()) {
                        highlightRecyclerView.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.im_tribe_highlight_hint)).setText("暂无精华内容");
                        return;
                    }
                    highlightSectionContainer.setVisibility(View.VISIBLE);
                    highlightRecyclerView.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.im_tribe_highlight_hint)).setText("值得反复阅读的分享");
                    // With 5 items, subList(0, 3) is copied into a new list and the last 2 are
                    // left out; a list of 3 or fewer is passed as it is.
                    List<TribeHighlightMsgBean.ListBean> data = list.size() > MAX_HIGHLIGHTS_ON_HOME
                            ? new ArrayList<>(list.subList(0, MAX_HIGHLIGHTS_ON_HOME)) : list;
                    highlightAdapter.setNewData(data);
                });
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                runOnUiThread(() -> {
                    if (generation != highlightGeneration || !scope.isValid(TribeHomeActivity.this)) {
                        return;
                    }
                    // On failure the list is hidden and the hint invites a tap, which the
                    // container's click handler routes to the full list.
                    highlightRecyclerView.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.im_tribe_highlight_hint)).setText("暂未加载精华内容，点击查看");
                });
            }
        });
    }

}
