/*
 * Shows a paged ranking of tribes by heat score: the top three appear on a podium in the list
 * header and the rest appear as rows. initView builds the header, shows any cached first page for
 * the current user and server, then calls requestData. requestData takes a page token from
 * PageLoader, sets a 15-second timeout and calls TribeApi.getHeatRanking. A successful page 1
 * rebuilds the podium and rows and refreshes the cache, while later pages are deduplicated by tid
 * and appended. failRequest shows a retry banner and keeps any data already on screen, and results
 * are ignored when the activity is finishing or the signed-in user has changed.
 */
package com.jalrino.talk.ui.cxim;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.TribeHeatRankingBean;
import com.jalrino.talk.ui.api.ApiUrls;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.chatloading.ScopedListCache;
import com.jalrino.talk.ui.cxim.adapter.TribeHeatRankingAdapter;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.TribeLevelSchema;
import com.jalrino.talk.ui.design.TribeLevelViews;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.tribe.OfficialBadgeHelper;
import com.jalrino.talk.ui.tribe.OfficialTribeCache;
import com.jalrino.talk.ui.tribe.TribePortraitCache;
import com.jalrino.talk.widget.RoundedSquareImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TribeHeatRankingActivity extends BaseActivity {

    /**
     * Entries are timestamped with SystemClock.elapsedRealtime; 5 * 60 * 1000L is 300,000 ms, or
     * five minutes.
     */
    private static final ScopedListCache<TribeHeatRankingBean.ResultDataBean.ListBean> CACHE =
            new ScopedListCache<>(1, 5 * 60 * 1000L);

    @BindView(R.id.recyclerview_heat_ranking)
    RecyclerView recyclerviewHeatRanking;
    @BindView(R.id.title)
    TextView title;

    private TribeHeatRankingAdapter mAdapter;
    /**
     * Holds only the rows under the podium (rank 4 onward when the podium shows); the adapter is
     * always given a copy.
     */
    private List<TribeHeatRankingBean.ResultDataBean.ListBean> mData = new ArrayList<>();

    // Podium
    View layoutPodium;
    View podium1, podium2, podium3;
    RoundedSquareImageView ivPodium1, ivPodium2, ivPodium3;
    TextView tvPodium1Name, tvPodium2Name, tvPodium3Name;
    TextView tvPodium1Score, tvPodium2Score, tvPodium3Score;
    private TextView tvPodium1Members, tvPodium2Members, tvPodium3Members;
    /**
     * tids currently on the podium, used to keep them out of later pages.
     */
    private final Set<String> podiumIds = new HashSet<>();
    private View loadingRows;
    private View requestStateView;
    private TextView requestMessage;
    private View requestRetry;
    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread alongside the view
     * updates.
     */
    private final Handler loadHandler = new Handler(Looper.getMainLooper());
    private final PageLoader pageRequests = new PageLoader();
    /**
     * The only pending timeout; each new request removes the previous one before posting its own.
     */
    private Runnable loadTimeout;
    /**
     * Set by the first bind of any first page, cached or fresh, and never reset; it hides the
     * loading rows and chooses the failure wording.
     */
    private boolean hasRankingData;

    public static void start(Context context) {
        Intent intent = new Intent(context, TribeHeatRankingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_heat_ranking;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        title.setText("部落热度榜");
        mAdapter = new TribeHeatRankingAdapter(mData, this);
        recyclerviewHeatRanking.setLayoutManager(new LinearLayoutManager(this));

        // attachToRoot is false because the adapter adds the header itself.
        View headerView = getLayoutInflater().inflate(R.layout.layout_tribe_heat_header, recyclerviewHeatRanking, false);
        layoutPodium = headerView.findViewById(R.id.layout_podium);
        // Stays hidden until a first page with at least three entries is bound.
        layoutPodium.setVisibility(View.GONE);
        podium1 = headerView.findViewById(R.id.podium_1);
        podium2 = headerView.findViewById(R.id.podium_2);
        podium3 = headerView.findViewById(R.id.podium_3);
        ivPodium1 = headerView.findViewById(R.id.iv_podium_1);
        ivPodium2 = headerView.findViewById(R.id.iv_podium_2);
        ivPodium3 = headerView.findViewById(R.id.iv_podium_3);
        tvPodium1Name = headerView.findViewById(R.id.tv_podium_1_name);
        tvPodium2Name = headerView.findViewById(R.id.tv_podium_2_name);
        tvPodium3Name = headerView.findViewById(R.id.tv_podium_3_name);
        tvPodium1Score = headerView.findViewById(R.id.tv_podium_1_score);
        tvPodium2Score = headerView.findViewById(R.id.tv_podium_2_score);
        tvPodium3Score = headerView.findViewById(R.id.tv_podium_3_score);
        tvPodium1Members = headerView.findViewById(R.id.tv_podium_1_members);
        tvPodium2Members = headerView.findViewById(R.id.tv_podium_2_members);
        tvPodium3Members = headerView.findViewById(R.id.tv_podium_3_members);
        loadingRows = headerView.findViewById(R.id.im_rank_loading);
        requestStateView = headerView.findViewById(R.id.im_rank_request_state);
        requestMessage = headerView.findViewById(R.id.im_rank_request_message);
        requestRetry = headerView.findViewById(R.id.im_rank_request_retry);
        // Retry goes through requestData, which takes a fresh token and sets a new timeout.
        requestRetry.setOnClickListener(v -> requestData());

        mAdapter.addHeaderView(headerView);
        recyclerviewHeatRanking.setAdapter(mAdapter);
        initListener();

        // Cached rows appear at once, and requestData below still fetches fresh data over them.
        List<TribeHeatRankingBean.ResultDataBean.ListBean> cached =
                CACHE.get(cacheScope(), "first", SystemClock.elapsedRealtime());
        if (cached != null) bindFirstPage(cached);
        // Load-more stays off until the first request ends; both success and failure turn it back
        // on.
        mAdapter.setEnableLoadMore(false);
        requestData();
    }

    /**
     * With five items, the first three go to the podium, mData gets the other two, and base rank 4
     * numbers them 4 and 5. With two items, the podium is hidden and the rows start at 1. An empty
     * list shows "暂无榜单数据".
     */
    private void bindFirstPage(List<TribeHeatRankingBean.ResultDataBean.ListBean> list) {
        hasRankingData = true;
        mData.clear();
        podiumIds.clear();
        if (list.size() >= 3) {
            List<TribeHeatRankingBean.ResultDataBean.ListBean> topThree = list.subList(0, 3);
            for (TribeHeatRankingBean.ResultDataBean.ListBean item : topThree) {
                podiumIds.add(item.getTid());
            }
            mAdapter.setBaseRank(4);
            bindPodium(list.subList(0, 3));
            mData.addAll(list.subList(3, list.size()));
        } else {
            mAdapter.setBaseRank(1);
            layoutPodium.setVisibility(View.GONE);
            mData.addAll(list);
        }
        // A copy, so later changes to mData do not alter the adapter's list until setNewData is
        // called again.
        mAdapter.setNewData(new ArrayList<>(mData));
        requestStateView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        if (list.isEmpty()) requestMessage.setText("暂无榜单数据");
    }

    private void bindPodium(List<TribeHeatRankingBean.ResultDataBean.ListBean> topThree) {
        // bindFirstPage already passes exactly three items; this guard covers any other caller.
        if (topThree.size() < 3) {
            layoutPodium.setVisibility(View.GONE);
            return;
        }
        layoutPodium.setVisibility(View.VISIBLE);
        bindPodiumSlot(topThree.get(0), podium1, ivPodium1, tvPodium1Name, tvPodium1Score, tvPodium1Members, 1);
        bindPodiumSlot(topThree.get(1), podium2, ivPodium2, tvPodium2Name, tvPodium2Score, tvPodium2Members, 2);
        bindPodiumSlot(topThree.get(2), podium3, ivPodium3, tvPodium3Name, tvPodium3Score, tvPodium3Members, 3);
    }

    private void bindPodiumSlot(TribeHeatRankingBean.ResultDataBean.ListBean item, View container,
                                RoundedSquareImageView iv, TextView tvName, TextView tvScore,
                                TextView tvMembers, int rank) {
        AvatarLoader.loadTribeAvatar(iv, item.getTid(), item.getIcon());
        tvName.setText(item.getName());
        // Saves the tribe's official flag and revision before the badge for the same tid is
        // applied below.
        OfficialTribeCache.saveTribe(item.getTid(), item.getId(),
                item.getOfficial(), item.getOfficial_revision());
        tvMembers.setText(TribeLevelViews.describeMemberCount(item.getMembers()));
        TribeLevelViews.bindLevelChipWithInfo(container, item.getMembers(), item.getLevel(),
                item.getLevel_minimum_visible_members());
        Integer heatScoreValue = item.getHeat_score();
        // A score of 1234567 shows as "1,234,567" with Chinese grouping, and a null score shows
        // "未知".
        tvScore.setText(heatScoreValue != null
                ? NumberFormat.getIntegerInstance(Locale.CHINA).format(heatScoreValue)
                : "未知");
        // Built after tvScore is set, so the spoken description reads the formatted score or "未知".
        container.setContentDescription("第 " + rank + " 名，" + item.getName()
                + "，" + TribeLevelViews.describeMemberCount(item.getMembers())
                + "，热度 " + tvScore.getText());
        OfficialBadgeHelper.applyBadgeWithDescription(tvName, item.getTid(), false, container);
        container.setOnClickListener(v -> TribeHomeActivity.startAction(this, item.getTid()));
    }

    private String cacheScope() {
        String uid = ChatManager.Instance().getUserId();
        // Combines the user id with the catalog key of the API base URL, so different accounts or
        // servers never read each other's cached page; an empty uid gives a null scope.
        return TextUtils.isEmpty(uid) ? null
                : uid + "|" + TribeLevelSchema.buildCatalogKey(ApiUrls.BASE_URL);
    }

    private void initListener() {
        mAdapter.disableLoadMoreIfNotFullPage(recyclerviewHeatRanking);
        mAdapter.setOnLoadMoreListener(() -> requestData(), recyclerviewHeatRanking);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Ignores clicks whose position falls outside the current rows, for example after the
            // data has been replaced.
            if (position < 0 || position >= mAdapter.getData().size()) return;
            TribeHeatRankingBean.ResultDataBean.ListBean item = mAdapter.getData().get(position);
            if (item != null)
                TribeHomeActivity.startAction(this, item.getTid());
        });
    }

    private void requestData() {
        if (isFinishing()) return;
        PageLoader.PageToken token = pageRequests.acquire();
        // When PageLoader gives out no token, nothing is requested and the screen is left as it
        // is.
        if (token == null) return;
        // Placeholder rows show only for page 1 before any data exists; refreshing over cached
        // rows shows none.
        loadingRows.setVisibility(token.page == 1 && !hasRankingData ? View.VISIBLE : View.GONE);
        if (!hasRankingData) requestStateView.setVisibility(View.GONE);
        requestRetry.setEnabled(false);
        if (loadTimeout != null) loadHandler.removeCallbacks(loadTimeout);
        // The timeout captures this token, so failRequest releases only the request that timed
        // out.
        loadTimeout = () -> failRequest(token, "榜单请求超时，请重试");
        loadHandler.postDelayed(loadTimeout, 15_000);
        // Captured before the call, so putPortraitIfNewer can compare against the portrait
        // generation at request time.
        long portraitGeneration = TribePortraitCache.getGeneration();
        // Captured so that a response arriving after an account switch can be recognised and
        // dropped.
        String userId = ChatManager.Instance().getUserId();
        TribeApi.getHeatRanking(token.page, new ServerApi.ResultCallback<TribeHeatRankingBean>() {
            @Override
            public void onSuccess(TribeHeatRankingBean results) {
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed() || !TextUtils.equals(userId, ChatManager.Instance().getUserId()))
                        return;
                    List<TribeHeatRankingBean.ResultDataBean.ListBean> pageItems =
                            PageLoader.extractList(results);
                    // A response without a list counts as malformed and goes through the same
                    // failure path as an error.
                    if (pageItems == null) {
                        failRequest(token, "榜单数据异常，请重试");
                        return;
                    }
                    // onPageLoaded returns false for a token that is no longer current, so late
                    // responses are dropped here.
                    if (isFinishing() || isDestroyed()
                            || !TextUtils.equals(userId, ChatManager.Instance().getUserId())
                            || !pageRequests.onPageLoaded(token, pageItems.size()))
                        return;
                    if (loadTimeout != null) loadHandler.removeCallbacks(loadTimeout);
                    loadingRows.setVisibility(View.GONE);
                    mAdapter.setEnableLoadMore(true);
                    // Counted before deduplication, because the end-of-list check below needs the
                    // server's own page size.
                    int rawCount = pageItems.size();
                    List<TribeHeatRankingBean.ResultDataBean.ListBean> accepted = new ArrayList<>();
                    Set<String> acceptedIds = new HashSet<>();
                    // Later pages start from every tid already shown (podium and rows), so tribes
                    // that moved between pages are not shown twice; page 1 starts empty because it
                    // replaces everything.
                    if (token.page > 1) {
                        acceptedIds.addAll(podiumIds);
                        for (TribeHeatRankingBean.ResultDataBean.ListBean item : mData) {
                            if (item != null) acceptedIds.add(item.getTid());
                        }
                    }
                    for (TribeHeatRankingBean.ResultDataBean.ListBean item : pageItems) {
                        // Set.add returns false for a repeated tid, which also removes duplicates
                        // within the same page; items with an empty tid are dropped.
                        if (item != null && !TextUtils.isEmpty(item.getTid())
                                && acceptedIds.add(item.getTid())) {
                            accepted.add(item);
                        }
                    }
                    for (TribeHeatRankingBean.ResultDataBean.ListBean item : accepted) {
                        if (item != null)
                            TribePortraitCache.putPortraitIfNewer(
                                    item.getTid(), item.getIcon(), portraitGeneration);
                    }
                    requestRetry.setVisibility(View.GONE);
                    requestStateView.setVisibility(token.page == 1 && accepted.isEmpty()
                            ? View.VISIBLE : View.GONE);
                    if (token.page == 1 && accepted.isEmpty()) requestMessage.setText("暂无榜单数据");
                    // Page 1 is cached in its deduplicated form so the next visit can show it
                    // right away.
                    if (token.page == 1) {
                        bindFirstPage(accepted);
                        CACHE.put(cacheScope(), "first", accepted, SystemClock.elapsedRealtime());
                    } else {
                        mData.addAll(accepted);
                        mAdapter.setNewData(new ArrayList<>(mData));
                    }
                    // 20 is treated as a full page: 15 raw items ends paging with loadMoreEnd, and
                    // exactly 20 allows another request.
                    if (rawCount < 20) mAdapter.loadMoreEnd();
                    else mAdapter.loadMoreComplete();
                });
            }

            @Override
            public void onFailed(String code, String msg) {
                runOnUiThread(() -> {
                    // A failure reported after the user has changed is ignored, and the error for
                    // the earlier account is never shown.
                    if (TextUtils.equals(userId, ChatManager.Instance().getUserId()))
                        failRequest(token, msg);
                });
            }
        });
    }

    private void failRequest(PageLoader.PageToken token, String message) {
        // release returns false for a stale token, so a timeout that fires after a success, or a
        // second failure, does nothing.
        if (isFinishing() || isDestroyed() || !pageRequests.release(token)) return;
        if (loadTimeout != null) loadHandler.removeCallbacks(loadTimeout);
        loadingRows.setVisibility(View.GONE);
        mAdapter.setEnableLoadMore(true);
        requestStateView.setVisibility(View.VISIBLE);
        // With rows already shown the message says they were kept; otherwise it asks the user to
        // retry.
        requestMessage.setText(hasRankingData ? "榜单更新失败，已保留现有数据" : "榜单加载失败，请重试");
        requestRetry.setVisibility(View.VISIBLE);
        requestRetry.setEnabled(true);
        ToastUtils.show(message);
        mAdapter.loadMoreFail();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout so it cannot run failRequest after the activity is
        // destroyed.
        loadHandler.removeCallbacksAndMessages(null);
        pageRequests.close();
        super.onDestroy();
    }

    @OnClick(R.id.back)
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }
}
