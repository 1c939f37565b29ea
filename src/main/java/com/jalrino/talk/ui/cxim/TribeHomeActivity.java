/*
 * Fills the tribe home screen from three sources. Highlights load once in initView. Tribe info
 * reloads on every resume, and a generation counter drops stale responses. A GroupMemberCache
 * refreshes between onResume and onPause and calls checkEditPermission, which sets the edit icon,
 * the role label and the owner label. bindTribe stores the tribe name and applyStatus.
 * updateCtaButton then sets the action button from applyStatus and the knownMember extra, and
 * onCtaClick uses the same rule to decide what a click does.
 */
package com.jalrino.talk.ui.cxim;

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
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.TribeHighlightMsgBean;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.cxim.adapter.TribeHomeHighlightAdapter;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.TribeLevelCatalog;
import com.jalrino.talk.ui.design.TribeLevelViews;
import com.jalrino.talk.ui.group.GroupMemberCache;
import com.jalrino.talk.ui.group.RoleNames;
import com.jalrino.talk.ui.team.activity.TeamQRCodeNewActivity;
import com.jalrino.talk.ui.team.activity.TribeEditDataActivity;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.ui.team.bean.TribeDataBean;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.tribe.OfficialBadgeHelper;
import com.jalrino.talk.ui.tribe.OfficialTribeCache;
import com.jalrino.talk.ui.tribe.TribeIconLoader;
import com.jalrino.talk.ui.tribe.TribePortraitCache;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.netease.nim.uikit.session.activity.TribeVerifyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tribe home page. Members enter the tribe conversation; non-members
 * see a pre-join page.
 */
public class TribeHomeActivity extends BaseActivity {

    /**
     * Cap on highlight cards in the horizontal strip; with 8 highlights, the first 5 are shown and
     * the full list is one tap away.
     */
    private static final int MAX_HIGHLIGHTS_ON_HOME = 5;

    /**
     * Request code given to TribeEditDataActivity when the edit icon is tapped.
     */
    private static final int REQUEST_CODE_EDIT_TRIBE = 1019;

    @BindView(R.id.bannerImageView)
    ImageView bannerImageView;

    @BindView(R.id.bannerNameTextView)
    TextView bannerNameTextView;

    @BindView(R.id.memberCountTextView)
    TextView memberCountTextView;

    @BindView(R.id.introTextView)
    TextView introTextView;

    @BindView(R.id.cateIconImageView)
    ImageView cateIconImageView;

    @BindView(R.id.cateNameTextView)
    TextView cateNameTextView;

    @BindView(R.id.highlightRecyclerView)
    RecyclerView highlightRecyclerView;

    @BindView(R.id.viewAllHighlightTextView)
    TextView viewAllHighlightTextView;

    @BindView(R.id.highlightSectionContainer)
    View highlightSectionContainer;

    @BindView(R.id.ctaButton)
    TextView ctaButton;

    @BindView(R.id.iv_tribe_edit)
    ImageView ivTribeEdit;

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;

    private TribeHomeHighlightAdapter highlightAdapter;
    private GroupMemberCache roleStore;
    private String tid;
    private String tribeName;
    /**
     * Null until tribe info arrives. updateCtaButton and onCtaClick treat 1 as joined and 0 as
     * pending; null or any other value means not joined.
     */
    private Integer applyStatus;
    /**
     * From the intent; when true it overrides applyStatus and the screen acts as if the viewer has
     * already joined.
     */
    private boolean knownMember;
    /**
     * Incremented by each loadTribeInfo call and by onDestroy; a callback whose captured value no
     * longer matches is ignored.
     */
    private int tribeInfoRequestGeneration;

    /**
     * Defaults knownMember to false, so membership is decided by the server's apply status.
     */
    public static void startAction(Context context, String tid) {
        startAction(context, tid, false);
    }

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
        tid = getIntent().getStringExtra("tid");
        knownMember = getIntent().getBooleanExtra("knownMember", false);
        setToolBar(myToolbar, new ToolBarOptions());
        myToolbar.setTitle("部落主页");
        // A missing tid ends the screen before any listener is set up or any request is sent;
        // onResume also checks tid, so nothing loads in that case.
        if (TextUtils.isEmpty(tid)) {
            com.jalrino.common.util.ToastUtils.showToast("部落信息不完整");
            finish();
            return;
        }
        findViewById(R.id.im_tribe_members_entry)
                .setOnClickListener(v -> TribeMembersActivity.startAction(this, tid));
        findViewById(R.id.im_tribe_home_share)
                .setOnClickListener(v -> TeamQRCodeNewActivity.start(this, tid, true, true));

