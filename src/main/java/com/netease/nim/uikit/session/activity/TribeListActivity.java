/*
 * Shows a paged, searchable list of tribes for the signed-in user, with category chips, a bottom
 * sheet of all categories, pull-to-refresh and load-more. Every load goes through
 * getTribeListData, which drops duplicate or overlapping requests and attaches getTribeListDataNow
 * to the ThrottledRunner listRequests, passing the runner's completion Runnable along. A counter,
 * requestToken, is bumped whenever a newer load, a keyword edit, a timeout or destruction makes
 * earlier responses obsolete. Each callback compares the token it captured with that counter
 * before touching views. Page-one results go into a static cache keyed by user scope, category and
 * keyword. The current rows, page and filters are copied into a retained TribeListLoadState, so a
 * recreated screen can restore them within five minutes without a network call.
 */
package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.TribeListBean;
import com.jalrino.talk.bean.TribeTypeBean;
import com.jalrino.talk.ui.api.ApiUrls;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.chatloading.LoadDiagnostics;
import com.jalrino.talk.ui.chatloading.ScopedListCache;
import com.jalrino.talk.ui.chatloading.ThrottledRunner;
import com.jalrino.talk.ui.cxim.TribeHeatRankingActivity;
import com.jalrino.talk.ui.design.TribeLevelSchema;
import com.jalrino.talk.ui.main.discovery.DiscoveryUpdateChecker;
import com.jalrino.talk.ui.square.keyboard.KeyboardWatcher;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.tribe.KeywordState;
import com.jalrino.talk.ui.tribe.TribeFilters;
import com.jalrino.talk.ui.tribe.TribeListLoadState;
import com.jalrino.talk.ui.tribe.TribePortraitCache;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MySwipeRefreshLayout;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.netease.nim.uikit.session.adapter.TribeCateChipAdapter;
import com.netease.nim.uikit.session.adapter.TribeCateGridAdapter;
import com.netease.nim.uikit.session.adapter.TribeListAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 应用：查找部落
 * 部落列表
 */
public class TribeListActivity extends BaseActivity {
    /**
     * 申请加入部落的请求码
     */
    public static final int APPLAY_JOIN_TRIBE_CODE = 1002;

    /**
     * Static, so it is shared by every instance of this screen. Entries are keyed by listScope()
     * (user plus catalog) and listKey() (category plus keyword), and only page-one results are
     * stored. The second argument is 300,000 ms, the same five-minute span initView uses to accept
     * retained state.
     */
    private static final ScopedListCache<TribeListBean.ResultDataBean.ListBean> PAGE_CACHE =
            new ScopedListCache<>(8, 5 * 60 * 1000L);

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(im.mina.chat.R.id.ll_edt_search)
    LinearLayout ll_edt_search;

    @BindView(im.mina.chat.R.id.rl_search)
    RelativeLayout rl_search;

    @BindView(R.id.edt_search)
    ClearEditText edt_search;
    @BindView(im.mina.chat.R.id.rl_no_data)
    RelativeLayout rl_no_data;

    @BindView(im.mina.chat.R.id.mySwipeRefreshLayout)
    MySwipeRefreshLayout mySwipeRefreshLayout;

    @BindView(im.mina.chat.R.id.rv_cate_filter)
    RecyclerView rvCateFilter;

    @BindView(im.mina.chat.R.id.ll_heat_banner)
    LinearLayout llHeatBanner;

    @BindView(im.mina.chat.R.id.tv_more_cate)
    TextView tvMoreCate;

    @BindView(im.mina.chat.R.id.tv_empty_create_tribe)
    TextView tvEmptyCreateTribe;
    @BindView(im.mina.chat.R.id.fab_create_tribe)
    ImageView fabCreateTribe;

