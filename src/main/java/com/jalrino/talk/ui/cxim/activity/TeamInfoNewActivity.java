/*
 * Drives the group information screen. It reads the group id from the launching intent, loads the
 * group record, notice and member list, and lets the viewer pin or mute the chat, edit the name or
 * nickname, invite members, share the QR code, clear history, and quit or dissolve the group. Most
 * async replies are checked against the counters groupInfoRequest and memberReadRequest and
 * against the current user id, group and IM token, so late replies from an older load, another
 * account or a finished screen are dropped. Member rows are read locally on a single-thread
 * executor and then refreshed remotely, and both paths rebuild the avatar grid through
 * getGroupMemberInfo. Role and permission flags come from the capability JSON loaded in
 * loadCurrentMemberRole, and they gate inviting, QR sharing, the management row and editing.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selbelia.mpImSdk.Bean.GroupNoticeBean;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;
import com.selbelia.mpImSdk.Remote.GetGroupNoticeCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.agent.GroupRobotsActivity;
import com.jalrino.talk.ui.agent.AgentOutbox;
import com.jalrino.talk.ui.chat.TribeHighlightListActivity;
import com.jalrino.talk.ui.cxim.adapter.TeamHeadNewAdapter;
import com.jalrino.talk.ui.cxim.bean.TeamHeadBeanNew;
import com.jalrino.talk.ui.chat.GroupIdentitySync;
import com.jalrino.talk.ui.chat.GroupIdentityStore;
import com.jalrino.talk.ui.chat.ConversationDeleteSync;
import com.jalrino.talk.ui.chat.GroupMemberLookup;
import com.jalrino.talk.ui.chat.MemberCountResolver;
import com.jalrino.talk.ui.cxim.event.GroupDissolvedEvent;
import com.jalrino.talk.ui.cxim.event.GroupQuitEvent;
import com.jalrino.talk.ui.cxim.event.GroupRefreshEvent;
import com.jalrino.talk.ui.role.GroupRoleCache;
import com.jalrino.talk.ui.design.GroupAvatarLoader;
import com.jalrino.talk.ui.design.TribeLevelViews;
import com.jalrino.talk.ui.design.AdaptiveGridController;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.management.ManagementHelper;
import com.jalrino.talk.ui.management.EditPermissionHints;
import com.jalrino.talk.ui.management.GroupSettings;
import com.jalrino.talk.ui.team.activity.ChatBackgroundActivity;
import com.jalrino.talk.ui.team.activity.MoreMemberActivity;
import com.jalrino.talk.ui.team.activity.TeamNameActivity;
import com.jalrino.talk.ui.team.activity.TeamNoticeActivity;
import com.jalrino.talk.ui.team.activity.TeamQRCodeNewActivity;
import com.jalrino.talk.ui.team.activity.TeamReportAndComplaintChooseActivity;
import com.jalrino.talk.ui.team.activity.TribeEditDataActivity;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.tribe.OfficialBadgeHelper;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ErrorMessageHelper;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.ClipboardUtil;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.szysky.customize.siv.SImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 群信息界面
 */
