/*
 * Loads the signed-in account's conversation list on a single worker thread and publishes results
 * through LiveData on the main thread: the rows, the unread total, a failure message and a loading
 * flag. A reload opens the account's Room database, retrying while it is not ready. It reads
 * pinned rows and then the others, fills missing previews from each conversation's latest message,
 * applies unread state from preferences and hands the rows to complete. A version counter is
 * bumped by every reload, account switch and onCleared, so stale worker results are dropped.
 * loading and dirty collapse overlapping requests into one follow-up, and Room invalidations and
 * read-state preference changes feed back as 150 ms delayed reloads.
 */
package com.jalrino.talk.ui.cxim.viewmodel;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.room.InvalidationTracker;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.MessageDB;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.chat.AccountDbQueries;
import com.jalrino.talk.ui.chat.ConversationCache;
import com.jalrino.talk.ui.chat.ImDbConnections;
import com.jalrino.talk.ui.chat.ReadStateUpdater;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.management.MessageHelper;
import com.jalrino.talk.ui.performance.ConversationListUtils;
import com.jalrino.talk.ui.performance.ConversationPreviewUpdater;
import com.jalrino.talk.ui.performance.Debouncer;
import com.jalrino.talk.ui.performance.PerformanceLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 只通过工作线程读取 conv 一份快照，并将稳定的界面结果发布到主线程。 */
public class ConversationListViewModel extends ViewModel {

    /** 全部已读操作完成回调。 */
    public interface ReadAllCallback { void onResult(int updatedCount); }

    /**
     * Main-thread outputs; lists and unread are mostly set through publishRows, which skips
     * content that has not changed.
     */
    private final MutableLiveData<List<ConversationListBean>> lists = new MutableLiveData<>();
    private final MutableLiveData<Integer> unread = new MutableLiveData<>();
    /**
     * Holds a retry message after a failed load, and null while a load runs or after one succeeds.
     */
    private final MutableLiveData<String> failure = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs query and read-state refresh tasks one at a time in submit order, so
     * the databaseRows fields can be shared between them without locking.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * reloadOnMain runs through a 150 ms delayed post on the main handler and is cancelled in
     * onCleared.
     */
    private final Debouncer databaseRefresh = new Debouncer(
            task -> main.postDelayed(task, 150L), this::reloadOnMain);
    /**
     * Same scheduling as databaseRefresh, but it runs the cheaper read-state refresh instead of a
     * full query.
     */
    private final Debouncer readRefresh = new Debouncer(
            task -> main.postDelayed(task, 150L), this::refreshReadStateOnMain);
    private final SharedPreferences.OnSharedPreferenceChangeListener readStateListener;
    /**
     * Guards observedDatabase and databaseObserver, which are written on the worker in
     * observeDatabase and read on main by onCleared and the observer callback.
     */
    private final Object observerLock = new Object();
    private ImDataBase observedDatabase;
    private InvalidationTracker.Observer databaseObserver;
    private String account;
    /**
     * Incremented by each reload, each account switch and onCleared; a worker result is applied
     * only while its captured version still equals this value.
     */
    private long version;
    /**
     * True from the start of a query until its complete runs on main; dirty records that another
     * reload was requested in the meantime.
     */
    private boolean loading;
    private boolean dirty;
    /**
     * Prevents a second markAllRead from starting before the first has posted back to main.
     */
    private boolean markingAllRead;
    private volatile boolean closed;
    /**
     * describeConversations output of the last published list, compared in publishRows to suppress
     * identical emissions.
     */
    private List<String> publishedContent;
    /**
     * True while some row took its preview from the message table, so changes to that table alone
     * must still trigger a reload.
     */
    private boolean messagePreviewsNeeded = true;
    /**
     * Rows as queried before preference unread state is applied, together with the owning account
     * and database, so read-state changes can be reapplied without querying again.
     */
    private List<ConversationListBean> databaseRows;
    private String databaseRowsOwner;
    private ImDataBase databaseRowsDatabase;

