/*
 * Holds the invitation card state and drives three asynchronous paths: group info loading,
 * membership checking and join submission. Each path stamps its work with a generation counter and
 * the expected account. Results posted to the main handler are dropped when the model is cleared,
 * the account changed, or a newer generation started. Timeouts are posted on the same handler and
 * go through the same guarded finish methods, so whichever arrives first wins. Observers watch
 * status for the submission phase and the details counter for every other field change.
 */
package com.jalrino.talk.ui.chat;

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
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.tribe.TribePortraitCache;
import com.jalrino.talk.ui.tribe.RequestTracker;
import com.jalrino.talk.ui.tribe.TribeInfoFetcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/** Owns invitation group reads and join submissions independent of Activity lifetime. */
public final class InvitationApplyModel extends ViewModel {
    /**
     * Values set here are 0 initially and after a lost membership, 1 while submitting, 2 after
     * success, and 3 after failure or an account switch. Both load and submit refuse to start
     * while it is 1.
     */
    public final MutableLiveData<Integer> status = new MutableLiveData<>(0);
    /** Incremented whenever the displayed fields change. */
    public final MutableLiveData<Integer> details = new MutableLiveData<>(0);
    public boolean loading;
    public InvitationCard.JoinMode mode = InvitationCard.JoinMode.UNKNOWN;
    public String loadError;
    public String failure;
    /**
     * Null while unknown, including after a failed or timed-out membership read. It is set TRUE
     * after a successful direct join.
     */
    public Boolean joined;
    public boolean membershipLoading;
    public String membershipWarning;
    /**
     * True when the last submission ran in APPLY mode or the server reported it pending. When
     * true, a success neither sets joined nor starts tribe syncing.
     */
    public boolean applied;
    public String draft = "";
    public int errorCode;
    public String groupName;
    public String groupPortrait;
    public int members = -1;
    public InvitationCard.GroupKind groupKind = InvitationCard.GroupKind.UNKNOWN;
    public boolean tribe;
    /**
     * Result handlers and timeouts are posted here; onCleared removes all of them.
     */
    final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Runs the extra getGroupInfo(false, …) read; onCleared stops it with shutdownNow.
     */
    private final ExecutorService local = Executors.newSingleThreadExecutor();
    private RequestTracker submission = new RequestTracker();
    private String owner;
    private String groupId;
    /**
     * Bumped by each load; load results and timeouts carrying an older value are ignored.
     */
    long readVersion;
    private long membershipVersion;
    /**
     * Uptime of the last successful load, 0 until one succeeds, used for the 60-second throttle in
     * load.
     */
    private long loadedAt;
    /**
     * Only the latest non-null callback passed to refreshMembership is kept, and it runs once when
     * that read finishes.
     */
    private Runnable membershipCallback;
    boolean closed;
    // Refreshes the card when this group's portrait is updated.
    private final TribePortraitCache.PortraitListener portraitListener = id -> {
        if (!closed && id.equals(groupId) && same(owner)) changed();
    };

    public InvitationApplyModel() {
        TribePortraitCache.addListener(portraitListener);
    }

    /**
     * Treats a null value as 0, so the first change publishes 1.
     */
    final void changed() {
        details.setValue(details.getValue() == null ? 1 : details.getValue() + 1);
    }

