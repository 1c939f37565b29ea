/*
 * Backs an invitation card: loads group info, queries whether the account can act in the group,
 * and submits either a join application or an invitation acceptance. Every request records the
 * owner account and is discarded if the logged-in account changes. Version counters make late
 * replies from superseded loads, membership checks or submissions do nothing. Timeouts and results
 * are posted to the main handler, and setValue is also called synchronously, so callers must use
 * the main thread. onCleared stops all pending work.
 */
package com.jalrino.talk.ui.cxim;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.tribe.RequestGate;
import com.jalrino.talk.ui.tribe.TribeInfoFetcher;
import com.jalrino.talk.ui.tribe.TribePortraitCache;
import com.netease.nim.uikit.cache.TeamDataCache;

public final class InvitationApplyModel extends ViewModel {
    /**
     * 0 idle, 1 submission in flight, 2 submission succeeded, 3 submission failed.
     */
    public final MutableLiveData<Integer> status = new MutableLiveData<>(0);
    /**
     * Change counter bumped by changed(); observers re-read the public fields on each increment.
     */
    public final MutableLiveData<Integer> details = new MutableLiveData<>(0);
    public String draft = "";
    public InvitationCard.JoinMode mode = InvitationCard.JoinMode.UNKNOWN;
    /**
     * Null while membership is unknown (query failed, timed out or not yet answered).
     */
    public Boolean joined;
    public int members;
    public int errorCode;
    public boolean applied, loading, membershipLoading, tribe;
    public String failure, groupName, groupPortrait, loadError, membershipWarning;
    private boolean closed;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Replaced with a fresh gate when the account is found to have left the group, so a new submit
     * can begin.
     */
    private RequestGate submission = new RequestGate();
    private final TribePortraitCache.PortraitListener portraitListener = teamId -> {
        if (!closed && teamId.equals(this.groupId) && same(this.owner)) changed();
    };
    private String owner, groupId;
    /**
     * readVersion rises on each load; loadedAt is the uptime of the last successful load and
     * drives the 60-second throttle.
     */
    private long readVersion, loadedAt;
    private Runnable membershipCallback;
    private long membershipVersion;

    public InvitationApplyModel() {
        TribePortraitCache.addListener(portraitListener);
    }

    public void load(String owner, String groupId, boolean important) {
        if (closed || !same(owner) || loading
                || status.getValue() != null && status.getValue() == 1) return;
        // Example: loadedAt 100000 and now 130000 gives 30000 < 60000, so a non-important load is
        // skipped; an important one proceeds.
        if (!important && loadedAt > 0L && SystemClock.uptimeMillis() - loadedAt < 60000L) return;
        this.owner = owner;
        this.groupId = groupId;
        loading = true;
        loadError = null;
        // The membership check runs alongside the group-info query for the same owner and group.
        refreshMembership(owner, groupId, null);
        long version = ++readVersion;
        changed();
        // If success has already cleared loading, or a newer load has raised readVersion, this
        // timeout does nothing.
        main.postDelayed(() -> loadFailed(version, owner, ""), 30000L);
        try {
            ChatManager.Instance().getGroupInfo(true, groupId,
                    new GetGroupInfoWithMemberTotalCallBack() {
                        @Override
                        public void onFail(int code, String detail) {
                            main.post(() -> loadFailed(version, owner,
                                    TextUtils.isEmpty(detail) ? "" : detail));
                        }

                        @Override
                        public void onSuccess(GroupDB group, int totalMembers) {
                            main.post(() -> {
                                if (closed || version != readVersion || !loading || !same(owner))
                                    return;
                                if (group == null) {
                                    loadFailed(version, owner, "群资料不可用，请重试");
                                    return;
                                }
                                loading = false;
                                loadedAt = SystemClock.uptimeMillis();
                                // An UNKNOWN join mode makes submit refuse, so it is reported as a
                                // load error.
                                mode = InvitationCard.toJoinMode(group.getApprove());
                                groupName = group.getName();
                                groupPortrait = group.getPortrait();
                                members = totalMembers;
                                tribe = TeamDataCache.getInstance().isTribe(group.getRemoteExt());
                                if (tribe) TribeInfoFetcher.prefetchTribe(groupId);
                                if (mode == InvitationCard.JoinMode.UNKNOWN)
                                    loadError = "群加入方式不可用，请重试";
                                changed();
                            });
                        }
                    });
        } catch (RuntimeException e) {
            // The pending timeout later finds loading false and does nothing.
            loadFailed(version, owner, "暂时无法加载群资料，请重试");
        }
    }

    /** 查询当前账号在群内的能力，据此刷新是否已加入。 */
    public void refreshMembership(String owner, String groupId, Runnable done) {
        if (closed || !same(owner)) return;
        // A callback passed while a query runs still fires when that query ends. A later callback
        // replaces an earlier one that has not run yet.
        if (done != null) membershipCallback = done;
        if (membershipLoading) return;
        this.owner = owner;
        this.groupId = groupId;
        membershipLoading = true;
        long version = ++membershipVersion;
        changed();
        // After 20 seconds the check ends with null, leaving joined unknown.
        main.postDelayed(() -> finishMembership(version, owner, null), 20000L);
        ManagementRepository.getOrCreate(AppApplication.getInstance()).runGroupAction("capabilities",
                ManagementRepository.singleJson("gid", groupId),
                (body, error) -> {
                    // Any error, or a missing role, yields null. Otherwise the role and selfBanned
                    // flag decide.
                    Boolean actionable = body == null || error != null || !body.has("role")
                            ? null
                            : InvitationCard.isActionable(body.optInt("role", -1), body.optBoolean("selfBanned"));
                    finishMembership(version, owner, actionable);
                });
    }