    public ConversationListViewModel(List<ConversationListBean> initialRows) {
        // Only keys of the form prefix:account| with one of the six read-state prefixes cause a
        // refresh; with account a1, "read:a1|x" matches and "read:a2|x" does not. Null keys are
        // ignored.
        readStateListener = (preferences, key) -> {
            if (key == null) return;
            String ownerPrefix = AppPrefs.getAccount() + "|";
            if (key.startsWith("count:" + ownerPrefix)
                    || key.startsWith("mentioned:" + ownerPrefix)
                    || key.startsWith("read:" + ownerPrefix)
                    || key.startsWith("last:" + ownerPrefix)
                    || key.startsWith("pending:" + ownerPrefix)
                    || key.startsWith("ack:" + ownerPrefix)) {
                // The refresh is scheduled from main and skipped once the model is cleared.
                main.post(() -> { if (!closed) readRefresh.schedule(); });
            }
        };
        ConversationCache.getPrefs(AppApplication.getInstance())
                .registerOnSharedPreferenceChangeListener(readStateListener);
        account = AppPrefs.getAccount();
        // Initial rows are copied and published at once so the screen has content before the first
        // query. publishedContent is seeded so an identical first result is not emitted again, and
        // setValue means the constructor must run on main.
        if (initialRows != null && !initialRows.isEmpty()) {
            List<ConversationListBean> initialCopy = ConversationListUtils.copyConversations(initialRows);
            publishedContent = ConversationListUtils.describeConversations(initialCopy);
            lists.setValue(initialCopy);
        }
    }

    public MutableLiveData<List<ConversationListBean>> conversationListLiveData() {
        // Every call starts a reload, so fetching the LiveData also refreshes it.
        reloadConversationList(); return lists;
    }

    public MutableLiveData<Integer> unReadMessageLiveData() { return unread; }

    public MutableLiveData<String> failureLiveData() { return failure; }

    public MutableLiveData<Boolean> loadingLiveData() { return loadingState; }

    /**
     * True only when the account is unchanged since the last load and a non-empty list is
     * published.
     */
    public boolean hasCachedData() {
        return TextUtils.equals(account, AppPrefs.getAccount())
                && lists.getValue() != null && !lists.getValue().isEmpty();
    }

    /** 立即合并标记所有未读会话。回调 updated，在主线程执行。 */
    public void markAllRead(ReadAllCallback callback) {
        // Returns without calling back when the model is cleared or a previous run has not
        // finished.
        if (closed || markingAllRead) return;
        final String expected = AppPrefs.getAccount();
        final String expectedToken = AppPrefs.getImTokenRaw();
        final List<ConversationListBean> snapshot = lists.getValue();
        final List<ReadStateUpdater.MessageRow> read = new ArrayList<>();
        // A missing account or token, an account different from the loaded one, or no published
        // list reports -1 synchronously.
        if (TextUtils.isEmpty(expected) || TextUtils.isEmpty(expectedToken)
                || !TextUtils.equals(expected, account) || snapshot == null) {
            callback.onResult(-1);
            return;
        }
        for (ConversationListBean bean : snapshot) {
            // Only rows with unread messages or a mention are sent, each as its conversation id
            // and last mid.
            if (bean != null && (bean.getUnreadCount() > 0 || bean.getIsMentioned() != 0)) {
                read.add(new ReadStateUpdater.MessageRow(bean.getConvId(), bean.getLastMid()));
            }
        }
        // Reset on main when the worker finishes, whatever the outcome.
        markingAllRead = true;
        worker.execute(() -> {
            int result = -1;
            try {
                ImDataBase database = ImDbConnections.openDatabase(AppApplication.getInstance());
                // The open database must be the one named after the account, for example a1_db for
                // account a1; otherwise the run fails and -1 is reported.
                if (database == null || !(expected + "_db").equals(
                        database.getOpenHelper().getDatabaseName())) {
                    throw new IllegalStateException("Database not ready");
                }
                // markRead receives a store built from this snapshot, a callback that records the
                // marked rows as pending reads for this account and token, and a check that stays
                // true only while the model is open and the login is unchanged.
                result = ReadStateUpdater.markRead(new ReadAllDatabase(this, database, read),
                        read_rows -> ConversationCache.recordPendingReads(
                                AppApplication.getInstance(), expected, expectedToken, read_rows),
                        () -> !closed && TextUtils.equals(expected, AppPrefs.getAccount())
                                && TextUtils.equals(expectedToken, AppPrefs.getImTokenRaw()));
                ConversationCache.clearLocalPending(AppApplication.getInstance(), expected, read);
                if (TextUtils.equals(expected, AppPrefs.getAccount())
                        && TextUtils.equals(expectedToken, AppPrefs.getImTokenRaw())) {
                    // Pending reads are resumed only if the same account and token are still
                    // active.
                    ConversationCache.resumePendingReads(AppApplication.getInstance());
                }
            } catch (RuntimeException error) {
                String message = "Read all failed: " + error.getClass().getSimpleName();
                Log.w("ConversationListVM", message, error);
                result = -1;
            }
            // Stays -1 when an exception was thrown.
            final int finalResult = result;
            main.post(() -> {
                markingAllRead = false;
                // The callback runs only if the model is open and the same login is still active;
                // otherwise it is never called.
                if (!closed && TextUtils.equals(expected, AppPrefs.getAccount())
                        && TextUtils.equals(expectedToken, AppPrefs.getImTokenRaw())) {
                    reloadConversationList();
                    callback.onResult(finalResult);
                }
            });
        });
    }

