/*
 * Runs the local search page for contacts, groups and chat messages, with four scope tabs and a
 * keyword history saved in SharedPreferences per account and environment. Queries run one at a
 * time on a per-page worker thread and post back to the main thread. A result is shown only if its
 * queryGeneration is still current and currentSession() still holds. Editing the text only clears
 * results; a search starts from the keyboard action, the search button, a history chip or a scope
 * tab, and an empty box shows the landing list.
 */
package com.jalrino.talk.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.event.SearchResultEvent;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.chat.ImDbConnections;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.flowlayout.AutoFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;

public class GlobalSearchNewImActivity extends BaseActivity {

    private static final String PREFS = "im_search_history_v1";
    /** Serialises search-history reads and writes to SharedPreferences. */
    private static final ExecutorService HISTORY_IO = Executors.newSingleThreadExecutor();

    private final SearchHistory history = new SearchHistory();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Runs one query at a time for this page; onDestroy shuts it down with interrupts.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.edt_search)
    EditText edt_search;
    @BindView(im.mina.chat.R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.txt_empty)
    TextView txt_empty;
    private SearchFriendAndGroupAdapter mSearchFriendAndGroupAdapter;
    private boolean isFromForwardSearch = false;
    private boolean bMulitSelect = false;
    private ArrayList<ConversationListBean> mSelectConversationListBean ;
    private SearchScope scope = SearchScope.ALL;
    private String owner;
    /**
     * Token captured in initView; currentSession compares it with the current one to detect a
     * re-login.
     */
    private String marker;
    private String environment;
    private String historyKey;
    private boolean fromContacts;
    private View historySection;
    private AutoFlowLayout historyChips;
    private TextView status;
    private View loading;
    private String displayedKeyword = "";
    /**
     * Bumped by every new query, every edit to non-empty text and onDestroy; callbacks that
     * captured an older value do nothing.
     */
    private int queryGeneration;
    private Future<?> queryTask;
    private volatile boolean closed;
    /**
     * Always the list last passed to display, which the child click handler indexes into.
     */
    private List<SearchResultGroupedEntity> resultGroupedEntityList = new ArrayList<>();

    /**
     * 启动 Activity
     *
     * @param context
     */
    public static void start(Context context,boolean isFromForwardSearch) {
        start(context, isFromForwardSearch, false);
    }

    public static void start(Context context, boolean isFromForwardSearch, boolean fromContacts) {
        Intent intent = new Intent();
        intent.setClass(context, GlobalSearchNewImActivity.class);
        intent.putExtra("isFromForwardSearch", isFromForwardSearch);
        intent.putExtra("fromContacts", fromContacts);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity,boolean bMulitSelect, ArrayList<ConversationListBean> selectConversationListBean, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, GlobalSearchNewImActivity.class);
        intent.putExtra("bMulitSelect", bMulitSelect);
        intent.putExtra("selectConversationListBean", selectConversationListBean);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_global_search_new_im;
    }

    @Override
    public void initView() {
        setSupportActionBar(myToolbar);
        //显示后退按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //不显示导航图标
        myToolbar.setNavigationIcon(null);
        // Defaults to true when the extra is absent; startForResult never sets it, so a page
        // opened that way hands the tapped result back with setResult.
        isFromForwardSearch = getIntent().getBooleanExtra("isFromForwardSearch", true);
        bMulitSelect = getIntent().getBooleanExtra("bMulitSelect", false);
        mSelectConversationListBean = (ArrayList<ConversationListBean>) getIntent().getSerializableExtra("selectConversationListBean");
        initRV();
        initListener();
        // With no account, owner is empty, so every query fails its session check and ends in the
        // not-ready view after the retries.
        owner = AppPrefs.getAccount(); if (owner == null) owner = "";
        marker = AppPrefs.getImTokenRaw();
        environment = "https://api.chat.example/im/apis/";
        historyKey = SearchHistory.historyKey(owner, environment);
        fromContacts = getIntent().getBooleanExtra("fromContacts", false);
        historySection = findViewById(R.id.search_history_section);
        historyChips = findViewById(R.id.search_history_chips);
        status = findViewById(R.id.search_status);
        loading = findViewById(R.id.search_loading);
        findViewById(R.id.search_clear_history).setOnClickListener(v -> {
            history.clearHistory();
            persistHistory();
            renderHistory();
        });
        updateScopes();
        loadHistory();
        edt_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch(v.getText().toString().trim());
                return true;
            }
            return false;
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank box goes straight back to the landing list. Otherwise the edit
                // invalidates any running query and empties the results until a search is started.
                if (s.toString().trim().isEmpty()) {
                    showLanding();
                } else {
                    queryGeneration++;
                    if (queryTask != null) queryTask.cancel(true);
                    display(new ArrayList<>(), s.toString(), false);
                    // Set after display, which would otherwise leave its own status text.
                    status.setText("点击搜索或键盘搜索键查看结果");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        showLanding();
    }

    @OnClick({R.id.btnBack, R.id.btnSearch})
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            finish();
        } else if (view.getId() == R.id.btnSearch) {
            startSearch(edt_search.getText().toString().trim());
        }
    }

    @Override
    protected void onDestroy() {
        // closed is set first so that worker code and already-posted callbacks fail
        // currentSession. The generation bump and removeCallbacks drop pending results and
        // retries, and shutdownNow interrupts the running query.
        closed = true;
        queryGeneration++;
        main.removeCallbacksAndMessages(null);
        if (queryTask != null) queryTask.cancel(true);
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 会话已变更：清空本页的结果并关闭页面
        if (owner != null && !currentSession())
        {
            resultGroupedEntityList.clear();
            finish();
        }
    }

    /**
     * 触发一次本地搜索。空关键字表示打开页面后的默认视图。查询在后台线程执行，结果在主线程展示；
     * generation 保证不会显示过期查询的结果。
     *
     * @param keyword 查询关键字
     * @param attempt 本地数据未就绪时的重试次数
     */
    private void runQuery(String keyword, int attempt) {
        // Takes the next generation and snapshots the scope so later tab changes cannot alter this
        // run. The previous task is cancelled and the list emptied with the spinner shown before
        // the work is queued.
        int g = ++queryGeneration;
        SearchScope searchScope = this.scope;
        Future<?> previous = queryTask;
        if (previous != null) previous.cancel(true);
        display(new ArrayList<>(), keyword, false);
        loading.setVisibility(View.VISIBLE);
        status.setText(keyword.isEmpty() ? "正在读取本地记录…" : "正在搜索本地记录…");
        long start = PerformanceLog.now();
        queryTask = worker.submit(() -> {
            List<SearchResultGroupedEntity> groups;
            int count = 0;
            boolean failed = false;
            List<SearchResultGroupedEntity> payload = null;
            try {
                // Refuses to query unless the page still matches its session and owner is the user
                // the chat manager reports; any RuntimeException here or below marks the run as
                // failed.
                if (!currentSession() || owner.isEmpty() || !owner.equals(ChatManager.Instance().getUserId())) {
                    throw new IllegalStateException("Session not ready");
                }
                ImDataBase database = ImDbConnections.openDatabase(getApplicationContext());
                // The open database must belong to this owner: for owner u1 its name must be
                // u1_db.
                if (database == null || !(owner + "_db").equals(database.getOpenHelper().getDatabaseName())) {
                    throw new IllegalStateException("Database not ready");
                }
                groups = keyword.isEmpty()
                        ? DatabaseSearcher.searchStarAndRecent(database, fromContacts, searchScope)
                        : DatabaseSearcher.searchContacts(database, keyword, searchScope);
                payload = groups;
                DatabaseSearcher.fillGroupRemoteExt(database, payload);
                // If the shared connection was swapped during the search, this run is treated as
                // failed and retried, so its rows are never shown.
                if (database != ImDbConnections.openDatabase(getApplicationContext())) {
                    payload = null;
                    throw new IllegalStateException("Database changed");
                }
            } catch (RuntimeException e) {
                failed = true;
                String _lifecycle = "Local search unavailable: " + e.getClass().getSimpleName();
            }
            // payload can already be set when fillGroupRemoteExt throws, so a failed run can still
            // count rows and carry them forward.
            if (payload != null) {
                for (SearchResultGroupedEntity group : payload) count += group.getChildren().size();
            }
            // A failure takes precedence over the landing and keyword trace names; count is the
            // number of child rows across all groups.
            String operation = failed ? "search.failure" : keyword.isEmpty() ? "search.landing" : "search.local";
            PerformanceLog.recordTrace(operation, start, count);
            List<SearchResultGroupedEntity> result = payload == null ? new ArrayList<>() : payload;
            boolean lifecycleError = failed;
            main.post(() -> {
                // Dropped when the page has closed, the session has changed or a newer query has
                // started.
                if (!currentSession() || g != queryGeneration) return;
                // Attempts 0 to 5 each retry after 500 ms as a fresh runQuery with a new
                // generation; the seventh failure in a row, about 3 s later, shows the not-ready
                // text.
                if (lifecycleError && attempt < 6) {
                    // Retry shortly while the local data is not ready.
                    main.postDelayed(() -> { if (currentSession() && g == queryGeneration) runQuery(keyword, attempt + 1); }, 500);
                    return;
                }
                display(result, keyword, lifecycleError);
            });
        });
    }

    /** 空关键字默认视图：渲染搜索历史并加载默认结果。 */
    private void showLanding() {
        // History is drawn first, then the landing query loads the default list for the current
        // scope and fromContacts.
        renderHistory();
        runQuery("", 0);
    }

    private void startSearch(String text) {
        // The keyword is saved before the query runs, so it appears in history even when nothing
        // matches.
        String keyword = text.trim();
        if (keyword.isEmpty()) {
            showLanding();
            return;
        }
        history.addKeyword(keyword);
        persistHistory();
        renderHistory();
        runQuery(keyword, 0);
    }

    private void chooseScope(SearchScope target) {
        scope = target;
        updateScopes();
        // Re-runs the current text under the new scope, or loads the landing list when the box is
        // blank.
        String keyword = edt_search.getText().toString().trim();
        if (keyword.isEmpty()) showLanding(); else runQuery(keyword, 0);
    }

    private void updateScopes() {
        // These ids must stay in the same order as SearchScope.values(), since tab i is bound to
        // constant i; the loop reads the first four constants.
        int[] ids = {R.id.search_scope_all, R.id.search_scope_contacts,
                R.id.search_scope_groups, R.id.search_scope_messages};
        SearchScope[] values = SearchScope.values();
        for (int i = 0; i < ids.length; i++) {
            View tab = findViewById(ids[i]);
            SearchScope item = values[i];
            tab.setActivated(scope == item);
            tab.setSelected(scope == item);
            tab.setOnClickListener(v -> chooseScope(item));
        }
    }

    private void loadHistory() {
        // Nothing to read when historyKey is empty; persistHistory skips the same case.
        if (historyKey.isEmpty()) return;
        Context app = getApplicationContext();
        HISTORY_IO.execute(() -> {
            String raw = app.getSharedPreferences(PREFS, MODE_PRIVATE).getString(historyKey, "");
            // The raw string is applied on the main thread only while the session is unchanged;
            // the restored state is then saved back and the chips redrawn.
            main.post(() -> {
                if (!currentSession()) return;
                history.restoreHistory(raw);
                persistHistory();
                renderHistory();
            });
        });
    }

    private void persistHistory() {
        if (historyKey.isEmpty() || !currentSession()) return;
        // Serialised on the main thread so the saved value is the state at this moment; commit
        // then runs on the shared history thread in submission order.
        String value = history.serialize();
        Context app = getApplicationContext();
        HISTORY_IO.execute(() -> app.getSharedPreferences(PREFS, MODE_PRIVATE)
                .edit().putString(historyKey, value).commit());
    }

    private void renderHistory() {
        List<View> chips = new ArrayList<>();
        for (String item : history.getHistory()) {
            TextView chip = new TextView(this);
            chip.setText(item);
            chip.setTextSize(14);
            chip.setTextColor(ContextCompat.getColor(this, R.color.im_text_primary));
            chip.setBackgroundResource(R.drawable.im_search_scope_background);
            // Sizes scale with density: at 2.0, pad is 24 px and the minimum height 96 px, and on
            // a 1080 px wide screen the width cap is 984 px.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            chip.setPadding(pad, 0, pad, 0);
            int height = pad * 4;
            int maxWidth = getResources().getDisplayMetrics().widthPixels - height;
            chip.setMinHeight(height);
            chip.setGravity(Gravity.CENTER);
            chip.setMaxLines(1);
            chip.setEllipsize(TextUtils.TruncateAt.END);
            chip.setMaxWidth(maxWidth);
            chip.setContentDescription("搜索：" + item + "，长按移除");
            // setText also fires the text watcher, which bumps the generation before startSearch
            // runs the query.
            chip.setOnClickListener(v -> { edt_search.setText(item); edt_search.setSelection(item.length()); startSearch(item); });
            chip.setOnLongClickListener(v -> { history.removeKeyword(item); persistHistory(); renderHistory(); return true; });
            chips.add(chip);
        }
        historyChips.setAllViews(chips);
        historySection.setVisibility(!edt_search.getText().toString().trim().isEmpty() || chips.isEmpty()
                ? View.GONE : View.VISIBLE);
    }

    private void display(List<SearchResultGroupedEntity> groups, String keyword, boolean notReady) {
        resultGroupedEntityList = groups;
        displayedKeyword = keyword;
        mSearchFriendAndGroupAdapter.setmGroups(groups, keyword);
        loading.setVisibility(View.GONE);
        // An empty list hides the list view and shows a hint chosen in this order: not-ready
        // first, then the landing hint, then the no-match hint.
        recyclerview.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        txt_empty.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        txt_empty.setText(notReady ? "本地资料暂未就绪，请稍后重试"
                : keyword.isEmpty() ? "输入好友备注、昵称、群名或消息关键词\n也可以点击上方分类缩小范围"
                : "没有找到相关记录，试试其他关键词");
        status.setText(notReady ? "点击搜索可重试"
                : keyword.isEmpty() ? "从本地记录开始，搜索好友、群聊和消息" : "本地搜索结果");
        historySection.setVisibility(keyword.isEmpty() && !history.getHistory().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether this page is still open and still belongs to the account, token and environment
     * it was opened with.
     */
    private boolean currentSession() {
        // Called from both threads; a different account, a new token, or a closed or finishing
        // page all make it false.
        return !closed && !isFinishing() && TextUtils.equals(owner, AppPrefs.getAccount())
                && TextUtils.equals(marker, AppPrefs.getImTokenRaw())
                && TextUtils.equals(environment, "https://api.chat.example/im/apis/");
    }

    private void initRV() {
        mSearchFriendAndGroupAdapter = new SearchFriendAndGroupAdapter(this);
        mSearchFriendAndGroupAdapter.setbMulitSelect(bMulitSelect,mSelectConversationListBean);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(mSearchFriendAndGroupAdapter);
    }

    private void initListener() {
        mSearchFriendAndGroupAdapter.setOnChildClickListener((adapter, holder, groupPosition, childPosition) -> {
            // Positions are checked against the list currently shown, which display may have
            // replaced since the row was drawn; out-of-range taps and taps after a session change
            // do nothing.
            if (!currentSession() || groupPosition < 0 || groupPosition >= resultGroupedEntityList.size()
                    || childPosition < 0 || childPosition >= resultGroupedEntityList.get(groupPosition).getChildren().size()) {
                return;
            }
            SearchResultEntity tmpSearchResultEntity = resultGroupedEntityList.get(groupPosition).getChildren().get(childPosition);
            List<QueryMessageBean> queryMessageBeans = tmpSearchResultEntity.getQueryMessageBeans();

            if (isFromForwardSearch) {
                Intent intent = new Intent();
                intent.putExtra("searchResultEntity", tmpSearchResultEntity);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // With more than one matched message, the batch is posted as a sticky event before
                // the detail page starts, so that page receives it when it registers, together
                // with the keyword these results were found for.
                if (queryMessageBeans != null && queryMessageBeans.size() > 1) {
                    // 多条聊天记录
                    SearchResultEvent event = new SearchResultEvent();
                    event.setMessages(queryMessageBeans);
                    EventBus.getDefault().postSticky(event);
                    GlobalSearchDetailActivity4.start(GlobalSearchNewImActivity.this, displayedKeyword);
                } else {
                    Intent intent = new Intent(GlobalSearchNewImActivity.this, ConversationActivity.class);
                    // With a single message, its id is passed as fromTargetMid; fromSearch is
                    // false for search types 1 and 2 and true for all others.
                    if (queryMessageBeans != null && !queryMessageBeans.isEmpty()) {
                        intent.putExtra("fromTargetMid", queryMessageBeans.get(0).getMid());
                    }
                    intent.putExtra("target", tmpSearchResultEntity.getTarget());
                    intent.putExtra("convType", tmpSearchResultEntity.getType());
                    intent.putExtra("fromSearch", !((tmpSearchResultEntity.getSearchType() == 1) || (tmpSearchResultEntity.getSearchType() == 2)));
                    startActivity(intent);
                }
            }
        });
    }
}
