/*
 * Runs one chat screen. It reads message pages from the local Room database on a one-thread worker
 * and falls back to the chat SDK when a page holds messages stuck in sending. Live, offline,
 * updated and recalled messages are merged into the adapter on the main thread, and group state
 * such as mute, dismissal, exit and a pinned-message bar is driven from here. Almost every
 * asynchronous result carries the viewGeneration, historyRequest, account, IM user id and target
 * it started with, and is dropped on return if any of them changed. initView must run first
 * because it builds the adapter, caches and member worker; onDestroyView bumps the counters,
 * clears the queues and saves draft and scroll state.
 */
package com.jalrino.talk.ui.cxim.conversation.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.InvalidationTracker;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParser;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetConversationCallBack;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.selbelia.mpImSdk.Remote.OfflineMsgReceiveListener;
import com.selbelia.mpImSdk.Remote.OnRecallMessageListener;
import com.selbelia.mpImSdk.Remote.OnReceiveMessageListener;
import com.selbelia.mpImSdk.Remote.OnUpdateMessageListener;
import com.luck.picture.lib.tools.ScreenUtils;
import com.jalrino.common.baserx.RxManager;
import com.jalrino.common.util.ImageLoader;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.agent.AgentOutbox;
import com.jalrino.talk.ui.chat.ConversationCache;
import com.jalrino.talk.ui.chat.ConversationHistoryState;
import com.jalrino.talk.ui.chat.FriendInfoCache;
import com.jalrino.talk.ui.chat.GroupMemberAliasQueries;
import com.jalrino.talk.ui.chat.GroupMemberLookup;
import com.jalrino.talk.ui.chat.ImDbConnections;
import com.jalrino.talk.ui.chat.MessageQueries;
import com.jalrino.talk.ui.chat.ValueUtils;
import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.ui.cxim.adapter.ConversationMessageAdapter;
import com.jalrino.talk.ui.cxim.audio.AudioPlayer;
import com.jalrino.talk.ui.cxim.bean.MentionMemberEntity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.event.ConversationEnterEvent;
import com.jalrino.talk.ui.cxim.event.GroupClearEvent;
import com.jalrino.talk.ui.cxim.event.GroupDismissEvent;
import com.jalrino.talk.ui.cxim.event.GroupExitEvent;
import com.jalrino.talk.ui.cxim.event.GroupMuteEvent;
import com.jalrino.talk.ui.cxim.highlight.CardStateLoader;
import com.jalrino.talk.ui.cxim.highlight.TribeHighlightDetailActivity;
import com.jalrino.talk.ui.design.TextHelper;
import com.jalrino.talk.ui.management.ManagementHelper;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.management.MediaPreview;
import com.jalrino.talk.ui.management.MuteNotice;
import com.jalrino.talk.ui.management.PinMessageDialogs;
import com.jalrino.talk.ui.media.MediaSessions;
import com.jalrino.talk.ui.performance.ChatTransitionTrace;
import com.jalrino.talk.ui.performance.MessageIdUtils;
import com.jalrino.talk.ui.performance.MessageMerger;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.ui.performance.PerformanceTracer;
import com.jalrino.talk.ui.performance.RecallMessageUtils;
import com.jalrino.talk.ui.redpacket.bean.TransferStatusEvent;
import com.jalrino.talk.ui.role.GroupRoleCache;
import com.jalrino.talk.ui.sharing.ShareDialogs;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ChatAttachmentInfo;
import com.jalrino.talk.utils.ErrorMessageHelper;
import com.jalrino.talk.utils.MessageContentParser;
import com.jalrino.talk.utils.RichCard;
import com.jalrino.talk.widget.InputPanel;
import com.jalrino.talk.widget.KeyboardAwareLinearLayout;
import com.jalrino.talk.widget.MentionSpan;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.session.action.FavoritesAction;
import com.netease.nim.uikit.session.action.FileAction;
import com.netease.nim.uikit.session.action.GuessAction;
import com.netease.nim.uikit.session.actions.AlbumAction;
import com.netease.nim.uikit.session.actions.AudioCallAction;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.actions.CardAction;
import com.netease.nim.uikit.session.actions.PokeStampAction;
import com.netease.nim.uikit.session.actions.ShootAction;
import com.netease.nim.uikit.session.actions.VideoCallAction;
import com.netease.nim.uikit.session.emoji.MoonUtil;
import com.netease.nim.uikit.session.helper.MsgBkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class ConversationFragment extends BaseFragment implements KeyboardAwareLinearLayout.OnKeyboardShownListener, KeyboardAwareLinearLayout.OnKeyboardHiddenListener, InputPanel.InputPanelStateListener, OnUpdateMessageListener, OnReceiveMessageListener, OnRecallMessageListener, OfflineMsgReceiveListener {
    private static final String TAG = "convFragment";
    /**
     * Upper bound on first-page bootstrap attempts: once attempt reaches 6, readBootstrapStep
     * tells ConversationHistoryState that retries are exhausted. With historyRetryDelay the waits
     * before attempts 1 to 6 are 150, 300, 600, 1000, 2000 and 4000 ms, about 8 seconds in all.
     */
    private static final int MAX_EMPTY_HISTORY_RETRY = 6;
    /**
     * Request code passed to ChooseSessionNewActivity by onMultiForward; a RESULT_OK answer leaves
     * multi-select mode and empties the selection in onActivityResult.
     */
    public static final int REQUEST_CLEAR_MULTI_CODE = 10010;
    /**
     * Request code for the mention picker; on RESULT_OK onActivityResult reads a
     * MentionMemberEntity from the "RESULT_DATA" extra and inserts mention spans.
     */
    public static final int REQUEST_PICK_MENTION_CONTACT = 100;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.msgRecyclerView)
    public RecyclerView msgRecyclerView;
    @BindView(R.id.inputPanelFrameLayout)
    public InputPanel inputPanelFrameLayout;
    /**
     * Conversation id. Incoming callbacks are matched against it, and every asynchronous request
     * captures it so that a result for a previous target is discarded.
     */
    public String target;
    /**
     * Conversation type read from arguments or saved state: 1 turns on the group paths (roles,
     * management capabilities, mentions, mute, pinned bar) and 0 adds call actions and hides the
     * invalid-group tip.
     */
    public int ConvType;
    @BindView(R.id.message_activity_background)
    MsgBkImageView rvviewBk;

    private ConversationMessageAdapter mConversationMessageAdapter;
    LinearLayoutManager layoutManager;
    @BindView(R.id.rootLinearLayout)
    LinearLayout rootLinearLayout;
    @BindView(R.id.invalid_team_tip)
    LinearLayout invalid_team_tip;
    @BindView(R.id.invalid_team_text)
    TextView invalid_team_text;
    @BindView(R.id.txt_team_close_action)
    TextView txt_team_close_action;
    private MyToolbar mToolbar;
    /**
     * Last capability JSON from ManagementRepository for this group. It is reset to null in
     * onPause and when the server answers with a membership error, and read by
     * applyManagementComposer, bindPinnedMessage and getManagementCapabilities.
     */
    private JSONObject managementCapabilities;
    /**
     * Role cache for group members; created only for ConvType 1 in initView, started and stopped
     * with resume and pause, released in onDestroyView.
     */
    private GroupRoleCache memberRoles;
    /**
     * Sender profile cache; its callback redraws every row whose sender uid was just resolved, but
     * only while the generation it was built in is still current.
     */
    private FriendInfoCache senderProfiles;
    /**
     * Single-thread pool with an 8-slot queue and AbortPolicy for member lookups. It is rebuilt on
     * every initView and shut down in onDestroyView, so lookups queued for an old view never run
     * and a full queue surfaces as a rejected lookup.
     */
    private ExecutorService memberWorker;
    /**
     * Input panel state Bundle taken from saved state or from the panel in onSaveInstanceState and
     * onDestroyView; initView restores from it before falling back to the conversation's stored
     * draft JSON.
     */
    private Bundle restoredDraft;
    /**
     * LinearLayoutManager state saved in onDestroyView and reapplied in initView together with
     * preservedMessages.
     */
    private Parcelable restoredScroll;
    /**
     * Copy of the adapter list kept across a view teardown or a configuration change; when present
     * initView shows it directly instead of querying history.
     */
    private List<QueryMessageBean> preservedMessages;
    /**
     * Mid of the first visible row saved in onSaveInstanceState; a non-zero value after process
     * restore makes initView reload around that message instead of loading the latest page.
     */
    private long restoredAnchor;
    /**
     * Pixel offset of the anchored row from the list's top padding, reused when loadAroundMessage
     * lands on restoredAnchor.
     */
    private int restoredOffset;
    /**
     * View generation counter, incremented by initView, onDestroyView and setupConversation.
     * Closures capture it and do nothing if it moved on, which is how work from a torn-down view
     * is cancelled.
     */
    private int viewGeneration;
    /**
     * Account captured at initView; the read cursor is only written while this still equals both
     * the stored account and the IM user id.
     */
    private String readViewer;
    /**
     * True while the list rests at its end after the last scroll; new pages, live messages and
     * refreshes only jump to the last row while it holds.
     */
    boolean moveToBottom = true;
    /**
     * Seq of the oldest and newest adapter messages, rewritten by syncHistoryCursors and carried
     * through ConfigurationSnapshot.
     */
    long oldestSeq;
    long newestSeq;
    /**
     * Number of member lookups started for mentions and not yet answered; queueMemberMentions
     * refuses a fifth one with a toast, and onDestroyView resets it.
     */
    private int memberMentionRequests;
    /**
     * Whether the last legacy mute signal said muted (status 1).
     */
    private boolean legacyMuteRequested;
    /**
     * Counter bumped on every legacy mute signal and view rebuild; a mute lookup compares its
     * captured value to tell whether a newer signal arrived meanwhile.
     */
    private int legacyMuteRequest;
    /**
     * Set once exitGroup records that the group can no longer be used; after that the composer,
     * mute and capability paths leave the invalid-group tip alone.
     */
    private boolean legacyGroupUnavailable;
    /**
     * Guards against running two legacy mute lookups at once.
     */
    private boolean muteLookupInFlight;
    private boolean isTribeGroup;
    private boolean isOwner;
    private boolean loadingNewMessage;
    /**
     * Volatile because worker threads and posted tasks read it to stop touching views after
     * onDestroyView set it.
     */
    private volatile boolean isViewDestroyed = false;
    /**
     * One worker thread, two queue slots and AbortPolicy: at most one history read runs with two
     * waiting, and a fourth submission throws RejectedExecutionException, which submitHistory
     * turns into the failure hint. It lives as long as the fragment; onDestroyView only clears its
     * queue and onDestroy shuts it down.
     */
    private final ThreadPoolExecutor historyWorker = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<>(2), new ThreadPoolExecutor.AbortPolicy());
    /**
     * Same shape as historyWorker but reserved for pinned-message reads, so a slow pinned lookup
     * never blocks history pages; a rejection runs the caller's fallback on the main thread.
     */
    private final ThreadPoolExecutor pinnedWorker = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<>(2),
            new ThreadPoolExecutor.AbortPolicy());
    /**
     * Main-thread handler used to post worker results, delayed retries, the hint delay and the
     * debounce; onDestroyView and onDestroy remove everything still queued on it.
     */
    private final Handler historyMain = new Handler(Looper.getMainLooper());
    /**
     * Mid of the first and last non-null adapter messages, 0 when the list is empty. oldestMid is
     * also seeded from the "fromTargetMid" argument in onCreate, and 0 makes loadMoreOldMessages
     * run the bootstrap instead of paging.
     */
    long oldestMid;
    long newestMid;
    /**
     * Counts older pages merged at the head; it is only ever incremented.
     */
    int loadTimes = 0;
    /**
     * Set by the dismiss and exit events; both keep the composer hidden and the pinned bar cleared
     * afterwards.
     */
    private boolean mDismiss = false;
    private boolean mExit = false;
    /**
     * Draft text as last read from or written to the conversation extra; onDestroyView writes a
     * new extra only when the editor differs from it or the quote fields changed.
     */
    private String draft = "";
    /**
     * Runs when ManagementRepository reports a change for a group. Other groups and a detached
     * fragment are ignored; for any type the adapter and input panel refresh their management
     * state, and for groups the cached JSON is reapplied to the composer and pinned bar before a
     * fresh server load and a role refresh start.
     */
    private final ManagementRepository.ChangeListener managementListener = groupId -> {
        if (!TextUtils.equals(groupId, target) || !isAdded() || getView() == null) {
            return;
        }
        if (mConversationMessageAdapter != null) {
            mConversationMessageAdapter.refreshManagementVisibility();
        }
        if (inputPanelFrameLayout != null) {
            inputPanelFrameLayout.updateQuotePreview();
        }
        if (ConvType != 1) {
            return;
        }
        JSONObject capabilities = ManagementRepository.getOrCreate(requireContext()).getGroupJson(groupId);
        if (capabilities != null) {
            managementCapabilities = capabilities;
            applyManagementComposer();
        }
        // Called even when the repository has no JSON yet, so the bar is rebound, or hidden, from
        // whatever capabilities are currently held.
        bindPinnedMessage(managementCapabilities);
        refreshManagementCapabilities();
        if (memberRoles != null) {
            memberRoles.refresh(false);
        }
    };
    /**
     * Room database currently observed for invalidations. It is compared by identity, so a new
     * database instance after an account switch causes re-registration.
     */
    private ImDataBase historyDatabase;
    private InvalidationTracker.Observer historyObserver;
    /**
     * Debounces database invalidations: scheduling goes through historyMain.postDelayed with a 150
     * ms delay and cancelling through removeCallbacks, so reloads run on the main thread after
     * writes settle.
     */
    private final ConversationHistoryState.Debouncer storedHistoryRefresh = new ConversationHistoryState.Debouncer(
            runnable -> historyMain.postDelayed(runnable, 150), historyMain::removeCallbacks);
    /**
     * History request id, volatile because workers read it. RequestMsgHistory, loadAroundMessage
     * and onDestroyView increment it; paging and stored refreshes capture it without incrementing,
     * so any full reload supersedes them.
     */
    private volatile int historyRequest;
    /**
     * Pending task that shows the loading hint after a delay; historyHint removes it before every
     * update so an old delayed show cannot reappear.
     */
    private Runnable historyHintTask;
    /**
     * Trace session opened in onCreateView and closed in onDestroyView or on a failed create;
     * traceFirstData reports data-ready on it.
     */
    private ChatTransitionTrace.TraceSession chatEntry;
    /**
     * View generation in which the last stored messages were traced; traceFirstData uses it to
     * trace at most once per view.
     */
    private int sendTraceSnapshotGeneration = -1;
    /**
     * Allows one first-page bootstrap chain at a time. It is set by startBootstrap and cleared
     * when a step finishes, fails, or a new full load starts; the retry hint click also checks it.
     */
    private final AtomicBoolean firstPageBootstrapInFlight = new AtomicBoolean(false);
    /**
     * Timestamp taken in initView so the first-page trace measures from view setup to data shown.
     */
    private long messagePageStarted;
    /**
     * Reason last given to exitGroup, -1 until then; pinnedMembershipAvailable and
     * refreshOwnGroupRole read it.
     */
    private int memberGroupStatus = -1;
    private MediaPreview pinnedPreview;
    /**
     * Composite key of the pinned message and the session it was bound in; a new key discards the
     * cached preview, request token and rate limiter.
     */
    private String pinnedPreviewKey;
    /**
     * Rate limiter for local preview lookups, recreated with each new pinned key and fed the
     * outcome of each lookup.
     */
    private MediaPreview.RateLimiter pinnedPreviewLookup;
    /**
     * Preview last drawn into the thumbnail, compared to skip reloading the same image.
     */
    private MediaPreview pinnedRenderedPreview;
    /**
     * Identity token for the current pinned binding. Callbacks compare it with ==, so
     * clearPinnedPreview setting it to null invalidates every outstanding pinned task.
     */
    private Object pinnedPreviewRequest;
    /**
     * Unregister action returned by the highlight card listener; run before rebinding and on view
     * teardown.
     */
    private Runnable pinnedHighlightWatch;
    private CardStateLoader highlightCards;
    /**
     * Session string the current CardStateLoader was built for; a change in target, account or
     * tokens makes highlightCardStates build a new loader.
     */
    private String highlightCardsSession;
    private RxManager mRxManager;
    /**
     * Generation for capability loads, incremented on every request and in onPause so that any
     * older answer is ignored.
     */
    private int managementCapabilityGeneration;
    /**
     * True when a further newer page may exist; the scroll listener only pages forward while it
     * holds, and an empty forward page clears it.
     */
    private boolean shouldContinueLoadNewMessage = false;
    /**
     * Quote fields of the last persisted draft. The defaults "", "" and "active" match those used
     * when reading the extra and when comparing in onDestroyView, so an absent quote compares
     * equal and does not force a rewrite.
     */
    private String draftQuoteSender;

    private String draftQuoteSummary;

    private String draftQuoteMedia;

    private String draftQuoteGid = "";

    private String draftQuoteMessageId = "";

    private String draftQuoteState = "active";

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_conversation;
    }

    @Override
    public void initPresenter() {
    }

    /**
     * Clamps retry to 0..5 and picks from the table: retry 2 gives 600 ms, any value above 5 gives
     * 4000 ms and a negative one 150 ms.
     */
    private static long historyRetryDelay(int retry) {
        return new long[]{150, 300, 600, 1000, 2000, 4000}[Math.max(0, Math.min(5, retry))];
    }

    /**
     * Replaces any previous trace session with a fresh one before the view is built. If
     * super.onCreateView throws, attached stays false and the finally block closes the new session
     * so it is not left open.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (chatEntry != null) {
            chatEntry.close();
        }
        chatEntry = ChatTransitionTrace.startSession();
        boolean attached = false;
        try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.FRAGMENT_CREATE)) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            attached = true;
            return view;
        } finally {
            if (!attached && chatEntry != null) {
                chatEntry.close();
                chatEntry = null;
            }
        }
    }

    @Override
    protected void initView() {
        try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.FRAGMENT_INIT)) {
            // Resets every per-view flag before anything is posted, since callbacks from the
            // previous view compare against these values.
            isViewDestroyed = false;
            readViewer = AppPrefs.getAccount();
            // Incremented before the caches are built so their callbacks capture the new
            // generation.
            viewGeneration++;
            if (memberWorker != null) {
                // Interrupts and discards lookups from a previous view before a fresh pool
                // replaces it.
                memberWorker.shutdownNow();
            }
            memberWorker = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<>(8), new ThreadPoolExecutor.AbortPolicy());
            memberMentionRequests = 0;
            muteLookupInFlight = false;
            legacyMuteRequested = false;
            // Bumping the mute counter makes a mute lookup from the old view restart or quit when
            // it answers.
            legacyMuteRequest++;
            memberGroupStatus = -1;
            firstPageBootstrapInFlight.set(false);
            loadingNewMessage = false;
            messagePageStarted = PerformanceLog.now();
            int generation = viewGeneration;
            if (ConvType == 1) {
                // The role cache's callback only redraws visible rows whose direction is not 1,
                // passing "member-role-display" as the payload so the adapter can do a partial
                // bind.
                memberRoles = new GroupRoleCache(target, () -> {
                    if (isViewDestroyed || generation != viewGeneration || mConversationMessageAdapter == null) {
                        return;
                    }
                    List<QueryMessageBean> messages = mConversationMessageAdapter.getMessages();
                    if (msgRecyclerView == null || !(msgRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                        return;
                    }
                    LinearLayoutManager manager = (LinearLayoutManager) msgRecyclerView.getLayoutManager();
                    int first = manager.findFirstVisibleItemPosition();
                    int last = manager.findLastVisibleItemPosition();
                    // An empty or not yet laid out list reports -1, so there is nothing to redraw.
                    if (first < 0 || last < first) {
                        return;
                    }
                    for (int i = first; i <= last && i < messages.size(); i++) {
                        if (messages.get(i) != null && messages.get(i).getDirection() != 1) {
                            mConversationMessageAdapter.notifyItemChanged(i, "member-role-display");
                        }
                    }
                });
            }
            senderProfiles = new FriendInfoCache(uid -> {
                if (isViewDestroyed || generation != viewGeneration || mConversationMessageAdapter == null) {
                    return;
                }
                List<QueryMessageBean> messages = mConversationMessageAdapter.getMessages();
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i) != null && TextUtils.equals(uid, messages.get(i).getFrom())) {
                        mConversationMessageAdapter.notifyItemChanged(i);
                    }
                }
            });
            // A matching snapshot taken before a configuration change restores the message list,
            // draft, scroll state, cursors and paging flag without any database read; a snapshot
            // for another target or type is ignored.
            ConversationActivity activity = (ConversationActivity) getActivity();
            ConfigurationSnapshot restored = activity.takeConfigurationSnapshot();
            if (restored != null && TextUtils.equals(restored.target, target) && restored.convType == ConvType) {
                preservedMessages = restored.messages;
                restoredDraft = restored.draft;
                restoredScroll = restored.scrollState;
                oldestMid = restored.oldestMid;
                newestMid = restored.newestMid;
                oldestSeq = restored.oldestSeq;
                newestSeq = restored.newestSeq;
                moveToBottom = restored.moveToBottom;
                shouldContinueLoadNewMessage = restored.continueLoadNew;
            }
            if (ConvType == 0) {
                invalid_team_tip.setVisibility(View.GONE);
            }

            // Registers for SDK message events; each handler re-checks target and generation, and
            // onDestroyView removes all four registrations.
            ChatManager.Instance().addUpdateMessageListener(this);
            ChatManager.Instance().addMessageReceiveListner(this);
            ChatManager.Instance().addRecallMessageListner(this);
            ChatManager.Instance().addOfflineMsgReceiveListener(this);


            // Creates mRxManager, so it must run before the Rx subscriptions below.
            initChatBackground();
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            layoutManager = new LinearLayoutManager(getActivity());

            mConversationMessageAdapter = new ConversationMessageAdapter(new ArrayList<>(), this);

            msgRecyclerView.setLayoutManager(layoutManager);
            msgRecyclerView.setAdapter(mConversationMessageAdapter);
            // On every idle scroll: visible senders are prioritised for profile loading,
            // moveToBottom is set from whether the list can still scroll down, and at the end a
            // further newer page is requested if one may exist.
            msgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }
                    prioritizeVisibleSenders();
                    if (recyclerView.canScrollVertically(1)) {
                        moveToBottom = false;
                    } else {
                        moveToBottom = true;
                        // Forward paging needs a known cursor, no page in flight, the continue
                        // flag, and the last fully visible row within the final two positions.
                        // With 40 items the last visible position must be 38 or 39.
                        if ((newestMid != -1 || oldestMid != 0) && !loadingNewMessage && shouldContinueLoadNewMessage
                                && layoutManager.findLastCompletelyVisibleItemPosition() > mConversationMessageAdapter.getItemCount() - 3) {
                            //滑到底了，继续获取新消息。
                            loadMoreNewMessages();
                        }
                    }
                }
            });
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull to refresh loads the page of older messages above the current top.
                    loadMoreOldMessages();
                }
            });

            boolean isFromSearch = ((ConversationActivity) getActivity()).isFromSearch();
            long fromMid = ((ConversationActivity) getActivity()).getFromTargetMid();
            // Order of precedence: preserved list from this fragment, then a saved anchor after
            // process restore, then a search jump, then the latest page.
            if (preservedMessages != null) {
                try (ChatTransitionTrace.PhaseTrace ignoredData = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.DATA_SUBMIT)) {
                    mConversationMessageAdapter.addMessagesAtTail(preservedMessages);
                }
                // Scroll state is applied after the list is submitted so the layout manager has
                // items to restore onto.
                layoutManager.onRestoreInstanceState(restoredScroll);
                traceFirstData(ChatTransitionTrace.Source.RESTORED, preservedMessages.size());
            } else if (restoredAnchor != 0L) {
                // loadAroundMessage is asynchronous; when it finishes it scrolls to the anchor
                // itself, using restoredOffset because restoredAnchor equals the requested mid.
                loadAroundMessage(restoredAnchor, target, ChatTransitionTrace.Source.RESTORED);
                List<QueryMessageBean> anchored = mConversationMessageAdapter.getMessages();
                for (int i = 0; i < anchored.size(); i++) {
                    if (anchored.get(i).getMid() == restoredAnchor) {
                        layoutManager.scrollToPositionWithOffset(i, restoredOffset);
                        break;
                    }
                }
            } else if (isFromSearch) {
                loadAroundMessage(fromMid, target);
            } else {
                RequestMsgHistory();
            }

            // The input panel gets this fragment, the root view and the action list;
            // setupConversation then binds it to the target and type.
            inputPanelFrameLayout.initialize(this, rootView, getActionList());
            inputPanelFrameLayout.setupConversation(target, ConvType);
            inputPanelFrameLayout.setOnConversationInputPanelStateChangeListener(this);

            // Announces entry into this conversation on the EventBus.
            EventBus.getDefault().post(new ConversationEnterEvent(target));

            // Starts the owner lookup that decides whether the close-group action may be shown.
            refreshOwnGroupRole();


            // When the "isChecked" Rx event fires, the multi-select buttons get the current
            // selection count; an empty selection leaves them unchanged.
            mRxManager.subscribe("isChecked", o -> {

                if (inputPanelFrameLayout == null) {
                    return;
                }

                ArrayList<QueryMessageBean> messages = mConversationMessageAdapter.getmSelectedMsgs();


                if (messages == null || messages.isEmpty()) {
                    return;
                }
                inputPanelFrameLayout.setMulitButtonStatus(messages.size());

            });


            /* 转账状态改变**/
            mRxManager.subscribe("Transfer", new Action1<TransferStatusEvent>() {
                @Override
                public void call(TransferStatusEvent transferEvent) {
                    try {
                        // Writes the new transfer status into the message's JSON content and hands
                        // it to the SDK; malformed content is rethrown as a RuntimeException.
                        String serverStatus = transferEvent.getStatus();
                        String test = "call: 转账Rx收到召唤，修改后状态：" + serverStatus;
                        QueryMessageBean message = transferEvent.getMessage();
                        JSONObject testtranfer = new JSONObject(message.getContent());
                        testtranfer.put("status", serverStatus);

                        ChatManager.Instance().updateMessageContent(message, testtranfer.toString());

                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            /**
             * 还原数据
             */
            if (restoredDraft != null) {
                // A restored Bundle wins over the stored conversation draft; draft is set from its
                // text so an unchanged editor is not written back on teardown.
                draft = ValueUtils.orDefault(true, restoredDraft.getString("text"), null);
                inputPanelFrameLayout.restoreState(restoredDraft);
            } else if (getActivity() != null) {
                String localExt = ((ConversationActivity) getActivity()).getLocalExt();
                if (!TextUtils.isEmpty(localExt)) {
                    try {
                        JSONObject jsonObject = new JSONObject(localExt);
                        // Draft JSON from the conversation's local extra: "draft" holds the text
                        // and the quote_* keys the quoted message, with "active" as the default
                        // quote state.
                        draft = jsonObject.optString("draft");
                        draftQuoteSender = jsonObject.optString("quote_sender", null);
                        draftQuoteSummary = jsonObject.optString("quote_summary", null);
                        draftQuoteMedia = jsonObject.optString("quote_media", null);
                        draftQuoteGid = jsonObject.optString("quote_gid", "");
                        draftQuoteMessageId = jsonObject.optString("quote_message_id", "");
                        draftQuoteState = jsonObject.optString("quote_state", "active");
                        Bundle state = new Bundle();
                        state.putString("text", draft);
                        // Places the cursor after the restored text.
                        state.putInt("selection", draft.length());
                        // Quote keys are only passed on when a summary exists, so a draft without
                        // a quote restores as plain text.
                        if (draftQuoteSummary != null) {
                            state.putString("quote_sender", draftQuoteSender);
                            state.putString("quote_summary", draftQuoteSummary);
                            state.putString("quote_media", draftQuoteMedia);
                            state.putString("quote_gid", jsonObject.optString("quote_gid", ""));
                            state.putString("quote_message_id", jsonObject.optString("quote_message_id", ""));
                            state.putString("quote_state", jsonObject.optString("quote_state", "active"));
                        }
                        inputPanelFrameLayout.restoreState(state);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    inputPanelFrameLayout.setEditTextContent("");
                }
            }

            // Mention requests published on "mentionIds" go through mentionMember, which only acts
            // while resumed.
            mRxManager.subscribe("mentionIds", this::mentionMember);
            initListener();

            // A fragment opened with the "fromSearch" argument hides the composer entirely.
            boolean localInvisible = getArguments().getBoolean("fromSearch");

            if (inputPanelFrameLayout != null) {
                inputPanelFrameLayout.setVisibility(localInvisible ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * The touch listener collapses the input panel when a touch ends on the list and returns false
     * so scrolling and item clicks still work. The close action asks the SDK to dismiss the group,
     * shows the error text or a code lookup on failure, and on success finishes the activity.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        msgRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    inputPanelFrameLayout.hidePanelsIfVisible(false);
                }
                return false;
            }
        });
        msgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                String test = "onScrollStateChanged: " + newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        txt_team_close_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatManager.Instance().DismissGroup(target, new GeneralCallback() {
                    @Override
                    public void onFail(int errorCode, String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show(ErrorMessageHelper.getInstance(getActivity()).getMessage(errorCode));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // 部落群：额外同步部落解散状态，失败不影响解散结果
                        if (isTribeGroup) {
                            try {
                                TribeApi.dissolveTribe(target, new MinaApi.ResultCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void data) {
                                        String msg = "tribeDissolve 同步成功 tid=" + target;
                                    }

                                    @Override
                                    public void onFailed(String errorCode, String errorMsg) {
                                        Log.e(TAG, "tribeDissolve 同步失败 tid=" + target + ", code=" + errorCode + ", msg=" + errorMsg);
                                        ToastUtils.show("部落已解散，列表状态同步中，请稍后刷新");
                                    }
                                });
                            } catch (Exception e) {
                                Log.e(TAG, "tribeDissolve 调用异常 tid=" + target, e);
                                ToastUtils.show("部落已解散，列表状态同步中，请稍后刷新");
                            }
                        }
                        ToastUtils.show(isTribeGroup ? "部落群聊已解散" : "群聊已解散");
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Creates the Rx manager used by every Rx subscription in this fragment, re-applies the
     * background whenever "refreshChatBackground" fires, and applies it once now.
     */
    private void initChatBackground() {
        mRxManager = new RxManager();
        mRxManager.subscribe("refreshChatBackground", new Action1<String>() {
            @Override
            public void call(String chatTarget) {
                refreshOwnChatBackground();
            }
        });
        refreshOwnChatBackground();
    }

    /**
     * Keeps the activity's toolbar so multi-select can swap its navigation button and hide menu
     * items.
     */
    public void endueToolBar(MyToolbar toolbar) {
        mToolbar = toolbar;
    }

    /**
     * Switches the adapter's selection mode and redraws every row.
     */
    public void onMulitSelect(boolean show) {
        if (null != mConversationMessageAdapter) {
            mConversationMessageAdapter.setbMulitSelect(show);
            mConversationMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enters or leaves multi-select. Entering hides the bottom input area, shows the forward
     * control, replaces the navigation icon with a cancel Button at child index 0 and hides all
     * menu items; leaving reverses each step. Does nothing before the input panel exists.
     */
    public void onMulitSelected(boolean slected) {

        if (inputPanelFrameLayout == null) {
            return;
        }

        onMulitSelect(slected);

        if (slected) {

            inputPanelFrameLayout.hideBottomLayout();
        } else {

            inputPanelFrameLayout.showBottomLayout();
        }

        /**多选状态下，改变底部转发按钮图标**/
        inputPanelFrameLayout.setMultiForwardVisible(slected);


        /**取消多选**/
        if (null != mToolbar) {
            if (slected) {
                mToolbar.setNavigationIcon(null);
                Button btnCancel = new Button(getActivity(), null, R.attr.toolbarNavigationButtonStyle);
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.START | Gravity.TOP;
                btnCancel.setLayoutParams(params);
                btnCancel.setGravity(Gravity.CENTER_VERTICAL);
                btnCancel.setText("取消");
                btnCancel.setTextColor(ContextCompat.getColor(getActivity(), R.color.im_text_primary));
                btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                btnCancel.setBackground(null);
                btnCancel.setMinimumWidth(0);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMulitSelected(false);
                        clearMulitSelect();
                    }
                });
                // Inserted at index 0 so the leave branch can find it there; that branch only
                // removes child 0 when it is a Button, so repeated calls do not remove the title.
                mToolbar.addView(btnCancel, 0);
            } else {
                if (mToolbar.getChildAt(0) instanceof Button) {
                    mToolbar.removeViewAt(0);
                }
                mToolbar.setNavigationIcon(R.mipmap.app_btn_back_dark);
            }
            if (mToolbar.getMenu() != null) {
                for (int i = 0; i < mToolbar.getMenu().size(); i++) {
                    if (mToolbar.getMenu().getItem(i) != null) {
                        mToolbar.getMenu().getItem(i).setVisible(!slected);
                    }
                }
            }
        }
    }

    /***
     * 转发多选
     */
    public void onMultiForward() {

        // Forwards the selected messages through ChooseSessionNewActivity; an empty selection does
        // nothing and more than 15 messages is refused with a toast.
        ArrayList<QueryMessageBean> messages = mConversationMessageAdapter.getmSelectedMsgs();


        if (messages == null || messages.isEmpty()) {
            return;
        }

        if (messages.size() > 15) {
            ToastUtils.show("最多支持转发15条消息");
            return;
        }


        ChooseSessionNewActivity.startAction(getActivity(), messages, true, REQUEST_CLEAR_MULTI_CODE);

    }

    /**
     * Drops every selected message and redraws the list; the multi-select mode itself is left to
     * onMulitSelected.
     */
    public void clearMulitSelect() {

        if (null != mConversationMessageAdapter) {

            mConversationMessageAdapter.removeAllSelectedMsg();
            mConversationMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the panel actions. A one-to-one chat with a bot id gets album, shoot and file only;
     * other one-to-one chats add audio and video calls before card, poke stamp, favorites, file
     * and guess; groups get the same list without the calls.
     */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new AlbumAction(this));
        actions.add(new ShootAction(this));
        if (ConvType == 0 && AgentOutbox.isBotId(target)) {
            actions.add(new FileAction(this));
            return actions;
        }
        if (ConvType == 0) {
            actions.add(new AudioCallAction(this));
        }
        if (ConvType == 0) {
            actions.add(new VideoCallAction(this));
        }
        actions.add(new CardAction(this));
        actions.add(new PokeStampAction(this));
        actions.add(new FavoritesAction(this));
        actions.add(new FileAction(this));
        actions.add(new GuessAction(this));
        return actions;
    }

    /**
     * 刷新聊天背景图片
     */
    private void refreshOwnChatBackground() {
        // The per-target preference holds either a drawable resource id or a URL: a value that
        // parses as an int is shown as a resource, anything else as a URL, and an empty value
        // clears the image. Runs on the UI thread because the Rx event may arrive elsewhere.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (!isAdded() || rvviewBk == null || TextUtils.isEmpty(target)) return;
            String chatBackground = AppPrefs.getChatConfigString(target);
            if (TextUtils.isEmpty(chatBackground)) {
                Glide.with(rvviewBk).clear(rvviewBk);
                rvviewBk.setImageDrawable(null);
                return;
            }
            try {
                ImageLoader.displayResource(AppApplication.getInstance(), rvviewBk, Integer.parseInt(chatBackground));
            } catch (NumberFormatException e) {
                ImageLoader.displayUrl(AppApplication.getInstance(), rvviewBk, chatBackground);
            }
        });
    }

    /**
     * Looks up the signed-in account in this group's member table: member type 2 marks the owner.
     * The answer is used only when fresh and the account still equals the IM user id, and the
     * close button is only touched when exitGroup reported reason 1 and the group was not since
     * exited or dismissed.
     */
    private void refreshOwnGroupRole() {
        isOwner = false;
        if (ConvType != 1) {
            return;
        }
        String account = AppPrefs.getAccount();
        lookupMembers(Collections.singletonList(account), (membersByAccount, fresh) -> {
            if (!fresh || !TextUtils.equals(account, ChatManager.Instance().getUserId())) {
                return;
            }
            GroupMemberDb member = membersByAccount == null ? null : membersByAccount.get(account);
            boolean owner = member != null && member.getType() == 2;
            isOwner = owner;
            if (memberGroupStatus == 1 && legacyGroupUnavailable && !mExit && !mDismiss && txt_team_close_action != null) {
                txt_team_close_action.setVisibility(owner ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * True when the screen was opened from search or the fragment has no activity; the mute paths
     * then leave the composer alone.
     */
    private boolean memberSearchMode() {
        return getActivity() == null || ((ConversationActivity) getActivity()).isFromSearch();
    }

    /**
     * Returns true when management state decided the composer. A mute notice hides the panel and
     * shows its title in bold at 15/13 of the base size over the subtitle; enabled capabilities
     * outside search show the panel. It returns false, without changing views, for a one-to-one
     * chat, an unusable, exited or dismissed group, or disabled capabilities, leaving the legacy
     * mute logic to decide.
     */
    private boolean applyManagementComposer() {
        if (inputPanelFrameLayout == null || invalid_team_tip == null || legacyGroupUnavailable || mExit || mDismiss || ConvType != 1) {
            return false;
        }
        MuteNotice muteNotice = ManagementRepository.getOrCreate(requireContext()).getMuteInfo(target);
        if (muteNotice != null) {
            inputPanelFrameLayout.setVisibility(View.GONE);
            invalid_team_tip.setVisibility(View.VISIBLE);
            SpannableString title = new SpannableString(muteNotice.title + "\n" + muteNotice.subtitle);
            title.setSpan(new StyleSpan(Typeface.BOLD), 0, muteNotice.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new RelativeSizeSpan(15f / 13f), 0, muteNotice.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.im_text_primary)), 0, muteNotice.title.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            invalid_team_text.setText(title);
            return true;
        }
        if (managementCapabilities == null || !managementCapabilities.optBoolean("enabled")
                || ((ConversationActivity) getActivity()).isFromSearch()) {
            return false;
        }
        inputPanelFrameLayout.setVisibility(View.VISIBLE);
        invalid_team_tip.setVisibility(View.GONE);
        return true;
    }

    /**
     * Requests fresh capabilities for this group. The generation is incremented before the early
     * return so an older answer is dropped even when no new request starts; an answer also needs
     * the same target, IM user and raw token. Success stores and applies the JSON; the three
     * membership errors clear it and hide the pinned bar; any other error keeps the previous JSON.
     */
    private void refreshManagementCapabilities() {
        int attempt = ++managementCapabilityGeneration;
        if (ConvType != 1 || !isAdded()) {
            return;
        }
        String requestTarget = target;
        String requestUser = ChatManager.Instance().getUserId();
        String requestToken = AppPrefs.getImTokenRaw();
        ManagementRepository.getOrCreate(requireContext()).fetchGroupCapabilities(requestTarget, (capabilities, error) -> {
            if (attempt != managementCapabilityGeneration || !isAdded() || getView() == null
                    || !TextUtils.equals(requestTarget, target)
                    || !TextUtils.equals(requestUser, ChatManager.Instance().getUserId())
                    || !TextUtils.equals(requestToken, AppPrefs.getImTokenRaw())) {
                return;
            }
            if (error == null && capabilities != null) {
                managementCapabilities = capabilities;
                applyManagementComposer();
                bindPinnedMessage(capabilities);
                return;
            }
            if (TextUtils.equals(error, ManagementRepository.toErrorMessage("not_group_member"))
                    || TextUtils.equals(error, ManagementRepository.toErrorMessage("invalid_group"))
                    || TextUtils.equals(error, ManagementRepository.toErrorMessage("group_not_found"))) {
                managementCapabilities = null;
                bindPinnedMessage(null);
            }
        });
    }

    /**
     * Shows, updates or hides the pinned-message bar from capabilities.pinnedMessage. The bar is
     * hidden for non-groups, lost membership, a missing or non-positive messageId, or a message
     * marked unavailable. A pinned highlight whose tid matches this group follows the card's
     * state; other messages get a local media preview read on pinnedWorker.
     */
    private void bindPinnedMessage(JSONObject capabilities) {
        // Unregisters the previous highlight listener first so a card from an earlier binding
        // cannot change this bar.
        if (pinnedHighlightWatch != null) {
            pinnedHighlightWatch.run();
            pinnedHighlightWatch = null;
        }
        if (getView() == null) return;
        View pinnedBar = getView().findViewById(R.id.im_pinned_message_bar);
        JSONObject pinned = capabilities == null ? null : capabilities.optJSONObject("pinnedMessage");
        if (ConvType != 1
                || !pinnedMembershipAvailable(capabilities)
                || pinned == null || pinned.optLong("messageId") <= 0
                || ManagementRepository.getOrCreate(requireContext()).isMessageUnavailable(target, pinned.optLong("messageId"))) {
            clearPinnedPreview();
            pinnedBar.setVisibility(View.GONE);
            return;
        }
        long messageId = pinned.optLong("messageId");
        String boundTarget = target;
        String boundUser = ChatManager.Instance().getUserId();
        String boundToken = AppPrefs.getImTokenRaw();
        int boundGeneration = viewGeneration;
        String boundAccount = AppPrefs.getAccount();
        String boundAccountGeneration = AppPrefs.getUserTokenGeneration();
        // Joins view generation, target, message id, highlight id, highlight tid, user, token,
        // account and account generation with "|". Re-binding the same pin in the same session
        // yields the same key and keeps the cached preview; changing any part starts over.
        String pinnedKey = boundGeneration + "|" + boundTarget + "|" + messageId + "|" + pinned.optInt("highlightId") + "|"
                + pinned.optString("highlightTid") + "|" + boundUser + "|" + boundToken + "|" + boundAccount + "|"
                + boundAccountGeneration;
        if (!TextUtils.equals(pinnedKey, pinnedPreviewKey)) {
            clearPinnedPreview();
            pinnedPreviewKey = pinnedKey;
            pinnedPreviewRequest = new Object();
            pinnedPreviewLookup = new MediaPreview.RateLimiter();
        }
        Object previewToken = pinnedPreviewRequest;
        // Every callback from this binding checks this supplier, so a change of view, token,
        // target, account or membership makes late results no-ops.
        BooleanSupplier active = () -> isPinnedPreviewCurrent(boundGeneration, previewToken, boundTarget, boundUser, boundToken, boundAccount,
                boundAccountGeneration);
        pinnedBar.setVisibility(View.VISIBLE);
        TextView summary = pinnedBar.findViewById(R.id.im_pinned_message_summary);
        String summaryText = MessageContentParser.sanitizeSummary(pinned.optString("summary", "[消息]"));
        MoonUtil.identifyFaceExpression(requireContext(), summary, "置顶消息\n" + summaryText, 0);
        int highlightId = pinned.optInt("highlightId");
        // Card-backed only when highlightId is positive and the highlight belongs to this same
        // group.
        boolean cardBacked = highlightId > 0 && TextUtils.equals(target, pinned.optString("highlightTid"));
        if (cardBacked) {
            // A withdrawn card hides the bar, an active one replaces the summary with its title,
            // or a fixed label when the title is empty; other statuses leave the bar as it is.
            pinnedHighlightWatch = highlightCardStates().registerListener(highlightId, highlight -> {
                if (active.getAsBoolean()) {
                    if ("withdrawn".equals(highlight.status)) {
                        clearPinnedPreview();
                        pinnedBar.setVisibility(View.GONE);
                    } else if ("active".equals(highlight.status)) {
                        summary.setText("置顶精华\n" + (highlight.title.isEmpty() ? "部落精华" : highlight.title));
                    }
                }
            });
        }
        if (!cardBacked) {
            // A preview already cached for this key is redrawn without a new read; otherwise a
            // read starts only if the rate limiter grants one now.
            if (pinnedPreview != null) {
                renderPinnedPreview(pinnedBar, pinnedPreview);
            } else if (pinnedPreviewLookup.tryAcquire(SystemClock.elapsedRealtime())) {
                Context appContext = requireContext().getApplicationContext();
                submitPinned(() -> loadPinnedPreview(boundUser, boundToken, boundAccount, boundAccountGeneration, appContext,
                        boundTarget, messageId, active, pinnedBar), () -> {
                    // A rejected submission still reports a failed lookup to the limiter.
                    if (active.getAsBoolean()) pinnedPreviewLookup.onResult(false);
                });
            }
        }
        pinnedBar.setContentDescription("查看置顶消息");
        // Tapping opens the highlight detail for a card-backed pin. Otherwise the message is read
        // on pinnedWorker and, if it is a type 1 message of this conversation, the list reloads
        // around its mid; a message not stored locally shows a toast instead.
        pinnedBar.setOnClickListener(view -> {
            if (!active.getAsBoolean()) return;
            if (cardBacked) {
                TribeHighlightDetailActivity.startAction(requireContext(), boundTarget, highlightId);
                return;
            }
            Context appContext = requireContext().getApplicationContext();
            submitPinned(() -> {
                MessageDB message;
                try {
                    DBHelper db = DBHelper.getInstance(appContext);
                    // Skips the read when the IM user changed, so another account's database is
                    // never searched.
                    message = TextUtils.equals(boundUser, ChatManager.Instance().getUserId()) && db.imDAO != null
                            ? db.imDAO.getMessageByMsgId(messageId) : null;
                } catch (RuntimeException ignored) {
                    return;
                }
                MessageDB source = message;
                historyMain.post(() -> {
                    if (!active.getAsBoolean()) {
                        return;
                    }
                    if (source == null || source.getType() != 1
                            || !TextUtils.equals(boundTarget, source.getConvId())) {
                        ToastUtils.show("这条置顶消息尚未同步到本机");
                        return;
                    }
                    loadAroundMessage(source.getMid(), boundTarget);
                });
            }, () -> {
                if (active.getAsBoolean()) ToastUtils.show("消息加载繁忙，请稍后重试");
            });
        });
        View close = pinnedBar.findViewById(R.id.im_pinned_message_close);
        // The close control is only visible when ManagementHelper allows managing messages; the
        // unpin dialog receives the active supplier so it can tell when the binding went stale.
        close.setVisibility(ManagementHelper.canManageMessages(capabilities) ? View.VISIBLE : View.GONE);
        close.setOnClickListener(view -> {
            if (active.getAsBoolean()) PinMessageDialogs.unpinMessage(getActivity(), boundTarget, messageId, active);
        });
    }

    /**
     * Combines exit, dismiss, group-unusable, repository restriction, self-ban and role flags into
     * one check. A missing capabilities object counts as not banned with role 99 and no role key.
     */
    private boolean pinnedMembershipAvailable(JSONObject capabilities) {
        return MediaPreview.isUnrestricted(mExit, mDismiss, legacyGroupUnavailable || GroupMemberLookup.isValidType(memberGroupStatus),
                ManagementRepository.getOrCreate(requireContext()).isBanned(target),
                capabilities != null && capabilities.optBoolean("selfBanned"),
                capabilities != null && capabilities.has("role"),
                capabilities == null ? 99 : capabilities.optInt("role", 99));
    }

    /**
     * True only while the view, generation, pinned token, target, IM user, tokens, account and
     * membership all match what the binding captured; the token is compared by identity.
     */
    public boolean isPinnedPreviewCurrent(int generation, Object token, String boundTarget, String boundUser, String boundToken, String boundAccount,
            String boundAccountGeneration) {
        return !isViewDestroyed && isAdded() && getView() != null && generation == viewGeneration
                && token == pinnedPreviewRequest && TextUtils.equals(boundTarget, target)
                && TextUtils.equals(boundUser, ChatManager.Instance().getUserId())
                && TextUtils.equals(boundToken, AppPrefs.getImTokenRaw())
                && TextUtils.equals(boundAccount, AppPrefs.getAccount())
                && TextUtils.equals(boundAccountGeneration, AppPrefs.getUserTokenGeneration())
                && pinnedMembershipAvailable(managementCapabilities);
    }

    // 在后台线程读取置顶消息的本地媒体预览，结果回到主线程渲染
    public void loadPinnedPreview(String boundUser, String boundToken, String boundAccount, String boundAccountGeneration, Context appContext,
            String boundTarget, long messageId, BooleanSupplier active, View pinnedBar) {
        // Returns before any database access if the session changed since the bind.
        if (!TextUtils.equals(boundUser, ChatManager.Instance().getUserId()) || !TextUtils.equals(boundToken, AppPrefs.getImTokenRaw())
                || !TextUtils.equals(boundAccount, AppPrefs.getAccount())
                || !TextUtils.equals(boundAccountGeneration, AppPrefs.getUserTokenGeneration())) {
            return;
        }
        boolean unavailable = false;
        boolean sourceMatched = false;
        MediaPreview preview = null;
        try {
            // Any tombstone status other than "active" marks the pin unavailable and skips the
            // preview.
            unavailable = !"active".equals(ManagementRepository.getOrCreate(appContext).getTombstoneStatus(boundUser, boundTarget,
                    String.valueOf(messageId)));
            DBHelper db = DBHelper.getInstance(appContext);
            MessageDB source = db.imDAO == null ? null : db.imDAO.getMessageByMsgId(messageId);
            sourceMatched = !unavailable && source != null && source.getType() == 1
                    && TextUtils.equals(boundTarget, source.getConvId());
            // Only content types 3 and 6 get a preview; a blank one is built first so a card that
            // fails to parse still yields a media type.
            if (sourceMatched && (source.getContent_type() == 3 || source.getContent_type() == 6)) {
                preview = MediaPreview.forMedia(source.getContent_type(), "", "", "", false);
                RichCard card = RichCard.fromTypedJson(source.getContent_type(), source.getContent());
                if (card != null) {
                    boolean assetBacked = !card.assetId.isEmpty();
                    // Asset-backed cards load through a URL built by MediaSessions from the asset
                    // id, revision and mime; other cards use their media field, and type 3 also
                    // resolves the "localPath" stored in the content.
                    String source0 = assetBacked ? MediaSessions.getInstance().buildUrl(boundTarget, card.assetId, card.assetRevision,
                            card.mime) : card.media;
                    String url = !assetBacked && source.getContent_type() == 3
                            ? ChatAttachmentInfo.existingFileOr(new JSONObject(source.getContent()).optString("localPath"), "") : "";
                    preview = MediaPreview.forMedia(source.getContent_type(), url, card.thumb, source0, assetBacked);
                }
            }
        } catch (Exception ignored) {
        }
        boolean finalUnavailable = unavailable;
        boolean finalSourceMatched = sourceMatched;
        MediaPreview finalPreview = preview;
        historyMain.post(() -> {
            if (!active.getAsBoolean()) return;
            if (finalUnavailable) {
                hidePinnedPreview();
                return;
            }
            // The limiter learns whether the source message was found so it can pace later
            // lookups; the preview is cached before drawing so a rebind can reuse it.
            pinnedPreviewLookup.onResult(finalSourceMatched);
            pinnedPreview = finalPreview;
            renderPinnedPreview(pinnedBar, finalPreview);
        });
    }

    /**
     * Runs work on pinnedWorker, or posts rejected to the main thread when the two-slot queue is
     * full or the pool is shut down.
     */
    private void submitPinned(Runnable work, Runnable rejected) {
        try {
            pinnedWorker.execute(work);
        } catch (RejectedExecutionException ignored) {
            historyMain.post(rejected);
        }
    }

    /**
     * Replaces the summary with the media type label, then loads the thumbnail only when the
     * preview differs from the one drawn last; an empty text hides the thumbnail.
     */
    private void renderPinnedPreview(View pinnedBar, MediaPreview preview) {
        if (preview == null || preview.mediaType.isEmpty()) {
            return;
        }
        ((TextView) pinnedBar.findViewById(R.id.im_pinned_message_summary)).setText("置顶消息\n[" + preview.mediaType + "]");
        if (preview.matches(pinnedRenderedPreview)) {
            return;
        }
        pinnedRenderedPreview = preview;
        ImageView img = pinnedBar.findViewById(R.id.im_pinned_message_thumbnail);
        Glide.with(this).clear(img);
        img.setImageDrawable(null);
        img.setVisibility(preview.text.isEmpty() ? View.GONE : View.VISIBLE);
        if (!preview.text.isEmpty()) {
            Glide.with(this).load(preview.text)
                    .skipMemoryCache(preview.placeholder)
                    .centerCrop()
                    .placeholder(R.drawable.image_chat_placeholder)
                    .error(R.drawable.ic_chat_media_unavailable)
                    .into(img);
        }
    }

    /**
     * Clears the preview state and hides the pinned bar when a view exists.
     */
    private void hidePinnedPreview() {
        clearPinnedPreview();
        if (getView() != null) getView().findViewById(R.id.im_pinned_message_bar).setVisibility(View.GONE);
    }

    /**
     * Nulls the key, token, caches and limiter so every pending pinned callback fails its active
     * check, and clears the thumbnail image.
     */
    private void clearPinnedPreview() {
        pinnedPreviewKey = null;
        pinnedPreviewRequest = null;
        pinnedPreview = null;
        pinnedRenderedPreview = null;
        pinnedPreviewLookup = null;
        if (getView() != null) {
            ImageView img = getView().findViewById(R.id.im_pinned_message_thumbnail);
            Glide.with(this).clear(img);
            img.setImageDrawable(null);
            img.setVisibility(View.GONE);
        }
    }

    private void applyMemberMentions(List<String> accountIds, Map<String, GroupMemberDb> members, boolean explicitSpace) {
        boolean firstBoundary = explicitSpace;
        for (String accountId : accountIds) {
            String label = members.get(accountId).getAlias();
            if (TextUtils.isEmpty(label)) {
                label = accountId;
            }
            boolean hadText = inputPanelFrameLayout.editTextMessage.getText().length() != 0;
            String mentionText = (explicitSpace || !hadText ? "@" : " @") + label + " ";
            SpannableString mentionSpan = new SpannableString(mentionText);
            mentionSpan.setSpan(new MentionSpan(accountId), 0, mentionSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            int textLength = inputPanelFrameLayout.editTextMessage.getText().length();
            int startIndex = Math.max(0, Math.min(textLength, inputPanelFrameLayout.editTextMessage.getSelectionEnd()));
            if (firstBoundary && startIndex > 0 && inputPanelFrameLayout.editTextMessage.getText().charAt(startIndex - 1) == '@') {
                startIndex--;
            }
            // The end covers an '@' right after the cursor too, so a typed '@' on either side of
            // the caret is replaced and not doubled.
            int endIndex = firstBoundary && startIndex < textLength
                    && inputPanelFrameLayout.editTextMessage.getText().charAt(startIndex) == '@' ? startIndex + 1 : startIndex;
            inputPanelFrameLayout.insertMention(startIndex, endIndex, mentionSpan);
            // When the editor was empty the cursor is moved to the end after insertion.
            if (!hadText) {
                inputPanelFrameLayout.editTextMessage.setSelection(inputPanelFrameLayout.editTextMessage.getText().length());
            }
            firstBoundary = false;
        }
    }

    /**
     * Resolves aliases from the member table before inserting mentions. Blank ids are dropped and
     * a fifth concurrent lookup is refused. The text and cursor are snapshotted first, and the
     * mentions are only inserted if neither changed while the lookup ran and every requested id
     * was found.
     */
    private void queueMemberMentions(List<String> allowedAccounts, boolean explicitSpace) {
        if (allowedAccounts == null || isViewDestroyed || getView() == null || inputPanelFrameLayout == null || ConvType != 1) {
            return;
        }
        List<String> accountIds = new ArrayList<>();
        for (String accountId : allowedAccounts) {
            if (!TextUtils.isEmpty(accountId)) accountIds.add(accountId);
        }
        if (accountIds.isEmpty()) return;
        if (memberMentionRequests >= 4) {
            ToastUtils.show("成员资料加载中，请稍后重试");
            return;
        }
        String beforeLookup = inputPanelFrameLayout.editTextMessage.getText().toString();
        int cursorBeforeLookup = inputPanelFrameLayout.editTextMessage.getSelectionEnd();
        memberMentionRequests++;
        lookupMembers(accountIds, (members, fresh) -> {
            // Decremented on every answer, floored at zero because onDestroyView resets the
            // counter while lookups may still answer.
            memberMentionRequests = Math.max(0, memberMentionRequests - 1);
            if (!fresh) return;
            if (members == null) {
                ToastUtils.show("成员资料暂不可用，请重试");
                return;
            }
            for (String accountId : accountIds) {
                if (!members.containsKey(accountId)) {
                    ToastUtils.show("成员资料暂不可用，请重试");
                    return;
                }
            }
            if (!beforeLookup.equals(inputPanelFrameLayout.editTextMessage.getText().toString())
                    || cursorBeforeLookup != inputPanelFrameLayout.editTextMessage.getSelectionEnd()) {
                ToastUtils.show("输入内容已变化，请重新选择成员");
                return;
            }
            applyMemberMentions(accountIds, members, explicitSpace);
        });
    }

    /**
     * Builds members straight from aliases returned by the picker. Returns true when it inserted
     * the mentions or when the view is gone, so nothing more is tried; returns false when ids or
     * aliases are missing so the caller falls back to a database lookup.
     */
    private boolean applyPickedMemberMentions(List<String> accountIds, Map<String, String> aliases) {
        if (isViewDestroyed || getView() == null || inputPanelFrameLayout == null || ConvType != 1) {
            return true;
        }
        if (accountIds == null || accountIds.isEmpty() || aliases == null) return false;
        Map<String, GroupMemberDb> members = new LinkedHashMap<>();
        for (String accountId : accountIds) {
            if (TextUtils.isEmpty(accountId) || !aliases.containsKey(accountId)) return false;
            GroupMemberDb member = new GroupMemberDb();
            member.setAlias(aliases.get(accountId));
            members.put(accountId, member);
        }
        applyMemberMentions(accountIds, members, true);
        return true;
    }

    /**
     * Reads group members on memberWorker and answers on the main thread. fresh is true only when
     * the view, account, target, token and type still match and the database instance did not
     * change. A missing, shut down or full pool answers synchronously with null and false; once
     * the view is gone the posted answer is dropped and the callback never runs.
     */
    private void lookupMembers(List<String> accountIds, MemberLookupCallback callback) {
        int requestGeneration = viewGeneration;
        String requestAccount = AppPrefs.getAccount();
        String requestTarget = target;
        String requestToken = AppPrefs.getImToken();
        if (memberWorker == null || memberWorker.isShutdown()) {
            callback.onMembersLoaded(null, false);
            return;
        }
        try {
            memberWorker.execute(() -> {
                Context context = AppApplication.getInstance();
                ImDataBase database = ImDbConnections.openDatabase(context);
                Map<String, GroupMemberDb> members = null;
                // The query is skipped, leaving null, when the scope changed while the task waited
                // in the queue.
                if (currentMemberScope(requestGeneration, requestAccount, requestTarget, requestToken)) {
                    try {
                        members = GroupMemberAliasQueries.loadGroupMembersWithAlias(database, requestAccount,
                                requestTarget, accountIds);
                    } catch (RuntimeException exception) {
                        String text = "Member read failed: " + exception.getClass().getSimpleName();
                    }
                }
                Map<String, GroupMemberDb> finalMembers = members;
                historyMain.post(() -> {
                    if (isViewDestroyed || requestGeneration != viewGeneration || getView() == null) {
                        return;
                    }
                    boolean fresh = currentMemberScope(requestGeneration, requestAccount, requestTarget, requestToken)
                            && inputPanelFrameLayout != null
                            && (database == null || database == ImDbConnections.openDatabase(AppApplication.getInstance()));
                    callback.onMembersLoaded(finalMembers, fresh);
                });
            });
        } catch (RejectedExecutionException ignored) {
            callback.onMembersLoaded(null, false);
        }
    }

    /**
     * Records a legacy mute signal. Management state, an unusable or left group, and search mode
     * take precedence; otherwise status 1 hides the composer at once and starts a lookup that may
     * reveal it again for privileged members.
     */
    private void requestLegacyMute(int status) {
        legacyMuteRequest++;
        legacyMuteRequested = status == 1;
        if (isViewDestroyed || inputPanelFrameLayout == null || invalid_team_tip == null || ConvType != 1
                || applyManagementComposer() || legacyGroupUnavailable || mExit || mDismiss || memberSearchMode()) {
            return;
        }
        renderLegacyMute(legacyMuteRequested);
        if (legacyMuteRequested) {
            startLegacyMuteLookup();
        }
    }

    /**
     * Toggles between composer and the tip; only the muted state writes the tip text.
     */
    private void renderLegacyMute(boolean muted) {
        inputPanelFrameLayout.setVisibility(muted ? View.GONE : View.VISIBLE);
        invalid_team_tip.setVisibility(muted ? View.VISIBLE : View.GONE);
        if (muted) invalid_team_text.setText("全体禁言中");
    }

    /**
     * Checks whether the current account is privileged in this group: member types 1 and 2 may
     * still type while muted, anyone else keeps the tip. Only one lookup runs at a time; if a
     * newer mute signal arrived meanwhile the answer is discarded and, when still muted, the
     * lookup restarts.
     */
    private void startLegacyMuteLookup() {
        if (muteLookupInFlight || !legacyMuteRequested || applyManagementComposer() || legacyGroupUnavailable
                || mExit || mDismiss || memberSearchMode()) {
            return;
        }
        int requestGeneration = legacyMuteRequest;
        String requestAccount = AppPrefs.getAccount();
        muteLookupInFlight = true;
        lookupMembers(Collections.singletonList(requestAccount), (membersByAccount, fresh) -> {
            muteLookupInFlight = false;
            if (requestGeneration != legacyMuteRequest) {
                if (legacyMuteRequested) startLegacyMuteLookup();
                return;
            }
            if (!fresh || membersByAccount == null
                    || !TextUtils.equals(requestAccount, ChatManager.Instance().getUserId())
                    || applyManagementComposer() || legacyGroupUnavailable || mExit || mDismiss || memberSearchMode()) {
                return;
            }
            GroupMemberDb member = membersByAccount.get(requestAccount);
            boolean managementPrivileged = member != null
                    && (member.getType() == 1 || member.getType() == 2);
            renderLegacyMute(!managementPrivileged);
        });
    }

    /**
     * Collects senders of visible rows that lack a display name or avatar, plus incoming senders
     * of a one-to-one chat, and moves them to the front of the profile cache's queue. The
     * LinkedHashSet keeps each uid once, in top-to-bottom order.
     */
    private void prioritizeVisibleSenders() {
        if (senderProfiles == null || mConversationMessageAdapter == null || layoutManager == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        List<QueryMessageBean> messages = mConversationMessageAdapter.getMessages();
        LinkedHashSet<String> senders = new LinkedHashSet<>();
        for (int i = Math.max(0, first); i <= last && i < messages.size(); i++) {
            QueryMessageBean message = messages.get(i);
            if (message != null && !TextUtils.isEmpty(message.getFrom()) && (TextUtils.isEmpty(message.getDisplay_name())
                    || TextHelper.isBlank(message.getAvatar()) || ConvType == 0 && message.getDirection() != 1)) {
                senders.add(message.getFrom());
            }
        }
        senderProfiles.prioritizeUids(senders);
    }

    /**
     * Refreshes roles, then asks the profile cache for every sender that needs data, walking the
     * list from the newest row so recent senders enter the set first. Missing name, avatar and
     * send time counts are logged before the visible senders are prioritised.
     */
    public void refreshMessageSenders() {
        if (memberRoles != null) {
            memberRoles.refresh(false);
        }
        if (senderProfiles == null || mConversationMessageAdapter == null || isViewDestroyed) {
            return;
        }
        List<QueryMessageBean> messages = mConversationMessageAdapter.getMessages();
        LinkedHashSet<String> senders = new LinkedHashSet<>();
        int total = 0;
        int missingName = 0;
        int missingAvatar = 0;
        int missingTime = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            QueryMessageBean message = messages.get(i);
            if (message == null) continue;
            total++;
            if (TextUtils.isEmpty(message.getDisplay_name())) {
                missingName++;
            }
            if (TextUtils.isEmpty(message.getAvatar())) {
                missingAvatar++;
            }
            if (message.getSendTime() <= 0L) {
                missingTime++;
            }
            if (!TextUtils.isEmpty(message.getFrom()) && (TextUtils.isEmpty(message.getDisplay_name())
                    || TextHelper.isBlank(message.getAvatar()) || ConvType == 0 && message.getDirection() != 1)) {
                senders.add(message.getFrom());
            }
        }
        PerformanceLog.recordSummary("message", total, missingName, missingAvatar, missingTime);
        senderProfiles.enqueueUids(senders);
        prioritizeVisibleSenders();
    }

    /**
     * Saved state wins over the arguments; each key falls back to the field's current value when
     * absent. "fromTargetMid" from the arguments seeds oldestMid, and the draft, anchor, offset
     * and bottom flag come only from saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        if (source != null) {
            target = source.getString("target", target);
            ConvType = source.getInt("convType", ConvType);
            oldestMid = source.getLong("fromTargetMid", oldestMid);
        }
        if (savedInstanceState != null) {
            restoredDraft = savedInstanceState.getBundle("mina.draft");
            restoredAnchor = savedInstanceState.getLong("mina.anchor");
            restoredOffset = savedInstanceState.getInt("mina.offset");
            moveToBottom = savedInstanceState.getBoolean("mina.bottom", true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("target", target);
        outState.putInt("convType", ConvType);
        if (inputPanelFrameLayout != null) {
            restoredDraft = inputPanelFrameLayout.saveState();
        }
        outState.putBundle("mina.draft", restoredDraft);
        outState.putBoolean("mina.bottom", moveToBottom);
        if (layoutManager != null && mConversationMessageAdapter != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            List<QueryMessageBean> messages = mConversationMessageAdapter.getMessages();
            if (first >= 0 && first < messages.size()) {
                restoredAnchor = messages.get(first).getMid();
                View anchor = layoutManager.findViewByPosition(first);
                restoredOffset = anchor == null ? 0 : anchor.getTop() - msgRecyclerView.getPaddingTop();
            }
        }
        outState.putLong("mina.anchor", restoredAnchor);
        outState.putInt("mina.offset", restoredOffset);
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the latest 20 messages from the local database on historyWorker, falling back to the
     * SDK when the page holds stuck sends. A non-empty result is shown, the cursors synced and the
     * database observed; an empty result starts the bootstrap chain. The incremented request id
     * cancels every earlier full load and page.
     */
    public void RequestMsgHistory() {
        int generation = viewGeneration;
        int requestId = ++historyRequest;
        firstPageBootstrapInFlight.set(false);
        String historyTarget = target;
        String historyAccount = AppPrefs.getAccount();
        int type = ConvType;
        historyHint("正在加载消息…");
        submitHistory(() -> {
            long started = PerformanceLog.now();
            try {
                ImDataBase db = ImDbConnections.openDatabase(AppApplication.getInstance());
                List<QueryMessageBean> fetched = MessageQueries.loadRecentMessages(db, historyAccount, historyTarget, type, 20);
                if (MessageQueries.hasStuckSending(fetched, System.currentTimeMillis())) {
                    // The SDK fallback is only used while the account and database instance still
                    // match; otherwise the task ends silently and a newer request takes over.
                    if (!TextUtils.equals(historyAccount, AppPrefs.getAccount())
                            || db != ImDbConnections.openDatabase(AppApplication.getInstance())) return;
                    fetched = ChatManager.Instance().getHistoryMessages(historyTarget, type, 20);
                }
                List<QueryMessageBean> entities = new ArrayList<>();
                if (fetched != null) {
                    for (QueryMessageBean entity : fetched) {
                        if (entity != null) entities.add(entity);
                    }
                }
                // Reversed into display order, with the newest message last, which is the row
                // scrolled to when moveToBottom holds.
                Collections.reverse(entities);
                PerformanceLog.recordTrace("message.local", started, entities.size());
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    if (!currentLocalHistory(generation, historyAccount, historyTarget) || requestId != historyRequest) return;
                    // Observation starts only after the first local result, so invalidations from
                    // this conversation's writes reload the list from then on.
                    observeStoredHistory();
                    if (!entities.isEmpty()) {
                        try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.DATA_SUBMIT)) {
                            // An empty adapter takes the page as its whole list; rows already
                            // present (for example from live messages) get the page added at the
                            // head.
                            if (mConversationMessageAdapter.getMessages().isEmpty()) {
                                mConversationMessageAdapter.addMessagesAtTail(entities);
                            } else {
                                mConversationMessageAdapter.addMessageAtHead(entities);
                            }
                        }
                        syncHistoryCursors();
                        historyHint("");
                        PerformanceLog.recordTrace("message.first", messagePageStarted, entities.size());
                        if (moveToBottom && msgRecyclerView != null) {
                            msgRecyclerView.scrollToPosition(mConversationMessageAdapter.getItemCount() - 1);
                        }
                        traceFirstData(ChatTransitionTrace.Source.CACHED, entities.size());
                        return;
                    }
                    // Nothing stored locally yet, so the remote-backed bootstrap chain starts.
                    startBootstrap(generation, requestId, ChatManager.Instance().getUserId(), historyTarget, type);
                });
            } catch (RuntimeException exception) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (currentLocalHistory(generation, historyAccount, historyTarget)) {
                            historyFailure(
                                    generation, requestId, ChatManager.Instance().getUserId(), historyTarget, exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the bootstrap chain once. The anchor is the larger of oldestMid and the activity's
     * target mid, so a search jump is not lost. A second call while one runs only stops the
     * refresh spinner.
     */
    private void startBootstrap(int generation, int requestId, String user, String boundTarget, int type) {
        if (!currentHistory(generation, user, boundTarget) || requestId != historyRequest) return;
        if (!firstPageBootstrapInFlight.compareAndSet(false, true)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        long started = PerformanceLog.now();
        String account = AppPrefs.getAccount();
        long anchor = Math.max(oldestMid, ((ConversationActivity) getActivity()).getFromTargetMid());
        submitHistory(() -> readBootstrapStep(0, generation, requestId, account, user, boundTarget, type, started, false, anchor));
    }

    /**
     * One bootstrap attempt: reads local state, lets ConversationHistoryState classify it, and on
     * the main thread either shows the messages, settles as empty, retries after
     * historyRetryDelay(attempt), or shows the retry hint. A retry passes remoteRequested and the
     * latest mid on, so the remote fetch is requested at most once per chain.
     */
    private void readBootstrapStep(int attempt, int generation, int requestId, String account, String user, String boundTarget,
            int type, long started, boolean remoteRequested, long anchorMid) {
        if (!currentHistory(generation, user, boundTarget) || !currentLocalHistory(generation, account, boundTarget)
                || requestId != historyRequest) return;
        try {
            FirstPageBootstrap bootstrap = fetchFirstPageBootstrap(remoteRequested, account, user, boundTarget, type, anchorMid);
            List<QueryMessageBean> entities = bootstrap.messages;
            ConversationHistoryState.Result result = ConversationHistoryState.resolveState(bootstrap.localLoaded, entities.size(),
                    bootstrap.latestMid, attempt >= MAX_EMPTY_HISTORY_RETRY);
            historyMain.post(() -> {
                if (!currentHistory(generation, user, boundTarget) || !currentLocalHistory(generation, account, boundTarget)
                        || requestId != historyRequest) return;
                if (!entities.isEmpty()) {
                    try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.DATA_SUBMIT)) {
                        if (mConversationMessageAdapter.getMessages().isEmpty()) {
                            mConversationMessageAdapter.addMessagesAtTail(entities);
                        } else {
                            mConversationMessageAdapter.addMessageAtHead(entities);
                        }
                    }
                    syncHistoryCursors();
                    firstPageBootstrapInFlight.set(false);
                    historyHint("");
                    swipeRefreshLayout.setRefreshing(false);
                    PerformanceLog.recordTrace("message.remote", started, entities.size());
                    PerformanceLog.recordTrace("message.first", messagePageStarted, entities.size());
                    if (moveToBottom) {
                        msgRecyclerView.scrollToPosition(mConversationMessageAdapter.getItemCount() - 1);
                    }
                    traceFirstData(ChatTransitionTrace.Source.REMOTE, entities.size());
                } else if (result == ConversationHistoryState.Result.EMPTY) {
                    firstPageBootstrapInFlight.set(false);
                    swipeRefreshLayout.setRefreshing(false);
                    historyHint("");
                    PerformanceLog.recordTrace("message.empty", started, 0);
                } else if (result == ConversationHistoryState.Result.WAIT) {
                    historyMain.postDelayed(
                            () -> {
                                if (currentHistory(generation, user, boundTarget)
                                        && currentLocalHistory(generation, account, boundTarget)
                                        && requestId == historyRequest) {
                                    submitHistory(() -> readBootstrapStep(attempt + 1, generation, requestId, account, user, boundTarget,
                                            type, started, bootstrap.remoteRequested, bootstrap.latestMid));
                                }
                            },
                            historyRetryDelay(attempt));
                } else {
                    firstPageBootstrapInFlight.set(false);
                    swipeRefreshLayout.setRefreshing(false);
                    historyHint("暂未取到历史消息，点击重试");
                    PerformanceLog.recordTrace("message.failure", started, 0);
                }
            });
        } catch (RuntimeException exception) {
            historyFailure(generation, requestId, user, boundTarget, exception);
        }
    }

    /**
     * Reads the latest 20 local messages when the account equals the IM user and the open database
     * is named account + "_db". The conversation's last mid raises latestMid. On the first attempt
     * getMoreRemoteMessage(0, target, 60) is called through runSafely with the resolved state. If
     * any check fails localLoaded stays false and the list stays empty.
     */
    private FirstPageBootstrap fetchFirstPageBootstrap(boolean remoteRequested, String account, String user, String boundTarget,
            int type, long anchorMid) {
        FirstPageBootstrap result = new FirstPageBootstrap();
        result.remoteRequested = remoteRequested;
        result.latestMid = anchorMid;
        ImDataBase db = ImDbConnections.openDatabase(requireContext());
        if (!TextUtils.isEmpty(user) && TextUtils.equals(account, user) && db != null
                && (account + "_db").equals(db.getOpenHelper().getDatabaseName())) {
            List<QueryMessageBean> entities = MessageQueries.loadRecentMessages(db, account, boundTarget, type, 20);
            ConversationBean conv = db.imDAO().getConv(boundTarget);
            if (conv != null) result.latestMid = Math.max(result.latestMid, conv.getLastMid());
            if (MessageQueries.hasStuckSending(entities, System.currentTimeMillis())) {
                entities = ChatManager.Instance().getHistoryMessages(boundTarget, type, 20);
            }
            // The list is only accepted if the database instance, account and user did not change
            // during the read.
            if (db == ImDbConnections.openDatabase(requireContext())
                    && TextUtils.equals(account, AppPrefs.getAccount())
                    && TextUtils.equals(user, ChatManager.Instance().getUserId())) {
                if (entities != null) {
                    for (QueryMessageBean entity : entities) {
                        if (entity != null) {
                            result.messages.add(entity);
                        }
                    }
                }
                Collections.reverse(result.messages);
                result.localLoaded = true;
                if (!remoteRequested) {
                    ConversationHistoryState.runSafely(
                            ConversationHistoryState.resolveState(true, result.messages.size(), result.latestMid, false),
                            () -> ChatManager.Instance().getMoreRemoteMessage(0, boundTarget, 60));
                    result.remoteRequested = true;
                }
            }
        }
        return result;
    }



    /**
     * Requires an unchanged view and a matching IM user and target; unlike currentLocalHistory it
     * does not check the stored account.
     */
    private boolean currentHistory(int generation, String user, String boundTarget) {
        return !isViewDestroyed && generation == viewGeneration && isAdded()
                && TextUtils.equals(user, ChatManager.Instance().getUserId())
                && TextUtils.equals(boundTarget, target);
    }

    /**
     * Requires a non-empty account equal to the stored one and the same target. An empty IM user
     * id is tolerated, so local reads can run before the SDK reports a login, but a different
     * non-empty one fails the check.
     */
    private boolean currentLocalHistory(int generation, String account, String boundTarget) {
        String user = ChatManager.Instance().getUserId();
        return !isViewDestroyed && generation == viewGeneration && isAdded()
                && !TextUtils.isEmpty(account) && TextUtils.equals(account, AppPrefs.getAccount())
                && TextUtils.equals(boundTarget, target) && (TextUtils.isEmpty(user) || TextUtils.equals(account, user));
    }

    /**
     * Adds the group type and the IM token to the local history check; the token is compared with
     * getImToken, not the raw value used elsewhere.
     */
    private boolean currentMemberScope(int generation, String account, String boundTarget, String token) {
        return currentLocalHistory(generation, account, boundTarget)
                && ConvType == 1
                && Objects.equals(token, AppPrefs.getImToken());
    }

    /**
     * Watches the message, group_member and group tables of the current user's database.
     * Registration is skipped when this database instance is already watched or its name does not
     * match the user. Each invalidation, still for this view and database, schedules a debounced
     * reload.
     */
    private void observeStoredHistory() {
        ImDataBase db = ImDbConnections.openDatabase(requireContext());
        if (db == null || db == historyDatabase) return;
        stopObservingStoredHistory();
        int generation = viewGeneration;
        String user = ChatManager.Instance().getUserId();
        String boundTarget = target;
        if (TextUtils.isEmpty(user) || !(user + "_db").equals(db.getOpenHelper().getDatabaseName())) return;
        historyDatabase = db;
        historyObserver = new InvalidationTracker.Observer("message", "group_member", "group") {
            @Override
            public void onInvalidated(Set<String> tables) {
                historyMain.post(() -> {
                    if (currentHistory(generation, user, boundTarget)
                            && currentLocalHistory(generation, user, boundTarget)
                            && historyDatabase == db) {
                        storedHistoryRefresh.schedule(() -> refreshStoredHistory(db, generation, user, boundTarget));
                    }
                });
            }
        };
        db.getInvalidationTracker().addObserver(historyObserver);
    }

    /**
     * Removes the observer from the database it was added to and cancels any pending debounced
     * reload.
     */
    private void stopObservingStoredHistory() {
        if (historyDatabase != null && historyObserver != null) {
            historyDatabase.getInvalidationTracker().removeObserver(historyObserver);
        }
        historyDatabase = null;
        historyObserver = null;
        storedHistoryRefresh.cancel();
    }

    /**
     * Reloads the latest 20 local rows and merges them into the adapter. The merge keeps the
     * reader's place: the first visible row and its offset are remembered and restored unless the
     * list was empty or at its end with moveToBottom set, in which case it jumps to the last row.
     * The request id is captured without incrementing, so a newer full load discards this merge.
     */
    private void refreshStoredHistory(ImDataBase db, int generation, String user, String boundTarget) {
        if (!currentHistory(generation, user, boundTarget) || !currentLocalHistory(generation, user, boundTarget)
                || historyDatabase != db || historyWorker.isShutdown()) return;
        int type = ConvType;
        int requestId = historyRequest;
        submitHistory(() -> {
            try {
                List<QueryMessageBean> fetched = MessageQueries.loadRecentMessages(db, user, boundTarget, type, 20);
                List<QueryMessageBean> entities = new ArrayList<>();
                if (fetched != null) {
                    for (QueryMessageBean entity : fetched) {
                        if (entity != null) entities.add(entity);
                    }
                }
                Collections.reverse(entities);
                historyMain.post(() -> {
                    if (!currentHistory(generation, user, boundTarget) || !currentLocalHistory(generation, user, boundTarget)
                            || historyDatabase != db || requestId != historyRequest || mConversationMessageAdapter == null) return;
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int top = first < 0 ? 0 : (layoutManager.findViewByPosition(first) == null
                            ? 0 : layoutManager.findViewByPosition(first).getTop() - msgRecyclerView.getPaddingTop());
                    List<QueryMessageBean> current = mConversationMessageAdapter.getMessages();
                    QueryMessageBean anchor = first >= 0 && first < current.size() ? current.get(first) : null;
                    boolean wasEmpty = current.isEmpty();
                    boolean nearBottom = !msgRecyclerView.canScrollVertically(1);
                    try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.DATA_SUBMIT)) {
                        mConversationMessageAdapter.mergeStoredHistory(entities);
                    }
                    syncHistoryCursors();
                    if (!mConversationMessageAdapter.getMessages().isEmpty()) historyHint("");
                    if ((wasEmpty || nearBottom) && moveToBottom) {
                        msgRecyclerView.scrollToPosition(mConversationMessageAdapter.getItemCount() - 1);
                    } else if (anchor != null) {
                        int index = MessageMerger.indexOf(mConversationMessageAdapter.getMessages(), anchor);
                        if (index >= 0) layoutManager.scrollToPositionWithOffset(index, top);
                    }
                    traceFirstData(ChatTransitionTrace.Source.STORED_UPDATE, entities.size());
                });
            } catch (RuntimeException exception) {
                String text = "Stored history refresh failed: " + exception.getClass().getSimpleName();
            }
        });
    }

    /**
     * Clears the bootstrap flag, forward-paging flag, spinner and forward progress bar, then shows
     * the retry hint; it is ignored when the view, user, target or request id moved on.
     */
    private void historyFailure(int generation, int requestId, String user, String boundTarget, RuntimeException exception) {
        String message = "History read failed: " + exception.getClass().getSimpleName();
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (!currentHistory(generation, user, boundTarget) || requestId != historyRequest) return;
            firstPageBootstrapInFlight.set(false);
            loadingNewMessage = false;
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
            if (mConversationMessageAdapter != null) mConversationMessageAdapter.dismissLoadingNewMessageProgressBar();
            historyHint("消息加载失败，点击重试");
        });
    }

    /**
     * Shows a status line over an empty list only; text starting with the loading prefix shows a
     * short loading label with a clock icon after 300 ms, so fast loads never flash it, and any
     * other text shows at once and reloads on tap unless a bootstrap is already running. An empty
     * text, or a list with rows, just hides it.
     */
    private void historyHint(String text) {
        if (rootView == null || mConversationMessageAdapter == null || rootView.findViewById(R.id.im_message_load_status) == null) return;
        TextView hint = rootView.findViewById(R.id.im_message_load_status);
        boolean empty = mConversationMessageAdapter.getMessages().isEmpty();
        if (historyHintTask != null) {
            historyMain.removeCallbacks(historyHintTask);
        }
        hint.setVisibility(View.GONE);
        if (empty && !TextUtils.isEmpty(text)) {
            boolean loading = text.startsWith("正在加载");
            hint.setText(loading ? "加载中…" : text);
            hint.setCompoundDrawablesWithIntrinsicBounds(loading ? R.drawable.ic_im_clock : 0, 0, 0, 0);
            hint.setCompoundDrawablePadding(Math.round(getResources().getDisplayMetrics().density * 6));
            if (loading) {
                int generation = viewGeneration;
                historyHintTask = () -> {
                    if (!isViewDestroyed && generation == viewGeneration && rootView != null
                            && mConversationMessageAdapter != null && mConversationMessageAdapter.getMessages().isEmpty()) {
                        hint.setVisibility(View.VISIBLE);
                    }
                };
                historyMain.postDelayed(historyHintTask, 300);
            } else {
                hint.setVisibility(View.VISIBLE);
            }
            hint.setOnClickListener(loading ? null : view -> {
                if (!firstPageBootstrapInFlight.get()) RequestMsgHistory();
            });
        }
    }

    /**
     * Answer from lookupMembers: members keyed by account id, or null when the read was skipped or
     * failed, with fresh telling whether the answer still belongs to the current view and session.
     */
    private interface MemberLookupCallback {
        void onMembersLoaded(Map<String, GroupMemberDb> membersByAccount, boolean fresh);
    }

    /**
     * Offline messages for this target are reversed and appended at the tail on the main thread;
     * null entries are removed and a different conversation id is ignored.
     */
    @Override
    public void OfflineMsgReceive(List<QueryMessageBean> messages, String conversationId) {
        if (messages == null || messages.isEmpty() || !TextUtils.equals(conversationId, target)) return;
        int generation = viewGeneration;
        String user = ChatManager.Instance().getUserId();
        List<QueryMessageBean> offline = new ArrayList<>(messages);
        offline.removeIf(message -> message == null);
        Collections.reverse(offline);
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (!currentHistory(generation, user, conversationId) || mConversationMessageAdapter == null) return;
            try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.DATA_SUBMIT)) {
                mConversationMessageAdapter.addMessagesAtTail(offline);
            }
            syncHistoryCursors();
            historyHint("");
            traceFirstData(ChatTransitionTrace.Source.LIVE, offline.size());
            if (moveToBottom && msgRecyclerView != null) {
                msgRecyclerView.scrollToPosition(mConversationMessageAdapter.getItemCount() - 1);
            }
        });

    }

    @Override
    public void OnReceiveMessage(List<QueryMessageBean> list, String s) {
        // Only non-null messages for this target are kept, and nothing is done when none remain or
        // the screen came from search.
        if (list == null || !TextUtils.equals(s, target)) return;
        int generation = viewGeneration;
        String user = ChatManager.Instance().getUserId();
        List<QueryMessageBean> received = new ArrayList<>();
        for (QueryMessageBean message : list) if (message != null) received.add(message);
        if (received.isEmpty()) {
            return;
        }
        if (((ConversationActivity) getActivity()) != null && !((ConversationActivity) getActivity()).isFromSearch()) {
            // Rows already in the list are replaced and new ones appended before the state side
            // effects below run on a separate thread.
            renderReceivedRows(received, s, generation, user, true);

            if (received.size() > 0) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        if (!currentHistory(generation, user, s)) return;

                        try {
                            // Only the first received message's content type is examined, so a
                            // batch triggers at most one of the state updates below.
                            if (s.equals(target)) {
                                int type = received.get(0).getContent_type();

                                /**转账状态更新时，同步本地旧消息的状态**/
                                if (type == 20) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(received.get(0).getContent());
                                        // For content type 20 with status "40002" or "40005", the
                                        // first of the last 20 messages of type 20 with the same
                                        // "transferinfo" and status "40001" takes the new status;
                                        // the write runs on the main thread only while the view is
                                        // current.
                                        if (jsonObject.optString("status").equals("40002") || jsonObject.optString("status").equals("40005")) {
                                            List<QueryMessageBean> history = ChatManager.Instance()
                                                    .getHistoryMessages(received.get(0).getConvId(), received.get(0).getType(), 20);

                                            for (QueryMessageBean message : history) {

                                                if (message == null || message.getContent_type() != 20) {
                                                    continue;
                                                }

                                                String sameContent = message.getContent();
                                                if (TextUtils.isEmpty(sameContent)) {
                                                    continue;
                                                }


                                                JSONObject sameJson = new JSONObject(sameContent);
                                                String oldStatus = sameJson.optString("status");
                                                String oldtransferinfo = sameJson.optString("transferinfo");

                                                String newtransferinfo = jsonObject.optString("transferinfo");

                                                // 只有状态为 40001 且转账信息相同的旧消息才更新
                                                if (oldtransferinfo.equals(newtransferinfo)
                                                        && oldStatus.equals("40001")) {
                                                    sameJson.put("status", jsonObject.optString("status"));
                                                    runForMessageView(generation, user, s, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ChatManager.Instance().updateMessageContent(message, sameJson.toString());
                                                        }
                                                    });
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {

                                    }
                                }

                                /**红包状态更新时，同步本地旧消息的状态**/
                                if (type == 23) {
                                    try {

                                        // For content type 23, the first of the last 20 messages
                                        // of type 22 with the same "redpackageinfo" and status
                                        // "10133" is rewritten to status "10112".
                                        JSONObject jsonObject = new JSONObject(received.get(0).getContent());

                                        List<QueryMessageBean> history = ChatManager.Instance()
                                                .getHistoryMessages(received.get(0).getConvId(), received.get(0).getType(), 20);

                                        for (QueryMessageBean message : history) {
                                            if (message == null || message.getContent_type() != 22) {
                                                continue;
                                            }
                                            String sameContent = message.getContent();
                                            if (TextUtils.isEmpty(sameContent)) {
                                                continue;
                                            }


                                            JSONObject sameJson = new JSONObject(sameContent);
                                            String oldStatus = sameJson.optString("status");
                                            String oldRedpackageinfo = sameJson.optString("redpackageinfo");

                                            String newRedpackageinfo = jsonObject.optString("redpackageinfo");

                                            // 只有状态为 10133 且红包信息相同的旧消息才更新
                                            if (oldRedpackageinfo.equals(newRedpackageinfo)
                                                    && oldStatus.equals("10133")) {
                                                sameJson.put("status", "10112");

                                                runForMessageView(generation, user, s, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ChatManager.Instance().updateMessageContent(message, sameJson.toString());
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    } catch (JSONException e) {

                                    }
                                }


                                /**
                                 * 禁言、取消禁言、解散
                                 */
                                if (type == 12) {
                                    // For content type 12 the numeric "type" field selects the
                                    // action: 5 and 6 send mute signals 1 and 0, 1 marks the group
                                    // as unusable with reason 2, and 300 or 301 re-fetch the group
                                    // info with no further handling. A missing or non-numeric
                                    // field is caught below.
                                    int status = new JsonParser().parse(received.get(0).getContent()).getAsJsonObject().get("type").getAsInt();

                                    if (status == 5) {

                                        if (getActivity() != null) {
                                            runForMessageView(generation, user, s, new Runnable() {
                                                @Override
                                                public void run() {
                                                    setMuteStatus(1);// 禁言
                                                }
                                            });
                                        }
                                    } else if (status == 6) {
                                        if (getActivity() != null) {
                                            runForMessageView(generation, user, s, new Runnable() {
                                                @Override
                                                public void run() {
                                                    setMuteStatus(0);// 取消禁言
                                                }
                                            });
                                        }
                                    } else if (status == 1) {

                                        if (getActivity() != null) {
                                            runForMessageView(generation, user, s, new Runnable() {
                                                @Override
                                                public void run() {
                                                    exitGroup(2);
                                                }
                                            });

                                        }
                                    } else if (status == 300 || status == 301) {
                                        // 拉取最新群信息
                                        ChatManager.Instance().getGroupInfo(true, target, new GetGroupInfoWithMemberTotalCallBack() {
                                            @Override
                                            public void onFail(int errorCode, String msg) {
                                            }

                                            @Override
                                            public void onSuccess(GroupDB tribe, int memberTotal) {
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (RuntimeException exception) {
                            String text = "Malformed message state: " + exception.getClass().getSimpleName();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Marks the group unusable with reason 0, 1 or 2 and shows the matching text over a hidden
     * composer; other reasons are ignored. Reason 1 shows the close action to the owner only. The
     * state is stored even when the view is gone; a group info fetch then swaps in the tribe
     * wording when TeamDataCache reports the group as a tribe.
     */
    public void exitGroup(int reason) {
        if (!GroupMemberLookup.isValidType(reason)) return;
        memberGroupStatus = reason;
        legacyGroupUnavailable = true;
        hidePinnedPreview();
        if (isViewDestroyed || invalid_team_tip == null || inputPanelFrameLayout == null) {
            return;
        }
        int generation = viewGeneration;
        invalid_team_tip.setVisibility(View.VISIBLE);
        inputPanelFrameLayout.setVisibility(View.GONE);
        if (reason == 0) {
            invalid_team_text.setText("您已不在群聊中");

        } else if (reason == 1) {
            invalid_team_text.setText("本群聊由于严重违规，被多人举报，已被禁用");
            txt_team_close_action.setVisibility(isOwner ? View.VISIBLE : View.GONE);

        } else if (reason == 2) {
            invalid_team_text.setText("群聊已解散");

        }

        // 拉取群信息，区分是否为部落群
        ChatManager.Instance().getGroupInfo(true, target, new GetGroupInfoWithMemberTotalCallBack() {
            @Override
            public void onFail(int errorCode, String msg) {
                runForViewGeneration(generation, () -> {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    } else {
                        ToastUtils.show(ErrorMessageHelper.getInstance(getActivity()).getMessage(errorCode));
                    }
                });

            }

            @Override
            public void onSuccess(GroupDB tribe, int memberTotal) {
                runForViewGeneration(generation, () -> {
                    if (tribe == null) return;
                    if (reason == 0) {
                        if (TeamDataCache.getInstance().isTribe(tribe.getRemoteExt())) {
                            invalid_team_text.setText("您已不在部落群聊中");
                        } else {
                            invalid_team_text.setText("您已不在群聊中");
                        }
                    } else if (reason == 1) {
                        if (TeamDataCache.getInstance().isTribe(tribe.getRemoteExt())) {
                            invalid_team_text.setText("本部落由于严重违规，被多人举报，已被禁用");
                        } else {
                            invalid_team_text.setText("本群聊由于严重违规，被多人举报，已被禁用");
                        }
                        if (isOwner) {
                            txt_team_close_action.setVisibility(View.VISIBLE);
                        } else {
                            txt_team_close_action.setVisibility(View.GONE);
                        }

                    } else if (reason == 2) {
                        if (TeamDataCache.getInstance().isTribe(tribe.getRemoteExt())) {
                            invalid_team_text.setText("部落群聊已解散");
                        } else {
                            invalid_team_text.setText("群聊已解散");
                        }

                    }
                });
            }
        });

    }

    /**
     * Loads the next page after newestMid through readPagedHistory direction 1 and appends it. The
     * sentinel row is removed because the query may include it. An empty page clears
     * shouldContinueLoadNewMessage, which stops further forward paging from the scroll listener.
     */
    public void loadMoreNewMessages() {
        if (!loadingNewMessage && !isViewDestroyed) {
            loadingNewMessage = true;
            mConversationMessageAdapter.showLoadingNewMessageProgressBar();
            int generation = viewGeneration;
            int requestId = historyRequest;
            String workerTarget = target;
            String workerUser = ChatManager.Instance().getUserId();
            String workerAccount = AppPrefs.getAccount();
            long sentinel = newestMid;
            int type = ConvType;
            submitHistory(() -> {
                try {
                    List<QueryMessageBean> fetched = readPagedHistory(workerAccount, workerUser, workerTarget, type, sentinel, 1);
                    List<QueryMessageBean> loaded = fetched == null ? new ArrayList<>() : new ArrayList<>(fetched);
                    loaded.removeIf(message -> message == null || message.getMid() == sentinel);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            if (!currentLocalHistory(generation, workerAccount, workerTarget) || requestId != historyRequest) return;
                            loadingNewMessage = false;
                            mConversationMessageAdapter.dismissLoadingNewMessageProgressBar();
                            shouldContinueLoadNewMessage = !loaded.isEmpty();
                            if (!loaded.isEmpty()) {
                                mConversationMessageAdapter.addMessagesAtTail(loaded);
                                syncHistoryCursors();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        });
                    }
                } catch (RuntimeException exception) {
                    historyMain.post(() -> {
                        if (currentLocalHistory(generation, workerAccount, workerTarget)) {
                            historyFailure(generation, requestId, ChatManager.Instance().getUserId(), workerTarget, exception);
                        }
                    });
                }
            });
        }

    }

    /**
     * 加载更多老消息
     */
    public void loadMoreOldMessages() {
        loadMoreOldMessages(0);
    }

    /**
     * Loads the page before oldestMid through direction 0 and prepends it. Calls from other
     * threads are reposted to the main thread because the cursor is a main-thread field. With no
     * cursor (0) it runs the bootstrap instead.
     */
    private void loadMoreOldMessages(int emptyRetry) {
        int generation = viewGeneration;
        int requestId = historyRequest;
        int type = ConvType;
        String user = ChatManager.Instance().getUserId();
        String boundTarget = target;
        String account = AppPrefs.getAccount();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            historyMain.post(() -> {
                if (currentLocalHistory(generation, account, boundTarget) && requestId == historyRequest) {
                    loadMoreOldMessages(emptyRetry);
                }
            });
            return;
        }
        long sentinel = oldestMid;
        if (sentinel == 0) {
            startBootstrap(generation, requestId, user, boundTarget, type);
            return;
        }
        submitHistory(() -> {
            try {
                List<QueryMessageBean> fetched = readPagedHistory(account, user, boundTarget, type, sentinel, 0);
                List<QueryMessageBean> loaded = new ArrayList<>();
                if (fetched != null) {
                    for (QueryMessageBean message : fetched) {
                        if (message != null && message.getMid() != sentinel) loaded.add(message);
                    }
                }
                Collections.reverse(loaded);
                historyMain.post(() -> {
                    if (!currentLocalHistory(generation, account, boundTarget) || requestId != historyRequest) return;
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int top = first < 0 ? 0 : (layoutManager.findViewByPosition(first) == null
                            ? 0 : layoutManager.findViewByPosition(first).getTop());
                    int beforeCount = mConversationMessageAdapter.getMessages().size();
                    mConversationMessageAdapter.addMessageAtHead(loaded);
                    int insertedBeforeAnchor = mConversationMessageAdapter.getMessages().size() - beforeCount;
                    if (first >= 0) {
                        // Keeps the same message in view after the insert: if row 0 sat 20 px
                        // above the top and 20 rows were inserted, the list scrolls to row 20 with
                        // offset -20.
                        layoutManager.scrollToPositionWithOffset(first + Math.max(0, insertedBeforeAnchor), top);
                    }
                    syncHistoryCursors();
                    loadTimes += 1;
                    if (!loaded.isEmpty()) historyHint("");
                    swipeRefreshLayout.setRefreshing(false);
                });
            } catch (RuntimeException exception) {
                historyMain.post(() -> {
                    if (currentLocalHistory(generation, account, boundTarget)) {
                        historyFailure(generation, requestId, ChatManager.Instance().getUserId(), boundTarget, exception);
                    }
                });
            }
        });
    }

    /**
     * Runs work on historyWorker. When the one-thread pool and its two queue slots are full or it
     * is shut down, the rejection is posted back and shown as a load failure, but only while the
     * view, account, target and raw token still match.
     */
    private void submitHistory(Runnable work) {
        int generation = viewGeneration;
        int requestId = historyRequest;
        String user = ChatManager.Instance().getUserId();
        String boundTarget = target;
        String account = AppPrefs.getAccount();
        String token = AppPrefs.getImTokenRaw();
        try {
            historyWorker.execute(work);
        } catch (RejectedExecutionException exception) {
            historyMain.post(() -> {
                if (currentLocalHistory(generation, account, boundTarget) && Objects.equals(token, AppPrefs.getImTokenRaw())) {
                    historyFailure(generation, requestId, user, boundTarget, exception);
                }
            });
        }
    }

    /**
     * Reads 20 messages around sentinel: direction 0 uses loadMessagesAfter, 1 uses
     * loadMessagesBefore, and any other value loadMessagesBySeq. An empty list is returned when
     * the account no longer matches the stored account, the IM user or the open database. Stuck
     * sends switch to the SDK reads getOldMessages, getNewMessages or getAroundMessageHistory;
     * direction 0 also asks the server for 60 more.
     */
    private List<QueryMessageBean> readPagedHistory(
            String account, String user, String boundTarget, int type, long sentinel, int direction) {
        if (!TextUtils.isEmpty(user) && !TextUtils.equals(user, account)) {
            return new ArrayList<>();
        }
        Context appContext = AppApplication.getInstance();
        ImDataBase db = ImDbConnections.openDatabase(appContext);
        List<QueryMessageBean> entities;
        if (direction == 0) {
            entities = MessageQueries.loadMessagesAfter(db, account, boundTarget, type, sentinel, 20);
        } else if (direction == 1) {
            entities = MessageQueries.loadMessagesBefore(db, account, boundTarget, type, sentinel, 20);
        } else {
            entities = MessageQueries.loadMessagesBySeq(db, account, boundTarget, type, sentinel, 20);
        }
        String currentUser = ChatManager.Instance().getUserId();
        if (!TextUtils.equals(account, AppPrefs.getAccount())
                || (!TextUtils.isEmpty(currentUser) && !TextUtils.equals(account, currentUser))
                || db != ImDbConnections.openDatabase(appContext)) {
            return new ArrayList<>();
        }
        // With no IM user id yet the local rows are returned without the stuck check or remote
        // prefetch.
        if (!TextUtils.equals(account, currentUser)) return entities;
        if (MessageQueries.hasStuckSending(entities, System.currentTimeMillis())) {
            if (direction == 0) return ChatManager.Instance().getOldMessages(boundTarget, type, sentinel, 20);
            if (direction == 1) return ChatManager.Instance().getNewMessages(boundTarget, type, sentinel, 20);
            return ChatManager.Instance().getAroundMessageHistory(boundTarget, sentinel, type, 20);
        }
        if (direction == 0) {
            ChatManager.Instance().getMoreRemoteMessage(sentinel, boundTarget, 60);
        }
        return entities;
    }

    /**
     * Rewrites both cursor pairs from the first and last non-null rows, resetting them to 0 for an
     * empty list, and then advances the read cursor.
     */
    private void syncHistoryCursors() {
        QueryMessageBean oldest = null;
        QueryMessageBean newest = null;
        for (QueryMessageBean message : mConversationMessageAdapter.getMessages()) {
            if (message == null) continue;
            if (oldest == null) oldest = message;
            newest = message;
        }
        oldestMid = oldest == null ? 0 : oldest.getMid();
        oldestSeq = oldest == null ? 0 : oldest.getSeq();
        newestMid = newest == null ? 0 : newest.getMid();
        newestSeq = newest == null ? 0 : newest.getSeq();
        syncReadCursor();
    }

    /**
     * Marks the conversation read up to the highest message id in the list. Only done while
     * resumed and while the viewer captured at initView is still the stored account and the IM
     * user; a maximum of 0 or less writes nothing.
     */
    private void syncReadCursor() {
        if (!isAdded() || isViewDestroyed || mConversationMessageAdapter == null || getContext() == null
                || TextUtils.isEmpty(readViewer) || !TextUtils.equals(readViewer, AppPrefs.getAccount())
                || !TextUtils.equals(readViewer, ChatManager.Instance().getUserId())
                || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        long readMid = MessageIdUtils.maxMessageId(mConversationMessageAdapter.getMessages());
        if (readMid > 0) {
            ConversationCache.markConversationRead(getContext(), readViewer, target, readMid);
        }
    }

    /**
     * 加载指定消息点位上下的聊天记录（通常来自搜索消息）
     *
     * @param mid 消息中点
     */
    public void loadAroundMessage(long mid, String boundTarget) {
        // Public entry for search and pinned jumps; traced with the search source.
        loadAroundMessage(mid, boundTarget, ChatTransitionTrace.Source.SEARCH);
    }

    /**
     * Replaces the whole list with messages around mid via direction 2 and scrolls so the anchor
     * is the first visible row, using restoredOffset only when mid equals restoredAnchor. The
     * anchor index falls back to 0 when mid is not in the page. An empty page keeps the current
     * list and shows the retry hint. Afterwards forward paging is enabled.
     */
    private void loadAroundMessage(long mid, String boundTarget, ChatTransitionTrace.Source source) {
        int generation = viewGeneration;
        int requestId = ++historyRequest;
        int type = ConvType;
        firstPageBootstrapInFlight.set(false);
        String user = ChatManager.Instance().getUserId();
        String account = AppPrefs.getAccount();
        submitHistory(() -> {
            try {
                List<QueryMessageBean> fetched = readPagedHistory(account, user, boundTarget, type, mid, 2);
                List<QueryMessageBean> loaded = new ArrayList<>();
                if (fetched != null) {
                    for (QueryMessageBean message : fetched) if (message != null) loaded.add(message);
                }
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (!currentLocalHistory(generation, account, boundTarget) || requestId != historyRequest) return;
                        if (loaded.isEmpty()) {
                            historyHint("暂未取到消息，点击重试");
                            return;
                        }
                        try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.DATA_SUBMIT)) {
                            mConversationMessageAdapter.clear();
                            mConversationMessageAdapter.addMessagesAtTail(loaded);
                        }
                        syncHistoryCursors();
                        shouldContinueLoadNewMessage = true;
                        historyHint("");
                        int anchorIndex = 0;
                        for (int index = 0; index < loaded.size(); index++) {
                            if (loaded.get(index).getMid() == mid) {
                                anchorIndex = index;
                                break;
                            }
                        }
                        layoutManager.scrollToPositionWithOffset(anchorIndex, restoredAnchor == mid ? restoredOffset : 0);
                        traceFirstData(source, loaded.size());
                        swipeRefreshLayout.setRefreshing(false);
                    });
                }
            } catch (RuntimeException exception) {
                historyMain.post(() -> {
                    if (currentLocalHistory(generation, account, boundTarget)) {
                        historyFailure(generation, requestId, ChatManager.Instance().getUserId(), boundTarget, exception);
                    }
                });
            }
        });
    }

    /**
     * Traces the last 12 rows once per view generation and reports data-ready to the entry trace
     * whenever a call brings a non-empty count.
     */
    private void traceFirstData(ChatTransitionTrace.Source source, int loadedCount) {
        if (loadedCount > 0 && mConversationMessageAdapter != null
                && sendTraceSnapshotGeneration != viewGeneration) {
            sendTraceSnapshotGeneration = viewGeneration;
            List<QueryMessageBean> current = mConversationMessageAdapter.getMessages();
            for (int index = Math.max(0, current.size() - 12); index < current.size(); index++) {
                PerformanceTracer.traceMessage("stored", current.get(index));
            }
        }
        if (chatEntry != null && loadedCount > 0 && mConversationMessageAdapter != null) {
            chatEntry.recordDataReady(msgRecyclerView, source, mConversationMessageAdapter.getMessages().size());
        }
    }

    /**
     * Updates only replace rows already in the list; a message not present is not appended.
     */
    @Override
    public void OnUpdateMessage(QueryMessageBean message) {
        if (message == null) return;
        renderReceivedRows(Collections.singletonList(message), message.getConvId(), viewGeneration,
                ChatManager.Instance().getUserId(), false);
    }

    /**
     * Merges messages on the main thread. An existing row, found by MessageMerger, is replaced by
     * the preferred of old and new, and the list is re-read after each change; missing rows are
     * appended only when appendMissing is set. An outgoing message (direction 1) forces a scroll
     * to the end even when moveToBottom is false.
     */
    private void renderReceivedRows(
            List<QueryMessageBean> messages, String boundTarget, int generation, String expectedUser, boolean appendMissing) {
        runForViewGeneration(generation, () -> {
            if (!currentHistory(generation, expectedUser, boundTarget) || mConversationMessageAdapter == null) return;
            List<QueryMessageBean> current = mConversationMessageAdapter.getMessages();
            List<QueryMessageBean> appended = new ArrayList<>();
            boolean outgoing = false;
            for (QueryMessageBean message : messages) {
                if (message == null) continue;
                PerformanceTracer.traceMessage(appendMissing ? "receive" : "update", message);
                int index = MessageMerger.indexOf(current, message);
                if (index >= 0) {
                    message = MessageMerger.preferredMessage(current.get(index), message);
                    mConversationMessageAdapter.changeMessage(message, index);
                    current = mConversationMessageAdapter.getMessages();
                } else if (appendMissing) appended.add(message);
                outgoing |= message.getDirection() == 1;
            }
            if (appendMissing) mConversationMessageAdapter.addMessagesAtTail(appended);
            List<QueryMessageBean> latest = mConversationMessageAdapter.getMessages();
            if (!latest.isEmpty()) {
                syncHistoryCursors();
                historyHint("");
            }
            if (appendMissing && (outgoing || moveToBottom) && !latest.isEmpty()) {
                msgRecyclerView.scrollToPosition(latest.size() - 1);
            }
            traceFirstData(ChatTransitionTrace.Source.LIVE, latest.size());
        });
    }

    /**
     * Runs work on the main thread only while both the view generation and the user and target
     * still match.
     */
    private void runForMessageView(int generation, String user, String boundTarget, Runnable work) {
        runForViewGeneration(generation, () -> {
            if (currentHistory(generation, user, boundTarget)) {
                work.run();
            }
        });
    }

    /**
     * Posts work to the UI thread and runs it only if the view was not rebuilt, the list exists,
     * and the same activity is still attached and neither finishing nor destroyed.
     */
    public void runForViewGeneration(int generation, Runnable work) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!isViewDestroyed && generation == viewGeneration && msgRecyclerView != null && getActivity() == activity
                    && !activity.isFinishing() && !activity.isDestroyed()) {
                work.run();
            }
        });
    }

    /**
     * Redraws content type 12 rows when the tribe flag changes, since their text depends on it; an
     * unchanged value does nothing.
     */
    public void setTribeGroup(boolean tribeGroup) {
        if (isTribeGroup == tribeGroup) {
            return;
        }
        isTribeGroup = tribeGroup;
        if (mConversationMessageAdapter == null) {
            return;
        }
        List<QueryMessageBean> messages = mConversationMessageAdapter.getMessages();
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i) != null && messages.get(i).getContent_type() == 12) {
                mConversationMessageAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Marks a recalled message in the list when target equals the operator or the initiator.
     * Messages with msgId of 0 or less are ignored, and only the first row with the same msgId is
     * changed.
     */
    @Override
    public void onRecallMessage(QueryMessageBean queryMessageBean, String operatorId, String initiatorId) {
        if (queryMessageBean == null || mConversationMessageAdapter == null) {
            return;
        }
        runForMessageView(viewGeneration, ChatManager.Instance().getUserId(), target, new Runnable() {
            @Override
            public void run() {
                List<QueryMessageBean> messages = mConversationMessageAdapter.getMessages();
                if (messages.isEmpty()) return;
                if (!target.equals(operatorId) && !target.equals(initiatorId)) return;
                if (queryMessageBean.getMsgId() <= 0) return;
                for (int index = 0; index < messages.size(); index++) {
                    QueryMessageBean bean = messages.get(index);
                    if (bean == null || bean.getMsgId() != queryMessageBean.getMsgId()) continue;
                    RecallMessageUtils.markRecalled(bean);
                    PerformanceTracer.traceMessage("recall", bean);
                    mConversationMessageAdapter.changeMessage(bean, index);
                    break;
                }
            }
        });
    }

    /**
     * Closes the mention picker, pauses highlight loading and role refresh, drops capabilities and
     * invalidates pending capability loads, and stops listening to ManagementRepository; onResume
     * restores all of these. Audio playback stops after super.onPause.
     */
    @Override
    public void onPause() {
        if (inputPanelFrameLayout != null) inputPanelFrameLayout.closeMentionPicker();
        try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.FRAGMENT_PAUSE)) {
            if (highlightCards != null) highlightCards.pause();
            if (memberRoles != null) memberRoles.stop();
            managementCapabilities = null;
            ++managementCapabilityGeneration;
            if (getContext() != null) ManagementRepository.getOrCreate(getContext()).removeChangeListener(managementListener);
            if (getContext() != null) ManagementRepository.getOrCreate(getContext()).clearPriority(target);
            super.onPause();
            AudioPlayer.getInstance().stop();
        }

    }

    /**
     * Shuts the three pools down for good, so this instance cannot load history after onDestroy,
     * and drops every pending main-thread callback before the EventBus registration is removed.
     */
    @Override
    public void onDestroy() {
        historyWorker.shutdownNow();
        pinnedWorker.shutdownNow();
        if (memberWorker != null) {
            memberWorker.shutdownNow();
            memberWorker = null;
        }
        historyMain.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Resumes highlight cards, flushes pending read marks, advances the read cursor, and
     * re-registers the database observer. Both chat types listen for management changes; groups
     * also restart roles, reload capabilities and send the msgIds of every loaded row to
     * ManagementRepository.setVisibility when at least one exists.
     */
    @Override
    public void onResume() {
        try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.FRAGMENT_RESUME)) {
            super.onResume();
            if (highlightCards != null) highlightCardStates().resume();
            ConversationCache.resumePendingReads(requireContext());
            syncReadCursor();
            observeStoredHistory();
            if (ConvType == 0) {
                ManagementRepository.getOrCreate(requireContext()).addChangeListener(managementListener);
            }
            if (ConvType == 1) {
                if (memberRoles != null) memberRoles.start();
                ManagementRepository repository = ManagementRepository.getOrCreate(requireContext());
                repository.addChangeListener(managementListener);
                refreshManagementCapabilities();
                JSONArray mids = new JSONArray();
                if (mConversationMessageAdapter != null) {
                    for (QueryMessageBean message : mConversationMessageAdapter.getMessages()) mids.put(message.getMsgId());
                }
                if (mids.length() > 0) {
                    repository.setVisibility(target, mids, (data, error) -> {
                    });
                }
            }
        }
    }

    /**
     * Tears the view down in order: pinned and highlight state, trace, roles, observers, then the
     * draft. The panel state is saved before release; when text or any quote field differs from
     * the stored draft, the draft JSON is written to the conversation extra. The list and scroll
     * state are kept, counters bumped so all in-flight work is ignored, queues cleared, and every
     * listener removed before super runs.
     */
    @Override
    public void onDestroyView() {
        try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(ChatTransitionTrace.Phase.FRAGMENT_DESTROY)) {
            clearPinnedPreview();
            if (pinnedHighlightWatch != null) {
                pinnedHighlightWatch.run();
                pinnedHighlightWatch = null;
            }
            if (highlightCards != null) {
                highlightCards.destroy();
                highlightCards = null;
                highlightCardsSession = null;
            }
            if (chatEntry != null) {
                chatEntry.close();
                chatEntry = null;
            }
            if (memberRoles != null) {
                memberRoles.release();
                memberRoles = null;
            }
            stopObservingStoredHistory();
            if (getContext() != null) ManagementRepository.getOrCreate(getContext()).removeChangeListener(managementListener);
            if (inputPanelFrameLayout != null) {
                restoredDraft = inputPanelFrameLayout.saveState();
                String editDraft = inputPanelFrameLayout.getEditTextContent();
                String editQuoteSender = restoredDraft.getString("quote_sender");
                String editQuoteSummary = restoredDraft.getString("quote_summary");
                String editQuoteMedia = restoredDraft.getString("quote_media");
                boolean editedQuote = !TextUtils.equals(draftQuoteSender, editQuoteSender) || !TextUtils.equals(draftQuoteSummary, editQuoteSummary)
                        || !TextUtils.equals(draftQuoteMedia, editQuoteMedia) || !TextUtils.equals(draftQuoteGid, restoredDraft.getString("quote_gid", ""))
                        || !TextUtils.equals(draftQuoteMessageId, restoredDraft.getString("quote_message_id", ""))
                        || !TextUtils.equals(draftQuoteState, restoredDraft.getString("quote_state", "active"));
                if (!TextUtils.equals(draft, editDraft) || editedQuote) {
                    try {
                        JSONObject draftJson = new JSONObject();
                        draftJson.put("draft", editDraft);
                        if (editQuoteSummary != null) {
                            draftJson.put("quote_sender", editQuoteSender);
                            draftJson.put("quote_summary", editQuoteSummary);
                            // quote_media is written only when present, while the other quote keys
                            // are always written once a summary exists.
                            if (editQuoteMedia != null) draftJson.put("quote_media", editQuoteMedia);
                            draftJson.put("quote_gid", restoredDraft.getString("quote_gid", ""));
                            draftJson.put("quote_message_id", restoredDraft.getString("quote_message_id", ""));
                            draftJson.put("quote_state", restoredDraft.getString("quote_state", "active"));
                        }
                        ChatManager.Instance().modifyConvExtra(target, draftJson.toString(), false, new GetConversationCallBack() {
                            @Override
                            public void onSuccess(ConversationBean conversationBean) {

                            }

                            @Override
                            public void onFail(int errCode, String msg) {

                            }
                        });
                        // The stored draft is updated right after the write is requested, without
                        // waiting for its callback, so the next teardown compares against the new
                        // values.
                        draft = editDraft;
                        draftQuoteSender = editQuoteSender;
                        draftQuoteSummary = editQuoteSummary;
                        draftQuoteMedia = editQuoteMedia;
                        draftQuoteGid = restoredDraft.getString("quote_gid", "");
                        draftQuoteMessageId = restoredDraft.getString("quote_message_id", "");
                        draftQuoteState = restoredDraft.getString("quote_state", "active");
                    } catch (JSONException ignored2) {
                    }
                }
                inputPanelFrameLayout.release();
            }
            if (mConversationMessageAdapter != null) {
                // Kept on the fragment so a re-created view can show the same rows without a
                // database read.
                preservedMessages = new ArrayList<>(mConversationMessageAdapter.getMessages());
            }
            if (layoutManager != null) {
                restoredScroll = layoutManager.onSaveInstanceState();
            }
            // Set before the counters move so workers and posted tasks that check it stop at once.
            isViewDestroyed = true;
            viewGeneration++;
            historyRequest++;
            historyWorker.getQueue().clear();
            pinnedWorker.getQueue().clear();
            if (memberWorker != null) {
                memberWorker.shutdownNow();
                memberWorker = null;
            }
            memberMentionRequests = 0;
            muteLookupInFlight = false;
            legacyMuteRequested = false;
            legacyMuteRequest++;
            historyMain.removeCallbacksAndMessages(null);
            if (senderProfiles != null) senderProfiles.release();
            senderProfiles = null;
            ChatManager.Instance().removeUpdateMessageListener(this);
            ChatManager.Instance().removeOnReceiveMessageListener(this);
            ChatManager.Instance().removeRecallMessageListner(this);
            ChatManager.Instance().removeaddOfflineMsgReceiveListener(this);
            // 反注册rxbus
            if (mRxManager != null) {
                mRxManager.clear();
            }
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            mToolbar = null;

            super.onDestroyView();
            rootView = null;
        }
    }

    /**
     * Returns null until the first capability load succeeds, and again after onPause.
     */
    public JSONObject getManagementCapabilities() {
        return managementCapabilities;
    }

    /**
     * Reads the shared role cache entry for this group; a one-to-one chat always gives null.
     */
    public GroupRoleCache.RoleEntry memberRoleSnapshot() {
        return ConvType == 1 ? GroupRoleCache.getCacheEntry(target) : null;
    }

    /**
     * Cached profile for a sender, or null once the view is destroyed.
     */
    public FriendInfoCache.CachedFriend senderIdentity(String uid) {
        return senderProfiles == null ? null : senderProfiles.getCached(uid);
    }

    /**
     * Waits 300 ms so the panel finishes expanding before the list jumps to its last row.
     */
    @Override
    public void onInputPanelExpanded() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (msgRecyclerView != null) {
                    msgRecyclerView.scrollToPosition(mConversationMessageAdapter.getItemCount() - 1);
                }
            }
        }, 300);
    }

    @Override
    public void onInputPanelCollapsed() {
        inputPanelFrameLayout.hidePanelsIfVisible(false);
    }

    /**
     * Jumps to the last row while the keyboard is shown.
     */
    @Override
    public void onKeyboardShown() {
        if (msgRecyclerView != null) {
            msgRecyclerView.scrollToPosition(mConversationMessageAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onKeyboardHidden() {
        if (inputPanelFrameLayout != null) {
            inputPanelFrameLayout.closeMentionPicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        InputPanel inputPanel = inputPanelFrameLayout;
        if (inputPanel == null) {
            return;
        }
        inputPanel.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_PICK_MENTION_CONTACT) {


                if (data == null) {
                    return;
                }
                MentionMemberEntity mentionMemberEntity = (MentionMemberEntity) data.getSerializableExtra("RESULT_DATA");

                if (mentionMemberEntity == null) {

                    return;
                }
                List<String> accountList = mentionMemberEntity.getAccount();

                if (mentionMemberEntity.isMentionAll()) {


                    SpannableString mentionAllString = new SpannableString("@所有人 ");
                    mentionAllString.setSpan(new MentionSpan(true), 0, mentionAllString.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    int insertEnd = inputPanelFrameLayout.editTextMessage.getSelectionEnd();

                    int insertStart = insertEnd > 0 ? insertEnd - 1 : 0;

                    inputPanelFrameLayout.insertMention(insertStart, insertStart + 1, mentionAllString);

                } else if (!applyPickedMemberMentions(accountList, mentionMemberEntity.getAliases())) {
                    queueMemberMentions(accountList, true);
                }

            } else if (requestCode == REQUEST_CLEAR_MULTI_CODE) {

                onMulitSelected(false);
                clearMulitSelect();

            } else if (requestCode == 1019) {


                ArrayList<String> list = data.getStringArrayListExtra("RESULT_DATA");
                if (BaseUtil.isEmpty(list)) {
                    return;
                }
                String account = list.get(0);
                String operationId = data.getStringExtra("mina.share.operation");


                // A missing operation id from the picker gets a new one from ShareDialogs.
                ShareDialogs.shareContactCard(getActivity(), account, ConvType, target, operationId == null ? ShareDialogs.newOperationId() : operationId, null);


            }


        }

    }


    /**
     * Returns false so touches on the root and list are never consumed.
     */
    @OnTouch({R.id.rootLinearLayout, R.id.msgRecyclerView})
    boolean onTouch(View v, MotionEvent e) {


        return false;
    }


    /**
     * Switches the fragment to another conversation. The preserved list, draft, scroll and anchor
     * are dropped and the generation is bumped so results for the old target are ignored; it does
     * not reload the list.
     */
    public void setupConversation(String nextTarget, int nextConversationType, long nextOldestMid) {
        target = nextTarget;
        ConvType = nextConversationType;
        oldestMid = nextOldestMid;
        preservedMessages = null;
        restoredDraft = null;
        restoredScroll = null;
        restoredAnchor = 0L;
        viewGeneration++;
    }

    /**
     * Fields the activity keeps across a configuration change. initView applies it only when
     * target and type match the new fragment.
     */
    public static final class ConfigurationSnapshot {

        final String target;

        final int convType;

        final List<QueryMessageBean> messages;

        final Bundle draft;

        final Parcelable scrollState;

        final long oldestMid;

        final long newestMid;

        final long oldestSeq;

        final long newestSeq;

        final boolean moveToBottom;

        final boolean continueLoadNew;

        /**
         * Needs the adapter, input panel and layout manager to exist, which
         * captureConfigurationSnapshot checks before calling; the message list is copied.
         */
        ConfigurationSnapshot(ConversationFragment fragment) {
            target = fragment.target;
            convType = fragment.ConvType;
            messages = new ArrayList<>(fragment.mConversationMessageAdapter.getMessages());
            draft = fragment.inputPanelFrameLayout.saveState();
            scrollState = fragment.layoutManager.onSaveInstanceState();
            oldestMid = fragment.oldestMid;
            newestMid = fragment.newestMid;
            oldestSeq = fragment.oldestSeq;
            newestSeq = fragment.newestSeq;
            moveToBottom = fragment.moveToBottom;
            continueLoadNew = fragment.shouldContinueLoadNewMessage;
        }
    }

    /**
     * Returns null once the view is destroyed or before initView, so the activity then stores
     * nothing.
     */
    public ConfigurationSnapshot captureConfigurationSnapshot() {
        if (isViewDestroyed || inputPanelFrameLayout == null || mConversationMessageAdapter == null) return null;
        return new ConfigurationSnapshot(this);
    }

    /**
     * Result of one bootstrap attempt: messages in display order, whether the local read was
     * accepted, whether the remote fetch was already requested, and the highest mid known so far,
     * used as the next attempt's anchor.
     */
    static final class FirstPageBootstrap {
        final List<QueryMessageBean> messages = new ArrayList<>();
        boolean localLoaded;
        boolean remoteRequested;
        long latestMid;

        private FirstPageBootstrap() {
        }
    }

    /**
     * Handles "mentionIds" Rx events for one user; ignored while not resumed or for an empty id.
     * No typed '@' is replaced.
     */
    public void mentionMember(String userId) {
        if (!isResumed() || TextUtils.isEmpty(userId)) return;
        queueMemberMentions(Collections.singletonList(userId), false);
    }

    /**
     * Empties the list when the clear event reports cleared; the cursors keep their previous
     * values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGroupClearEvent(GroupClearEvent clearEvent) {
        if (clearEvent.isCleared()) {
            mConversationMessageAdapter.clear();
        }
    }

    /**
     * The assignment stores the dismissed flag on every event; a dismissed group hides the pinned
     * bar and finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGroupDismissEvent(GroupDismissEvent dismissEvent) {
        if (mDismiss = dismissEvent.isDismissed()) {
            hidePinnedPreview();
            getActivity().finish();
        }
    }

    /**
     * The assignment stores the exited flag on every event; after an exit the composer is replaced
     * by the tip, worded for a tribe group or a normal one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGroupExitEvent(GroupExitEvent exitEvent) {

        if (mExit = exitEvent.isExited()) {
            hidePinnedPreview();
            boolean isTribe = exitEvent.isTribe();
            invalid_team_tip.setVisibility(View.VISIBLE);
            inputPanelFrameLayout.setVisibility(View.GONE);
            if (isTribe) {
                invalid_team_text.setText("您已不在部落群聊中");
            } else {
                invalid_team_text.setText("您已不在群聊中");

            }
        }
    }

    /**
     * Feeds an EventBus mute change into the same path as SDK mute messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGroupMuteEvent(GroupMuteEvent muteEvent) {
        requestLegacyMute(muteEvent.isMuted() ? 1 : 0);
    }

    public void setMuteStatus(int status) {
        requestLegacyMute(status);
    }

    public int getConvType() {
        return ConvType;
    }

    public String getTarget() {
        return target;
    }

    public boolean getExitStatus() {
        return mExit;
    }

    public boolean getDismissStatus() {
        return mDismiss;
    }

    public boolean isTribeGroup() {
        return isTribeGroup;
    }

    /**
     * Sets the close action label for a tribe group or a normal group.
     */
    public void setTextTeamCloseAction(boolean isTeamTribe) {
        if (isTeamTribe) {
            txt_team_close_action.setText("解散部落群聊");
        } else {
            txt_team_close_action.setText("解散群聊");
        }
    }

    public ConversationMessageAdapter getDemoConversationMessageAdapter() {
        return mConversationMessageAdapter;
    }

    /**
     * Lets callers capture the current generation and later tell whether this view was rebuilt.
     */
    public int getConversationViewGeneration() {
        return viewGeneration;
    }

    /**
     * true hides the input panel and false shows it.
     */
    public void setInputPanelFrameLayout(boolean visible) {
        String text = "setInputPanelFrameLayout: " + (inputPanelFrameLayout == null);
        if (inputPanelFrameLayout != null) {
            inputPanelFrameLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the custom toast layout across the top of the screen, 44.5 dp below the top edge.
     */
    public void showAudioCancelToast() {
        Toast toast = new Toast(getActivity());
        View view = View.inflate(getActivity(), R.layout.layout_custom_toast, null);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, ScreenUtils.dip2px(getActivity(), 44.5f));

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Returns the highlight loader for the current target, account and tokens, replacing it when
     * any of them changed. Its active predicate holds only while the fragment is added and resumed
     * and the view generation and target are unchanged; it is resumed when the fragment is
     * resumed.
     */
    public CardStateLoader highlightCardStates() {
        String session = target + "|" + AppPrefs.getAccount() + "|"
                + AppPrefs.getUserTokenGeneration() + "|" + AppPrefs.getImTokenRaw();
        if (highlightCards == null || !TextUtils.equals(session, highlightCardsSession)) {
            if (highlightCards != null) highlightCards.destroy();
            int generation = viewGeneration;
            String tid = target;
            highlightCardsSession = session;
            highlightCards = new CardStateLoader(getActivity(), tid, () ->
                    isAdded() && isResumed() && !isViewDestroyed && getView() != null
                            && generation == viewGeneration && TextUtils.equals(tid, target));
        }
        if (isResumed()) highlightCards.resume();
        return highlightCards;
    }

}
