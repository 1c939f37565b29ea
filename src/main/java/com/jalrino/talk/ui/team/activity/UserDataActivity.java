/*
 * Shows another user's profile and offers the actions that fit the viewer's relationship to them:
 * send a message, add a friend, accept a request, star, blacklist, delete, recommend, or edit a
 * remark. Launch extras set the entry context in initPresenter. Every onResume then runs
 * initUserView, which reads the local friend record, queries the server for account status, and
 * fans out into the name/avatar, moments, common-teams and remote friend-info loads. Each
 * asynchronous callback first checks profileRequestActive against the viewer and target it
 * captured. Late results after logout, account switch or finish are then dropped.
 * renderProfileActions is called after every state change to recompute the bottom buttons and the
 * "more" menu.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;
import com.selbelia.mpImSdk.Remote.GetFriendListCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.common.baseapp.AppActivityStack;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AccountList;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.agent.AiAssistantsActivity;
import com.jalrino.talk.ui.agent.GroupRobotsActivity;
import com.jalrino.talk.ui.agent.AgentOutbox;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.role.RoleBadgeStyle;
import com.jalrino.talk.ui.role.RoleText;
import com.jalrino.talk.ui.role.GroupRoleCache;
import com.jalrino.talk.ui.design.AuthBadgeBinder;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.friendscircle.activity.FriendCirclePreviewActivity;
import com.jalrino.talk.ui.friendscircle.adapter.FriendCircleGalleryAdapter;
import com.jalrino.talk.ui.friendscircle.entity.FriendsCircleListEntity;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean;
import com.jalrino.talk.ui.friendscircle.utils.FriendsCircleApi;
import com.jalrino.talk.ui.friendscircle.utils.FriendCircleUiHelper;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.personal.activity.QRCodeActivity;
import com.jalrino.talk.ui.square.DragPhotoNewActivity;
import com.jalrino.talk.ui.team.bean.TeamSameBean;
import com.jalrino.talk.ui.team.bean.UserOtherStateEntity;
import com.jalrino.talk.ui.team.state.ProfilePrimaryAction;
import com.jalrino.talk.ui.team.background.TeamSameCache;
import com.jalrino.talk.ui.team.state.FriendshipState;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.DialogHelper;
import com.jalrino.talk.utils.ErrorMessageHelper;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCheckedChangeListener for the star and blacklist switches. Every programmatic
 * setChecked detaches this listener first, so only user toggles reach onCheckedChanged.
 */