        highlightAdapter = new TribeHomeHighlightAdapter();
        highlightRecyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        highlightRecyclerView.setAdapter(highlightAdapter);
        // Tapping a single highlight card opens the tribe conversation, not the highlight itself.
        highlightAdapter.setOnItemClickListener((adapter, view, position) -> enterConversation());
        viewAllHighlightTextView.setOnClickListener(
                v -> TribeHighlightListActivity.startAction(this, tid));
        highlightSectionContainer.setOnClickListener(
                v -> TribeHighlightListActivity.startAction(this, tid));
        ctaButton.setOnClickListener(v -> onCtaClick());
        ivTribeEdit.setOnClickListener(v -> TribeEditDataActivity.start(this, tid, REQUEST_CODE_EDIT_TRIBE));

        // Highlights are fetched only here, while tribe info and role state are refreshed in
        // onResume.
        loadHighlights();
    }

    @Override
    protected void onDestroy() {
        if (roleStore != null) {
            roleStore.release();
        }
        // Makes any tribe-info response still in flight fail its generation check, so nothing
        // touches views that have been torn down.
        tribeInfoRequestGeneration++;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (roleStore != null) {
            // Pairs with startRefresh in onResume so the role cache refreshes only while the
            // screen is in the foreground.
            roleStore.stopRefresh();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFinishing() || TextUtils.isEmpty(tid)) {
            return;
        }
        if (roleStore == null) {
            // Created once per activity, with checkEditPermission as its callback; later resumes
            // reuse it.
            roleStore = new GroupMemberCache(tid, this::checkEditPermission);
        }
        roleStore.startRefresh();
        loadTribeInfo();
        // Draws the role and owner labels right away from whatever is already cached, before the
        // network reply.
        checkEditPermission();
    }

    private void loadTribeInfo() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Responses from an older request or another logged-in user are ignored.
        final int generation = ++tribeInfoRequestGeneration;
        final String viewer = ChatManager.Instance().getUserId();
        TribeApi.getTribeInfo(tid, new ServerApi.ResultCallback<TribeDataBean>() {
            @Override
            public void onSuccess(TribeDataBean data) {
                // Example: two quick resumes set the generation to 1 and then 2; when the first
                // reply arrives, 1 != 2, so it returns without binding.
                if (isFinishing() || isDestroyed()
                        || generation != tribeInfoRequestGeneration
                        || !TextUtils.equals(viewer, ChatManager.Instance().getUserId())) {
                    return;
                }
                // A reply without a tribe object is treated as a tribe that does not exist: a
                // toast is shown and the page closes.
                if (data == null || data.getResultData() == null || data.getResultData().getTribe() == null) {
                    com.jalrino.common.util.ToastUtils.showToast("部落不存在");
                    finish();
                    return;
                }
                bindTribe(data.getResultData().getTribe());
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isFinishing() || isDestroyed()
                        || generation != tribeInfoRequestGeneration
                        || !TextUtils.equals(viewer, ChatManager.Instance().getUserId())) {
                    return;
                }
                // A failed info load also closes the page, because no tribe data is shown without
                // it.
                com.jalrino.common.util.ToastUtils.showToast(msg);
                finish();
            }
        });
    }

    private void bindTribe(TribeDataBean.ResultDataBean.TribeBean tribe) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Caches the portrait by tribe id, then keeps the name for enterConversation and the apply
        // status for the CTA button.
        TribePortraitCache.putPortrait(tribe.getTid(), tribe.getIcon());
        tribeName = tribe.getName();
        applyStatus = tribe.getApply_status();

        if (!isFinishing()) {
            AvatarLoader.loadAvatar(bannerImageView, tribe.getIcon(),
                    tribe.getTid(), true);
        }
        bannerNameTextView.setText(tribe.getName());
        // The official fields are saved to OfficialTribeCache for this tribe before the badge
        // helper is applied to the title for the same tid.
        OfficialTribeCache.saveTribe(tribe.getTid(), tribe.getId(),
                tribe.getOfficial(), tribe.getOfficial_revision());
        OfficialBadgeHelper.applyBadgeWithTitle(bannerNameTextView, tid, true,
                (TextView) findViewById(R.id.im_official_label));
        introTextView.setText(TextUtils.isEmpty(tribe.getIntro())
                ? "暂未填写部落介绍" : tribe.getIntro());
        TribeLevelCatalog.Level level = null;
        // A level is resolved only when the tribe sends a minimum-visible-members value or the
        // level catalog has a revision above 0; otherwise the role state is saved with a null
        // level code.
        if (tribe.getLevel_minimum_visible_members() != null
                || TribeLevelCatalog.getCurrent().revision > 0L) {
            level = TribeLevelCatalog.resolveLevel(tribe.getMembers(), tribe.getLevel(),
                    tribe.getLevel_minimum_visible_members());
        }
        // Role state is saved before checkEditPermission runs, so the labels it draws are based on
        // the state just stored.
        GroupMemberCache.saveRoleState(ChatManager.Instance().getUserId(), tid, true,
                level != null ? level.code : null);
        checkEditPermission();
        memberCountTextView.setText(TribeLevelViews.describeMemberCount(tribe.getMembers()));
        TribeLevelViews.bindLevelDetailWithInfo(findViewById(android.R.id.content),
                tribe.getMembers(), tribe.getLevel(), tribe.getLevel_minimum_visible_members());
        // The category row is hidden when the category name is empty; the name and icon are set
        // only when it is present.
        findViewById(R.id.im_tribe_home_category)
                .setVisibility(TextUtils.isEmpty(tribe.getCate_name()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(tribe.getCate_name())) {
            cateNameTextView.setText(tribe.getCate_name());
            TribeIconLoader.loadTribeIcon(cateIconImageView, tribe.getCate_name(),
                    tribe.getCate_icon());
        }
        ((TextView) findViewById(R.id.im_tribe_join_hint)).setText(
                tribe.getJoin_approval() != null && tribe.getJoin_approval() == 1
                        ? "该部落开启了加入审核，提交申请后等待管理员确认。"
                        : "加入后可以参与群聊，分享感兴趣的内容。友善交流，尊重彼此。");
        // Runs last, after applyStatus has been updated from this response.
        updateCtaButton();
    }

    private void loadHighlights() {
        TribeApi.getHighlightMsg(tid, new ServerApi.ResultCallback<TribeHighlightMsgBean>() {
            @Override
            public void onSuccess(TribeHighlightMsgBean data) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // A missing response or list is handled like an empty list, which hides the strip
                // and shows the no-highlights hint.
                List<TribeHighlightMsgBean.ListBean> list = data != null
                        && data.getResultData() != null ? data.getResultData() : new ArrayList<>();
                if (list.isEmpty()) {
                    highlightRecyclerView.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.im_tribe_highlight_hint)).setText("暂无精华内容");
                } else {
                    highlightSectionContainer.setVisibility(View.VISIBLE);
                    highlightRecyclerView.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.im_tribe_highlight_hint))
                            .setText("值得反复阅读的分享");
                    List<TribeHighlightMsgBean.ListBean> displayList = list;
                    if (list.size() > MAX_HIGHLIGHTS_ON_HOME) {
                        // subList returns a view backed by the response list, so the first five
                        // items are copied into a separate list for the adapter.
                        displayList = new ArrayList<>(list.subList(0, MAX_HIGHLIGHTS_ON_HOME));
                    }
                    highlightAdapter.setNewData(displayList);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // On failure the strip is hidden and the hint asks the user to tap; the
                // container's click handler opens the full list.
                highlightRecyclerView.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.im_tribe_highlight_hint)).setText("暂未加载精华内容，点击查看");
            }
        });
    }

    /**
     * Three states, checked in order: joined (or knownMember) enters the chat, pending (0) is
     * disabled, anything else offers to join. All three use the same background.
     */
    private void updateCtaButton() {
        if (knownMember || (applyStatus != null && applyStatus == 1)) {
            ctaButton.setText("进入群聊");
            ctaButton.setEnabled(true);
            ctaButton.setBackgroundResource(R.drawable.im_page_action);
            return;
        }
        if (applyStatus != null && applyStatus == 0) {
            ctaButton.setText("审核中");
            ctaButton.setEnabled(false);
            ctaButton.setBackgroundResource(R.drawable.im_page_action);
            return;
        }
        ctaButton.setText("加入部落");
        ctaButton.setEnabled(true);
        ctaButton.setBackgroundResource(R.drawable.im_page_action);
    }

    private void onCtaClick() {
        // Uses the same rule as updateCtaButton; the pending branch returns as well, even though
        // the button is disabled in that state.
        if (knownMember || (applyStatus != null && applyStatus == 1)) {
            enterConversation();
            return;
        }
        if (applyStatus != null && applyStatus == 0) {
            return;
        }
        TribeVerifyActivity.start(this, tid, true);
    }

    /**
     * Opens the tribe chat as conversation type 1. fromTargetMid is added only when a local
     * conversation exists. nickName may be null if tribe info has not arrived yet.
     */
    private void enterConversation() {
        Intent intent = new Intent(this, ConversationActivity.class);
        ConversationBean convBean = ChatManager.Instance().getConversation(tid);
        if (convBean != null) {
            intent.putExtra("fromTargetMid", convBean.getLastMid());
        }
        intent.putExtra("target", tid);
        intent.putExtra("convType", 1);
        intent.putExtra("nickName", tribeName);
        startActivity(intent);
    }

    /**
     * Called on resume, after bindTribe and from the role cache. The edit icon follows the same
     * rule as the manager flag on the highlight list: member type 1 or higher.
     */
    private void checkEditPermission() {
        GroupMemberDb info = ChatManager.Instance().getGroupMemberInfo(tid, ChatManager.Instance().getUserId());
        if (info != null && info.getType() >= 1) {
            ivTribeEdit.setVisibility(View.VISIBLE);
        } else {
            ivTribeEdit.setVisibility(View.GONE);
        }

        TextView roleView = findViewById(R.id.im_tribe_v3_role);
        GroupMemberCache.GroupRecord entry = GroupMemberCache.getEntry(tid);
        Integer role = entry == null ? null : entry.roleOf(ChatManager.Instance().getUserId());
        roleView.setVisibility(role == null ? View.GONE : View.VISIBLE);
        if (role != null) {
            // Role 0 is shown as an ordinary member; other roles get their title from RoleNames,
            // using the group's owner value.
            roleView.setText("当前身份：" + (role == 0 ? "成员"
                    : RoleNames.roleTitle(role, true, entry.owner)));
        }

        TextView ownerView = findViewById(R.id.im_tribe_current_owner);
        String ownerId = entry == null ? null : entry.ownerId;
        ownerView.setVisibility(TextUtils.isEmpty(ownerId) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(ownerId)) {
            String ownerName = entry.nicknameOf(ownerId);
            // When the owner has no cached nickname, a generic link text is used; if the owner is
            // the viewer, a "you" suffix is added.
            if (TextUtils.isEmpty(ownerName)) {
                ownerName = "查看部落主";
            }
            if (TextUtils.equals(ownerId, ChatManager.Instance().getUserId())) {
                ownerName += "（你）";
            }
            ownerView.setText("当前部落主：" + ownerName + " · "
                    + RoleNames.levelTitle(entry.owner));
            // Keeps the owner and role seen at draw time for the click handler, which reads the
            // cache again and opens the profile only if the owner has not changed.
            String currentOwnerId = ownerId;
            Integer currentRole = role;
            ownerView.setOnClickListener(v -> {
                GroupMemberCache.GroupRecord current = GroupMemberCache.getEntry(tid);
                if (current != null && TextUtils.equals(currentOwnerId, current.ownerId)) {
                    // The flag passed is true when the viewer's role is 1 or 2; the profile screen
                    // is opened for a result with request code 1022.
                    UserDataActivity.startActivityForResult(this, tid, currentOwnerId, "群聊",
                            currentRole != null && (currentRole == 1 || currentRole == 2),
                            false, true, 1022);
                }
            });
        } else {
            // Clears any earlier handler so a stale owner link cannot be tapped once no owner is
            // known.
            ownerView.setOnClickListener(null);
        }

    }
}