    /**
     * 1-based page. Load-more increments it before requesting, and a failed or timed-out load-more
     * steps it back, so it names the last page asked for.
     */
    private int page = 1;
    /**
     * Holds the current search keyword and whether search is enabled. The keyboard listener
     * toggles the enabled flag, and text edits update the keyword.
     */
    private final KeywordState searchState = new KeywordState();
    /**
     * Runs the debounced search, the load timeout and the runner's posted tasks, so onDestroy can
     * clear all of them with one call.
     */
    private final Handler searchHandler = new Handler();
    /**
     * The scheduler hooks route ThrottledRunner's posts and cancels to searchHandler. Its clock is
     * SystemClock.elapsedRealtime, which is monotonic and does not jump when the wall clock is
     * changed.
     */
    private final ThrottledRunner listRequests = new ThrottledRunner(new ThrottledRunner.Scheduler() {
        @Override
        public void post(Runnable task, long delayMs) {
            searchHandler.postDelayed(task, delayMs);
        }

        @Override
        public void cancel(Runnable task) {
            searchHandler.removeCallbacks(task);
        }

        @Override
        public long now() {
            return SystemClock.elapsedRealtime();
        }
    }, 650L);
    /**
     * The same instance is posted after typing and removed by refresh, resume, the editor action
     * and category changes, so only the latest pending search can run.
     */
    private final Runnable searchTask = () -> reloadSearch(false);
    /**
     * ViewModel copy of scope, category, keyword, page, rows, scroll state and update time. It is
     * written by saveListState and onSaveInstanceState and read back in initView.
     */
    private TribeListLoadState retained;
    /**
     * Bumped whenever earlier responses must be ignored. Callbacks and timeouts compare their
     * captured token with it and return early on a mismatch.
     */
    private int requestToken = 0;
    /**
     * Key of the in-flight load, in the form category:keyword:page=N, used to drop a second
     * identical request.
     */
    private String loadingKey;
    /**
     * True from request start until success, a matching failure or a timeout. While it is set,
     * requests for page 2 and above are refused.
     */
    private boolean listLoading;
    /**
     * Set only around edt_search.setText in selectCategory, so the TextWatcher ignores that
     * programmatic clear.
     */
    private boolean changingCategory;
    /**
     * Token of the request that set listLoading. Equality with requestToken means no newer request
     * has been issued since.
     */
    private int activeRequestToken;
    /**
     * Pending 15-second timeout for the active request. It is removed on every new request and by
     * any response that passes the token check.
     */
    private Runnable loadTimeout;
    private Dialog dialog;
    private TribeListAdapter mTribeListAdapter;
    private boolean firstResume = true;
    /**
     * -1 is the all-categories chip built in loadCateList, and -2 switches the list into brand
     * mode. Other values come from the chip ids.
     */
    private int selectedCid = -1;
    private TribeCateChipAdapter cateChipAdapter;
    private List<TribeTypeBean.ResultDataBean.ListBean> mCates = new ArrayList<>();
    private List<TribeListBean.ResultDataBean.ListBean> mListBeans = new ArrayList<>();
    /**
     * updateSearchHint then shows rl_search only while search is enabled and the keyword is empty.
     */
    private KeyboardWatcher.KeyboardListener onSoftKeyBoardChangeListener = new KeyboardWatcher.KeyboardListener() {
        @Override
        public void keyBoardShow(int height) {
            searchState.setEnabled(true);
            updateSearchHint();
        }

        @Override
        public void keyBoardHide(int height) {
            searchState.setEnabled(false);
            updateSearchHint();
        }
    };

    /**
     * 获取部落列表数据
     *
     * @param keyword
     * @param page
     */
    private void getTribeListData(String keyword, int page) {
        // Overload that passes clearExisting as true. Load-more and pull-to-refresh use it.
        getTribeListData(keyword, page, true);
    }