public class UserDataActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Reloaded from ChatManager's local cache in initUserView and blackStatus. It is null when the
     * target has no local friend record, so every read guards against null.
     */
    private FriendBean mFriendBean;
    /**
     * Written only by blackStatus, and only when a local record exists (status 2 means
     * blacklisted). blackAction reads it to choose unblocking or the block confirmation.
     */
    private boolean isBlack;
    /**
     * Public so other screens can refer to it; onActivityResult treats a result under this code as
     * a chosen contact for sending a card.
     */
    public static final int REQUEST_CODE_CARD = 1019;
    private static final int REQUEST_CODE_MODIFY_ALIAS_FRRIEND_LOCAL = 1017;
    private static final int REQUEST_CODE_MODIFY_ALIAS = 1018;
    private static final int REQUEST_CODE_MANAGE_USER_NICKNAME = 1020;
    private static final int REQUEST_CODE_VERIFY_FRIEND = 1021;

    public  static final int REQUEST_CODE_USER_DATA = 1022;

    public final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);
    /**
     * Zero when the screen was opened with a plain startAction. Any other value means the caller
     * used startActivityForResult and expects RESULT_OK from onFinish.
     */
    private int requestCode;
    /**
     * from names the entry screen; the code compares it with "群聊" (group chat) and "新的好友" (new
     * friend request), and shows a blank value as "通讯录".
     */
    String account, from;
    private String strFrom, strCxh;
    boolean newImNoticeRequest;// 新消息通知是否为好友申请
    String requestId;// 好友申请 id
    private String mTeamId;
    private String nick;// 昵称
    private String avatar;// 头像
    private String alias;
    /**
     * isManager and isPMopen come from the group-chat launchers. A non-manager opening the profile
     * from a group with isPMopen set has the number hidden and adding a friend suppressed.
     */
    private boolean isManager;
    private boolean isPMopen;
    /**
     * Together with isManager and a "群聊" entry, this decides whether the group-nickname row is
     * shown.
     */
    private boolean mManageNick;
    private ClearEditText mClearEditText;
    private String mFriendRemark;
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.img_star_target)
    ImageView img_star_target;
    @BindView(R.id.switch_set_star)
    SwitchCompat switchSetStar;
    @BindView(R.id.switchBlack)
    SwitchCompat switchBlack;
    /**
     * Cached result of friendship.resolve. Accept and delete callbacks and the 400007 remote
     * failure overwrite it without a reload.
     */
    private boolean isFriend = false;
    /**
     * Package-visible so DeleteFriendCallback can revoke it. Its confirmed flag survives
     * recreation through onSaveInstanceState.
     */
    final FriendshipState friendship = new FriendshipState();
    /**
     * Recomputed only in renderProfileActions. Click handlers read it to decide whether the main
     * buttons may act.
     */
    private ProfilePrimaryAction primaryAction = ProfilePrimaryAction.NONE;
    @BindView(R.id.textCity)
    TextView textCity;
    @BindView(R.id.textNick)
    TextView textNick;
    @BindView(R.id.textName)
    TextView textName;
    @BindView(R.id.textCxy)
    TextView textCxy;
    @BindView(R.id.txt_jion_mode)
    TextView txt_jion_mode;
    @BindView(R.id.txt_set_star)
    TextView txtSetStar;
    @BindView(R.id.btnSwitch)
    TextView btnSwitch;
    @BindView(R.id.btn_agree)
    TextView btnAgree;
    @BindView(R.id.iv_certification)
    TextView iv_certification;
    @BindView(R.id.textBlack)
    TextView textBlack;
    @BindView(R.id.tv_ban)
    TextView tv_ban;
    @BindView(R.id.txt_team_type)
    TextView txt_team_type;
    @BindView(R.id.txt_virtual_operator)
    TextView txt_virtual_operator;
    @BindView(R.id.tv_same_team_count)
    TextView tv_same_team_count;
    @BindView(R.id.textRemark)
    TextView textRemark;
    @BindView(R.id.imageGender)
    TextView imageGender;
    @BindView(R.id.iv_ban)
    ImageView iv_ban;
    @BindView(R.id.headImage)
    HeadImageView headImage;
    @BindView(R.id.layoutBlack)
    RelativeLayout layoutBlack;
    @BindView(R.id.rel_jion_mode)
    RelativeLayout rel_jion_mode;
    @BindView(R.id.layout_team_nick)
    RelativeLayout layout_team_nick;
    @BindView(R.id.layout_team_same)
    RelativeLayout layout_team_same;
    @BindView(R.id.layoutBanDelete)
    RelativeLayout layoutBanDelete;
    @BindView(R.id.layoutDelete)
    RelativeLayout layoutDelete;
    @BindView(R.id.layoutData)
    LinearLayout layoutData;
    @BindView(R.id.layoutRemark)
    RelativeLayout layoutRemark;
    @BindView(R.id.layoutFrom)
    RelativeLayout layoutFrom;
    @BindView(R.id.layoutArea)
    RelativeLayout layoutArea;
    @BindView(R.id.layoutSetStar)
    RelativeLayout layoutSetStar;
    @BindView(R.id.layoutSend)
    RelativeLayout layoutSend;
    @BindView(R.id.layoutHead)
    LinearLayout layoutHead;
    @BindView(R.id.layoutAll)
    LinearLayout layoutAll;
    @BindView(R.id.rel_cx_friend_circle)
    RelativeLayout rel_cx_friend_circle;
    @BindView(R.id.frl_line_setstar)
    FrameLayout frlLineSetstar;
    @BindView(R.id.frl_line_send)
    FrameLayout frlLineSend;
    @BindView(R.id.frl_line_black)
    FrameLayout frlLineBlack;
    @BindView(R.id.frl_line_cx_friend_circle)
    FrameLayout frlLineCxFriendCircle;
    @BindView(R.id.mRecyclerView_friend_circle)
    RecyclerView mRecyclerView_friend_circle;
    /**
     * Polls the member's role in mTeamId; it is created only when the profile is opened with both
     * a team id and an account.
     */
    private GroupRoleCache profileRoleStore;
    /**
     * The signed-in user id captured once in initPresenter. Async work captures it too, so
     * profileRequestActive can tell whether the same user is still signed in.
     */
    private String profileViewer;
    /**
     * Set only by a successful status query. Until then renderProfileActions treats the profile as
     * not loaded and hides the "more" button.
     */
    private boolean profileInfoLoaded;
    private boolean profileInfoFailed;
    /**
     * True when the server reports a banned account (status 0 with needkick "true") or a cancelled
     * one (status 4).
     */
    private boolean profileRestricted;
    /**
     * True after this viewer has sent a friend request that is still waiting. Package-visible so
     * DeleteFriendCallback can clear it.
     */
    boolean outgoingPending;
    /**
     * Guards against double submission while an accept call is in flight. While it is set, both
     * main buttons are disabled and the accept button reads "处理中…".
     */
    private boolean acceptingFriend;
    /**
     * Holds the saved Bundle only between onCreate and initPresenter; initPresenter clears it
     * after reading.
     */
    private Bundle restoredProfileState;

    /**
     * Generation counter for the common-teams request. Every loadTeamData and every onPause takes
     * a new generation.
     */
    private final TeamSameCache commonTeams = new TeamSameCache();
    /**
     * The last accepted common-teams list, passed unchanged to TeamSameActivity when that row is
     * tapped.
     */
    private ArrayList<TeamSameBean.ResultDataBean.JoinTeamsBean> mJoinTeamsBeans = new ArrayList<>();
    /**
     * Runs the delayed reloads after accepting a request; onDestroy clears all its pending
     * callbacks.
     */
    private Handler mHandler = new Handler();

    public static void startAction(Context context, String account) {
        Intent intent = new Intent(context, UserDataActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    public static void startAction(Context context, String account, String from) {
        Intent intent = new Intent(context, UserDataActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
    /**
     * The context must be an Activity, because it is cast so that the result can come back to the
     * caller.
     */
    public static void startActivityForResult(Context context, String account, String from, int requestCode) {
        Intent intent=new Intent ( );
        intent.putExtra("account",account);
        intent.putExtra("from",from);
        intent.putExtra("requestCode",requestCode);
        intent.setClass(context,UserDataActivity.class);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    public static void startActivityForResult(Context context, String account, String from, boolean isManager, boolean isPMopen, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("from", from);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("isManager", isManager);
        intent.putExtra("isPMopen", isPMopen);
        intent.setClass(context, UserDataActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startAction(Context context, String account, String from, boolean manager, boolean isPMopen) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("from", from);
        intent.putExtra("isManager", manager);
        intent.putExtra("isPMopen", isPMopen);
        intent.setClass(context, UserDataActivity.class);
        context.startActivity(intent);
    }

    /**
     * Entry from a friend-request notice. requestId and newImNoticeRequest are what let the accept
     * button appear.
     */
    public static void startAction(Context context, String account, String from, String requestId, boolean newImNoticeRequest) {
        Intent intent = new Intent(context, UserDataActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("from", from);
        intent.putExtra("requestId", requestId);
        intent.putExtra("newImNoticeRequest", newImNoticeRequest);
        context.startActivity(intent);
    }

    /**
     * Entry from a group member list. The team id enables the role badge, and mManageNick enables
     * the group-nickname row.
     */
    public static void startActivityForResult(Context context, String tid, String account, String from, boolean isManager, boolean mManageNick, boolean isPMopen, int requestCode) {
        Intent intent=new Intent ( );
        intent.putExtra("mTeamId",tid);
        intent.putExtra("account",account);
        intent.putExtra("from",from);
        intent.putExtra("requestCode",requestCode);
        intent.putExtra("isManager",isManager);
        intent.putExtra("mManageNick",mManageNick);
        intent.putExtra("isPMopen",isPMopen);
        intent.setClass(context,UserDataActivity.class);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 保存重建前的状态，供 initPresenter 恢复
        restoredProfileState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initPresenter() {
        // Taken before the extras are read, so the restore check below can compare it with the
        // viewer recorded in the saved state.
        profileViewer = ChatManager.Instance().getUserId();
        if (getIntent() != null) {
            mTeamId = getIntent().getStringExtra("mTeamId");
            account = getIntent().getStringExtra("account");
            // Defaults to 0 for the startAction launchers, which makes onFinish just finish
            // without setting a result.
            requestCode = getIntent().getIntExtra("requestCode", 0);
            from = getIntent().getStringExtra("from");
            isManager = getIntent().getBooleanExtra("isManager", false);
            mManageNick = getIntent().getBooleanExtra("mManageNick", false);
            isPMopen = getIntent().getBooleanExtra("isPMopen", false);
            newImNoticeRequest = getIntent().getBooleanExtra("newImNoticeRequest", false);
            requestId = getIntent().getStringExtra("requestId");
        }
        // The saved pending and confirmed flags are reused only if the same viewer is looking at
        // the same target. After an account switch or with a different target they are ignored.
        if (restoredProfileState != null
            && TextUtils.equals(profileViewer, restoredProfileState.getString("profile.viewer"))
            && TextUtils.equals(account, restoredProfileState.getString("profile.target"))) {
            outgoingPending = restoredProfileState.getBoolean("profile.pending");
            if (restoredProfileState.getBoolean("profile.confirmed")) {
                friendship.confirm();
            }
        }
        // Cleared so the Bundle is applied at most once per creation.
        restoredProfileState = null;
    }
    @Override
    public void initView() {
        // Bot accounts open a different screen and this activity finishes, so none of the views
        // below are set up.
        if (redirectAssistantProfile()) {
            return;
        }
        findViewById(R.id.profile_more).setOnClickListener(v -> showProfileMore());
        // 从群聊进入时显示该成员在群内的角色
        if (TextUtils.isEmpty(mTeamId) || TextUtils.isEmpty(account)) return;
        // Copies are captured so the cache callback can tell whether the activity still shows the
        // same viewer, target and team when the update arrives.
        String viewer = profileViewer;
        String target = account;
        String team = mTeamId;
        profileRoleStore = new GroupRoleCache(team, () -> {
            if (profileRequestActive(viewer, target) && TextUtils.equals(team, mTeamId)) {
                // The badge text comes from the cached entry for this team; when there is no entry
                // it is empty and the role is null.
                GroupRoleCache.RoleEntry entry = GroupRoleCache.getCacheEntry(team);
                Integer api = entry == null ? null : entry.getRole(target);
                String text = entry == null ? "" : RoleText.getRoleNameForOwner(
                    api, entry.adminFlag, entry.adminDisplay, entry.isMember(target));
                TextView badge = findViewById(R.id.member_profile_role);
                RoleBadgeStyle.styleRoleBadge(badge, text, api);
            }
        });
        // Starts a first load; onResume and onPause then start and stop the store.
        profileRoleStore.refresh(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (profileRoleStore != null) profileRoleStore.start();
        // Rebuilds the whole profile on every resume, so edits made in child screens (remark,
        // verification) show when the user returns.
        initUserView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are read back in initPresenter and trusted only when viewer and target match
        // again.
        outState.putString("profile.viewer", profileViewer);
        outState.putString("profile.target", account);
        outState.putBoolean("profile.pending", outgoingPending);
        outState.putBoolean("profile.confirmed", friendship.isConfirmed());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        if (profileRoleStore != null) profileRoleStore.stop();
        // Advancing the generation here means a common-teams result that arrives while the screen
        // is paused carries an old token.
        commonTeams.nextVersion();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (profileRoleStore != null) profileRoleStore.release();
        // Drops the 500 ms reloads that disposeAddFriend may have scheduled, so none of them run
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through onFinish so callers that started this screen for a result get
            // RESULT_OK.
            onFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onFinish() {
        if (requestCode==0){
            finish();
        }else {
            // Returns the launch Intent itself as result data, so the caller gets back the same
            // account and from extras it sent.
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * Gate for every async callback. It requires the activity to be alive, the captured viewer to
     * be non-empty and equal to both profileViewer and ChatManager's current user id, and the
     * captured target to equal the current account. For example, if the user signs out and back in
     * as someone else, ChatManager's id changes and stale results are dropped.
     */
    final boolean profileRequestActive(String viewer, String target) {
        return !isFinishing() && !isDestroyed() && !TextUtils.isEmpty(viewer) && TextUtils.equals(viewer, profileViewer)
                && TextUtils.equals(viewer, ChatManager.Instance().getUserId()) && TextUtils.equals(target, account);
    }

    public void initUserView() {
        // The same gate applies to the whole reload, so a resume after sign-out does nothing.
        if (!profileRequestActive(profileViewer, account)) return;
        setToolBar(myToolbar, new ToolBarOptions());
        // A blank entry label falls back to "通讯录"; strFrom keeps the value shown.
        String remark = BaseUtil.isBlank(from) ? "通讯录" : from;
        strFrom = remark;
        if (textRemark != null) {
            textRemark.setText(remark);
        }
        // The whitelist also counts as restricted in renderProfileActions, so whitelisted accounts
        // get no action buttons as well as hidden details.
        if (AccountList.getContacts().contains(account)) {
            // 白名单内的账号隐藏资料
            if (layoutAll != null) {
                layoutAll.setVisibility(View.GONE);
            }
        } else {
            if (layoutAll != null) {
                layoutAll.setVisibility(View.VISIBLE);
            }
        }
        // 获取好友信息
        mFriendBean = ChatManager.Instance().getLocalFriendInfo(account);
        // Status 0 and status 2 (blacklisted, per blackStatus) both count as friend evidence; a
        // null record does not.
        isFriend = friendship.resolve(mFriendBean != null && (mFriendBean.getStatus() == 0 || mFriendBean.getStatus() == 2));
        if (isFriend) outgoingPending = false;
        // The failure flag is reset before the new status query so the buttons are not left in the
        // failed state from an earlier attempt.
        profileInfoFailed = false;
        // Renders the buttons once from local data alone. The status query renders them again when
        // it returns.
        renderProfileActions();
        loadFriendCerstate();
        if (layout_team_nick != null) {
            // Shown only for a manager who came from a group chat with nickname management
            // allowed.
            layout_team_nick.setVisibility(TextUtils.equals(from, "群聊") && isManager && mManageNick ? View.VISIBLE : View.GONE);
        }
        blackStatus();
        // Common teams are loaded independently of the status query and do not wait for it.
        loadTeamData();
    }

    /**
     * Rereads the local record so it reflects a block or unblock that has just completed. With no
     * record, the switch and isBlack keep their previous values.
     */
    final void blackStatus() {
        // 获取好友信息
        mFriendBean = ChatManager.Instance().getLocalFriendInfo(account);
        if (mFriendBean != null) {
            isBlack = mFriendBean.getStatus() == 2;
            if (isBlack) {
                if (textBlack != null) {
                    textBlack.setText("移出黑名单");
                }
                if (switchBlack != null) {
                    // The listener is removed around setChecked so syncing the switch does not
                    // fire onCheckedChanged and start another block or unblock.
                    switchBlack.setOnCheckedChangeListener(null);
                    switchBlack.setChecked(true);
                    switchBlack.setOnCheckedChangeListener(this);
                }
            } else {
                if (textBlack != null) {
                    textBlack.setText("加入黑名单");
                }
                if (switchBlack != null) {
                    switchBlack.setOnCheckedChangeListener(null);
                    switchBlack.setChecked(false);
                    switchBlack.setOnCheckedChangeListener(this);
                }
            }
        }
    }

    /**
     * Asks the server for the target's status, then shapes the layout into one of four cases:
     * restricted, friend, stranger, or own profile. After that it starts the follow-up loads.
     */
    private void loadFriendCerstate() {
        String viewer = profileViewer;
        String target = account;
        if (!profileRequestActive(viewer, target)) return;
        TribeApi.getOtherUserState(account, new MinaApi.ResultCallback<UserOtherStateEntity>() {
            @Override
            public void onSuccess(UserOtherStateEntity msg) {
                if (!profileRequestActive(viewer, target)) return;
                if (msg != null && msg.getResultData() != null) {
                    // Undoes the hide done for failed queries. A whitelisted account keeps its
                    // details hidden.
                    if (!AccountList.getContacts().contains(account)) {
                        layoutAll.setVisibility(View.VISIBLE);
                    }
                    avatar = msg.getResultData().getIcon();
                    strCxh = msg.getResultData().getCx_no();
                    nick = msg.getResultData().getName();
                    // Needs strCxh from this response, which is why it runs after the fields are
                    // copied.
                    updateCxNo();
                    if (!TextUtils.isEmpty(account)) {
                        // Loads the name and avatar using the nick and avatar values just taken
                        // from this response.
                        loadUserinfo();
                    }
                    if (iv_certification != null) {
                        AuthBadgeBinder.bindAuthBadge(iv_certification,
                            msg.getResultData().getIs_real_name() == 1);
                    }
                    if (txt_virtual_operator != null) {
                        txt_virtual_operator.setVisibility(msg.getResultData().getIs_virtual() == 1 ? View.VISIBLE : View.GONE);
                    }
                    int status = msg.getResultData().getStatus();
                    String needkick = msg.getResultData().getNeedkick();
                    profileInfoLoaded = true;
                    profileInfoFailed = false;
                    // Marks the profile restricted for status 4, or for status 0 when needkick is
                    // "true". Any other combination, such as status 0 with needkick "false",
                    // leaves it unrestricted.
                    profileRestricted = (status == 0 && "true".equals(needkick)) || status == 4;
                    if (status == 0 && "true".equals(needkick) || status == 4) {
                        // Status 0 here means a system ban, shown with the system_ban string;
                        // status 4 is shown as a cancelled account.
                        tv_ban.setText(status == 0 ? getResources().getString(R.string.system_ban) : "该用户已注销");
                        iv_ban.setVisibility(View.VISIBLE);
                        tv_ban.setVisibility(View.VISIBLE);
                        layout_team_nick.setVisibility(View.GONE);
                        layoutArea.setVisibility(View.GONE);
                        layoutData.setVisibility(View.GONE);
                        layoutSend.setVisibility(View.GONE);
                        layoutSetStar.setVisibility(View.GONE);
                        layoutBlack.setVisibility(View.GONE);
                        layoutDelete.setVisibility(View.GONE);
                        btnSwitch.setVisibility(View.GONE);
                        btnAgree.setVisibility(View.GONE);
                        // A banned friend keeps the remark row and a separate delete row
                        // (layoutBanDelete). A cancelled friend loses both, and strangers see only
                        // the source row.
                        if (isFriend) {
                            layoutFrom.setVisibility(View.GONE);
                            if (status == 0) {
                                layoutRemark.setVisibility(View.VISIBLE);
                                layout_team_same.setVisibility(View.GONE);
                                layoutBanDelete.setVisibility(View.VISIBLE);
                            } else {
                                layoutRemark.setVisibility(View.GONE);
                                layoutBanDelete.setVisibility(View.GONE);
                            }
                        } else {
                            layoutFrom.setVisibility(View.VISIBLE);
                            layoutRemark.setVisibility(View.GONE);
                            layout_team_same.setVisibility(View.GONE);
                            layoutBanDelete.setVisibility(View.GONE);
                        }
                        // Returns early, so restricted profiles skip the friend-circle and normal
                        // layout code below.
                        renderProfileActions();
                        return;
                    }
                    // Clears any restricted layout left from an earlier load of this screen.
                    layoutBanDelete.setVisibility(View.GONE);
                    iv_ban.setVisibility(View.GONE);
                    tv_ban.setVisibility(View.GONE);
                    if (isFriend) { // 当前查看用户和登录用户是好友
                        if (btnAgree != null) {
                            btnAgree.setVisibility(View.GONE);
                        }
                        if (layoutFrom != null) {
                            layoutFrom.setVisibility(View.GONE);
                        }
                        if (layoutRemark != null) {
                            layoutRemark.setVisibility(View.VISIBLE);
                        }
                        if (layout_team_same != null) {
                            layout_team_same.setVisibility(View.VISIBLE);
                        }
                        if (layoutData != null) {
                            layoutData.setVisibility(View.VISIBLE);
                        }
                        if (btnSwitch != null) {
                            btnSwitch.setText("发送消息");
                            btnSwitch.setVisibility(View.VISIBLE);
                        }
                        // 动态加载好友相关数据
                        loadFriendInfo(account);
                        // Attached here so user toggles work. blackStatus and loadFriendInfo sync
                        // the checked state with the listener detached.
                        if (switchSetStar != null) {
                            switchSetStar.setOnCheckedChangeListener(UserDataActivity.this);
                        }
                        if (switchBlack != null) {
                            switchBlack.setOnCheckedChangeListener(UserDataActivity.this);
                        }
                    } else { // 当前查看用户和登录用户不是好友
                        // Compares with UserCache's account to separate strangers from the
                        // viewer's own profile.
                        if (!TextUtils.equals(account, UserCache.getAccount())) {
                            if (layoutData != null) {
                                layoutData.setVisibility(View.GONE);
                            }
                            if (layoutFrom != null) {
                                layoutFrom.setVisibility(View.VISIBLE);
                            }
                            // A pending request shown from a notice gets the accept button instead
                            // of the add button, plus the remark row so an alias can be set while
                            // accepting.
                            if (TextUtils.equals(from, "新的好友") && !TextUtils.isEmpty(requestId) && newImNoticeRequest) {
                                if (btnSwitch != null) {
                                    btnSwitch.setVisibility(View.GONE);
                                }
                                if (layoutRemark != null) {
                                    layoutRemark.setVisibility(View.VISIBLE);
                                }
                                if (layout_team_same != null) {
                                    layout_team_same.setVisibility(View.GONE);
                                }
                                if (btnAgree != null) {
                                    btnAgree.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (layoutRemark != null) {
                                    layoutRemark.setVisibility(View.GONE);
                                }
                                if (layout_team_same != null) {
                                    layout_team_same.setVisibility(View.GONE);
                                }
                                if (btnAgree != null) {
                                    btnAgree.setVisibility(View.GONE);
                                }
                                if (btnSwitch != null) {
                                    btnSwitch.setText("添加好友");
                                    // The add button is hidden for a non-manager coming from a
                                    // group with isPMopen set, and when the target is the viewer.
                                    btnSwitch.setVisibility((TextUtils.equals(from, "群聊") && !isManager && isPMopen)
                                            || TextUtils.equals(account, UserCache.getAccount()) ? View.GONE : View.VISIBLE);
                                }
                            }
                        } else { //查看本人
                            if (layoutData != null) {
                                layoutData.setVisibility(View.VISIBLE);
                            }
                            if (layoutFrom != null) {
                                layoutFrom.setVisibility(View.VISIBLE);
                            }
                            if (layoutRemark != null) {
                                layoutRemark.setVisibility(View.GONE);
                            }
                            if (layout_team_same != null) {
                                layout_team_same.setVisibility(View.GONE);
                            }
                            if (layout_team_nick != null) {
                                layout_team_nick.setVisibility(View.GONE);
                            }
                            if (layoutSend != null) {
                                layoutSend.setVisibility(View.GONE);
                            }
                            if (layoutSetStar != null) {
                                layoutSetStar.setVisibility(View.GONE);
                            }
                            if (layoutBlack != null) {
                                layoutBlack.setVisibility(View.GONE);
                            }
                            if (layoutDelete != null) {
                                layoutDelete.setVisibility(View.GONE);
                            }
                            if (btnAgree != null) {
                                btnAgree.setVisibility(View.GONE);
                            }
                            if (btnSwitch != null) {
                                btnSwitch.setVisibility(View.GONE);
                            }
                            if (frlLineCxFriendCircle != null) {
                                frlLineCxFriendCircle.setVisibility(View.GONE);
                            }
                            if (frlLineBlack != null) {
                                frlLineBlack.setVisibility(View.GONE);
                            }
                            if (frlLineSend != null) {
                                frlLineSend.setVisibility(View.GONE);
                            }
                            if (frlLineSetstar != null) {
                                frlLineSetstar.setVisibility(View.GONE);
                            }
                        }
                    }

                    // 朋友圈
                    if (rel_cx_friend_circle != null) {
                        // Moments are shown only to friends and on the viewer's own profile; the
                        // images are fetched only in those cases.
                        rel_cx_friend_circle.setVisibility(isFriend || TextUtils.equals(account, UserCache.getAccount()) ? View.VISIBLE : View.GONE);
                        if (isFriend || TextUtils.equals(account, UserCache.getAccount())) {
                            loadCXFriendCircle();
                        }
                    }
                    // Renders the buttons again now that profileInfoLoaded is true and the friend
                    // state is final.
                    renderProfileActions();
                }
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                if (!profileRequestActive(viewer, target)) return;
                // A failed query marks the profile as failed, which removes the action buttons and
                // the "more" menu, and hides the profile body.
                profileInfoFailed = true;
                renderProfileActions();
                ToastUtils.show(errorMsg);
                if (layoutAll != null) {
                    layoutAll.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fetches the latest moments and shows at most four images in one row of a 4-column grid;
     * tapping the grid or an image opens the full moments screen.
     */
    private void loadCXFriendCircle() {
        String viewer = profileViewer;
        String target = account;
        if (!profileRequestActive(viewer, target)) return;
        FriendsCircleApi.INSTANCE.getLatestMoments(account, new MinaApi.ResultCallback<FriendsCircleListEntity>() {
            @Override
            public void onSuccess(FriendsCircleListEntity msg) {
                if (!profileRequestActive(viewer, target)) return;
                // A missing body or moments list leaves the grid unset.
                if (msg == null || msg.getResultData() == null || msg.getResultData().getMoments() == null)
                    return;
                final List<MomentsBean.ImagesBean> list = new ArrayList<>();
                //遍历列表，最多取前 4 张图片
                for (MomentsBean friendsCircleModel : msg.getResultData().getMoments()) {
                    if (friendsCircleModel != null && friendsCircleModel.getImages() != null) {
                        // Each moment contributes only as many images as slots are left. With
                        // moments of 3, 2 and 5 images, the first adds 3, the second is cut to 1
                        // image, the list reaches 4, and the loop stops.
                        int maxSize = 4;
                        int addSize = maxSize - list.size();
                        int size = friendsCircleModel.getImages().size();
                        List<MomentsBean.ImagesBean> temp = friendsCircleModel.getImages();
                        if (size > addSize) {
                            temp = temp.subList(0, addSize);
                        }
                        list.addAll(temp);
                    }
                    if (list.size() >= 4) break;
                }
                FriendCircleGalleryAdapter momentsImagesAdapter = new FriendCircleGalleryAdapter(R.layout.item_friend_circle_gallery, list, false);
                // A span count of 4 matches the four-image cap, so the preview fills a single row.
                mRecyclerView_friend_circle.setLayoutManager(new GridLayoutManager(UserDataActivity.this, 4));
                mRecyclerView_friend_circle.setAdapter(momentsImagesAdapter);
                mRecyclerView_friend_circle.setHasFixedSize(true);
                mRecyclerView_friend_circle.setNestedScrollingEnabled(false);
                // Taps on empty grid space are forwarded to the moments row click, so they open
                // the same preview screen.
                FriendCircleUiHelper.INSTANCE.setBlankClickListener(mRecyclerView_friend_circle,
                        v -> {
                            if (rel_cx_friend_circle != null) {
                                rel_cx_friend_circle.performClick();
                            }
                        });
                momentsImagesAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        if (rel_cx_friend_circle != null) {
                            rel_cx_friend_circle.performClick();
                        }
                    }
                });
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                if (!profileRequestActive(viewer, target)) return;
            }
        });
    }

    /**
     * Reads the star flag from the local friend record's local extension and syncs the star icon
     * and switch to it. With no local record, both keep their state.
     */
    private void loadFriendInfo(String account) {
        FriendBean friendInfo = ChatManager.Instance().getLocalFriendInfo(account);
        if (friendInfo != null) {
            String localExt = friendInfo.getLocalExt();
            boolean starUser = FriendDataCache.getInstance().isStarFriend(localExt);
            if (img_star_target != null) {
                img_star_target.setVisibility(starUser ? View.VISIBLE : View.GONE);
            }
            if (switchSetStar != null) {
                // The listener is removed so restoring the saved star state does not call
                // modifyFriendExtra again.
                switchSetStar.setOnCheckedChangeListener(null);
                switchSetStar.setChecked(starUser);
                switchSetStar.setOnCheckedChangeListener(this);
            }
        }
    }

    /**
     * Loads the teams that the target and the signed-in user both belong to and shows their count.
     */
    private void loadTeamData() {
        String targetAccount = account;
        String currentAccount = NimUIKit.getAccount();
        // The generation is advanced before the empty check, so even an aborted load makes any
        // earlier in-flight result stale.
        int token = commonTeams.nextVersion();
        if (TextUtils.isEmpty(targetAccount) || TextUtils.isEmpty(currentAccount)) {
            return;
        }
        TribeApi.getSameTeams(targetAccount, currentAccount, new MinaApi.ResultCallback<TeamSameBean>() {
            @Override
            public void onSuccess(TeamSameBean teamSameBean) {
                // The result may arrive off the main thread; the checks inside confirm that the
                // same target and the same signed-in account are still current.
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()
                        || !TextUtils.equals(targetAccount, account)
                        || !TextUtils.equals(currentAccount, NimUIKit.getAccount())) {
                        return;
                    }
                    // commonTeams decides whether a result with this token is applied. Only then
                    // is the list replaced and the count refreshed.
                    if (!commonTeams.updateIfCurrent(token, TeamSameCache.parseTeams(teamSameBean))) return;
                    mJoinTeamsBeans = commonTeams.getTeams();
                    if (tv_same_team_count != null) {
                        // Shows the count followed by "个", for example "3个" for three common
                        // teams.
                        tv_same_team_count.setText(mJoinTeamsBeans.size() + "个");
                    }
                });
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                // Failures are reported only while the same target and account are still on
                // screen.
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()
                        && TextUtils.equals(targetAccount, account)
                        && TextUtils.equals(currentAccount, NimUIKit.getAccount())) {
                        ToastUtils.show(errorMsg);
                    }
                });
            }
        });
    }

    /**
     * Called both from the status query and from updateEx, so the number's visibility is decided
     * by whichever of them ran last with the current strCxh.
     */
    private void updateCxNo() {
        if (textCxy == null) {
            return;
        }
        //从群聊进入、非管理员且 isPMopen 时隐藏号码
        if (TextUtils.equals(from, "群聊") && !isManager && isPMopen) {
            textCxy.setVisibility(View.GONE);
        } else { // 有号码时显示
            if (BaseUtil.isBlank(strCxh)) {
                textCxy.setVisibility(View.GONE);
            } else {
                textCxy.setVisibility(View.VISIBLE);
                textCxy.setText("Lumo号：" + strCxh);
            }
        }
    }

    private void loadUserinfo() {
        getUserName();
    }

    private static final String TAG = "UserData";

    /**
     * Shows the avatar and the display name (the alias if set, otherwise the nick), then fetches
     * the remote friend record for area and gender. A "not a friend" reply demotes the profile.
     */
    private void getUserName() {
        String viewer = profileViewer;
        String target = account;
        if (!profileRequestActive(viewer, target)) return;
        // The alias is refreshed only for friends; for others it keeps whatever value it already
        // had.
        if (isFriend) {
            FriendBean localFriendInfo = ChatManager.Instance().getLocalFriendInfo(account);
            if (localFriendInfo != null)
                alias = localFriendInfo.getAlias();
        }

        if (headImage != null) {
            // Loads avatar, which is the icon from the status query; the fallback there uses the
            // account when that is empty.
            AvatarLoader.loadAvatarWithFallback(headImage, avatar, account, false);
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer opens the status-query icon, or else the local friend record's
                    // avatar, or else an empty string.
                    DragPhotoNewActivity.start(UserDataActivity.this, headImage, !TextUtils.isEmpty(avatar) ?
                            avatar : mFriendBean != null ?
                            mFriendBean.getAvatar() : "", true);
                }
            });
        }

        // With an alias, the alias becomes the main name and the nick moves to the secondary line,
        // for example "昵称：" followed by the nick.
        if (BaseUtil.isBlank(alias)) {
            if (textName != null) {
                textName.setText(nick);
            }
            if (textNick != null) {
                textNick.setVisibility(View.GONE);
            }
        } else {
            if (textName != null) {
                textName.setText(alias);
            }
            if (textNick != null) {
                textNick.setVisibility(View.VISIBLE);
                textNick.setText("昵称：" + nick);
            }
        }
        // Each remote request takes a new friendship token. A reply whose token is no longer
        // current is ignored, so only the newest request can update or revoke the friendship.
        long requestToken = friendship.nextToken();
        ChatManager.Instance().getRemoteFriendInfo(account, new GetFriendInfoCallBack() {
            @Override
            public void onSuccess(FriendBean friendBean) {
                if (!profileRequestActive(viewer, target)) return;
                if (!friendship.isCurrent(requestToken)) return;
                updateEx(friendBean);
            }

            @Override
            public void onFail(int errCode, String reason) {
                if (!profileRequestActive(viewer, target)) return;
                if (!friendship.isCurrent(requestToken)) return;
                // Error 400007 revokes the friendship only if revoke accepts this token. The
                // friend-only rows are then hidden, except on the viewer's own profile.
                if (errCode == 400007 && friendship.revoke(requestToken)) {
                    isFriend = false;
                    layoutBanDelete.setVisibility(View.GONE);
                    if (!selfProfile()) {
                        layoutData.setVisibility(View.GONE);
                        layoutRemark.setVisibility(View.GONE);
                        layout_team_same.setVisibility(View.GONE);
                        layoutFrom.setVisibility(View.VISIBLE);
                    }
                    renderProfileActions();
                }
                // 400007 is handled silently above; other errors show the server's reason, or a
                // message looked up from the code when the reason is empty.
                if (errCode != 400007) { // 用户详情异常
                    if (!TextUtils.isEmpty(reason)) {
                        ToastUtils.show(reason);
                    } else {
                        ToastUtils.show(ErrorMessageHelper.getInstance(UserDataActivity.this).getMessage(errCode));
                    }
                }
            }
        });

    }

    /**
     * Handles all bound clicks. The more-menu reuses it for "recommend" by passing layoutSend.
     */
    @OnClick({R.id.btnSwitch, R.id.btn_agree, R.id.layoutRemark, R.id.layoutSend, R.id.layoutDelete, R.id.layoutBanDelete, R.id.rel_cx_friend_circle, R.id.txt_virtual_operator, R.id.layout_team_same, R.id.layout_team_nick})
    public void onClick(final View v) {
        // Rapid repeat taps are dropped, which also keeps the verify or conversation screen from
        // opening twice.
        if (BaseUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.rel_cx_friend_circle:
                Bundle bundle = new Bundle();
                bundle.putString("mAccid", account);
                bundle.putString("mNickName", nick);
                bundle.putString("mAlias", alias);
                bundle.putString("mAvatar", mFriendBean!=null?mFriendBean.getAvatar():"");
                startActivity(FriendCirclePreviewActivity.class, bundle);
                break;
            case R.id.layoutSend:
                // Item 0 shares the card with an in-app contact; any other item opens the QR-code
                // screen for this account.
                new AlertDialog.Builder(this)
                        .setTitle("分享名片")
                        .setItems(new String[]{"Lumo好友", "微信等其他应用"}, (dialog, which) -> {
                            if (which == 0)
                                sendCardToMina();
                            else
                                QRCodeActivity.startActivity(this, true, account);
                        })
                        .show();
                break;
            case R.id.txt_virtual_operator:
                DialogHelper.showCancelableDialog(this,"提示","此账号使用虚拟运营商号码注册，请注意核实对方身份，谨防诈骗。",
                        "确认",null);
                break;
            case R.id.layoutBanDelete:
            case R.id.layoutDelete:
                deleteFriend();
                break;
            case R.id.btnSwitch:
                // The main button acts only when the resolved action is enabled and no accept call
                // is in flight.
                if (!primaryAction.enabled || acceptingFriend) break;
                if (isFriend) {
                    // An open ConversationActivity is finished first, so this opens a fresh
                    // conversation with the target instead of returning to an older one.
                    AppActivityStack.getInstance().finishActivity(ConversationActivity.class);
                    Intent sessionintent = new Intent(this, ConversationActivity.class);
                    // 这里不只是accid，还能传别的参数过去。 sessionId(accid)；sessionType；fromTargetMid
                    sessionintent.putExtra("target", account);
                    sessionintent.putExtra("convType", 0);
                    sessionintent.putExtra("fromTargetMid", 0);
                    startActivity(sessionintent);
                } else {
                    // Forwards this screen's own launch extras to the verification screen; a sent
                    // request comes back under REQUEST_CODE_VERIFY_FRIEND.
                    startActivityForResult(VerifyApplyActivity.class,
                        getIntent().getExtras(), REQUEST_CODE_VERIFY_FRIEND);
                }
                break;
            case R.id.btn_agree:
                // Only the ACCEPT action may start an accept call, even if the button were
                // visible.
                if (primaryAction == ProfilePrimaryAction.ACCEPT) {
                    disposeAddFriend(true);
                }
                break;
            case R.id.layoutRemark:
                // When the viewer is not yet a friend and came from a request, the remark is kept
                // locally and comes back under the _LOCAL request code; otherwise the normal alias
                // code is used.
                boolean friendApply = !isFriend && TextUtils.equals(from, "新的好友");
                TeamNameActivity.startAction(this, UserSession.getAccount(), account, 3,
                        BaseUtil.isBlank(alias) ? nick : alias, nick,
                        friendApply ? REQUEST_CODE_MODIFY_ALIAS_FRRIEND_LOCAL : REQUEST_CODE_MODIFY_ALIAS, friendApply, true);
                break;
            case R.id.layout_team_same:
                // Passes the last accepted list, which may be empty while the load is pending.
                TeamSameActivity.start(this, account, mJoinTeamsBeans);
                break;
            case R.id.layout_team_nick:
                // Missing team or account shows a message and returns early.
                if (TextUtils.isEmpty(mTeamId)) {
                    ToastUtils.show("获取群聊信息失败，请稍候重试！");
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show("获取用户信息失败，请稍候重试！");
                    return;
                }
                break;
        }
    }

    /**
     * Treated as the viewer's own profile when the account matches either the captured viewer id
     * or UserCache's account.
     */
    private boolean selfProfile() {
        return TextUtils.equals(account, profileViewer) || TextUtils.equals(account, UserCache.getAccount());
    }

    /**
     * Sends bot accounts to the group-robot details when a team id is present, or else to the
     * assistant profile, then finishes this activity.
     */
    private boolean redirectAssistantProfile() {
        if (!AgentOutbox.isBotId(account)) return false;
        if (!TextUtils.isEmpty(mTeamId)) {
            GroupRobotsActivity.startDetails(this, mTeamId, account);
        } else {
            AiAssistantsActivity.startProfile(this, account, null, null);
        }
        finish();
        return true;
    }

    /**
     * Single place that derives the main buttons and the "more" button from the current flags;
     * call it after any change to friendship, pending, loading or accepting state.
     */
    private void renderProfileActions() {
        // Banned or cancelled accounts, a failed status query and whitelisted accounts all count
        // as restricted.
        boolean restricted = profileRestricted || profileInfoFailed || AccountList.getContacts().contains(account);
        // Accepting is offered only for a request opened from a notice with a known request id.
        boolean verify = TextUtils.equals(from, "新的好友")
            && !TextUtils.isEmpty(requestId) && newImNoticeRequest;
        // ProfilePrimaryAction.resolve turns the flags into one action; its label and enabled flag
        // drive btnSwitch below.
        primaryAction = ProfilePrimaryAction.resolve(profileInfoLoaded, restricted, selfProfile(),
            TextUtils.equals(from, "群聊") && !isManager && isPMopen,
            isFriend, verify, outgoingPending);
        findViewById(R.id.profile_primary_actions).setVisibility(
            primaryAction == ProfilePrimaryAction.NONE ? View.GONE : View.VISIBLE);
        boolean showAccept = primaryAction == ProfilePrimaryAction.ACCEPT;
        // The accept button and the main button are never both shown: ACCEPT shows only the
        // former, NONE shows neither.
        btnAgree.setVisibility(showAccept ? View.VISIBLE : View.GONE);
        btnAgree.setEnabled(!acceptingFriend);
        btnAgree.setText(acceptingFriend ? "处理中…" : "通过验证");
        btnSwitch.setVisibility(!showAccept && primaryAction != ProfilePrimaryAction.NONE
            ? View.VISIBLE : View.GONE);
        btnSwitch.setText(primaryAction.label);
        // A disabled action is dimmed to 0.55 alpha as well as disabled; it is also dimmed while
        // an accept is in flight.
        btnSwitch.setEnabled(primaryAction.enabled && !acceptingFriend);
        btnSwitch.setAlpha(primaryAction.enabled && !acceptingFriend ? 1f : 0.55f);
        // The requestMessage extra asks this screen to open the conversation as soon as the
        // profile has loaded.
        if (profileInfoLoaded && !profileInfoFailed
            && getIntent().getBooleanExtra("requestMessage", false)) {
            // The extra is removed before the async check, so later renders, such as on resume,
            // never trigger it a second time.
            getIntent().removeExtra("requestMessage");
            if (primaryAction == ProfilePrimaryAction.MESSAGE) {
                String viewer = profileViewer;
                String target = account;
                String token = UserSession.getImToken();
                ChatManager.Instance().getRemoteFriendInfo(target, new GetFriendInfoCallBack() {
                    @Override
                    public void onSuccess(FriendBean friendBean) {
                        btnSwitch.post(() -> {
                            // Auto-clicks only if the server still reports status 0, the same
                            // viewer and target are shown, the IM token has not changed, and the
                            // action is still MESSAGE. The post runs it on the button's UI thread.
                            if (friendBean != null && friendBean.getStatus() == 0
                                    && profileRequestActive(viewer, target)
                                    && TextUtils.equals(token, UserSession.getImToken())
                                    && primaryAction == ProfilePrimaryAction.MESSAGE)
                                btnSwitch.performClick();
                        });
                    }

                    @Override
                    public void onFail(int errCode, String reason) {
                    }
                });
            }
        }
        // The "more" button needs a loaded, non-failed, non-self, non-whitelisted profile. It also
        // needs either an unrestricted friend or pending request, or a visible ban-delete row. For
        // example, a stranger with nothing pending gets (!(false || true)) = false, so only the
        // ban-delete row could show it.
        boolean moreVisible = profileInfoLoaded && !profileInfoFailed && !selfProfile()
            && !AccountList.getContacts().contains(account)
            && (!(profileRestricted || (!isFriend && !outgoingPending))
                || layoutBanDelete.getVisibility() == View.VISIBLE);
        findViewById(R.id.profile_more).setVisibility(moreVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the overflow menu from the current state each time it is opened.
     */
    private void showProfileMore() {
        if (!profileRequestActive(profileViewer, account)) return;
        PopupMenu menu = new PopupMenu(this, findViewById(R.id.profile_more));
        // Outside a plain friendship the menu offers at most one item: delete when the ban-delete
        // row is visible, or else resend when waiting. With neither, the menu stays empty and is
        // not shown.
        if (!profileInfoLoaded || profileInfoFailed || profileRestricted
                || !isFriend || selfProfile()) {
            if (profileInfoLoaded && !profileInfoFailed
                    && layoutBanDelete.getVisibility() == View.VISIBLE) {
                menu.getMenu().add(0, 4, 0, "删除好友");
            } else if (primaryAction == ProfilePrimaryAction.WAITING) {
                menu.getMenu().add(0, 5, 0, "重新发送好友申请");
            }
        } else {
            // Item ids 1 to 5 are matched in the click handler below; the labels reflect the
            // current star and blacklist state.
            menu.getMenu().add(0, 1, 0, "把 TA 推荐给朋友");
            menu.getMenu().add(0, 2, 1, switchSetStar.isChecked() ? "取消星标朋友" : "设为星标朋友");
            menu.getMenu().add(0, 3, 2, isBlack ? "移出黑名单" : "加入黑名单");
            menu.getMenu().add(0, 4, 3, "删除好友");
        }
        menu.setOnMenuItemClickListener(item -> {
            // Conditions are checked again on click, because the profile can change while the menu
            // is open.
            if (!profileRequestActive(profileViewer, account)) return true;
            if (item.getItemId() == 4) {
                // Deletion needs a friendship or the visible ban-delete row for a banned friend,
                // and never applies to the viewer's own profile.
                if (profileInfoLoaded && !profileInfoFailed && !selfProfile()
                        && (isFriend || layoutBanDelete.getVisibility() == View.VISIBLE)) {
                    deleteFriend();
                }
                return true;
            }
            if (item.getItemId() == 5
                    && primaryAction == ProfilePrimaryAction.WAITING) {
                startActivityForResult(VerifyApplyActivity.class,
                    getIntent().getExtras(), REQUEST_CODE_VERIFY_FRIEND);
                return true;
            }
            // Items 1 to 3 apply only to an unrestricted friend; otherwise the click is consumed
            // and nothing happens.
            if (!isFriend || profileRestricted || profileInfoFailed || selfProfile()) return true;
            if (item.getItemId() == 1) {
                onClick(layoutSend);
            }
            if (item.getItemId() == 2) {
                // The listener is attached so this toggle does reach onCheckedChanged, which sends
                // the change or opens the block dialog.
                switchSetStar.setOnCheckedChangeListener(this);
                switchSetStar.setChecked(!switchSetStar.isChecked());
            }
            if (item.getItemId() == 3) {
                switchBlack.setOnCheckedChangeListener(this);
                switchBlack.setChecked(!switchBlack.isChecked());
            }
            return true;
        });
        if (menu.getMenu().size() > 0) menu.show();
    }

    /**
     * Fills area and gender from the remote friend record's remoteExt JSON; a null record or empty
     * ext leaves all three values empty.
     */
    private void updateEx(FriendBean f) {
        try {
            JSONObject remoteExtoldObject = null;
            if (f != null && !TextUtils.isEmpty(f.getRemoteExt())) {
                // Malformed JSON throws here, before any view is touched, so a bad ext leaves the
                // area, gender and number views as they were.
                remoteExtoldObject = new JSONObject(f.getRemoteExt());
            }
            String province = remoteExtoldObject != null ? remoteExtoldObject.optString("province") : "";
            String city = remoteExtoldObject != null ? remoteExtoldObject.optString("city") : "";
            String gender = remoteExtoldObject != null ? remoteExtoldObject.optString("gender") : "";
            updateCxNo();
            // A blank province shows "未设置"; otherwise province and city are joined by a space.
            if (BaseUtil.isBlank(province)) {
                if (textCity != null) {
                    textCity.setText("未设置");
                }
            } else {
                if (textCity != null) {
                    textCity.setText(province + " " + city);
                }
            }
            if (!TextUtils.isEmpty(gender)) {
                // Gender "1" shows the male icon and "2" the female icon; any other value, or
                // none, hides the icon.
                if (TextUtils.equals("1", gender)) {
                    if (imageGender != null) {
                        imageGender.setVisibility(View.VISIBLE);
                        imageGender.setBackgroundResource(R.mipmap.iv_person_male);
                    }
                } else if (TextUtils.equals("2", gender)) {
                    if (imageGender != null) {
                        imageGender.setVisibility(View.VISIBLE);
                        imageGender.setBackgroundResource(R.mipmap.iv_person_female);
                    }
                } else {
                    if (imageGender != null) {
                        imageGender.setVisibility(View.GONE);
                    }
                }
            } else {
                if (imageGender != null) {
                    imageGender.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before deleting; DeleteFriendListener carries the captured viewer and
     * target to the callback.
     */
    private void deleteFriend() {
        String viewer = profileViewer;
        String target = account;
        if (!profileRequestActive(viewer, target)) return;
        if (!NetworkUtil.isNetAvailable(this)) {
            ToastUtils.show("网络连接失败，请检查你的网络设置");
        } else {
            ShowAleryDialog("提示", "删除好友后，将同时解除双方的好友关系", "取消", "确定", new DeleteFriendListener(this, viewer, target));
        }
    }

    /**
     * Runs after the blacklist switch is toggled. Unblocking happens at once, while blocking first
     * asks for confirmation. If there is no network, or the user cancels, the switch flips back.
     */
    private void blackAction() {
        String viewer = profileViewer;
        String target = account;
        if (!profileRequestActive(viewer, target)) return;
        if (!NetworkUtil.isNetAvailable(this)) {
            ToastUtils.show("网络连接失败，请检查你的网络设置");
            // The switch was already toggled by the user, so flipping it back with the listener
            // detached restores the real state without recursion.
            if (switchBlack != null) {
                switchBlack.setOnCheckedChangeListener(null);
                switchBlack.setChecked(!switchBlack.isChecked());
                switchBlack.setOnCheckedChangeListener(UserDataActivity.this);
            }
        } else {
            // isBlack is the state before the toggle; when it is true, this toggle means unblock.
            if (isBlack) {
                ChatManager.Instance().unblockFriend(account, new GeneralCallback() {
                    @Override
                    public void onSuccess() {
                        if (!profileRequestActive(viewer, target)) return;
                        ToastUtils.show("移除黑名单成功");
                        // Resyncs the switch and label from the local record after the change.
                        blackStatus();
                    }

                    @Override
                    public void onFail(int errCode, String reason) {
                        if (!profileRequestActive(viewer, target)) return;
                        if (!TextUtils.isEmpty(reason)) {
                            ToastUtils.show(reason);
                        } else {
                            ToastUtils.show(ErrorMessageHelper.getInstance(UserDataActivity.this).getMessage(errCode));
                        }
                    }
                });
            } else {
                ShowAleryDialog2("提示", "加入黑名单后，你将不再收到对方消息", "取消",
                        "确定",
                        new BlockFriendListener(this, viewer, target), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling the block undoes the user's toggle.
                                if (switchBlack != null) {
                                    switchBlack.setOnCheckedChangeListener(null);
                                    switchBlack.setChecked(!switchBlack.isChecked());
                                    switchBlack.setOnCheckedChangeListener(UserDataActivity.this);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 处理好友申请
     *
     * @param isAgree true-同意申请
     */
    public void disposeAddFriend(boolean isAgree) {
        // Accepts the pending request identified by requestId. While the call runs, accepting
        // stays set so the buttons are disabled, and both outcomes reload the profile after 500
        // ms.
        String viewer = profileViewer;
        String target = account;
        if (!profileRequestActive(viewer, target)) return;
        // A second tap during a pending accept returns here.
        if (acceptingFriend) return;
        acceptingFriend = true;
        renderProfileActions();
        DialogMaker.showProgressDialog(this, "发送中...", true);
        GeneralCallback callback = new GeneralCallback() {
            @Override
            public void onSuccess() {
                // A sign-out or account switch during the call discards the result.
                if (!TextUtils.equals(viewer, ChatManager.Instance().getUserId())) return;
                if (!profileRequestActive(viewer, target)) return;
                acceptingFriend = false;
                // Success marks the friendship confirmed and clears the request id and notice
                // flag, so the accept button cannot appear again for this request.
                friendship.confirm();
                isFriend = true;
                outgoingPending = false;
                newImNoticeRequest = false;
                requestId = "";
                DialogMaker.dismissProgressDialog();
                renderProfileActions();
                // Forces a friend-list sync from the server after accepting.
                ChatManager.Instance().getFriendList(true, new GetFriendListCallBack() {
                    @Override
                    public void onSuccess(List<FriendBean> data) {
                        if (!TextUtils.equals(viewer, ChatManager.Instance().getUserId())) return;
                        String message = "同意好友申请后已同步好友列表，共 "
                                + (data == null ? 0 : data.size()) + " 个";
                    }

                    @Override
                    public void onFail(int errCode, String reason) {
                        if (!TextUtils.equals(viewer, ChatManager.Instance().getUserId())) return;
                        String message = "同意好友申请后同步好友列表失败：" + errCode + " " + reason;
                    }
                });
                if (!profileRequestActive(viewer, target)) return;
                ToastUtils.show("添加成功");
                // The reload is delayed 500 ms and checked again before it runs; onDestroy cancels
                // it if the activity goes away.
                mHandler.postDelayed(() -> {
                    if (profileRequestActive(viewer, target)) initUserView();
                }, 500);
            }
            @Override
            public void onFail(int errCode, String reason) {
                if (!profileRequestActive(viewer, target)) return;
                acceptingFriend = false;
                DialogMaker.dismissProgressDialog();
                renderProfileActions();
                if (!TextUtils.isEmpty(reason)) {
                    ToastUtils.show(reason);
                } else {
                    ToastUtils.show(ErrorMessageHelper.getInstance(UserDataActivity.this).getMessage(errCode));
                }
                mHandler.postDelayed(() -> {
                    if (profileRequestActive(viewer, target)) initUserView();
                }, 500);
            }
        };
        // Only the agree path sends anything.
        if (isAgree) {
            ChatManager.Instance().agreeFriendRequest(requestId, callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_MODIFY_ALIAS_FRRIEND_LOCAL:
                // The locally kept remark for a not-yet-friend is stored in mFriendRemark, or set
                // to empty when no data comes back.
                if (data != null)
                    mFriendRemark = data.getStringExtra("remark");
                else
                    mFriendRemark = "";
                break;
            case REQUEST_CODE_MANAGE_USER_NICKNAME:
                // Finishing through onFinish passes RESULT_OK on to this screen's own caller.
                onFinish();
                break;
            case REQUEST_CODE_MODIFY_ALIAS:// 修改备注
                // After a remark change only the name section and the remote info are refreshed,
                // not the whole profile.
                getUserName();
                break;
            case REQUEST_CODE_CARD:// 分发名片
                ArrayList<String> extras = data.getStringArrayListExtra("RESULT_DATA");
                // Only the first selected contact is used; it goes to the conversation screen as
                // cardId together with this profile's account.
                if (!BaseUtil.isEmpty(extras)) {
                    String msg = extras.get(0);
                    Intent intent = new Intent(this, ConversationActivity.class);
                    // 这里不只是accid，还能传别的参数过去。 sessionId(accid)；sessionType；fromTargetMid
                    intent.putExtra("target", account);
                    intent.putExtra("convType", 0);
                    intent.putExtra("fromTargetMid", 0);
                    intent.putExtra("cardId", msg);
                    startActivity(intent);
                }
                break;
            case REQUEST_CODE_VERIFY_FRIEND:
                // The pending flag is set only when the result confirms a sent request for this
                // same target and viewer.
                if (data != null && data.getBooleanExtra("friend_request_sent", false)
                        && TextUtils.equals(account, data.getStringExtra("account"))
                        && TextUtils.equals(profileViewer, data.getStringExtra("viewer"))) {
                    outgoingPending = true;
                    renderProfileActions();
                }
                break;
        }
    }

    private void sendCardToMina() {
        // Configures a single-choice contact picker with no right-button text and non-clickable
        // avatars.
        ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
        option.title = "选择好友";
        option.multi = false;
        option.headCanClick = false;
        option.rightBtnText = "";
        ContactSelectNewActivity.startAction(this, account, option, true);
    }

    /**
     * 星标和黑名单开关
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Reached only from user toggles and from the more-menu, because every programmatic sync
        // detaches this listener first.
        String viewer = profileViewer;
        String target = account;
        if (!profileRequestActive(viewer, target)) return;
        switch (buttonView.getId()) {
            case R.id.switchBlack:
                blackAction();
                break;
            case R.id.switch_set_star:
                // With no network, the star switch is flipped back at once and nothing is sent.
                if (!NetworkUtil.isNetAvailable(this)) {
                    ToastUtils.show("网络连接失败，请检查你的网络设置");
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(UserDataActivity.this);
                } else {
                    JsonObject jsonObject = new JsonObject();
                    //星标朋友为1，默认或者其他为0
                    jsonObject.addProperty("star_target", isChecked ? "1" : "0");
                    ChatManager.Instance().modifyFriendExtra(account, jsonObject.toString(), true, new GetFriendInfoCallBack() {
                        @Override
                        public void onSuccess(FriendBean info) {
                            if (!profileRequestActive(viewer, target)) return;
                            // The star icon follows the switch only after the server accepts the
                            // change.
                            ToastUtils.show(isChecked ? "已设置星标好友" : "已取消星标好友");
                            if (img_star_target != null) {
                                img_star_target.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            }
                        }

                        @Override
                        public void onFail(int errCode, String reason) {
                            if (!profileRequestActive(viewer, target)) return;
                            if (!TextUtils.isEmpty(reason)) {
                                ToastUtils.show(reason);
                            } else {
                                ToastUtils.show(ErrorMessageHelper.getInstance(UserDataActivity.this).getMessage(errCode));
                            }
                            if (buttonView != null) {
                                // On failure the switch is reverted without firing the listener,
                                // and the star icon is set back to its previous visibility.
                                buttonView.setOnCheckedChangeListener(null);
                                buttonView.setChecked(!isChecked);
                                buttonView.setOnCheckedChangeListener(UserDataActivity.this);
                                if (img_star_target != null) {
                                    img_star_target.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                                }
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

}