    public void submit(String owner, String groupId, String inviter, long messageId,
                       String reason) {
        boolean apply = mode == InvitationCard.JoinMode.APPLY;
        String trimmed = InvitationCard.trimToLimit(reason);
        // A null trimmed reason blocks only applications; accepting an invitation needs no reason.
        if (Boolean.TRUE.equals(joined) || membershipLoading || loading
                || mode == InvitationCard.JoinMode.UNKNOWN
                || apply && trimmed == null || groupId == null || groupId.trim().isEmpty()
                || !same(owner)) return;
        long version = submission.begin();
        // A version of 0 means the gate refused to start a submission.
        if (version == 0L) return;
        if (apply) draft = trimmed;
        applied = apply;
        failure = null;
        errorCode = 0;
        status.setValue(1);
        GeneralCallback callback = new GeneralCallback() {
            @Override
            public void onFail(int code, String detail) {
                complete(version, owner, code, detail);
            }

            @Override
            public void onSuccess() {
                complete(version, owner, 0, null);
            }
        };
        try {
            // Tribe applications go through TribeApi, other applications through applyAddMember
            // with the message id, and acceptances through agreeAddMember with the inviter.
            if (apply && tribe)
                TribeApi.applyJoinTribe(groupId, "", trimmed, new ServerApi.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        complete(version, owner, 0, null);
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // TribeApi's string code is dropped, and the failure is reported as -1.
                        complete(version, owner, -1, message);
                    }
                });
            else if (apply) ChatManager.Instance().applyAddMember(messageId, groupId, trimmed,
                    callback);
            else ChatManager.Instance().agreeAddMember(groupId, inviter, messageId, callback);
        } catch (RuntimeException e) {
            complete(version, owner, -1, "暂时无法加入，请稍后重试");
        }
    }

    @Override
    protected void onCleared() {
        // Setting closed makes every posted result or timeout return early;
        // removeCallbacksAndMessages drops those not yet run.
        closed = true;
        membershipCallback = null;
        submission.close();
        TribePortraitCache.removeListener(portraitListener);
        main.removeCallbacksAndMessages(null);
    }

    private void complete(long version, String owner, int code, String message) {
        main.post(() -> {
            if (closed || !submission.isCurrent(version)) return;
            // A result that arrives after the account has switched closes the gate, so this model
            // accepts no further submissions.
            if (!same(owner)) {
                submission.close();
                failure = "账号已切换，请重新打开会话";
                status.setValue(3);
                return;
            }
            if (code == 0) {
                submission.tryCancel(version);
                // Only an acceptance marks the account joined; an application still awaits
                // approval.
                if (!applied) joined = true;
                status.setValue(2);
                // 部落群直接加入成功后，再同步部落成员关系。
                if (tribe && !applied) syncTribeMembership(owner);
            } else {
                submission.tryComplete(version);
                failure = message;
                errorCode = code;
                status.setValue(3);
            }
        });
    }

    private void finishMembership(long version, String owner, Boolean actionable) {
        if (closed || !same(owner) || version != membershipVersion || !membershipLoading) return;
        // True when the account was joined and the check now says it cannot act.
        boolean leftPrivateGroup = Boolean.TRUE.equals(joined) && Boolean.FALSE.equals(actionable);
        membershipLoading = false;
        joined = actionable;
        // The reset is skipped while a submission is in flight (status 1), so that submission's
        // result can still land.
        if (leftPrivateGroup && !Integer.valueOf(1).equals(status.getValue())) {
            submission.close();
            submission = new RequestGate();
            applied = false;
            status.setValue(0);
        }
        changed();
        Runnable callback = membershipCallback;
        // Cleared before running, so a callback that starts another check with its own done keeps
        // that new callback.
        membershipCallback = null;
        if (callback != null) callback.run();
    }

    private void syncTribeMembership(String owner) {
        try {
            // Repeats the tribe join with an empty reason. Success does nothing; failure only sets
            // membershipWarning and notifies observers.
            TribeApi.applyJoinTribe(groupId, "", "", new ServerApi.ResultCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                }

                @Override
                public void onFailed(String code, String message) {
                    main.post(() -> {
                        if (!closed && same(owner)) {
                            membershipWarning = "";
                            changed();
                        }
                    });
                }
            });
        } catch (RuntimeException e) {
            membershipWarning = "";
            changed();
        }
    }

    private void loadFailed(long version, String owner, String message) {
        if (closed || version != readVersion || !loading || !same(owner)) return;
        loading = false;
        // Setting the mode to UNKNOWN keeps submit refused until a later load succeeds.
        mode = InvitationCard.JoinMode.UNKNOWN;
        loadError = message;
        changed();
    }

    private void changed() {
        // A null value restarts the count at 1.
        details.setValue(details.getValue() != null ? details.getValue() + 1 : 1);
    }

    private boolean same(String accountId) {
        // A null owner never matches, so requests without an owner are ignored.
        return accountId != null && accountId.equals(UserPrefs.getAccount());
    }
}