    /**
     * 获取部落列表数据
     *
     * @param keyword
     * @param page
     */
    private void getTribeListDataNow(String keyword, int page, boolean reload, Runnable finished) {
        // listScope changes when the signed-in user id or the catalog key changes. Rows from the
        // old scope are then dropped, requestToken is bumped so old responses are ignored, and
        // paging restarts. A request for a later page is turned into a fresh page-1 request, and
        // this call completes at once.
        if (!TextUtils.equals(displayedScope, listScope())) {
            displayedScope = listScope();
            mListBeans.clear();
            mTribeListAdapter.setNewData(new ArrayList<>());
            requestToken++;
            listLoading = false;
            if (loadTimeout != null) searchHandler.removeCallbacks(loadTimeout);
            this.page = 1;
            if (page != 1) {
                getTribeListData(keyword, 1, reload);
                finished.run();
                return;
            }
        }
        // Example: category 5 with keyword cat gives cacheKey 5:cat, and key 5:cat:page=2 for the
        // second page. The cache itself is keyed without the page.
        String cacheKey = listKey(keyword);
        String key = cacheKey + ":page=" + page;
        // The guards from getTribeListData are checked again against current state. Returning
        // early still runs finished, so the runner's callback is not left pending.
        if (listLoading && activeRequestToken == requestToken && TextUtils.equals(loadingKey, key)) {
            finished.run();
            return;
        }
        if (page > 1 && listLoading) {
            finished.run();
            return;
        }
        // The new token is captured by the callbacks below and by the timeout. Any later bump,
        // from another load, typing, a timeout or onDestroy, turns them into no-ops.
        int token = ++requestToken;
        activeRequestToken = token;
        String scope = listScope();
        long start = LoadDiagnostics.nowRealtime();
        listLoading = true;
        loadingKey = key;
        if (loadTimeout != null) searchHandler.removeCallbacks(loadTimeout);
        // 超时未返回时按失败处理
        loadTimeout = new LoadTimeoutTask(this, token, page, start);
        // 15,000 ms. onLoadTimeout takes the same token, page and start values and checks the
        // token first, so a timer from an older request does nothing.
        searchHandler.postDelayed(loadTimeout, 15_000L);
        // Only an empty first page is seeded from PAGE_CACHE. Cached rows appear at once while the
        // request still runs, and a page-1 success later replaces them.
        if (page == 1 && mListBeans.isEmpty()) {
            List<TribeListBean.ResultDataBean.ListBean> cached = PAGE_CACHE.get(
                    scope, cacheKey, SystemClock.elapsedRealtime());
            if (cached != null) {
                mListBeans.addAll(cached);
                mTribeListAdapter.setNewData(new ArrayList<>(mListBeans));
                LoadDiagnostics.record("tribe.cached.first", start, cached.size());
            }
        }
        // The loading placeholder shows only when nothing, not even cached rows, is on screen.
        showLoadingRows(mListBeans.isEmpty());
        // Computed after the cache lookup, so it is true only when neither restored nor cached
        // rows were shown. It tags the first-load timing metric.
        boolean firstUncached = page == 1 && mListBeans.isEmpty();
        long generation = TribePortraitCache.getGeneration();
        // Kept so that a success arriving after the signed-in user changed is discarded.
        String viewer = ChatManager.Instance().getUserId();
        TribeApi.searchTribes(keyword, page, selectedCid, new ServerApi.ResultCallback<TribeListBean>() {
            @Override
            public void onSuccess(TribeListBean tribeListBean) {
                // Runs before the stale check, so the runner is released even when the response is
                // then ignored.
                finished.run();
                if (token != requestToken || isFinishing() || isDestroyed()
                        || !TextUtils.equals(viewer, ChatManager.Instance().getUserId())) return;
                listLoading = false;
                if (loadTimeout != null) searchHandler.removeCallbacks(loadTimeout);
                showLoadingRows(false);
                mySwipeRefreshLayout.setRefreshing(false);
                mTribeListAdapter.setEnableLoadMore(true);
                // A missing result, result data or list is passed to onFailed with code -1.
                if (tribeListBean != null && tribeListBean.getResultData() != null
                        && tribeListBean.getResultData().getList() != null) {
                    List<TribeListBean.ResultDataBean.ListBean> loaded = new ArrayList<>();
                    HashSet<String> seen = new HashSet<>();
                    // For later pages, the tids already shown seed the set, so an item that
                    // shifted onto the next page between requests is not shown twice. Example:
                    // rows A, B and response B, C append only C. Items with an empty tid are
                    // skipped.
                    if (page > 1) {
                        for (TribeListBean.ResultDataBean.ListBean item : mListBeans) {
                            if (item != null) seen.add(item.getTid());
                        }
                    }
                    // Counted before de-duplication. A page of 20 that contains repeats still
                    // counts as full.
                    int rawCount = tribeListBean.getResultData().getList().size();
                    for (TribeListBean.ResultDataBean.ListBean item : tribeListBean.getResultData().getList()) {
                        if (item != null && !TextUtils.isEmpty(item.getTid()) && seen.add(item.getTid())) loaded.add(item);
                    }
                    LoadDiagnostics.record("tribe.request", start, rawCount);
                    // In brand mode (-2) the create-tribe button on the empty panel is hidden, and
                    // the empty texts refer to brand tribes.
                    boolean brandMode = selectedCid == -2;
                    tvEmptyCreateTribe.setVisibility(brandMode ? View.GONE : View.VISIBLE);
                    // Text and listener are reset here because showLoadFailure turns this same
                    // button into a retry button.
                    tvEmptyCreateTribe.setText("去创建部落");
                    tvEmptyCreateTribe.setOnClickListener(v -> startCreateTribeFlow());

                    for (TribeListBean.ResultDataBean.ListBean item : loaded) {
                        if (item != null) TribePortraitCache.putPortraitIfNewer(
                                item.getTid(), item.getIcon(), generation);
                    }
                    // Only the first page of all categories with no keyword calls markSeen(2).
                    if (page == 1 && selectedCid == -1 && (keyword == null || keyword.isEmpty())) {
                        DiscoveryUpdateChecker.getInstance().markSeen(2);
                    }
                    // An empty first page shows the empty panel, with texts picked by keyword,
                    // brand mode and category. An empty later page leaves the list visible.
                    if (loaded.isEmpty()) {
                        if (page == 1) {
                            ((TextView) findViewById(im.mina.chat.R.id.tv_no_data)).setText(TextUtils.isEmpty(keyword)
                                    ? (brandMode ? "暂无品牌部落" : selectedCid == -1
                                    ? "还没有可展示的部落" : "这个分类下还没有部落") : "没有找到相关部落");
                            ((TextView) findViewById(im.mina.chat.R.id.tv_empty_tribe_description)).setText(TextUtils.isEmpty(keyword)
                                    ? (brandMode ? "已获得蓝V认证的部落将在这里展示。" : "创建第一个部落，和大家聊聊共同的兴趣。")
                                    : "试试其他关键词，或创建属于你的部落。");
                            rl_no_data.setVisibility(View.VISIBLE);
                            mySwipeRefreshLayout.setVisibility(View.GONE);
                        } else {
                            rl_no_data.setVisibility(View.GONE);
                            mySwipeRefreshLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rl_no_data.setVisibility(View.GONE);
                        mySwipeRefreshLayout.setVisibility(View.VISIBLE);
                    }
                    // Page 1 replaces the list, including any cached rows seeded earlier, and
                    // later pages append. The adapter receives its own copy of mListBeans.
                    if (page == 1) mListBeans.clear();
                    mListBeans.addAll(loaded);
                    mTribeListAdapter.setNewData(new ArrayList<>(mListBeans));
                    // Saved after each successful load so a recreated activity can restore these
                    // rows.
                    saveListState();
                    // Only page one is cached, under the scope captured when the request started.
                    if (page == 1) PAGE_CACHE.put(scope, cacheKey, loaded, SystemClock.elapsedRealtime());
                    if (firstUncached) LoadDiagnostics.record("tribe.uncached.first", start, mListBeans.size());
                    if (rawCount < 20) mTribeListAdapter.loadMoreEnd();
                    else mTribeListAdapter.loadMoreComplete();
                } else {
                    onFailed("-1", "返回数据不完整");
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                finished.run();
                // Unlike success, failure is dropped when the scope captured at request time no
                // longer matches, rather than comparing only the user id.
                if (token != requestToken || isFinishing() || isDestroyed()
                        || !TextUtils.equals(scope, listScope())) return;
                listLoading = false;
                if (loadTimeout != null) searchHandler.removeCallbacks(loadTimeout);
                showLoadingRows(false);
                LoadDiagnostics.record("tribe.failure", start, 0);
                // A 432 code whose message contains 太快 is recorded as throttled, in addition to
                // the generic failure metric.
                if ("432".equals(errCode) && errMsg != null && errMsg.contains("太快")) {
                    LoadDiagnostics.record("tribe.throttled", start, 0);
                }
                String failureSummary = "Tribe failure code=" + (
                        errCode != null && errCode.matches("[0-9]{1,6}") ? errCode : "transport_or_format");
                // A first-page failure goes through showLoadFailure, which keeps existing rows or
                // shows a retry panel. A load-more failure shows the server message as a toast.
                if (page == 1) {
                    showLoadFailure();
                } else {
                    ToastUtils.show(errMsg);
                }
                mySwipeRefreshLayout.setRefreshing(false);
                // page was advanced before the request, so it is stepped back, and loadMoreFail
                // lets the user retry the same page.
                if (page != 1) {
                    TribeListActivity.this.page = page - 1;
                    mTribeListAdapter.loadMoreFail();
                    mTribeListAdapter.setEnableLoadMore(true);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return im.mina.chat.R.layout.activity_tribe_list;
    }

    @Override
    public void initView() {
        // A ViewModel outlives configuration changes, so its fields may still hold the previous
        // instance's list.
        retained = new ViewModelProvider(this).get(TribeListLoadState.class);
        // Set before any load so the first getTribeListDataNow call does not see a scope change
        // and clear the list.
        displayedScope = listScope();
        long total = LoadDiagnostics.nowRealtime();
        // A category passed through start(Activity, int) is the default, and retained state
        // overrides it when restored.
        selectedCid = initialCategoryId();
        // Restoring needs a signed-in user, the same scope as when saved and a save less than
        // 300,000 ms old. Otherwise page one is requested.
        boolean restored = !TextUtils.isEmpty(listScope())
                && TextUtils.equals(retained.scope, listScope())
                && SystemClock.elapsedRealtime() - retained.updatedAt < 5 * 60 * 1000L;
        if (restored) {
            selectedCid = retained.category;
            searchState.updateKeyword(retained.keyword);
            // The TextWatcher is registered later in initListener, so this setText starts no
            // search.
            edt_search.setText(retained.keyword);
            page = retained.page;
            mListBeans = new ArrayList<>(retained.rows);
        }

        setToolBar(myToolbar, new ToolBarOptions());

        // The adapter receives mListBeans itself at first. Later updates go through setNewData
        // with copies.
        mTribeListAdapter = new TribeListAdapter(im.mina.chat.R.layout.item_tribe_list, mListBeans, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mTribeListAdapter);
        if (restored) {
            LoadDiagnostics.record("tribe.cached.first", total, mListBeans.size());
            // Applying the saved layout manager state returns the list to its earlier scroll
            // position.
            if (retained.scroll != null) recyclerView.getLayoutManager().onRestoreInstanceState(retained.scroll);
        } else {
            // No request is made after a restore. onResume skips its first call, so the screen
            // shows retained data until a refresh, search or later resume.
            getTribeListData("", page, false);
        }
        loadCateList();
        llHeatBanner.setOnClickListener(v -> TribeHeatRankingActivity.start(this));
        fabCreateTribe.setOnClickListener(v -> startCreateTribeFlow());
        tvEmptyCreateTribe.setOnClickListener(v -> startCreateTribeFlow());
        initListener();
    }

    @Override
    public void initPresenter() {

    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // Passes the same mCates list the chip row uses, so the dialog shows whatever categories
        // have loaded so far.
        tvMoreCate.setOnClickListener(v -> showMoreCateDialog(mCates));
        mTribeListAdapter.disableLoadMoreIfNotFullPage(recyclerView);
        // 加载更多
        mTribeListAdapter.setOnLoadMoreListener(() -> {
            // Returning before incrementing keeps page in step with what was actually requested.
            if (listLoading) return;
            page++;
            getTribeListData(searchState.getKeyword(), page);
        }, recyclerView);
        // 刷新
        mySwipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Cancels a pending debounced search and reloads page one with the current
                // keyword. Load-more stays off until a successful response re-enables it.
                page = 1;
                mTribeListAdapter.setEnableLoadMore(false);
                searchHandler.removeCallbacks(searchTask);
                getTribeListData(searchState.getKeyword(), page);
            }
        });
        KeyboardWatcher.register(this, this.onSoftKeyBoardChangeListener);
        edt_search.setOnEditorActionListener((v, actionId, event) -> {
            // Either a hardware Enter release or the keyboard's search action counts as
            // confirming. Anything else returns false so default handling continues.
            boolean confirmed = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP) || actionId == EditorInfo.IME_ACTION_SEARCH;
            if (!confirmed) return false;
            // The debounce is cancelled and the keyword is read straight from the view, so the
            // search runs at once.
            searchHandler.removeCallbacks(searchTask);
            searchState.updateKeyword(v.getText().toString());
            reloadSearch(true);
            return true;
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable edit) {
                if (changingCategory) return;
                // A false result from updateKeyword stops the handler, so an edit that leaves the
                // keyword state unchanged starts no request.
                if (!searchState.updateKeyword(edit.toString())) return;
                // Invalidates any in-flight response for the old text before the new search runs.
                requestToken++;
                searchHandler.removeCallbacks(searchTask);
                resetCategoryForSearch();
                updateSearchHint();
                mTribeListAdapter.setEnableLoadMore(false);
                // Clearing the box reloads at once. Each edit removes the previous pending task,
                // so a non-empty search runs 350 ms after the last edit.
                if (searchState.getKeyword().isEmpty()) reloadSearch(false);
                else searchHandler.postDelayed(searchTask, 350L); // 节流：用户连续打字时只发一次搜索请求
            }
        });
    }

    private int initialCategoryId() {
        // Defaults to -1, the all-categories chip id, when no extra was given.
        return getIntent() == null ? -1 : getIntent().getIntExtra("initialCategoryId", -1);
    }

    /**
     * Scope the current rows belong to. getTribeListDataNow compares it with listScope() to detect
     * a user or catalog change.
     */
    private String displayedScope;

    private String listKey(String keyword) {
        // A null keyword maps to empty, so null and an empty keyword share a key. Example:
        // category -1 with no keyword gives -1:.
        return selectedCid + ":" + (keyword == null ? "" : keyword);
    }

    private String listScope() {
        // Null when no user is signed in, which blocks restoring in initView. Otherwise it joins
        // the user id and catalog key with |.
        String uid = ChatManager.Instance().getUserId();
        return TextUtils.isEmpty(uid) ? null : uid + "|" + TribeLevelSchema.buildCatalogKey(ApiUrls.TRIBE_CATALOG);
    }

    private void loadCateList() {
        // This local all-categories chip with id -1 shows until the type request succeeds and the
        // list built by TribeFilters.buildItems replaces mCates.
        TribeTypeBean.ResultDataBean.ListBean allCate = new TribeTypeBean.ResultDataBean.ListBean();
        allCate.setId(-1);
        allCate.setName("全部");
        mCates.add(allCate);
        cateChipAdapter = new TribeCateChipAdapter(mCates, this);
        cateChipAdapter.setSelectedCid(selectedCid);
        rvCateFilter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvCateFilter.setAdapter(cateChipAdapter);
        cateChipAdapter.setOnItemClickListener((quickAdapter, v, position) -> {
            TribeTypeBean.ResultDataBean.ListBean chip = mCates.get(position);
            // Tapping the already selected chip reloads only when a keyword is present, which
            // clears the search.
            if (chip.getId() == selectedCid && searchState.getKeyword().isEmpty()) return;
            selectCategory(chip.getId());
        });
        TribeApi.getTribeTypes(new ServerApi.ResultCallback<TribeTypeBean>() {
            @Override
            public void onSuccess(TribeTypeBean t) {
                // When the screen has closed or the data is partial, the current chip list is left
                // unchanged.
                if (isFinishing() || isDestroyed() || t == null || t.getResultData() == null
                        || t.getResultData().getList() == null) return;
                mCates.clear();
                mCates.addAll(TribeFilters.buildItems(t.getResultData().getList(),
                        t.getResultData().isBrandCategoryEnabled()));
                cateChipAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                ToastUtils.show(errMsg);
            }
        });
    }

    private void showMoreCateDialog(List<TribeTypeBean.ResultDataBean.ListBean> cates) {
        Dialog dialog2 = new Dialog(this, R.style.Theme_Design_Light_BottomSheetDialog);
        View view = LayoutInflater.from(this).inflate(im.mina.chat.R.layout.dialog_tribe_cate_more, null);
        RecyclerView rv = view.findViewById(im.mina.chat.R.id.rv_cate_grid);
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        TribeCateGridAdapter adapter = new TribeCateGridAdapter(cates, this);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((quickAdapter, v, position) -> {
            // The dialog is dismissed before the selection check, so any tap closes it.
            TribeTypeBean.ResultDataBean.ListBean chip = cates.get(position);
            dialog2.dismiss();
            if (chip.getId() == selectedCid && searchState.getKeyword().isEmpty()) return;
            selectCategory(chip.getId());
        });
        dialog2.setContentView(view);
        dialog2.setCanceledOnTouchOutside(true);
        Window window = dialog2.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full screen width and content height, anchored to the bottom.
            lp.width = getResources().getDisplayMetrics().widthPixels;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialog2.show();
    }

    private void selectCategory(int cid) {
        // The pending search is cancelled first. The text is cleared under changingCategory so the
        // TextWatcher does not start its own reload. The keyword state is then cleared directly
        // and search disabled before page one reloads.
        searchHandler.removeCallbacks(searchTask);
        selectedCid = cid;
        cateChipAdapter.setSelectedCid(cid);
        changingCategory = true;
        edt_search.setText("");
        changingCategory = false;
        searchState.updateKeyword("");
        searchState.setEnabled(false);
        reloadSearch(true);
    }

    private void updateSearchHint() {
        rl_search.setVisibility(searchState.isEnabledAndEmpty() ? View.VISIBLE : View.GONE);
        // fromSearch tells the adapter whether the rows come from a keyword search.
        mTribeListAdapter.fromSearch = !searchState.getKeyword().isEmpty();
    }

    private void resetCategoryForSearch() {
        // A keyword search falls back to the all-categories id -1, but brand mode (-2) is left as
        // it is.
        if (!searchState.getKeyword().isEmpty() && selectedCid != -2) {
            selectedCid = -1;
            if (cateChipAdapter != null) cateChipAdapter.setSelectedCid(-1);
        }
    }

    private void reloadSearch(boolean clearExisting) {
        searchHandler.removeCallbacks(searchTask);
        resetCategoryForSearch();
        updateSearchHint();
        // Always restarts at page one with load-more off, and passes clearExisting on to
        // getTribeListData.
        page = 1;
        mTribeListAdapter.setEnableLoadMore(false);
        getTribeListData(searchState.getKeyword(), page, clearExisting);
    }

    private void showLoadFailure() {
        showLoadingRows(false);
        // On failure, existing rows are kept and only a toast is shown. The failure panel appears
        // only when the list is empty.
        if (!mListBeans.isEmpty()) {
            ToastUtils.show("更新失败，已保留现有部落");
            return;
        }
        rl_no_data.setVisibility(View.VISIBLE);
        ((TextView) findViewById(im.mina.chat.R.id.tv_no_data)).setText("暂时无法加载部落");
        ((TextView) findViewById(im.mina.chat.R.id.tv_empty_tribe_description)).setText("请检查网络后重试。");
        tvEmptyCreateTribe.setVisibility(View.VISIBLE);
        tvEmptyCreateTribe.setText("重试");
        // The empty-state button becomes a retry for page one with the current keyword, and a
        // later successful load restores its text and listener.
        tvEmptyCreateTribe.setOnClickListener(v -> getTribeListData(searchState.getKeyword(), 1, false));
    }

    private void showLoadingRows(boolean visible) {
        findViewById(im.mina.chat.R.id.im_tribe_loading).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void startCreateTribeFlow() {
        TribeCreateFirstActivity.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APPLAY_JOIN_TRIBE_CODE && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("position", -1);
            TribeListBean.ResultDataBean.ListBean ListBean = mListBeans.get(position);
            ListBean.setApply_status(0.0);
            mTribeListAdapter.notifyItemChanged(mListBeans.indexOf(ListBean));
        }
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TribeListActivity.class));
    }

    public static void start(Activity activity, int cid) {
        Intent intent = new Intent(activity, TribeListActivity.class);
        // The cid is read back by initialCategoryId() as the starting category.
        intent.putExtra("initialCategoryId", cid);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Removes every posted task (a null token matches all callbacks and messages) and bumps
        // requestToken, so responses arriving after destruction return early.
        listRequests.cancel2();
        searchHandler.removeCallbacksAndMessages(null);
        requestToken++;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows initView, which has already loaded or restored the list. Later
        // resumes, such as returning from another screen, reload page one.
        if (firstResume) {
            firstResume = false;
            return;
        }
        page = 1;
        mTribeListAdapter.setEnableLoadMore(false);
        searchHandler.removeCallbacks(searchTask);
        getTribeListData(searchState.getKeyword(), page, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only scroll state is stored here. Rows, page and filters are saved by saveListState
        // after each successful load.
        if (retained != null && recyclerView.getLayoutManager() != null) {
            retained.scroll = recyclerView.getLayoutManager().onSaveInstanceState();
        }
        super.onSaveInstanceState(outState);
    }

    private void getTribeListData(String keyword, int page, boolean clearExisting) {
        // A request identical to the one in flight is dropped, and later pages are refused while
        // any load runs. Otherwise requestToken is bumped so the in-flight response is ignored,
        // its timeout is removed, and the load is attached to the runner.
        String key = listKey(keyword) + ":page=" + page;
        if (listLoading && activeRequestToken == requestToken && TextUtils.equals(loadingKey, key)) return;
        if (page > 1 && listLoading) return;
        requestToken++;
        if (loadTimeout != null) searchHandler.removeCallbacks(loadTimeout);
        listRequests.attach(v -> getTribeListDataNow(keyword, page, clearExisting, v));
    }

    private void saveListState() {
        // Recording the scope lets initView restore these rows only for the same user and catalog.
        retained.scope = listScope();
        retained.category = selectedCid;
        retained.keyword = searchState.getKeyword();
        retained.page = page;
        retained.rows = new ArrayList<>(mListBeans);
        retained.updatedAt = SystemClock.elapsedRealtime();
    }

    public void onLoadTimeout(int token, int requestPage, long start) {
        // Acts only while the token is still current. It then bumps requestToken so a late
        // response from the same request is dropped.
        if (token != requestToken || isFinishing() || isDestroyed()) return;
        requestToken++;
        listLoading = false;
        mySwipeRefreshLayout.setRefreshing(false);
        // A timed-out load-more steps page back and marks the adapter's load as failed. A first
        // page goes through showLoadFailure.
        if (requestPage > 1) {
            page = requestPage - 1;
            mTribeListAdapter.loadMoreFail();
        } else showLoadFailure();
        // Records the time since the request started and the number of rows still shown.
        LoadDiagnostics.record("tribe.timeout", start, mListBeans.size());
    }
}