    @Override protected void onCleared() {
        closed = true;
        // Bumping version makes any in-flight query or refresh fail current() and be dropped.
        version++;
        databaseRefresh.cancel();
        readRefresh.cancel();
        ConversationCache.getPrefs(AppApplication.getInstance())
                .unregisterOnSharedPreferenceChangeListener(readStateListener);
        // Removal happens under the lock so it cannot interleave with observeDatabase replacing
        // the observer on the worker.
        synchronized (observerLock) {
            if (observedDatabase != null && databaseObserver != null) {
                observedDatabase.getInvalidationTracker().removeObserver(databaseObserver);
            }
            observedDatabase = null;
            databaseObserver = null;
        }
        // Drops pending retries, delayed refreshes and result posts.
        main.removeCallbacksAndMessages(null);
        // shutdownNow interrupts the running task and discards queued ones.
        worker.shutdownNow();
        super.onCleared();
    }

    public void reloadConversationList() {
        if (closed) return;
        // State and LiveData here are main-thread only, so calls from other threads are posted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(this::reloadOnMain);
            return;
        }
        reloadOnMain();
    }

    private void reloadOnMain() {
        if (closed) return;
        String current = AppPrefs.getAccount();
        // On an account switch, old-account state is reset and an empty list with zero unread is
        // published at once, so old conversations never appear under the new account.
        if (!TextUtils.equals(account, current)) {
            account = current;
            version++;
            loading = false;
            dirty = false;
            publishedContent = null;
            messagePreviewsNeeded = true;
            lists.setValue(Collections.emptyList());
            unread.setValue(0);
            failure.setValue(null);
        }
        // A load is already running; dirty makes complete start exactly one more load after it.
        if (loading) {
            dirty = true;
            return;
        }
        loading = true;
        dirty = false;
        failure.setValue(null);
        loadingState.setValue(true);
        // The new version invalidates any earlier query still queued on the worker.
        long requestVersion = ++version;
        String expected = account;
        long startedAt = PerformanceLog.now();
        worker.execute(() -> query(expected, requestVersion, startedAt, 0));
    }

    /**
     * Runs on the worker; attempt counts the retries made while the account database was not yet
     * open.
     */
    private void query(String expected, long requestVersion, long startedAt, int attempt) {
        if (closed) return;
        try {
            ImDataBase database = ImDbConnections.openDatabase(AppApplication.getInstance());
            // An empty account, no database, or a database not named after the account counts as
            // not ready.
            if (TextUtils.isEmpty(expected) || database == null
                    || !(expected + "_db").equals(database.getOpenHelper().getDatabaseName())) {
                // Attempts 0 to 7 wait delays[attempt], about 14.85 s in all; the ninth failing
                // check reports -3.
                if (attempt < 8) {
                    long[] delays = {100L, 250L, 500L, 1000L, 2000L,
                            3000L, 4000L, 4000L};
                    // The wait and the currency check happen on main, where version changes; only
                    // a request that is still current goes back to the worker.
                    main.postDelayed(() -> {
                        if (current(expected, requestVersion)) {
                            worker.execute(() -> query(expected, requestVersion,
                                    startedAt, attempt + 1));
                        } else if (!closed && requestVersion == version) {
                            // Superseded only by an account change, so loading is cleared and
                            // reloadOnMain restarts for the new account.
                            loading = false;
                            reloadOnMain();
                        }
                    }, delays[attempt]);
                } else {
                    complete(expected, requestVersion, startedAt, null, -3);
                }
                return;
            }
            ConversationCache.commitLocalReads(AppApplication.getInstance(), expected, database);
            // Registers this database for invalidations; this does nothing when the instance is
            // already observed or the request is stale.
            observeDatabase(database, expected, requestVersion);
            List<ConversationListBean> merged = new ArrayList<>();
            // Pinned conversations come first, each group in the DAO's order; a null from either
            // query reports -2.
            List<ConversationListBean> tops = database.imDAO().getisTopConv(1);
            List<ConversationListBean> normal = database.imDAO().getisTopConv(0);
            if (tops == null || normal == null) {
                complete(expected, requestVersion, startedAt, null, -2);
                return;
            }
            merged.addAll(tops);
            merged.addAll(normal);
            List<ConversationListBean> copies = new ArrayList<>();
            // Null rows and rows without a conversation id are dropped; the kept beans are the
            // DAO's own objects and are edited in place below.
            for (ConversationListBean bean : merged) {
                if (bean != null && !TextUtils.isEmpty(bean.getConvId())) copies.add(bean);
            }
            ManagementRepository repository = ManagementRepository.getOrCreate(AppApplication.getInstance());
            // Only conversations without push content get a preview from messages, and their
            // latest messages are loaded in one batch.
            List<String> previewConversations = new ArrayList<>();
            for (ConversationListBean bean : copies) {
                if (TextUtils.isEmpty(bean.getPushContent())) {
                    previewConversations.add(bean.getConvId());
                }
            }
            Map<String, MessageDB> latestMessages = AccountDbQueries.loadMessages(
                    database, expected, previewConversations);
            for (ConversationListBean bean : copies) {
                if (TextUtils.isEmpty(bean.getPushContent())) {
                    MessageDB latest = latestMessages.get(bean.getConvId());
                    String status = latest == null ? "" : repository.getCurrentMessageStatus(bean.getConvId(),
                            String.valueOf(latest.getMsgId()));
                    // A latest message is applied only if it is visible given its current status
                    // and the conversation's clear sequence; recall status is applied to it first.
                    if (latest != null && MessageHelper.isVisibleMessage(latest,
                            status, repository.getClearSequence(bean.getConvId()))) {
                        MessageHelper.applyRecall(latest, status);
                        ConversationPreviewUpdater.applyLatestMessage(bean, latest);
                    }
                }
            }
            // The cached copy is taken before applyUnreadState, so refreshReadStateOnMain can
            // apply fresh preference state to raw rows; owner and database record where the copy
            // is valid.
            databaseRows = ConversationListUtils.copyConversations(copies);
            databaseRowsOwner = expected;
            databaseRowsDatabase = database;
            ConversationCache.applyUnreadState(AppApplication.getInstance(), expected, copies);
            // Counts of rows missing a title, portrait or send time; used only for the performance
            // summary.
            int unsaved_title = 0;
            int unsaved_portrait = 0;
            int unsaved_time = 0;
            for (ConversationListBean bean : copies) {
                if (TextUtils.isEmpty(bean.getTitle())) unsaved_title++;
                if (TextUtils.isEmpty(bean.getPortrait())) {
                    unsaved_portrait++;
                }
                if (bean.getSendTime() <= 0) unsaved_time++;
            }
            PerformanceLog.recordSummary("conversation", copies.size(),
                    unsaved_title, unsaved_portrait, unsaved_time);
            // previewPending is true when any row depended on messages, which keeps message-only
            // invalidations triggering reloads.
            complete(expected, requestVersion, startedAt, copies, 0,
                    !previewConversations.isEmpty());
        } catch (RuntimeException error) {
            // Any runtime failure while reading reports -1.
            String message = "Conversation DAO failed: "
                    + error.getClass().getSimpleName();
            complete(expected, requestVersion, startedAt, null, -1);
        }
    }

    private void observeDatabase(ImDataBase database, String expected, long requestVersion) {
        synchronized (observerLock) {
            // Skipped for stale requests and for an instance already observed, so repeated queries
            // do not stack observers.
            if (!current(expected, requestVersion) || observedDatabase == database) return;
            if (observedDatabase != null && databaseObserver != null) {
                observedDatabase.getInvalidationTracker().removeObserver(databaseObserver);
            }
            observedDatabase = database;
            // Watches the conv, friend, group and message tables.
            databaseObserver = new InvalidationTracker.Observer(
                    "conv", "friend", "group", "message") {
                @Override public void onInvalidated(Set<String> tables) {
                    // Computed on Room's callback thread: true only when message is the only
                    // invalidated table.
                    final boolean messageOnly = tables.size() == 1 && tables.contains("message");
                    main.post(() -> {
                        // Ignored after clearing, after an account switch, or once a newer
                        // database has replaced this one.
                        if (closed || !TextUtils.equals(expected, AppPrefs.getAccount())) {
                            return;
                        }
                        synchronized (observerLock) {
                            if (observedDatabase != database) return;
                        }
                        // A message-only change is skipped when no row uses message previews, no
                        // load is running, the last load succeeded and this is still the open
                        // database; any other change schedules a delayed reload.
                        if (messageOnly && !loading && !messagePreviewsNeeded
                                && failure.getValue() == null
                                && ImDbConnections.openDatabase(AppApplication.getInstance()) == database) {
                            return;
                        }
                        databaseRefresh.schedule();
                    });
                }
            };
            database.getInvalidationTracker().addObserver(databaseObserver);
        }
    }

    /**
     * Reapplies preference read state to the cached rows without querying, and falls back to a
     * full reload when the account changed or the cache does not match.
     */
    private void refreshReadStateOnMain() {
        if (closed) return;
        if (!TextUtils.equals(account, AppPrefs.getAccount())) {
            reloadOnMain(); return;
        }
        String expected = account;
        // Uses the current version without bumping it, so any reload started afterwards supersedes
        // this refresh.
        long requestVersion = version;
        worker.execute(() -> {
            if (!current(expected, requestVersion)) return;
            // The cache must exist, belong to this account and come from the database that is open
            // now.
            if (databaseRows == null || !TextUtils.equals(expected, databaseRowsOwner)
                    || databaseRowsDatabase != ImDbConnections.openDatabase(AppApplication.getInstance())) {
                main.post(() -> {
                    if (current(expected, requestVersion)) reloadOnMain();
                });
                return;
            }
            // Each refresh works on a new copy, so the cached rows stay free of preference state.
            List<ConversationListBean> refreshed = ConversationListUtils.copyConversations(databaseRows);
            ConversationCache.applyUnreadState(AppApplication.getInstance(), expected, refreshed);
            int count = ConversationListUtils.countUnread(refreshed);
            main.post(() -> {
                if (current(expected, requestVersion)) {
                    publishRows(refreshed, count);
                }
            });
        });
    }

    /**
     * Used on failure paths, where rows is null and previewPending is never read.
     */
    private void complete(String expected, long requestVersion, long startedAt,
                          List<ConversationListBean> rows, int errorCode) {
        complete(expected, requestVersion, startedAt, rows, errorCode, true);
    }

    private void complete(String expected, long requestVersion, long startedAt,
                          List<ConversationListBean> rows, int errorCode,
                          boolean previewPending) {
        PerformanceLog.recordTrace(rows == null ? "conversation.failure"
                : "conversation.query", startedAt, rows == null ? 0 : rows.size());
        // Counted on the worker so main only has to publish.
        int count = rows == null ? 0 : ConversationListUtils.countUnread(rows);
        main.post(() -> {
            // A stale result is dropped. If nothing newer has started, the account changed, so
            // loading is cleared and reloadOnMain queries for the new account instead of marking
            // dirty.
            if (!current(expected, requestVersion)) {
                if (!closed && requestVersion == version) {
                    loading = false;
                    reloadOnMain();
                }
                return;
            }
            loading = false;
            if (rows != null) {
                messagePreviewsNeeded = previewPending;
                publishRows(rows, count);
                failure.setValue(null);
            } else {
                // -3 gets the not-ready text; other codes such as -1 and -2 are shown in the
                // message, for example (-2).
                failure.setValue(errorCode == -3
                        ? "本地会话尚未就绪，点击重试"
                        : "会话读取失败（" + errorCode + "），点击重试");
            }
            loadingState.setValue(false);
            // A reload requested during this one starts now.
            if (dirty) {
                dirty = false;
                reloadOnMain();
            }
        });
    }

    /**
     * A result is current only while the model is open, no newer request has started and the
     * account has not changed.
     */
    private boolean current(String expected, long requestVersion) {
        return !closed && requestVersion == version
                && TextUtils.equals(expected, AppPrefs.getAccount());
    }

    private void publishRows(List<ConversationListBean> rows, int count) {
        List<String> content = ConversationListUtils.describeConversations(rows);
        // The list is emitted again only when its described content differs, and an empty list is
        // always emitted; unread is set only when the number changes, so two identical query
        // results emit once.
        if (rows.isEmpty() || !content.equals(publishedContent)) {
            publishedContent = content;
            lists.setValue(rows);
        }
        if (!Integer.valueOf(count).equals(unread.getValue())) unread.setValue(count);
    }
}
