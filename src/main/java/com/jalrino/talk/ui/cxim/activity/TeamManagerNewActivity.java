/*
 * Lets a group or tribe owner or administrator view and change the group's settings. These are
 * member protection mode, QR-code joining, admin invites, join approval and mute-all, plus
 * ownership transfer. The settingsOnly extra picks one of two layouts. In settings-only mode,
 * permission comes from ManagementRepository.refreshGroup. Otherwise an embedded ManagementView
 * reports the permission and decides whether the full action buttons appear. initData loads the
 * current group state into the switches. Each switch click sends one request, keeps the new
 * position on success, and reverts it with a toast on failure. Every async callback first passes
 * isCurrentPage, which finishes the page if the signed-in user or the target changed.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.selbelia.mpImSdk.Remote.GetGroupMemberInfoCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.management.ManagementView;
import com.jalrino.talk.ui.redpacket.activity.TeamMemberManagerActivity;
import com.jalrino.talk.ui.team.activity.SetTeamManagerActivity;
import com.jalrino.talk.ui.team.bean.TribeDataBean;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.model.ToolBarOptions;

public class TeamManagerNewActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_TEAM_ID = "KEY_TEAM_ID";
    public static final String KEY_SELECT_MEMBER = "KEY_SELECT_MEMBER";
    /**
     * Request code used when the ownership-transfer button opens TeamMemberManagerActivity for a
     * result.
     */
    public static final int REQ_SELECT_USER = 0x1001;

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.btn_manager_assignment)
    Button btn_manager_assignment;
    @BindView(R.id.btn_set_team_manager)
    Button btn_set_team_manager;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tv_protect_mode)
    TextView tv_protect_mode;
    @BindView(R.id.txt_protected_mode)
    TextView txtProtectedMode;
    @BindView(R.id.tv_scan_qrcode)
    TextView tv_scan_qrcode;
    @BindView(R.id.tv_join_approval)
    TextView tv_join_approval;
    @BindView(R.id.txt_qrcode_switch_hint)
    TextView txt_qrcode_switch_hint;

    @BindView(R.id.switch_protected_mode)
    SwitchCompat switchProtectedMode;
    @BindView(R.id.switchCode)
    SwitchCompat switchCode;
    @BindView(R.id.switch_manager_invite)
    SwitchCompat switch_manager_invite;
    @BindView(R.id.switch_join_approval)
    SwitchCompat switch_join_approval;

    @BindView(R.id.switch_all_banned)
    SwitchCompat switch_all_banned;
    @BindView(R.id.tv_all_banned)
    TextView tv_all_banned;
    @BindView(R.id.rl_join_approval)
    RelativeLayout rl_join_approval;

    /**
     * Only created in full mode; stays null in settings-only mode, which is why onResume and
     * onSaveInstanceState check it first.
     */
    private ManagementView managementView;
    /**
     * Captured in onCreate before super is called, and later handed to the ManagementView
     * constructor so a recreated page can restore its embedded view.
     */
    private Bundle restoredManagementState;

    /**
     * Launch flag from the intent. It is one of two ways this page decides to use tribe wording
     * and the tribe join-approval API; tribeByExt is the other.
     */
    private boolean isTribe;
    private String target;
    /**
     * Gate for onClick. It is false until the server reports the setting enabled with a role of at
     * least 1, so clicks do nothing before that answer arrives.
     */
    private boolean serverSettingsAllowed;
    private boolean settingsOnly;
    /**
     * True when the group's remoteExt marks it as a tribe, even if the page was launched with
     * isTribe false.
     */
    private boolean tribeByExt;
    /**
     * User id captured at launch; isCurrentPage compares it with the current user to detect an
     * account switch while requests were in flight.
     */
    private String requestViewer;

    /**
     * Opens the full management page: the embedded ManagementView plus the settings, without the
     * settingsOnly extra.
     */
    public static void startAction(Activity activity, String target, boolean isTribe) {
        Intent intent = new Intent(activity, TeamManagerNewActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("isTribe", isTribe);
        activity.startActivity(intent);
    }

    /**
     * Opens only the join-and-speak settings section; the settingsOnly extra hides the management
     * home container.
     */
    public static void startSettingsAction(Activity activity, String target, boolean isTribe) {
        Intent intent = new Intent(activity, TeamManagerNewActivity.class);
        intent.putExtra("target", target).putExtra("isTribe", isTribe).putExtra("settingsOnly", true);
        activity.startActivity(intent);
    }

    @Override
    public void initPresenter() {
        target = getIntent().getStringExtra("target");
        isTribe = getIntent().getBooleanExtra("isTribe", false);
        // Snapshot of the signed-in user id, taken here so every later callback can check it
        // against the current one.
        requestViewer = ChatManager.Instance().getUserId();
        settingsOnly = getIntent().getBooleanExtra("settingsOnly", false);
    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        bindManagementCopy(isTribe);
        // Every control starts disabled and is enabled only after the server confirms a role, so
        // nothing can be toggled from stale defaults.
        setSettingsAllowed(false);
        // The two settings sections and the home container are mutually exclusive: settingsOnly
        // shows the join settings and scroll view, full mode shows the container that hosts
        // ManagementView.
        findViewById(R.id.management_join_settings).setVisibility(settingsOnly ? View.VISIBLE : View.GONE);
        findViewById(R.id.management_home_scroll).setVisibility(settingsOnly ? View.VISIBLE : View.GONE);
        findViewById(R.id.management_home_container).setVisibility(settingsOnly ? View.GONE : View.VISIBLE);
        if (settingsOnly) {
            title.setText("加入与发言");
            findViewById(R.id.im_team_management_actions).setVisibility(View.GONE);
            // Settings-only mode has no ManagementView, so permission is fetched directly from the
            // repository for this target.
            ManagementRepository.getOrCreate(this).refreshGroup(target, (result, error) -> {
                if (!isCurrentPage()) return;
                // All three must hold: a non-null result, enabled true, and role 1 or higher. For
                // example, enabled true with role 0 leaves every control disabled and shows a
                // toast.
                serverSettingsAllowed = result != null && result.optBoolean("enabled") && result.optInt("role") >= 1;
                setSettingsAllowed(serverSettingsAllowed);
                // Shows the server's error text when there is one, otherwise a fixed no-permission
                // message.
                if (!serverSettingsAllowed) ToastUtils.show(error == null ? "当前没有设置权限" : error);
            });
        } else {
            managementView = new ManagementView(this, target, result -> {
                // Same permission rule as the settings-only branch. When it fails, the result is
                // null or lacks the required role, and the controls stay disabled.
                serverSettingsAllowed = result != null && result.optBoolean("enabled") && result.optInt("role") >= 1;
                setSettingsAllowed(serverSettingsAllowed);
                // Role 2 also unlocks the action area and the transfer button. Role 1 gets enabled
                // switches but no transfer; role 2 with enabled false gets neither.
                boolean full = serverSettingsAllowed && result.optInt("role") == 2;
                findViewById(R.id.im_team_management_actions).setVisibility(full ? View.VISIBLE : View.GONE);
                btn_manager_assignment.setVisibility(full ? View.VISIBLE : View.GONE);
                // Hidden in both permission cases; it is also always disabled by
                // setSettingsAllowed.
                btn_set_team_manager.setVisibility(View.GONE);
            }, restoredManagementState);
            ((FrameLayout) findViewById(R.id.management_home_container)).addView(managementView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Runs after the copy and visibility setup so the loaded state lands on bound switches.
        // Listeners are attached last, after the switches have been given their initial states.
        initData();
        initListener();
    }

    /**
     * Chooses tribe wording or group wording for every label, hint, button and switch description.
     * It is called first with the launch flag and again once remoteExt is known.
     */
    private void bindManagementCopy(boolean isDepartment) {
        title.setText(settingsOnly ? "加入与发言" : (isDepartment ? "部落管理" : "群管理"));
        tv_protect_mode.setText(isDepartment ? "部落成员保护模式" : "群成员保护模式");
        txtProtectedMode.setText(isDepartment
            ? "开启后，成员无法通过本部落添加好友"
            : "开启后，成员无法通过本群添加好友");
        tv_scan_qrcode.setText(isDepartment ? "扫码进入部落" : "扫码进群");
        txt_qrcode_switch_hint.setText(isDepartment ? "关闭后，部落二维码停用" : "关闭后，群二维码停用");
        ((TextView) findViewById(R.id.im_team_management_approval_label)).setText(isDepartment ? "加入部落审批" : "入群审批");
        tv_join_approval.setText(isDepartment ? "开启后，加入部落需要管理员审批" : "开启后，入群需要管理员审批");
        tv_all_banned.setText("开启后，普通成员无法发言");
        btn_manager_assignment.setText(isDepartment ? "部落主转让" : "群主转让");
        btn_set_team_manager.setText(isDepartment ? "设置部落管理员" : "设置管理员");
        // Content descriptions are copied from the label text, so they must be set after the
        // labels above.
        switchProtectedMode.setContentDescription(tv_protect_mode.getText());
        switchCode.setContentDescription(tv_scan_qrcode.getText());
        switch_join_approval.setContentDescription(isDepartment ? "加入部落审批" : "入群审批");
    }

    private void initData() {
        // Only its failure path has an effect here: the error text is shown, falling back to the
        // resolver's message for errCode when errMsg is empty.
        ChatManager.Instance().getMyRoleInGroup(target, new GetGroupMemberInfoCallBack() {
            @Override
            public void onSuccess(GroupMemberDb groupMemberDb) {
                if (!isCurrentPage()) return;
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (!isCurrentPage()) return;
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.show(errMsg);
                }else
                ToastUtils.show(ErrorMessageResolver.getInstance(TeamManagerNewActivity.this).getMessage(errCode));
            }
        });
        // Loads the stored group state that seeds every switch; a null groupDB leaves the switches
        // in their default unchecked state.
        ChatManager.Instance().getGroupInfo(true,target, new GetGroupInfoWithMemberTotalCallBack() {
            @Override
            public void onSuccess(GroupDB groupDB, int memberTotal) {
                if (!isCurrentPage()) return;
                if (groupDB == null) return;
                int scan = groupDB.getScan();
                int joinType = groupDB.getJoin_type();
                int mute = groupDB.getMute();
                int approve = groupDB.getApprove();
                String remoteExt = groupDB.getRemoteExt();
                // Protection mode is read from the remoteExt string rather than from a numeric
                // field.
                switchProtectedMode.setChecked(TeamDataCache.getInstance().isPMopen(remoteExt));
                //二维码扫码状态
                switchCode.setChecked(scan == 1);
                //管理员和群主是否可以加群
                switch_manager_invite.setChecked(joinType == 2);
                //入群审批
                switch_join_approval.setChecked(approve == 1);
                //全体禁言
                switch_all_banned.setChecked(mute == 1);
                // Tribe wording applies if either the launch flag or remoteExt says tribe, so a
                // group launched with isTribe false can still switch to tribe labels here.
                bindManagementCopy(isTribe || TeamDataCache.getInstance().isTribe(remoteExt));
                tribeByExt = TeamDataCache.getInstance().isTribe(remoteExt);
                // For tribes, join approval is loaded again from TribeApi and may overwrite the
                // approve value just applied, whenever that response arrives.
                if (tribeByExt) {
                    loadTribeJoinApprovalIfNeeded();
                }
            }
            @Override
            public void onFail(int errCode, String errMsg) {
                if (!isCurrentPage()) return;
                // Error code 100021 ends silently with no toast; every other failure shows errMsg
                // or the resolver's text.
                if (errCode==100021) {
                    return;
                }else {
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.show(errMsg);
                    }else
                    ToastUtils.show(ErrorMessageResolver.getInstance(TeamManagerNewActivity.this).getMessage(errCode));
                }
            }
        });
    }

    /**
     * Click listeners are used instead of checked-change listeners. A user tap has already toggled
     * the switch when onClick runs, so isChecked is the requested value. The programmatic
     * setChecked calls in callbacks do not fire these listeners, so they send no new request.
     */
    private void initListener() {
        btn_manager_assignment.setOnClickListener(this);
        btn_set_team_manager.setOnClickListener(this);
        switchProtectedMode.setOnClickListener(this);
        switchCode.setOnClickListener(this);
        switch_manager_invite.setOnClickListener(this);
        switch_join_approval.setOnClickListener(this);
        switch_all_banned.setOnClickListener(this);
    }
    /**
     * Returns false when the activity is finishing or destroyed. If the signed-in user differs
     * from requestViewer, or the intent's target differs from the stored one, it also finishes the
     * page before returning false.
     */
    private boolean isCurrentPage() {
        if (isFinishing() || isDestroyed()) return false;
        if (!TextUtils.equals(requestViewer, ChatManager.Instance().getUserId())
            || !TextUtils.equals(target, getIntent().getStringExtra("target"))) {
            finish();
            return false;
        }
        return true;
    }

    private void loadTribeJoinApprovalIfNeeded() {
        TribeApi.getTribeInfo(target, new ServerApi.ResultCallback<TribeDataBean>() {
            @Override
            public void onSuccess(TribeDataBean data) {
                if (!isCurrentPage()) return;
                // Any missing link in the response chain, or an unbound switch, leaves the switch
                // as initData set it.
                if (data == null
                    || data.getResultData() == null
                    || data.getResultData().getTribe() == null
                    || switch_join_approval == null) {
                    return;
                }
                Integer joinApproval = data.getResultData().getTribe().getJoin_approval();
                // A null join_approval or any value other than 1 shows approval as off.
                switch_join_approval.setChecked(joinApproval != null && joinApproval.equals(1));
            }

            @Override
            public void onFailed(String code, String message) {
                if (!isCurrentPage()) return;
            }
        });
    }

    /**
     * 全体禁言状态
     */
    private void setAllBannedStatus(boolean status) {
        // When this runs the switch already shows the requested state. Success sets it again;
        // failure puts it back to the opposite state and shows a toast. Turning mute on and
        // failing, for example, leaves the switch off.
        if (status) {
            ChatManager.Instance().GroupMute(target, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    if (!isCurrentPage()) return;
                    if (switch_all_banned != null) {
                        switch_all_banned.setChecked(true);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (!isCurrentPage()) return;
                    if (switch_all_banned != null) {
                        switch_all_banned.setChecked(false);
                    }
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.show(errMsg);
                    }else
                    ToastUtils.show(ErrorMessageResolver.getInstance(TeamManagerNewActivity.this).getMessage(errCode));
                }
            });
        } else {
            // Mirror of the branch above: success keeps the switch off, failure turns it back on.
            ChatManager.Instance().CancelGroupMute(target, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    if (!isCurrentPage()) return;
                    if (switch_all_banned != null) {
                        switch_all_banned.setChecked(false);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (!isCurrentPage()) return;
                    if (switch_all_banned != null) {
                        switch_all_banned.setChecked(true);
                    }
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.show(errMsg);
                    }else
                    ToastUtils.show(ErrorMessageResolver.getInstance(TeamManagerNewActivity.this).getMessage(errCode));
                }
            });
        }
    }

    /**
     * 入群审批设置
     */
    private void setJoinApprovalStatus(boolean status) {
        // Used only for groups that are neither flagged nor marked as tribes; tribes go through
        // setTribeJoinApprovalStatus.
        if (status) {
            ChatManager.Instance().openGroupApprove(target, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    if (!isCurrentPage()) return;
                    if (switch_join_approval != null) {
                        switch_join_approval.setChecked(true);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (!isCurrentPage()) return;
                    // Reverts to off because the user had just tried to turn approval on.
                    if (switch_join_approval != null) {
                        switch_join_approval.setChecked(false);
                    }
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.show(errMsg);
                    }else
                    ToastUtils.show(ErrorMessageResolver.getInstance(TeamManagerNewActivity.this).getMessage(errCode));
                }
            });
        } else {
            ChatManager.Instance().closeGroupApprove(target, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    if (!isCurrentPage()) return;
                    if (switch_join_approval != null) {
                        switch_join_approval.setChecked(false);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (!isCurrentPage()) return;
                    if (switch_join_approval != null) {
                        switch_join_approval.setChecked(true);
                    }
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.show(errMsg);
                    }else
                    ToastUtils.show(ErrorMessageResolver.getInstance(TeamManagerNewActivity.this).getMessage(errCode));
                }
            });
        }
    }

    /**
     * 管理员和群主是否可以加群
     *
     * @param status 可以(true),不可以 (false)
     */
    private void setManagerInviteStatus(boolean status) {
        // Enabling calls joinByAdmin, disabling calls cancelJoinByAdmin. As with the other
        // switches, the callbacks confirm or revert the switch that is already toggled.
        if (status) {
            ChatManager.Instance().joinByAdmin(target, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    if (!isCurrentPage()) return;
                    if (switch_manager_invite != null) {
                        switch_manager_invite.setChecked(true);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (!isCurrentPage()) return;
                    if (switch_manager_invite != null) {
                        switch_manager_invite.setChecked(false);
                    }
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.show(errMsg);
                    }else
                    ToastUtils.show(ErrorMessageResolver.getInstance(TeamManagerNewActivity.this).getMessage(errCode));

                }
            });
        } else {
            ChatManager.Instance().cancelJoinByAdmin(target, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    if (!isCurrentPage()) return;
                    if (switch_manager_invite != null) {
                        switch_manager_invite.setChecked(false);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (!isCurrentPage()) return;
                    if (switch_manager_invite != null) {
                        switch_manager_invite.setChecked(true);
                    }
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.show(errMsg);
                    }else
                    ToastUtils.show(ErrorMessageResolver.getInstance(TeamManagerNewActivity.this).getMessage(errCode));
                }
            });
        }
    }