    /**
     * A stale generation or a cleared model is ignored. An account switch resets the tracker and
     * reports status 3 with a relogin message instead of the server result.
     */
    private void complete(long generation, String expectedOwner, int code, String message) {
        main.post(() -> {
            if (closed || !submission.isCurrent(generation)) return;
            if (!same(expectedOwner)) {
                submission.reset();
                failure = "账号已切换，请重新打开会话";
                status.setValue(3);
                return;
            }
            // Only a direct join marks joined, and only a direct join into a tribe group starts
            // tribe membership syncing.
            if (code == 0) {
                submission.markDone(generation);
                if (!applied) joined = true;
                status.setValue(2);
                if (tribe && !applied) syncTribeMembership(expectedOwner);
            } else {
                submission.markFailed(generation);
                failure = message;
                errorCode = code;
                status.setValue(3);
            }
        });
    }
    /**
     * Both the 20-second timeout and the real result call this. The first one clears
     * membershipLoading, so the second returns early. A result from an older generation is also
     * dropped.
     */
    private void finishMembership(long generation, String expectedOwner, Boolean result) {
        if (closed || !same(expectedOwner) || generation != membershipVersion
                || !membershipLoading) return;
        // Counts as a removal only when TRUE turns into FALSE; a null result from a timeout never
        // does.
        boolean removed = Boolean.TRUE.equals(joined) && Boolean.FALSE.equals(result);
        membershipLoading = false;
        joined = result;
        // Membership was lost: reset the earlier submission unless one is in progress.
        if (removed && !Integer.valueOf(1).equals(
                status.getValue())) {
            // Returns the card to status 0 with applied cleared so joining can be offered again,
            // unless a submission is running at status 1.
            submission.reset();
            submission = new RequestTracker();
            applied = false;
            status.setValue(0);
        }
        changed();
        // The callback is cleared before it runs, so a callback that registers a new one through
        // refreshMembership keeps it.
        Runnable callback = membershipCallback;
        membershipCallback = null;
        if (callback != null) callback.run();
    }
    private void loadFailed(long generation, String expectedOwner, String reason) {
        // Acts only while the current generation is still loading, so the 30-second timeout does
        // nothing after a success or an earlier failure.
        if (closed || generation != readVersion || !loading || !same(expectedOwner)) return;
        loading = false;
        mode = InvitationCard.JoinMode.UNKNOWN;
        loadError = reason;
        changed();
    }
    /**
     * A null expected owner never matches.
     */
    final boolean same(String expectedOwner) {
        return expectedOwner != null && expectedOwner.equals(UserSession.getAccount());
    }
    /**
     * A sync failure only sets a warning; the join itself stays reported as successful.
     */
    private void syncTribeMembership(String expectedOwner) {
        try {
            TribeApi.applyJoinTribe(groupId, "0", "", new ApiUtils.ResultCallback<Void>() {
                @Override
                public void onSuccess(Void ignored) {
                }

                @Override
                public void onFailed(String code, String detail) {
                    main.post(() -> {
                        if (!closed && same(expectedOwner)) {
                            membershipWarning = "已加入群聊，部落资料同步暂未完成，请稍后刷新";
                            String logMessage = "Tribe membership sync failed: " + code;
                            changed();
                        }
                    });
                }
            });
        } catch (RuntimeException e) {
            membershipWarning = "已加入群聊，部落资料同步暂未完成，请稍后刷新";
            String logMessage = "Tribe sync unavailable: " + e.getClass().getSimpleName();
            changed();
        }
    }

    /**
     * Skips when a load is running, a submission is at status 1, or the last success is under 60
     * seconds old and forced is false. For example, loadedAt 10_000 and a call at 50_000 is
     * skipped, while a call at 70_000 proceeds.
     */
    public void load(String expectedOwner, String targetId, boolean forced) {
        if (closed || !same(expectedOwner) || loading
                || Integer.valueOf(1).equals(status.getValue())) return;
        if (!forced && loadedAt > 0
                && SystemClock.uptimeMillis() - loadedAt < 60_000) return;
        owner = expectedOwner;
        groupId = targetId;
        loading = true;
        loadError = null;
        // Each load starts a membership read too, and their results are tracked by separate
        // counters.
        long generation = ++readVersion;
        // Membership is read separately from the group info.
        refreshMembership(expectedOwner, targetId, null);
        changed();
        // The closed check stops work that was queued before onCleared but had not yet started.
        local.execute(() -> {
            if (closed) return;
            // Failures of this read are ignored.
            try {
                ChatManager.Instance().getGroupInfo(false, targetId,
                        new GroupInfoCallback(this, generation, expectedOwner));
            } catch (RuntimeException ignored) { }
        });
        // Posted before the remote call starts, so a synchronous throw and a later timeout both go
        // through loadFailed; whichever comes second returns early.
        main.postDelayed(() -> loadFailed(generation, expectedOwner,
                "群资料加载超时，请重试"), 30_000);
        try {
            ChatManager.Instance().getGroupInfo(true, targetId,
                    new GetGroupInfoWithMemberTotalCallBack() {
                @Override
                public void onSuccess(GroupDB group, int total) {
                    main.post(() -> {
                        // A stale, cleared or account-switched result is dropped; a result that
                        // arrives after the timeout finds loading false.
                        if (closed || generation != readVersion || !loading
                                || !same(expectedOwner)) return;
                        if (group == null) {
                            loadFailed(generation, expectedOwner, "群资料不可用，请重试");
                            return;
                        }
                        loading = false;
                        loadedAt = SystemClock.uptimeMillis();
                        mode = InvitationCard.joinModeOf(group.getApprove());
                        groupName = group.getName();
                        groupPortrait = group.getPortrait();
                        members = total;
                        groupKind = InvitationCard.parseGroupKind(group.getRemoteExt());
                        tribe = groupKind == InvitationCard.GroupKind.TRIBE;
                        if (tribe) TribeInfoFetcher.prefetchTribe(targetId);
                        // An unrecognised join mode still ends loading but sets an error, and
                        // submit refuses to run while mode is UNKNOWN.
                        if (mode == InvitationCard.JoinMode.UNKNOWN) {
                            loadError = "群加入方式不可用，请重试";
                        }
                        changed();
                    });
                }

                @Override
                public void onFail(int code, String detail) {
                    // An empty detail is replaced with a generic failure message.
                    main.post(() -> loadFailed(generation, expectedOwner,
                            TextUtils.isEmpty(detail) ? "群资料加载失败，请重试" : detail));
                }
            });
        } catch (RuntimeException e) {
            String logMessage = "Group unavailable: " + e.getClass().getSimpleName();
            loadFailed(generation, expectedOwner, "暂时无法加载群资料，请重试");
        }
    }