public class TeamInfoNewActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "TeamInfoNewActivity";
    /**
     * Launches to UserDataActivity and MoreMemberActivity use this code, and an OK result reloads
     * the member grid through loadTeamHeadAndNick.
     */
    public final static int REQUEST_CODE_USER_DATA = 1022;
    public final static int REQUEST_CODE_CHAT_BACKGROUND = 1023;

    /**
     * These private codes are routed in onActivityResult, which ignores any result that is not
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_MODIFY_NAME = 1018;
    private static final int REQUEST_CODE_MODIFY_NICK = 1019;
    private static final int REQUEST_CODE_ADD_MEMBERS = 1020;
    private static final int REQUEST_CODE_REMOVE_MEMBERS = 1021;
    /**
     * The view fields below are injected by their BindView annotations and are expected to be
     * bound before initView runs.
     */
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.txt_team_id)
    TextView txt_team_id;
    @BindView(R.id.tv_qrcode)
    TextView tv_qrcode;
    @BindView(R.id.nameText)
    TextView nameText;
    @BindView(R.id.teamIDText)
    TextView teamIDText;
    @BindView(R.id.nickText)
    TextView nickText;

    @BindView(R.id.tv_notice)
    TextView tv_notice;
    @BindView(R.id.tv_manger)
    TextView tv_manger;

    @BindView(R.id.textName) TextView textName;
    @BindView(R.id.nickArrow) TextView nickArrow;
    @BindView(R.id.textNick) TextView textNick;
    @BindView(R.id.textNotice)
    TextView textNotice;
    @BindView(R.id.textNoticeInfo)
    TextView textNoticeInfo;
    @BindView(R.id.textExit)
    TextView textExit;
    @BindView(R.id.switchTop)
    SwitchCompat switchTop;
    @BindView(R.id.switchDisturb)
    SwitchCompat switchDisturb;
    @BindView(R.id.switchSave)
    SwitchCompat switchSave;
    @BindView(R.id.switchBurn)
    SwitchCompat switchBurn;
    @BindView(R.id.btnShowMore)
    RelativeLayout btnShowMore;

    @BindView(R.id.layoutTeamID) RelativeLayout layoutTeamID;

    @BindView(R.id.layoutManage)
    RelativeLayout layoutManage;
    @BindView(R.id.layoutTeamApp)
    LinearLayout layoutTeamApp;
    @BindView(R.id.layoutName) RelativeLayout layoutName;
    @BindView(R.id.layoutNick) RelativeLayout layoutNick;
    @BindView(R.id.layoutCode)
    RelativeLayout layoutCode;
    @BindView(R.id.layoutNotice)
    RelativeLayout layoutNotice;
    @BindView(R.id.layoutComplaint)
    RelativeLayout layoutComplaint;
    @BindView(R.id.layoutClear)
    RelativeLayout layoutClear;
    @BindView(R.id.layoutExit)
    RelativeLayout layoutExit;
    @BindView(R.id.layoutSearchChatHistory)
    RelativeLayout layoutSearchChatHistory;
    @BindView(R.id.layout_chat_background)
    RelativeLayout layout_chat_background;
    @BindView(R.id.listPerson)
    RecyclerView listPerson;
    @BindView(R.id.listFile)
    RecyclerView listFile;
    @BindView(R.id.ll_group_file)
    LinearLayout ll_group_file;
    @BindView(R.id.share_file)
    TextView share_file;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.sImageView)
    SImageView sImageView;

    /**
     * The viewer's own member row. It stays null until the role load or a member lookup fills it,
     * and getGroupInfo(false) resets it. While it is null, the nickname, notice and exit rows only
     * show a toast and retry the role load.
     */
    private GroupMemberDb mCurrentTeamMember;
    /**
     * Created lazily in onResume, started on resume, stopped on pause and released in onDestroy.
     * Its callback redraws the avatar grid.
     */
    private GroupRoleCache roleStore;
    /**
     * Set in applyCurrentMemberRole from the member type: type 2 makes both flags true, type 1
     * makes only isAdmin true, and any other type makes both false.
     */
    private boolean isOwner,isAdmin;
    /**
     * teamId holds the group_id returned by the server and is used for display and copying. target
     * is the intent id that every SDK call uses.
     */
    private String teamId;
    private String teamName;
    /**
     * name is the viewer's alias in this group. strExit is the confirmation text for the quit or
     * dissolve dialog, built in applyCurrentMemberRole.
     */
    private String name,strExit,target;
    /**
     * The remote ext string that isTribe and isPMopen read. It stays null until a group info load
     * succeeds, so tribe checks made before then see no data.
     */
    private String extra; // 群额外信息
    private TeamHeadNewAdapter groupHeadAdapter;
    /**
     * Incremented on every member load and in onDestroy. A member callback whose captured value no
     * longer matches is dropped by isCurrentMemberRequest.
     */
    private int memberReadRequest;
    /**
     * memberViewViewer and memberViewMarker record which user id and IM token the member arrays
     * were built for. initView clears the arrays when either one differs.
     */
    private String memberViewViewer;
    private String memberViewMarker;
    /**
     * Holds the groupInfoRequest value of the capability load in flight, or -1 when none is
     * pending, so repeated calls for the same request do not start duplicate loads.
     */
    private int currentRoleRequest = -1;
    /**
     * Runs local member reads one at a time off the main thread. After shutdownNow in onDestroy,
     * execute throws RejectedExecutionException, and loadTeamHeadAndNick turns that into a failure
     * callback.
     */
    private final ExecutorService memberReads = Executors.newSingleThreadExecutor();

    /**
     * Null means the count is unknown. It is seeded from the GroupIdentityStore cache and then
     * replaced by MemberCountResolver when the server replies.
     */
    private Integer memberTotal;

    /**
     * arrayAll holds every human member, arrayMember holds only the tiles shown in the grid
     * (members plus an optional add tile), and arrayAccid holds every member id including bots,
     * which the contact picker uses to disable people already in the group.
     */
    private ArrayList<TeamHeadBeanNew> arrayAll=new ArrayList<>();
    private ArrayList<TeamHeadBeanNew> arrayMember=new ArrayList<>();
    private ArrayList<String>arrayAccid=new ArrayList<>();

    /**
     * Cleared on each grid rebuild that has human members.
     */
    private List<String> removeMemberAccounts=new ArrayList<>();
    /**
     * The last raw member list received. It is the fallback count for invite limits and is
     * re-rendered when a role load changes the flags.
     */
    private List<GroupMemberDb> loadedMemberRows = new ArrayList<>();

    /**
     * Incremented on each getGroupInfo call. Group and member callbacks compare their captured
     * value with it and ignore themselves once a newer load has started.
     */
    private int groupInfoRequest;
    /**
     * Blocks a second invite while one is in flight. It is reset on network failure and in the
     * callbacks.
     */
    private boolean invitingMembers;
    /**
     * Prevents stacking capability loads from repeated taps on the name row. It is cleared when
     * the reply arrives.
     */
    private boolean openingGroupInfo;
    /**
     * The last capability JSON received. infoAllowed and refreshManagementLabel read it, and it is
     * null until the first successful load.
     */
    private JSONObject managementCapability;
    /**
     * These three flags are computed in loadCurrentMemberRole. They stay false until a capability
     * reply arrives, which hides the add tile, blocks QR sharing and hides management for
     * non-admins.
     */
    private boolean memberInviteAllowed;
    private boolean memberShareAllowed;
    private boolean systemManagementAllowed;
    private AdaptiveGridController memberGrid;

    /**
     * The caller receives a result, because getGroupInfo calls setResult with a "status" extra
     * when the group turns out to be dissolved or banned. The "teamId" extra becomes target in
     * initView.
     */
    public static void startAction(Activity activity, String teamId, int requestCode) {
        Intent intent = new Intent(activity, TeamInfoNewActivity.class);
        intent.putExtra("teamId", teamId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The second argument is compared with target, and inviteMembers passes the group id it
     * captured. The check therefore fails if the screen is finishing or destroyed, the logged-in
     * user changed, or the screen now shows another group.
     */
    private boolean currentInvite(String viewer,String imToken) {
        return !isFinishing()&&!isDestroyed()&&TextUtils.equals(viewer,ChatManager.Instance().getUserId())&&TextUtils.equals(imToken,target);
    }
    /**
     * Because && binds tighter than ||, this reads as enabled and (role 2, or role 1 with "info"
     * permission). For example, role 1 without "info" gives false, and role 2 gives true whatever
     * the permissions are. A null capability or a missing role (-1) always gives false.
     */
    private boolean infoAllowed(){
        return managementCapability!=null&&managementCapability.optBoolean("enabled")&&
                (managementCapability.optInt("role",-1)==2 ||
                        managementCapability.optInt("role",-1)==1&&
                                ManagementHelper.getPermissions(managementCapability).contains("info"));
    }

    @Override public int getLayoutId() {
        return R.layout.activity_team_info_new;
    }

    /**
     * The "refreshTeamInfo" bus message reruns initView in full, so initView must tolerate being
     * called more than once.
     */
    @Override public void initPresenter() {
        mRxManager.subscribe("refreshTeamInfo", new Action1<Object>() {
            @Override public void call(Object o) {
                initView();
            }
        });
    }

    /**
     * May run repeatedly. It reuses the adapter, clears member data only when the account or token
     * changed, and always starts a fresh group load.
     */
    @Override public void initView() {
        setToolBar(myToolbar,new ToolBarOptions());
        myToolbar.setNavigationIcon(R.drawable.ic_im_back);
        target = getIntent().getStringExtra("teamId");
        // The switches are set from the stored conversation before initListener attaches its
        // listeners, so on the first run this does not fire the pin or mute calls. With no stored
        // conversation the switches keep their current state.
        ConversationBean conv = ChatManager.Instance().getConversation(target);
        if (conv != null) {
            switchTop.setChecked(conv.isTop == 1);
            switchDisturb.setChecked(conv.isSilent == 1);
        }
        String viewer=ChatManager.Instance().getUserId();
        String imToken=UserSession.getImTokenRaw();
        // Compares the current user and IM token with those the arrays were built for. For
        // example, after a re-login with a new token, the old member tiles are wiped at once
        // instead of staying visible until the new list arrives.
        if(!TextUtils.equals(viewer,memberViewViewer)||!TextUtils.equals(imToken,memberViewMarker)){
            arrayAll.clear();
            arrayMember.clear();
            arrayAccid.clear();
            loadedMemberRows.clear();
            if(groupHeadAdapter!=null){
                groupHeadAdapter.setNewData(new ArrayList<>());
            }
        }
        memberViewViewer=viewer;
        memberViewMarker=imToken;
        // Created only once. Later runs keep the same adapter and grid controller.
        if(groupHeadAdapter==null) {
            groupHeadAdapter = new TeamHeadNewAdapter();
            memberGrid=new AdaptiveGridController(listPerson);
            listPerson.setAdapter(groupHeadAdapter);
        }
        // getGroupInfo bumps groupInfoRequest and also starts the member load. initListener comes
        // after it and needs groupHeadAdapter, which already exists at this point.
        getGroupInfo();
        initListener();
        findViewById(R.id.layoutGroupRobots).setOnClickListener(v -> GroupRobotsActivity.start(this,target));
        // Guarded because initView can run again through the refreshTeamInfo subscription, and
        // registering twice would throw.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    private void initListener(){
        // The member state text doubles as a retry button, for example after it shows the
        // load-failed message.
        findViewById(R.id.im_detail_v3_member_state).setOnClickListener(v -> loadTeamHeadAndNick());
        layoutTeamID.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        layoutNick.setOnClickListener(this);
        layoutCode.setOnClickListener(this);
        layoutNotice.setOnClickListener(this);
        layoutManage.setOnClickListener(this);
        layoutTeamApp.setOnClickListener(this);
        layoutComplaint.setOnClickListener(this);
        layout_chat_background.setOnClickListener(this);
        layoutClear.setOnClickListener(this);
        layoutExit.setOnClickListener(this);
        btnShowMore.setOnClickListener(this);
        layoutSearchChatHistory.setOnClickListener(this);

        // A tile is either the add icon, the remove icon or a member. Tiles are told apart by
        // their image resource, and member tiles are mapped by position into arrayMember.
        groupHeadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The add tile is only placed when memberInviteAllowed is true, but the flag is
                // checked again here because it can change after the grid was drawn.
                if (groupHeadAdapter.getItem(position).getImage() == R.mipmap.icon_chat_add){
                    if(!memberInviteAllowed)return;
                    ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
                    option.title = "邀请成员";
                    option.isAdminOprate=isAdmin;
                    option.headCanClick=false;
                    // The batch limit uses the resolved member total, or the number of loaded rows
                    // when the total is unknown. A result of 0 means no one can be added, so the
                    // picker is never opened.
                    option.maxSelectNum=GroupSettings.computeBatchLimit(memberTotal==null?loadedMemberRows.size():memberTotal);
                    if(option.maxSelectNum==0){ToastUtils.show("群成员已满，暂时无法邀请");return;}

                    // Existing members, bots included, appear disabled in the picker.
                    option.itemDisableFilter = arrayAccid;
                    ContactSelectNewActivity.startActivityForResult(TeamInfoNewActivity.this, option,
                            REQUEST_CODE_ADD_MEMBERS);
                } else {
                    // For admins, the remove tile opens the management screen and a member tile
                    // opens the profile. The nested add-icon branch caps the selection at 50 and
                    // at the number of places left below 500.
                    if (isAdmin) {
                        if (groupHeadAdapter.getItem(position).getImage() == R.mipmap.icon_chat_remove) {
                            TeamManagerNewActivity.startAction(TeamInfoNewActivity.this, target,
                                    TeamDataCache.getInstance().isTribe(extra));
                        } else if (groupHeadAdapter.getItem(position).getImage() == R.mipmap.icon_chat_add) {
                            //邀请成员
                            int total=arrayAll==null?0:arrayAll.size();
                            // For example, 480 members give limit 20 and maxSelectNum 20, 400
                            // members give min(50,100)=50, and 520 members give max(0,-20)=0.
                            int limit=500-total;
                            ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
                            option.title = "邀请成员";
                            option.isAdminOprate=true;
                            option.headCanClick=false;
                            option.maxSelectNum=Math.min(50,Math.max(0,limit));
                            option.itemDisableFilter=arrayAccid;
                            ContactSelectNewActivity.startActivityForResult(TeamInfoNewActivity.this, option, REQUEST_CODE_ADD_MEMBERS);
                        } else {
                            GroupMemberDb groupMemberDb =null;
                            // The bounds check covers a position past the end of arrayMember, and
                            // a tile without a member row also fails. Both cases show the retry
                            // toast.
                            if(arrayMember!=null&&!arrayMember.isEmpty()&&arrayMember.size()>position){
                                if(arrayMember.get(position)!=null){
                                    groupMemberDb=arrayMember.get(position).getGroupMemberDb();
                                }
                            }
                            if (groupMemberDb==null) {
                                ToastUtils.show("获取用户信息失败，请稍候重试");
                                return;
                            }
                            final GroupMemberDb member=groupMemberDb;
                            // Tapping your own avatar does nothing.
                            if(TextUtils.equals(member.getMid(),ChatManager.Instance().getUserId()))return;
                            // The admin path passes teamId (the server group_id, null before the
                            // group load succeeds), while the non-admin path below passes target.
                            UserDataActivity.startActivityForResult(TeamInfoNewActivity.this, teamId,member.getMid(),"群聊",true, false,false,REQUEST_CODE_USER_DATA);
                        }
                    } else {
                        GroupMemberDb dbItem=null;
                        if(arrayMember!=null&&!arrayMember.isEmpty()&&arrayMember.size()>position){
                            if(arrayMember.get(position)!=null){
                                dbItem=arrayMember.get(position).getGroupMemberDb();
                            }
                        }
                        if (dbItem==null) {
                            ToastUtils.show("获取用户信息失败，请稍候重试");
                            return;
                        }
                        final GroupMemberDb member=dbItem;
                        if(TextUtils.equals(member.getMid(),ChatManager.Instance().getUserId()))return;
                        // Non-admins fetch group info again so the private-message flag comes from
                        // the current ext. On failure the cached extra field is used instead. The
                        // local extra in onSuccess shadows the field and does not update it.
                        ChatManager.Instance().getGroupInfo(false,target,new GetGroupInfoWithMemberTotalCallBack() {
                            @Override
                            public void onFail(int errCode, String errMsg) {
                                UserDataActivity.startActivityForResult(TeamInfoNewActivity.this, target,member.getMid(),"群聊",false, false,TeamDataCache.getInstance().isPMopen(extra),REQUEST_CODE_USER_DATA);
                            }
                            @Override
                            public void onSuccess(GroupDB groupDB, int totalNum) {
                                String extra=groupDB.getRemoteExt();
                                UserDataActivity.startActivityForResult(TeamInfoNewActivity.this, target,member.getMid(),"群聊",false, false,TeamDataCache.getInstance().isPMopen(extra),REQUEST_CODE_USER_DATA);
                            }
                        });
                    }
                }
            }
        });
        // Each toggle sends the matching SDK call at once. The switch is not reverted here if the
        // call fails.
        switchTop.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                ChatManager.Instance().setConvTop(target,new TeamTopSetCallback(this));
            } else {
                ChatManager.Instance().cancelConvTop(target, new TeamTopCancelCallback(this));
            }
        });

        switchDisturb.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                ChatManager.Instance().setConvMute(target, new TeamDisturbSetCallback(this));
            } else {
                ChatManager.Instance().CancelConvMute(target, new TeamDisturbCancelCallback(this));
            }
        });
    }

    /**
     * Type 0 reloads everything through getGroupInfo, type 1 reloads only the notice, and other
     * types are ignored. The handler runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUpdateEvent(GroupRefreshEvent event) {
        if (event.getType() == 0) getGroupInfo();
        else if (event.getType() == 1) getGroupNotice();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below reads data, so it relies on OK results always carrying an Intent.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_MODIFY_NICK:
                String nickName = data.getStringExtra("name");
                // Shows the new nickname at once without reloading. The local name field and
                // mCurrentTeamMember are not changed here.
                textNick.setText(nickName);
                break;
            case REQUEST_CODE_MODIFY_NAME:
                //群名称修改回来后，及时刷新视图
                getGroupInfo();
                break;
            case REQUEST_CODE_ADD_MEMBERS://添加新群成员
                ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
                // An empty or missing selection does nothing. Otherwise the ids are sent through
                // inviteMembers.
                if (!BaseUtil.isEmpty(selected)) inviteMembers(selected);
                break;
            case REQUEST_CODE_REMOVE_MEMBERS:
                // The cast is unchecked. The list is only handed to removeMember.
                List<GroupMemberDb> datas = (List<GroupMemberDb>) data.getSerializableExtra("RESULT_DATA");
                removeMember(datas);
                break;
            case REQUEST_CODE_USER_DATA:
                loadTeamHeadAndNick();
                break;
        }
    }

    /**
     * Rows that depend on the viewer's member row check mCurrentTeamMember first. The fast-click
     * check keeps rapid taps from repeatedly calling loadCurrentMemberRole, which also drops calls
     * for a request already in flight.
     */
    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layoutTeamID) {
            if(isFinishing())return;
            // Copies teamId, which comes from the last successful group load. The toast wording
            // depends on whether extra marks a tribe.
            ClipboardUtil.clipboardCopyText(this,teamId);
            if(TeamDataCache.getInstance().isTribe(extra))ToastUtils.show("已复制部落号");
            else ToastUtils.show("已复制群聊号");
        } else if (id == R.id.layoutName) {
            openGroupInfoEditor();
        } else if (id == R.id.layoutNick) {
            if(mCurrentTeamMember==null){
                ToastUtils.show("成员信息尚未就绪，请稍后重试");
                if(!BaseUtil.isFastClick())loadCurrentMemberRole();
                return;
            }
            // Type 5 opens the nickname editor with the current alias in name.
            TeamNameActivity.startAction(TeamInfoNewActivity.this, target, name, 5,true,TeamDataCache.getInstance().isTribe(extra),REQUEST_CODE_MODIFY_NICK);
        } else if (id == R.id.layoutCode) {
            // The row is also hidden when sharing is not allowed, but it stays tappable until the
            // first capability reply, so the flag is checked here too.
            if(!memberShareAllowed){ToastUtils.show("当前没有二维码分享权限");return;}
            TeamQRCodeNewActivity.start(this,target,true,TeamDataCache.getInstance().isTribe(extra));
        } else if (id == R.id.layoutNotice) {
            if(mCurrentTeamMember==null){
                ToastUtils.show("成员信息尚未就绪，请稍后重试");
                if(!BaseUtil.isFastClick())loadCurrentMemberRole();
                return;
            }
            // The viewer's member type is passed as the edit level only when infoAllowed is true;
            // otherwise 0 is passed. For example, an admin without the "info" permission gets 0.
            int add=infoAllowed()?mCurrentTeamMember.getType():0;
            TeamNoticeActivity.startAction(this, target,add,true,TeamDataCache.getInstance().isTribe(extra));
        } else if (id == R.id.layoutManage) {
            //群管理
            TeamManagerNewActivity.startAction(TeamInfoNewActivity.this, target,TeamDataCache.getInstance().isTribe(extra));
        } else if (id == R.id.layoutTeamApp) {
            //部落亮点
            TribeHighlightListActivity.startAction(TeamInfoNewActivity.this, target);
        } else if (id == R.id.layoutComplaint) {
            TeamReportAndComplaintChooseActivity.startAction(TeamInfoNewActivity.this, target);
        } else if (id == R.id.layout_chat_background) {
            // Forwards this screen's own extras, including "teamId", to the background picker.
            startActivity(ChatBackgroundActivity.class, getIntent().getExtras());
        } else if (id == R.id.btnShowMore) {
            // Passes the full human member list, not the trimmed grid slice, together with the
            // admin flag.
            MoreMemberActivity.startActionFroResult(TeamInfoNewActivity.this, arrayAll, target,extra, true, isAdmin, REQUEST_CODE_USER_DATA);
        } else if (id == R.id.layoutClear) {
            ShowAleryDialog("仅自己清空", "仅清空你自己的聊天记录，其他成员的消息不受影响。确定清空吗？", "取消", "确定", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    // The clear is done through ManagementRepository for this user only. The reply
                    // is ignored once the screen is finishing or destroyed, and an error string is
                    // shown as is.
                    ManagementRepository.getOrCreate(TeamInfoNewActivity.this).clearPersonalHistory(target,(object,error)->{
                        if(isFinishing()||isDestroyed())return;
                        if(error!=null){ToastUtils.show(error);return;}
                        ToastUtils.show("已仅清空自己的历史记录");
                    });
                }
            });
        } else if (id == R.id.layoutExit) {
            if(mCurrentTeamMember==null){
                ToastUtils.show("成员信息尚未就绪，请稍后重试");
                if(!BaseUtil.isFastClick())loadCurrentMemberRole();
                return;
            }
            // Safe to call only after the guard above, because exitGroup relies on strExit and
            // isOwner, which applyCurrentMemberRole sets.
            exitGroup();
        } else if (id == R.id.layoutSearchChatHistory) {
            SearchMessageNewImActivity.startAction(TeamInfoNewActivity.this,target,1);
        }
    }

    // 成员移除交由群管理页处理
    private void removeMember(final List<GroupMemberDb> members) {
        // Opens the same management screen that the remove tile opens.
        TeamManagerNewActivity.startAction(this, target, TeamDataCache.getInstance().isTribe(extra));
    }

    /**
     * Sends kicked member ids to the tribe API as one comma-joined string. It returns without a
     * request when extra is not loaded yet, the group is not a tribe, or no usable ids remain.
     */
    private void syncTribeKick(List<GroupMemberDb> members){
        if(TextUtils.isEmpty(extra)){
            String r="syncTribeKick 跳过：群资料(extra)尚未就绪，无法判断是否部落。tid="+target;
            return;
        }
        if(!TeamDataCache.getInstance().isTribe(extra))return;
        if(members==null||members.isEmpty())return;
        StringBuilder builder=new StringBuilder();
        for(GroupMemberDb member:members){
            if(member!=null&&!TextUtils.isEmpty(member.getMid())){
                // Null rows and empty ids are skipped. For example, rows a, null and b produce
                // "a,b" with no stray comma.
                if(builder.length()>0)builder.append(",");
                builder.append(member.getMid());
            }
        }
        if(builder.length()==0)return;
        try {
            // A failure reply and a synchronous exception both show a refresh hint. Nothing is
            // retried.
            TribeApi.kickMembers(target,builder.toString(),new com.jalrino.talk.ui.account.ApiClient.ResultCallback<Void>() {
                @Override public void onSuccess(Void data) {
                    String r="tribeKick 同步成功 tid="+target;
                }

                @Override public void onFailed(String code,String msg) {
                    Log.e(TAG,"tribeKick 同步失败 tid="+target+", code="+code+", msg="+msg);
                    ToastUtils.show("部落成员状态同步失败("+code+")，请下拉刷新");
                }
            });
        } catch (Exception e) {
            Log.e(TAG,"tribeKick 调用异常 tid="+target+", err="+e.getMessage());
            ToastUtils.show("部落成员状态同步异常，请下拉刷新");
        }
    }

    /**
     * 添加群成员
     */
    private void inviteMembers(final ArrayList<String> results) {
        // A second call while one invite is pending, or an empty list, returns at once.
        if (invitingMembers || results == null || results.isEmpty()) return;
        final String viewer = ChatManager.Instance().getUserId();
        // The user id, group id and admin flag are captured now so the result is checked and
        // worded against the state at send time. becInvite picks between the direct-add message
        // and the invitation-card message.
        final String imToken = target;
        final boolean becInvite = isAdmin;
        invitingMembers = true;
        // The progress dialog opens before the network check, so the early return must dismiss it
        // and reset invitingMembers.
        DialogMaker.showProgressDialog(TeamInfoNewActivity.this, "", true);
        if(!NetworkUtil.isNetAvailable(mContext)){
            ToastUtils.show("网络连接失败，请检查你的网络设置");
            DialogMaker.dismissProgressDialog();
            invitingMembers=false;
            return;
        }
        // The callbacks switch to the UI thread before touching views or flags.
        ChatManager.Instance().addMemberForCX(target, results, new GeneralCallback() {
            @Override public void onFail(int errCode, String errMsg) {
                runOnUiThread(()->{
                    if(!currentInvite(viewer,imToken))return;
                    invitingMembers=false;
                    DialogMaker.dismissProgressDialog();
                    if (!TextUtils.isEmpty(errMsg)) ToastUtils.show(errMsg);
                    else ToastUtils.show(ErrorMessageHelper.getInstance(TeamInfoNewActivity.this).getMessage(errCode));
                });
            }

            @Override public void onSuccess() {
                runOnUiThread(()->{
                    if(!currentInvite(viewer,imToken))return;
                    invitingMembers=false;
                    DialogMaker.dismissProgressDialog();
                    ToastUtils.show(becInvite?"邀请成功":"邀请卡片已发送，等待对方确认");
                    // Passing true keeps the current role state and member count while the group
                    // and members reload.
                    getGroupInfo(true);
                });
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // Without a group id there is nothing to load and no role cache to start.
        if(TextUtils.isEmpty(target)){return;}
        // Clears the in-flight marker so that coming back to the screen always starts a new
        // capability load, even if a reply for the same groupInfoRequest is still pending.
        currentRoleRequest=-1;
        loadCurrentMemberRole();
        if(roleStore==null){
            // The cache's callback only redraws the existing grid and does not reload members.
            roleStore=new GroupRoleCache(target,()->{if(groupHeadAdapter!=null)groupHeadAdapter.notifyDataSetChanged();});
        }
        roleStore.start();
    }
    @Override protected void onPause() {
        if(roleStore!=null){roleStore.stop();}
        super.onPause();
    }
    /**
     * Bumping memberReadRequest invalidates every pending member callback. shutdownNow then stops
     * queued local reads, and later execute calls are rejected.
     */
    @Override protected void onDestroy() {
        if(roleStore!=null){roleStore.release();}
        memberReadRequest++;
        memberReads.shutdownNow();
        if(memberGrid!=null)memberGrid.release();
        super.onDestroy();
        // Unregisters only if registered, because initView registers conditionally.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * Adds the member-load counter and an unchanged IM token to the group-level check. Any
     * mismatch discards the reply.
     */
    private boolean isCurrentMemberRequest(int request,int memberRead,String group,String viewer,String imToken){
        return isCurrentGroupRequest(request,group,viewer)&&memberRead==memberReadRequest&&TextUtils.equals(imToken,UserSession.getImTokenRaw());
    }
    /**
     * A reply is current only while the screen is alive, no newer getGroupInfo has started, the
     * group is unchanged and the same user is logged in.
     */
    private boolean isCurrentGroupRequest(int request,String group,String viewer){
        return !isFinishing()&&!isDestroyed()&&request==groupInfoRequest&&TextUtils.equals(group,target)&&TextUtils.equals(viewer,ChatManager.Instance().getUserId());
    }
    /**
     * Loads capabilities for the current group request and turns them into invite, share and
     * management flags plus a synthetic member row for the viewer.
     */
    private void loadCurrentMemberRole(){
        int request=groupInfoRequest;
        if(currentRoleRequest==request)return;
        currentRoleRequest=request;
        String group=target;
        String viewer=ChatManager.Instance().getUserId();
        ManagementRepository.getOrCreate(this).fetchGroupCapabilities(group,(capability,error)->{
            if(!isCurrentGroupRequest(request,group,viewer))return;
            currentRoleRequest=-1;
            // The marker is cleared before this check, so a later call can retry. On error, a null
            // capability or selfBanned, all earlier flags and the member row stay as they were.
            if(error!=null||capability==null||capability.optBoolean("selfBanned",false))return;
            managementCapability=capability;
            JSONObject settings=capability.optJSONObject("groupSettings");
            int role=capability.optInt("role",-1);
            // Without a groupSettings object, inviting and QR sharing are both off. Otherwise the
            // GroupSettings helpers combine enabled, role and selfBanned with the relevant setting
            // values.
            memberInviteAllowed=settings!=null&&GroupSettings.canConfirmCleanup(capability.optBoolean("enabled"),role,capability.optBoolean("selfBanned"),settings.optBoolean("allowNewMembers"),settings.optBoolean("allowMemberInvite"));
            memberShareAllowed=settings!=null&&GroupSettings.canPerformCleanup(capability.optBoolean("enabled"),role,capability.optBoolean("selfBanned"),settings.optBoolean("allowMemberShareQr"));
            layoutCode.setVisibility(memberShareAllowed?View.VISIBLE:View.GONE);
            // Roles outside 0 to 2 stop here. The invite, share and QR-visibility changes above
            // are already applied, but no member row is built.
            if(role<0||role>2)return;
            // The viewer's row is built from the capability rather than from the member list: type
            // is the role, status is 0, and alias is the last known name.
            GroupMemberDb memberDb=new GroupMemberDb();
            memberDb.setGid(group);
            memberDb.setMid(viewer);
            memberDb.setType(role);
            memberDb.setStatus(0);
            memberDb.setAlias(name);
            // Non-admins can still see the management row when they are a manager who is also a
            // system admin.
            systemManagementAllowed=ManagementHelper.isManager(capability)&&capability.optBoolean("isSystemAdmin");
            applyCurrentMemberRole(memberDb);
            refreshManagementLabel();
            // Redraws the grid from a copy of the last rows so the new admin and invite flags
            // change the tile count and the add tile.
            if(!loadedMemberRows.isEmpty())getGroupMemberInfo(new ArrayList<>(loadedMemberRows));
        });
    }
    /**
     * Every flag and label that depends on the role comes from the member type here. For example,
     * type 1 in a non-tribe group gives isAdmin true, isOwner false and the label "退出群聊".
     */
    private void applyCurrentMemberRole(GroupMemberDb memberDb){
        mCurrentTeamMember=memberDb;
        name=memberDb.getAlias();
        // The view null checks allow calls from callbacks that arrive after view teardown.
        if(textNick!=null)textNick.setText(name);
        isAdmin=memberDb.getType()==1||memberDb.getType()==2;
        isOwner=memberDb.getType()==2;
        if(layoutManage!=null)layoutManage.setVisibility(isAdmin||systemManagementAllowed?View.VISIBLE:View.GONE);
        boolean tribe=TeamDataCache.getInstance().isTribe(extra);
        // Depends on extra, so getGroupInfo calls this again once the tribe status is known.
        if(textExit!=null)textExit.setText(isOwner?(tribe?"解散部落群聊":"解散群聊"):(tribe?"退出部落群聊":"退出群聊"));
        strExit=isOwner?(tribe?"解散部落群聊后所有信息将被清空，确认解散吗？":"解散群聊后所有信息将被清空，确认解散吗？"):(tribe?"退出部落群聊后所有信息将被清空，确认退出吗？":"退出群聊后所有信息将被清空，确认退出吗？");
    }
    /**
     * Fetches capabilities on every tap instead of using the cached ones, so a rights change since
     * the screen opened is honoured.
     */
    private void openGroupInfoEditor(){
        if(openingGroupInfo)return;
        openingGroupInfo=true;int request=groupInfoRequest;String group=target;String viewer=ChatManager.Instance().getUserId();String imToken=UserSession.getImTokenRaw();
        ManagementRepository.getOrCreate(this).fetchGroupCapabilities(group,(capability,error)->{
            // The in-flight flag is cleared before the staleness check, so a stale reply still
            // unlocks the row.
            openingGroupInfo=false;if(!isCurrentGroupRequest(request,group,viewer)||!TextUtils.equals(imToken,UserSession.getImTokenRaw()))return;
            if(error!=null||capability==null){ToastUtils.show("权限信息获取失败，请稍后重试");return;}
            // A null reason means editing is allowed. Otherwise the reason text is shown and the
            // editor does not open.
            managementCapability=capability;String reason=EditPermissionHints.editDeniedReason(capability.optBoolean("enabled"),capability.optBoolean("selfBanned"),capability.optInt("role",-1),ManagementHelper.getPermissions(capability),capability.optString("disabledReason"));
            if(reason!=null){ToastUtils.show(reason);return;}
            // Tribes open the tribe profile editor. Plain groups open the name editor with type 1
            // and the current teamName. Both return with REQUEST_CODE_MODIFY_NAME, which triggers
            // a group reload.
            if(TeamDataCache.getInstance().isTribe(extra))TribeEditDataActivity.start(this,group,REQUEST_CODE_MODIFY_NAME);else TeamNameActivity.startAction(this,group,teamName,1,true,false,REQUEST_CODE_MODIFY_NAME);
        });
    }
    private void exitGroup() {
        ShowAleryDialog("提示", strExit, "取消", "确定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                DialogMaker.showProgressDialog(TeamInfoNewActivity.this, "", true);
                // The progress dialog is dismissed on this offline path and when an SDK call
                // fails. The SDK callbacks below end in a toast or in finish().
                if(!NetworkUtil.isNetAvailable(mContext)){
                    ToastUtils.show("网络连接失败，请检查你的网络设置");
                    DialogMaker.dismissProgressDialog();
                    return;
                }
                ConversationBean conversation=ChatManager.Instance().getConversation(target);
                // Deletion is scheduled with the conversation's last message id, or 0 without a
                // conversation. The returned cleanup only runs after the local conversation is
                // removed.
                Runnable cleanup=ConversationDeleteSync.scheduleDelete(target,conversation==null?0L:conversation.getLastMid());
                // Owners dismiss the group and everyone else quits. Both success paths post an
                // event, sync tribe state when extra marks a tribe, remove the conversation and
                // finish.
                if (isOwner) {
                    ChatManager.Instance().DismissGroup(target, new GeneralCallback() {
                        @Override public void onFail(int errCode, String errMsg) {
                            DialogMaker.dismissProgressDialog();
                            if (!TextUtils.isEmpty(errMsg)) {
                                ToastUtils.show(errMsg);
                            } else {
                                ToastUtils.show(ErrorMessageHelper.getInstance(TeamInfoNewActivity.this).getMessage(errCode));
                            }
                        }

                        @Override public void onSuccess() {
                            GroupDissolvedEvent groupDissolvedEvent = new GroupDissolvedEvent();
                            groupDissolvedEvent.setSuccess(true);
                            // The dissolve event is posted before the tribe sync starts, so
                            // listeners do not wait on the tribe API.
                            EventBus.getDefault().post(groupDissolvedEvent);
                            // The tribe sync needs extra. When extra was never loaded, only the
                            // generic toast is shown.
                            if (!TextUtils.isEmpty(extra)) {
                                if (TeamDataCache.getInstance().isTribe(extra)) {
                                    try {
                                        TribeApi.dissolveTribe(target,new com.jalrino.talk.ui.account.ApiClient.ResultCallback<Void>() {
                                                    @Override public void onSuccess(Void d) {
                                                        String r="tribeDissolve 同步成功 tid="+target;
                                                    }

                                                    @Override public void onFailed(String code,String msg) {
                                                        Log.e(TAG,"tribeDissolve 同步失败 tid="+target+", code="+code+", msg="+msg);
                                                        ToastUtils.show("部落已解散，列表状态同步中，请稍后刷新");
                                                    }
                                                }
                                        );
                                    } catch (Exception e) {
                                        Log.e(TAG,"tribeDissolve 调用异常 tid="+target,e);
                                        ToastUtils.show("部落已解散，列表状态同步中，请稍后刷新");
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(extra)) {
                                ToastUtils.show("群聊已解散");
                            } else if (TeamDataCache.getInstance().isTribe(extra)) {
                                ToastUtils.show("部落群聊已解散");
                            } else {
                                ToastUtils.show("群聊已解散");
                            }
                            // Removal is asynchronous, so finish() runs without waiting for it.
                            deleteConversationAfterLeaving(cleanup);
                            finish();
                        }
                    });
                } else {
                    ChatManager.Instance().quitGroup(target, new GeneralCallback() {
                        @Override public void onFail(int errCode, String errMsg) {
                            DialogMaker.dismissProgressDialog();
                            if (!TextUtils.isEmpty(errMsg)) {
                                ToastUtils.show(errMsg);
                            } else {
                                ToastUtils.show(ErrorMessageHelper.getInstance(TeamInfoNewActivity.this).getMessage(errCode));
                            }
                        }

                        @Override public void onSuccess() {
                            GroupQuitEvent quitEvent = new GroupQuitEvent();
                            quitEvent.setSuccess(true);
                            // The quit event carries a tribe flag. An empty extra counts as a
                            // plain group.
                            if (TextUtils.isEmpty(extra)) {
                                quitEvent.setTribe(false);
                                ToastUtils.show("退出群聊成功");
                            } else if (TeamDataCache.getInstance().isTribe(extra)) {
                                ToastUtils.show("退出部落群聊成功");
                                quitEvent.setTribe(true);
                                try {
                                    //调用同步接口
                                    TribeApi.quitTribe(target,new com.jalrino.talk.ui.account.ApiClient.ResultCallback<Void>() {
                                        @Override public void onSuccess(Void data) {
                                            String r="tribeLeave 同步成功 tid="+target;
                                        }

                                        @Override public void onFailed(String code,String msg) {
                                            Log.e(TAG,"tribeLeave 同步失败 tid="+target+", code="+code+", msg="+msg);
                                            ToastUtils.show("部落状态同步失败("+code+")，请下拉刷新部落列表");
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e(TAG,"tribeLeave 调用异常 tid="+target+", err="+e.getMessage());
                                    ToastUtils.show("部落状态同步异常，请下拉刷新部落列表");
                                }
                            } else {
                                quitEvent.setTribe(false);
                                ToastUtils.show("退出群聊成功");
                            }
                            EventBus.getDefault().post(quitEvent);
                            deleteConversationAfterLeaving(cleanup);
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * With no local conversation the cleanup never runs. A removal failure is ignored, which also
     * skips the cleanup.
     */
    private void deleteConversationAfterLeaving(Runnable onDone){
        ConversationBean conversation=ChatManager.Instance().getConversation(target);
        if(conversation==null){return;}
        ChatManager.Instance().removeConversation(conversation,new GeneralCallback(){
            @Override public void onSuccess(){onDone.run();}
            @Override public void onFail(int errCode,String errMsg){}
        });
    }

    private void getGroupNotice(){
        ChatManager.Instance().getGroupNotice(target,new GetGroupNoticeCallBack() {
            @Override public void onFail(int errCode,String errMsg) {
                // Error code 100021 produces no toast. All other failures show the server message,
                // or a message looked up from the code.
                if(errCode!=100021){
                    if (!TextUtils.isEmpty(errMsg)) ToastUtils.show(errMsg);
                    else ToastUtils.show(ErrorMessageHelper.getInstance(TeamInfoNewActivity.this).getMessage(errCode));
                }
            }

            @Override public void onSuccess(GroupNoticeBean bean) {
                // Both branches show textNotice and hide textNoticeInfo. An empty notice shows
                // "未设置" instead of the content.
                if(TextUtils.isEmpty(bean.getContent())){
                    textNotice.setVisibility(View.VISIBLE);
                    textNotice.setText("未设置");
                    textNoticeInfo.setVisibility(View.GONE);
                }else{
                    textNotice.setVisibility(View.VISIBLE);
                    textNotice.setText(bean.getContent());
                    textNoticeInfo.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getGroupInfo(){getGroupInfo(false);}

    /**
     * With refreshInvitePreview true (after an invite), the role state and member count are kept
     * and failures stay silent. With false, role flags are reset, the cached count is reloaded and
     * the notice is fetched again.
     */
    private void getGroupInfo(final boolean refreshInvitePreview){
        // Hops to the main thread, because the counter and view updates below must happen there.
        if(Looper.myLooper()!=Looper.getMainLooper()){runOnUiThread(()->getGroupInfo(refreshInvitePreview));return;}
        // Incrementing the counter first invalidates every reply from earlier group and member
        // loads.
        final int request=++groupInfoRequest;
        if(!refreshInvitePreview){
            mCurrentTeamMember=null;
            isAdmin=false;
            isOwner=false;
            if(layoutManage!=null)layoutManage.setVisibility(View.GONE);
        }
        final String groupId=target;
        final String viewer=ChatManager.Instance().getUserId();
        // Takes the member count from the cached group identity, or null when nothing is cached.
        if(!refreshInvitePreview){GroupIdentitySync.GroupIdentity identity=GroupIdentityStore.getIdentity(target);memberTotal=identity==null?null:identity.memberRank;}
        // Draws the cached level and count at once, before the server replies.
        TribeLevelViews.bindLevelDetail(findViewById(android.R.id.content),memberTotal);updateMemberSummary();
        // The member load starts in parallel with the group request and captures the same request
        // number.
        loadTeamHeadAndNick(refreshInvitePreview);
        // The first argument is true here, while the non-admin profile path uses false. Replies
        // are matched by request, group and user.
        ChatManager.Instance().getGroupInfo(true,target,new GetGroupInfoWithMemberTotalCallBack() {
            @Override public void onFail(int errCode,String errMsg) {
                if(!isCurrentGroupRequest(request,groupId,viewer))return;
                if(refreshInvitePreview){String r="invite.members.groupRefresh failed code="+errCode;return;}
                if (!TextUtils.isEmpty(errMsg)) ToastUtils.show(errMsg);
                else ToastUtils.show(ErrorMessageHelper.getInstance(TeamInfoNewActivity.this).getMessage(errCode));
            }

            @Override public void onSuccess(GroupDB groupDB,int totalNum) {
                runOnUiThread(()->{
                    if(!isCurrentGroupRequest(request,groupId,viewer)||groupDB==null){return;}
                    Intent intent=new Intent();
                    // Status 2 (dissolved) and status 1 (banned) return "status" to the caller and
                    // close the screen. Status 0 fills the views, and any other status changes
                    // nothing.
                    if(groupDB.getStatus()==2){intent.putExtra("status",2);ToastUtils.show("该群已被解散");setResult(RESULT_OK,intent);finish();}
                    else if(groupDB.getStatus()==1){intent.putExtra("status",1);setResult(RESULT_OK,intent);finish();ToastUtils.show("该群已被封禁");}
                    else if(groupDB.getStatus()==0){
                        // The result is cached per user, group and tribe flag for other screens to
                        // read.
                        GroupIdentitySync.cacheGroupResult(viewer,groupId,groupDB,totalNum);
                        GroupRoleCache.cacheAdminState(viewer,groupId,TeamDataCache.getInstance().isTribe(groupDB.getRemoteExt()));
                        textName.setText(groupDB.getName());txt_team_id.setText(groupDB.getGroup_id());teamId=groupDB.getGroup_id();teamName=groupDB.getName();extra=groupDB.getRemoteExt();
                        // The count is resolved from the record, the total and the previous value.
                        // The level detail gets the count only for tribes and null for plain
                        // groups.
                        memberTotal=MemberCountResolver.resolveMemberCount(groupDB,totalNum,memberTotal);boolean tribe=TeamDataCache.getInstance().isTribe(extra);OfficialBadgeHelper.applyBadgeWithTitle(textName,target,false,(TextView)findViewById(R.id.im_official_label));TribeLevelViews.bindLevelDetail(findViewById(android.R.id.content),tribe?memberTotal:null);updateMemberSummary();
                        share_file.setText(TeamDataCache.getInstance().isTribe(extra)?"部落共享文件":"群共享文件");teamIDText.setText(TeamDataCache.getInstance().isTribe(extra)?"本部落ID号":"本群ID号");nameText.setText(TeamDataCache.getInstance().isTribe(extra)?"部落名称":"群聊名称");nickText.setText(TeamDataCache.getInstance().isTribe(extra)?"我在本部落的昵称":"我在本群的昵称");tv_qrcode.setText(TeamDataCache.getInstance().isTribe(extra)?"部落二维码":"群二维码");tv_notice.setText(TeamDataCache.getInstance().isTribe(extra)?"部落公告":"群公告");
                        // Reapplies the role now that extra is known, so the exit label and dialog
                        // text use the right tribe wording.
                        if(mCurrentTeamMember!=null)applyCurrentMemberRole(mCurrentTeamMember);
                        // The title is set only once the member grid has data. getGroupInfo also
                        // sets it after building the grid.
                        refreshManagementLabel();layoutTeamApp.setVisibility(TeamDataCache.getInstance().isTribe(extra)?View.VISIBLE:View.GONE);if(!arrayAll.isEmpty())title.setText(tribe?"部落群聊信息":"群聊信息");
                    }
                });
            }
        });
        // The notice is skipped on invite refreshes because it did not change.
        if(!refreshInvitePreview)getGroupNotice();
    }
    private void loadTeamHeadAndNick(){loadTeamHeadAndNick(false);}
    /**
     * Appends the pending report count when it is above 0. For example, 3 pending reports in a
     * plain group show "群管理 · 3 条举报待处理", while 0 or no capability shows just "群管理".
     */
    private void refreshManagementLabel(){if(tv_manger==null)return;String base=TeamDataCache.getInstance().isTribe(extra)?"部落管理":"群管理";long pending=managementCapability==null?0:managementCapability.optLong("pendingReportCount");tv_manger.setText(pending>0?base+" · "+pending+" 条举报待处理":base);}
    /**
     * Starts a role load, claims a new member-read number and shows the loading text. It then
     * queues a local read, and both outcomes of that read go on to the remote refresh.
     */
    private void loadTeamHeadAndNick(boolean inviteRequest){
        loadCurrentMemberRole();final int request=groupInfoRequest;memberReadRequest++;final int memberRead=memberReadRequest;final String groupId=target;final String viewer=ChatManager.Instance().getUserId();final String imToken=UserSession.getImTokenRaw();showMemberLoadState("正在加载群成员…");
        GetGroupMemberListCallBack callBack=new GetGroupMemberListCallBack() {
            @Override public void onFail(int errCode,String errMsg) {
                runOnUiThread(()->{if(!isCurrentMemberRequest(request,memberRead,groupId,viewer,imToken))return;
                    // Whatever the local read returned, the remote refresh runs with the same
                    // request values.
                    String retainedGroupId=groupId;String retainedViewer=viewer;String retainedToken=imToken;int retainedRequest=request;int retainedRead=memberRead;
                    String detail="group.members.local failed code="+errCode;refreshTeamMembers(inviteRequest,retainedRequest,retainedRead,retainedGroupId,retainedViewer,retainedToken);
                });
            }

            @Override public void onSuccess(List<GroupMemberDb> datas) {
                runOnUiThread(()->{if(!isCurrentMemberRequest(request,memberRead,groupId,viewer,imToken))return;
                    // Local rows are drawn at once when present. The loading text stays only while
                    // no human member is shown.
                    if(datas!=null&&!datas.isEmpty()){getGroupMemberInfo(datas);showMemberLoadState(arrayAll.isEmpty()?"正在加载群成员…":"");}
                    refreshTeamMembers(inviteRequest,request,memberRead,groupId,viewer,imToken);
                });
            }
        };
        // After onDestroy the executor rejects new tasks, and the failure path then stops at the
        // staleness check because the screen is destroyed.
        try{memberReads.execute(new MemberLoadTask(this,request,memberRead,groupId,viewer,imToken,callBack));}catch(RejectedExecutionException e){callBack.onFail(-1,null);}
    }

    /**
     * Checks staleness on entry and again after the local lookup, so a newer load or destruction
     * in between stops it before the member list is read.
     */
    public void fetchGroupMembers(int request,int memberRead,String groupId,String viewer,String imToken,final GetGroupMemberListCallBack callBack){
        if(!isCurrentMemberRequest(request,memberRead,groupId,viewer,imToken))return;
        try{
            // Looks up the viewer's own row first, so the role can be known before the full list
            // arrives.
            GroupMemberDb local=ChatManager.Instance().getGroupMemberInfo(groupId,viewer);
            runOnUiThread(()->{if(!isCurrentMemberRequest(request,memberRead,groupId,viewer,imToken))return;
                // Applied only when no member row exists yet and the lookup confirms the viewer's
                // row. A row from the capability load is never overwritten here.
                if(mCurrentTeamMember==null&&GroupMemberLookup.findMember(groupId,viewer,local,null)!=null)applyCurrentMemberRole(local);
            });
            if(!isCurrentMemberRequest(request,memberRead,groupId,viewer,imToken))return;
            // Passes false where refreshTeamMembers passes true, with the same 1 and 500
            // arguments.
            ChatManager.Instance().getGroupMemberList(false,groupId,1,500,callBack);
        }catch(RuntimeException error){callBack.onFail(-1,null);}
    }

    /**
     * Rebuilds every member array from a list: it records the rows, applies the viewer's own row,
     * filters out bots and slices the grid according to the admin flag.
     */
    private void getGroupMemberInfo(List<GroupMemberDb> members){
        // Keeps a copy so a later role reload can redraw the same rows, and invalidates cached
        // avatars for this group before drawing again.
        loadedMemberRows=new ArrayList<>(members);GroupAvatarLoader.resetGroupAvatar(target);arrayAll.clear();arrayMember.clear();arrayAccid.clear();GroupMemberDb current=GroupMemberLookup.findMember(target,ChatManager.Instance().getUserId(),mCurrentTeamMember,members);if(current!=null)applyCurrentMemberRole(current);
        // Bot ids still go into arrayAccid so the picker disables them, but bots never appear in
        // the grid or in arrayAll.
        List<GroupMemberDb> humanMembers=new ArrayList<>();for(GroupMemberDb member:members){if(member==null)continue;arrayAccid.add(member.getMid());if(!AgentOutbox.isBotId(member.getMid()))humanMembers.add(member);}
        // When only bots or nulls are present, the arrays stay empty and the adapter gets an empty
        // list below.
        if(humanMembers.isEmpty()){if(btnShowMore!=null)btnShowMore.setVisibility(View.GONE);}
        else {
            if(removeMemberAccounts==null){removeMemberAccounts=new ArrayList<>();}else{removeMemberAccounts.clear();}
            for(GroupMemberDb db: humanMembers){
                if(db!=null){
                    // Finds the viewer's own row among the human members and takes its alias as
                    // the nickname.
                    GroupMemberDb memberDb= GroupMemberLookup.findMember(target,ChatManager.Instance().getUserId(),db,null);
                    if(memberDb!=null){
                        name=db.getAlias();
                        textNick.setText(name);
                        if(mCurrentTeamMember!=null)mCurrentTeamMember.setAlias(name);
                    }
                }
            }
            for(int i = 0; i< humanMembers.size(); i++){
                TeamHeadBeanNew bean=new TeamHeadBeanNew();
                bean.setGroupMemberDb(humanMembers.get(i));
                arrayAll.add(bean);
            }
            // Admins see at most 18 avatars plus an add tile. For example, 25 humans give 18
            // avatars, the add tile (if allowed) and a visible show-more row, while 12 humans give
            // 12 avatars and the add tile.
            if(isAdmin){
                if(humanMembers.size()>18){
                    if(btnShowMore!=null)btnShowMore.setVisibility(View.VISIBLE);
                    for(int i=0;i<humanMembers.size();i++){
                        if(i<18){
                            TeamHeadBeanNew bean=new TeamHeadBeanNew();
                            bean.setGroupMemberDb(humanMembers.get(i));
                            arrayMember.add(bean);
                        }
                        // The i<18 test already limits copying to 18 rows. The break stops the
                        // loop once index 18 is reached.
                        if(i==18){break;}
                    }
                    TeamHeadBeanNew bean=new TeamHeadBeanNew();
                    bean.setImage(R.mipmap.icon_chat_add);
                    if(memberInviteAllowed)arrayMember.add(bean);
                }else{
                    if(btnShowMore!=null)btnShowMore.setVisibility(View.GONE);
                    arrayMember.addAll(arrayAll);
                    TeamHeadBeanNew bean=new TeamHeadBeanNew();
                    bean.setImage(R.mipmap.icon_chat_add);
                    if(memberInviteAllowed)arrayMember.add(bean);
                }
            }else{
                // Non-admins see at most 20 avatars. For example, 30 humans give 20 avatars and
                // show more, plus the add tile appended below when inviting is allowed.
                if(humanMembers.size()>20){
                    if(btnShowMore!=null)btnShowMore.setVisibility(View.VISIBLE);
                    for(int i=0;i<humanMembers.size();i++){
                        if(i<20){
                            TeamHeadBeanNew bean=new TeamHeadBeanNew();
                            bean.setGroupMemberDb(humanMembers.get(i));
                            arrayMember.add(bean);
                        }
                        if(i==20){break;}
                    }
                }else{
                    if(btnShowMore!=null)btnShowMore.setVisibility(View.GONE);
                    arrayMember.addAll(arrayAll);
                }
            }
            // Admins got their add tile above, so this covers only non-admins.
            if(!isAdmin&&memberInviteAllowed){
                TeamHeadBeanNew bean=new TeamHeadBeanNew();
                bean.setImage(R.mipmap.icon_chat_add);
                arrayMember.add(bean);
            }
            if(title!=null)title.setText(TeamDataCache.getInstance().isTribe(extra)?"部落群聊信息":"群聊信息");
            updateMemberSummary();
        }
        // The adapter gets a copy, so later clears of arrayMember do not change the data it is
        // showing.
        if(groupHeadAdapter!=null){
            groupHeadAdapter.setAdmin(isAdmin);
            groupHeadAdapter.setSize(arrayMember.size());
            groupHeadAdapter.setNewData(new ArrayList<>(arrayMember));
        }
    }

    /**
     * memberTotal can be null. The text comes from TribeLevelViews.describeMemberCount.
     */
    private void updateMemberSummary(){TextView summary=(TextView)findViewById(R.id.im_detail_v3_member_summary);summary.setText("群成员 · "+TribeLevelViews.describeMemberCount(memberTotal));}
    /**
     * The state line is visible only while the grid has no members and the message is not empty,
     * so passing "" hides it.
     */
    private void showMemberLoadState(String message){TextView state=(TextView)findViewById(R.id.im_detail_v3_member_state);state.setText(message);state.setVisibility(arrayAll.isEmpty()&&!TextUtils.isEmpty(message)?View.VISIBLE:View.GONE);}
    /**
     * Remote refresh. The role-cache token is taken before the request so the result is cached
     * against the state when the request was sent. A null list is treated as a failure.
     */
    private void refreshTeamMembers(boolean inviteRequest,int request,int memberRead,String groupId,String viewer,String imToken){long token=GroupRoleCache.tokenFor(groupId);ChatManager.Instance().getGroupMemberList(true,groupId,1,500,new GetGroupMemberListCallBack() {
        // Caches the members for this user, token and group, then redraws. "暂无群成员" shows only when
        // no human members remain.
        @Override public void onSuccess(List<GroupMemberDb> datas){if(datas==null){onFail(-1,null);return;}runOnUiThread(()->{if(!isCurrentMemberRequest(request,memberRead,groupId,viewer,imToken))return;GroupRoleCache.cacheMembers(viewer,imToken,groupId,token,datas);getGroupMemberInfo(datas);showMemberLoadState(arrayAll.isEmpty()?"暂无群成员":"");});}
        // Shows the retry text. An invite refresh stays silent, and other failures show the server
        // message or a message looked up from the code.
        @Override public void onFail(int errCode,String errMsg){runOnUiThread(()->{if(!isCurrentMemberRequest(request,memberRead,groupId,viewer,imToken))return;showMemberLoadState("群成员加载失败，点击重试");if(inviteRequest){String diagnostic="invite.members.remoteRefresh failed code="+errCode;}else if(!TextUtils.isEmpty(errMsg))ToastUtils.show(errMsg);else ToastUtils.show(ErrorMessageHelper.getInstance(TeamInfoNewActivity.this).getMessage(errCode));});}
    });}
}