/**保护状态*/
    private void setProtectMode(boolean enabled) {
        // Sends "1" or "0" through ServerApi instead of ChatManager. On success the switch is left
        // as toggled and only the hint text changes, with wording picked by isTribe.
        ServerApi.setPrivateOpen(target, enabled ? "1" : "0", new ServerApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (!isCurrentPage()) return;
                txtProtectedMode.setText(enabled
                    ? (isTribe ? "已开启，成员无法通过本部落添加好友" : "已开启，成员无法通过本群添加好友")
                    : (isTribe ? "已关闭，成员可以通过本部落添加好友" : "已关闭，成员可以通过本群添加好友"));
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (!isCurrentPage()) return;
                ToastUtils.show(errorMessage);
                // Failure restores the previous position: a failed attempt to enable turns the
                // switch off, and a failed attempt to disable turns it back on.
                if (enabled && switchProtectedMode != null) {
                    switchProtectedMode.setChecked(false);
                } else if (switchProtectedMode != null) {
                    switchProtectedMode.setChecked(true);
                }
            }
        });
    }
/**二维码扫码状态*/
    private void setScanCodeStatus(boolean status) {
        // Same confirm-or-revert pattern as the other switches, using openGroupScan and
        // closeGroupScan.
        if (status) {
            ChatManager.Instance().openGroupScan(target, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    if (!isCurrentPage()) return;
                    if (switchCode != null) {
                        switchCode.setChecked(true);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (!isCurrentPage()) return;
                    if (switchCode != null) {
                        switchCode.setChecked(false);
                    }
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.show(errMsg);
                    }else
                    ToastUtils.show(ErrorMessageResolver.getInstance(TeamManagerNewActivity.this).getMessage(errCode));
                }
            });
        } else {
            ChatManager.Instance().closeGroupScan(target, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    if (!isCurrentPage()) return;
                    if (switchCode != null) {
                        switchCode.setChecked(false);
                    }
                }
                @Override
                public void onFail(int errCode, String errMsg) {
                    if (!isCurrentPage()) return;
                    if (switchCode != null) {
                        switchCode.setChecked(true);
                    }
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.show(errMsg);
                    }else
                    ToastUtils.show(ErrorMessageResolver.getInstance(TeamManagerNewActivity.this).getMessage(errCode));
                }
            });
        }
    }

    /**
     * The five switches and the transfer button follow the allowed flag. The set-manager button is
     * disabled in every case.
     */
    private void setSettingsAllowed(boolean allowed) {
        switchProtectedMode.setEnabled(allowed);
        switchCode.setEnabled(allowed);
        switch_manager_invite.setEnabled(allowed);
        switch_join_approval.setEnabled(allowed);
        switch_all_banned.setEnabled(allowed);
        btn_manager_assignment.setEnabled(allowed);
        btn_set_team_manager.setEnabled(false);
    }

    /**
     * Tribe join approval goes through TribeApi with a boolean. Success keeps enabled, and failure
     * shows the inverse, so the switch always ends in a definite state.
     */
    private void setTribeJoinApprovalStatus(boolean enabled) {
        TribeApi.setJoinApproval(target, enabled, new ServerApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (!isCurrentPage()) return;
                if (switch_join_approval != null) switch_join_approval.setChecked(enabled);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (!isCurrentPage()) return;
                if (switch_join_approval != null) switch_join_approval.setChecked(!enabled);
                ToastUtils.show(errorMessage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks on a stale page or before permission is confirmed are dropped with no request.
        if (!isCurrentPage() || !serverSettingsAllowed) return;
        int id = v.getId();
        if (id == R.id.btn_manager_assignment) {
            // The launch extras are reused as the argument bundle, with the team id, an action
            // code and the isFromNewTribe flag added before starting the member screen.
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle data = getIntent().getExtras();
                data.putString(KEY_TEAM_ID, target);
                // The action code is passed unchanged to TeamMemberManagerActivity.
                data.putInt("KEY_ACTION", 1048577);
                data.putBoolean("isFromNewTribe", true);
                startActivityForResult(TeamMemberManagerActivity.class, data, REQ_SELECT_USER);

            }
        } else if (id == R.id.btn_set_team_manager) {
            // Guards against a missing target extra before opening the manager-selection screen.
            if (TextUtils.isEmpty(target)) {
                ToastUtils.show("获取群信息失败，请重试！");
                return;
            }
            SetTeamManagerActivity.open(this,target,true);
        } else if (id == R.id.switch_protected_mode) {
            setProtectMode(switchProtectedMode.isChecked());
        } else if (id == R.id.switchCode) {
            setScanCodeStatus(switchCode.isChecked());
        } else if (id == R.id.switch_manager_invite) {
            setManagerInviteStatus(switch_manager_invite.isChecked());
        } else if (id == R.id.switch_join_approval) {
            // The API is chosen by the launch flag or by remoteExt marking a tribe.
            if (isTribe || tribeByExt) {
                // Tribe path selected; the switch's new checked state is the requested value.
                setTribeJoinApprovalStatus(switch_join_approval.isChecked());
            } else {
                setJoinApprovalStatus(switch_join_approval.isChecked());
            }
        } else if (id == R.id.switch_all_banned) {
            // The requested mute state is whatever the tap toggled the switch to.
            setAllBannedStatus(switch_all_banned.isChecked());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so the saved bundle is available when initView builds the
        // ManagementView.
        restoredManagementState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Clears the repository's priority entry for this target whenever the page leaves the
        // foreground, before the base class pauses.
        ManagementRepository.getOrCreate(this).clearPriority(target);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In full mode the embedded view reloads its group data on every resume, including the
        // first one after creation.
        if (managementView != null) {
            managementView.loadGroup();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets ManagementView write its state into the bundle before super saves the rest; the
        // same bundle returns through onCreate as restoredManagementState.
        if (managementView != null) {
            managementView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        // Layout must contain every id bound or looked up above, including both settings sections
        // and the management home container.
        return R.layout.activity_team_manager_new;
    }
}
