/*
 * Shows the group chats shared by the current user and another account, with a search box that
 * filters them by name or by the name's pinyin. Teams come either from the launching intent or
 * from TribeApi.getSameTeams; each team's group info is then looked up through ChatManager, and
 * resolveMetadata feeds each result into pageState until all are resolved. The loading, failed and
 * destroyed flags and requestVersion are shared by every async callback, and each load bumps
 * requestVersion so replies from earlier loads or after onDestroy are dropped. render is the one
 * place that rebuilds the adapter rows and the status label from this state.
 */
package com.jalrino.talk.ui.team.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.team.adapter.TeamSameAdapter;
import com.jalrino.talk.ui.team.background.JoinedTeamList;
import com.jalrino.talk.ui.team.background.TeamSameCache;
import com.jalrino.talk.ui.team.bean.TeamSameBean;
import com.jalrino.talk.ui.team.bean.TeamSameTitleBean;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class TeamSameActivity extends BaseActivity {

    /**
     * Intent extra keys: start writes both, and initPresenter reads them back.
     */
    public static final String EXTRA_FACCID = "extra_faccid";
    public static final String EXTRA_TEAMS = "extra_teams";
    /**
     * Holds the entries of the current load and their resolved metadata; it is invalidated at the
     * start of each load and again on destroy.
     */
    private final JoinedTeamList pageState = new JoinedTeamList();
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.edt_search)
    EditText edt_search;
    @BindView(R.id.common_teams_state)
    TextView stateLabel;
    @BindView(R.id.common_teams_retry)
    TextView retry;
    /**
     * Teams handed in through the intent, after deduplication by id; when non-empty they replace
     * the network request on every load, retries included.
     */
    private List<TeamSameBean.ResultDataBean.JoinTeamsBean> teamsBeans;

    private String faccid;
    private TeamSameAdapter adapter;
    /**
     * Loading is true from initData until the list turns out empty, the load fails, or every team
     * is resolved; while it is true render shows no rows.
     */
    private boolean loading;
    private boolean failed;
    private boolean destroyed;
    /**
     * Incremented by each initData call and by onDestroy; each callback captures the value its
     * load started with and returns once the two differ.
     */
    private int requestVersion;

    @Override
    public void initPresenter() {
        faccid = getIntent().getStringExtra(EXTRA_FACCID);
        // The extra is cast to the bean list without a type check.
        teamsBeans = TeamSameCache.dedupeById((List<TeamSameBean.ResultDataBean.JoinTeamsBean>) getIntent().getSerializableExtra(EXTRA_TEAMS));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_team_same;
    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        adapter = new TeamSameAdapter(new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the rows already in pageState; no request is made.
                render();
            }
        });
        // Only the search action is consumed; returning false leaves other actions to their
        // default handling.
        edt_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            render();
            return true;
        });
        // Retry reruns the whole load, which also bumps the version.
        retry.setOnClickListener(view -> initData());
        adapter.setOnItemClickListener((adapter, view, position) -> {
            MultiItemEntity multiItemEntity = (MultiItemEntity) TeamSameActivity.this.adapter.getData().get(position);
            // Team rows get item type 2 in loadMetadata, while headers are built with 1, so header
            // taps are ignored.
            if (multiItemEntity.getItemType() != 2) return;
            TeamSameBean.ResultDataBean.JoinTeamsBean joinTeamsBean = (TeamSameBean.ResultDataBean.JoinTeamsBean) multiItemEntity;
            Intent intent = new Intent(TeamSameActivity.this, ConversationActivity.class);
            intent.putExtra("target", String.valueOf(joinTeamsBean.getTid()));
            intent.putExtra("convType", 1);
            startActivity(intent);
        });
        initData();
    }

    private void initData() {
        // Callbacks from an older request are ignored once the version moves on
        final int version = ++requestVersion;
        // Clears the previous entries before anything new is loaded.
        pageState.invalidate();
        failed = false;
        loading = true;
        // Shows the loading label over an empty list before any async work starts.
        render();
        if (teamsBeans != null && !teamsBeans.isEmpty()) {
            loadMetadata(teamsBeans, version);
            return;
        }
        // Without both ids no request is made; loading ends with failed still false, so the label
        // shows an empty-state text and no retry.
        if (TextUtils.isEmpty(faccid) || TextUtils.isEmpty(ChatManager.Instance().getUserId())) {
            loading = false;
            render();
            return;
        }
        TribeApi.getSameTeams(faccid, ChatManager.Instance().getUserId(), new ServerApi.ResultCallback<TeamSameBean>() {
            @Override
            public void onSuccess(TeamSameBean response) {
                // The callback may arrive off the main thread, so it is posted to the UI thread
                // and dropped there if the load is stale.
                TeamSameActivity.this.runOnUiThread(() -> {
                    if (destroyed || version != requestVersion) return;
                    ArrayList<TeamSameBean.ResultDataBean.JoinTeamsBean> parsedTeams = TeamSameCache.parseTeams(response);
                    // A null parse result counts as a failure, just like onFailed.
                    if (parsedTeams == null) {
                        loadFailed("共同群聊加载失败，请重试");
                        return;
                    }
                    loadMetadata(parsedTeams, version);
                });
            }

            @Override
            public void onFailed(String code, String msg) {
                TeamSameActivity.this.runOnUiThread(() -> {
                    if (destroyed || version != requestVersion) return;
                    loadFailed(msg);
                });
            }
        });
    }

    /**
     * Marks the load as failed; render shows the retry button only when no rows remain, and the
     * toast appears only for a non-empty message.
     */
    private void loadFailed(String message) {
        loading = false;
        failed = true;
        render();
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message);
        }
    }

    /**
     * Starts one group-info lookup per team, all at once; entryCount from reload and each team's
     * index are handed back to pageState.resolve with its result.
     */
    private void loadMetadata(List<TeamSameBean.ResultDataBean.JoinTeamsBean> beans, int version) {
        int entryCount = pageState.reload(beans);
        // With no teams no callback would ever end loading, so it ends here.
        if (beans.isEmpty()) {
            loading = false;
            render();
            return;
        }
        for (int i = 0; i < beans.size(); i++) {
            TeamSameBean.ResultDataBean.JoinTeamsBean bean = beans.get(i);
            bean.setItemType(2);
            final int entryIndex = i;
            ChatManager.Instance().getGroupInfo(false, String.valueOf(bean.getTid()), new GetGroupInfoWithMemberTotalCallBack() {
                @Override
                public void onFail(int code, String errorMsg) {
                    // Failures are reported too, with a null GroupDB, so every team still gets a
                    // resolve call.
                    TeamSameActivity.this.runOnUiThread(() ->
                            resolveMetadata(version, entryCount, entryIndex, bean, null));
                }

                @Override
                public void onSuccess(GroupDB groupDB, int memberTotal) {
                    TeamSameActivity.this.runOnUiThread(() -> resolveMetadata(version, entryCount, entryIndex, bean, groupDB));
                }
            });
        }
    }

    /**
     * Rebuilds all rows from pageState; while loading the rows stay empty, so only the loading
     * label is visible.
     */
    private void render() {
        if (adapter == null || destroyed) {
            return;
        }
        List<MultiItemEntity> rows = new ArrayList<>();
        String keyword = edt_search.getText().toString().trim();
        if (!loading) {
            adapter.setMetadata(pageState.getItems());
            // Case-insensitive substring match on the name or its joined pinyin, so the query
            // "bei" matches a name that starts with 北, which becomes "bei…".
            List<JoinedTeamList.TeamEntry> entries = pageState.filter(keyword, (item, search) -> {
                String query = search.toLowerCase(Locale.ROOT);
                return item.toLowerCase(Locale.ROOT).contains(query)
                        || getPinyin(item, "").toLowerCase(Locale.ROOT).contains(query);
            });
            // Two passes: entries whose confirmed is false go under the "群聊" header, then those
            // with true under "部落群聊"; each header is added only if its group has at least one
            // entry.
            for (boolean partial : new boolean[]{false, true}) {
                boolean headerAdded = false;
                for (JoinedTeamList.TeamEntry entry : entries) {
                    if (entry.confirmed != partial) {
                        continue;
                    }
                    if (!headerAdded) {
                        rows.add(new TeamSameTitleBean(1, partial ? "部落群聊" : "群聊"));
                        headerAdded = true;
                    }
                    rows.add(entry.bean);
                }
            }
        }
        adapter.setNewData(rows);
        boolean empty = rows.isEmpty();
        stateLabel.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Label priority: loading, then failure, then no search match, then no shared groups at
        // all.
        stateLabel.setText(loading ? "正在加载共同群聊…"
                : failed ? "共同群聊加载失败"
                : !keyword.isEmpty() ? "没有找到相关群聊"
                : "你们还没有共同群聊");
        retry.setVisibility(failed && empty ? View.VISIBLE : View.GONE);
    }

    private void resolveMetadata(
            int version,
            int entryCount,
            int index,
            TeamSameBean.ResultDataBean.JoinTeamsBean bean,
            GroupDB groupDB
    ) {
        if (destroyed || version != requestVersion) return;
        // The tribe flag comes from the group's remote ext, falling back to the bean's custom
        // field when the lookup failed.
        boolean partial = TeamDataCache.getInstance().isTribe(
                groupDB == null ? bean.getCustom() : groupDB.getRemoteExt());
        if (!pageState.resolve(
                entryCount,
                index,
                groupDB == null ? null : groupDB.getName(),
                groupDB == null ? null : groupDB.getPortrait(),
                partial
        )) {
            return;
        }
        // Loading ends only once every entry of this load is resolved, whatever order the
        // callbacks arrive in.
        if (pageState.isAllResolved()) {
            loading = false;
            render();
        }
    }

    /**
     * teamsBeans may be null or empty, in which case the activity fetches the shared teams itself
     * using faccId.
     */
    public static void start(Context context, String faccId, ArrayList<TeamSameBean.ResultDataBean.JoinTeamsBean> teamsBeans) {
        Intent intent = new Intent(context, TeamSameActivity.class);
        intent.putExtra(EXTRA_FACCID, faccId);
        intent.putExtra(EXTRA_TEAMS, teamsBeans);
        context.startActivity(intent);
    }

    /**
     * Maps each char to its first lowercase, toneless reading, with ü written as v, and puts gate
     * between chars; a char with no reading is kept as is, so "A北" with gate " " gives "A bei".
     */
    public String getPinyin(String name, String gate) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder result = new StringBuilder();
        for (char ch : name.toCharArray()) {
            try {
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
                if (result.length() > 0) {
                    result.append(gate);
                }
                result.append(pinyins == null || pinyins.length == 0 ? String.valueOf(ch) : pinyins[0]);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
                result.append(ch);
            }
        }
        return result.toString();
    }

    @Override
    protected void onDestroy() {
        // Bumping the version makes any callbacks still queued on the UI thread return early, and
        // destroyed stops render as well.
        destroyed = true;
        requestVersion++;
        pageState.invalidate();
        super.onDestroy();
    }
}