    @Override
    protected void onCleared() {
        // Set first so handlers that are already running or queued see it and bail out.
        closed = true;
        membershipCallback = null;
        submission.reset();
        local.shutdownNow();
        TribePortraitCache.removeListener(portraitListener);
        main.removeCallbacksAndMessages(null);
    }

    /**
     * A call during an active read only replaces the pending callback and starts no second read.
     */
    public void refreshMembership(String expectedOwner, String targetId, Runnable finished) {
        if (closed || !same(expectedOwner)) return;
        if (finished != null) membershipCallback = finished;
        if (membershipLoading) return;
        owner = expectedOwner;
        groupId = targetId;
        membershipLoading = true;
        long generation = ++membershipVersion;
        changed();
        // Give up on the membership read after 20 seconds.
        main.postDelayed(() -> finishMembership(generation, expectedOwner, null), 20_000);
        ManagementRepository.getOrCreate(AppApplication.getInstance())
                .runGroupAction("capabilities", ManagementRepository
                        .singleJson("gid", targetId), (result, error) -> finishMembership(
                                generation, expectedOwner,
                                result == null || error != null || !result.has("role") ? null
                                        : InvitationCard.isJoinableState(
                                                result.optInt("role", -1),
                                                result.optBoolean("selfBanned"))));
    }

    public void submit(String expectedOwner, String targetId, String mid,
            long messageId, String reason) {
        boolean applying = mode == InvitationCard.JoinMode.APPLY;
        // Reason is trimmed to its limit first. APPLY mode needs a non-null reason, while direct
        // joins send an empty string when it is null.
        reason = InvitationCard.trimToLimit(reason);
        if (Boolean.TRUE.equals(joined) || membershipLoading || loading
                || mode == InvitationCard.JoinMode.UNKNOWN
                || applying && reason == null
                || targetId == null || targetId.trim().isEmpty() || !same(expectedOwner)) return;
        // A zero generation from begin() aborts before any state or status changes.
        long generation = submission.begin();
        if (generation == 0) return;
        // Keep the application reason as the draft.
        if (applying) draft = reason;
        String expected = expectedOwner;
        applied = applying;
        failure = null;
        errorCode = 0;
        status.setValue(1);
        GeneralCallback callback = new GeneralCallback() {
            @Override
            public void onSuccess() {
                complete(generation, expected, 0, null);
            }

            @Override
            public void onFail(int code, String detail) {
                complete(generation, expected, code, detail);
            }
        };
        try {
            JSONObject body = ManagementRepository.singleJson("gid", targetId);
            // A JSONException from building the body is reported as failure code -1 through the
            // normal completion path.
            try { body.put("msgId", messageId).put("mid", mid)
                        .put("reason", reason == null ? "" : reason); }
            catch (JSONException e) {
                complete(generation, expected, -1, "邀请资料无效");
                return;
            }
            ManagementRepository.getOrCreate(AppApplication.getInstance())
                    .runGroupAction("join_invitation", body, (result, error) -> {
                        // The error value becomes the failure message with code -1.
                        if (error != null || result == null) complete(generation,
                                expected, -1, error); else {
                            // The server's pending flag overrides applied, so a direct-mode join
                            // that comes back pending does not set joined.
                            applied = result.optBoolean("pending");
                            complete(generation, expected, 0, null);
                        }
                    });
        } catch (RuntimeException e) {
            String logMessage = "Join unavailable: " + e.getClass().getSimpleName();
            // A synchronous throw is reported as failure -1 through the same generation and
            // account checks as an asynchronous failure.
            complete(generation, expected, -1, "暂时无法加入，请稍后重试");
        }
    }
}
