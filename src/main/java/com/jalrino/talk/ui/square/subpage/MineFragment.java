/*
 * Shows the signed-in user's own posts in a paged list with pull-to-refresh and load-more, and
 * shows or hides a blocking overlay from stored account status. initPresenter opens a new
 * generation and loads a cached user list. initView binds the adapter to the shared data list,
 * wires listeners and asks for page 1. Every request captures the current generation and chat user
 * id, and its callbacks throw the reply away once the view is destroyed, a refresh has started, or
 * the signed-in user has changed. The page counter moves forward before a load-more and moves back
 * when that load fails.
 */
package com.jalrino.talk.ui.square.subpage;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.square.adapter.SquareDynamicListAdapter;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;
import com.jalrino.talk.ui.square.bean.SquareHomeData;
import com.jalrino.talk.utils.PrefsUtils;
import com.jalrino.talk.widget.MySwipeRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName MineFragment
 * @Description 碰友广场-我的--Fragment
 */
public class MineFragment extends BaseFragment {
    public static final String TAG = NearbyFragment.class.getSimpleName();

    @BindView(R.id.swipeRefreshLayout_mine)
    MySwipeRefreshLayout swipeRefreshLayout_mine;
    @BindView(R.id.recyclerview_mine)
    RecyclerView recyclerview_mine;

    /**
     * Built in initView over the same data list instance, so items appended to data are the items
     * the adapter shows.
     */
    private SquareDynamicListAdapter mAdapter;
    /**
     * One-based page number sent with each request. A refresh resets it to 1 and a load-more
     * raises it.
     */
    private int page = 1;
    /**
     * Grows by one server page per successful reply, and is cleared only when a refresh starts.
     */
    private List<SquareDynamicData.ResultDataBean.PostsBean> data = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_mine;
    }

    @BindView(R.id.forbit_suqre_root)
    ConstraintLayout forbit_suqre_root;
    /**
     * Read from stored preferences in initPresenter. Only its emptiness is used here, to skip the
     * overlay update.
     */
    private List<SquareHomeData.ResultDataBean.UserBean> dataList;
    /**
     * True from initPresenter until onDestroyView. While it is false, isSquareRequestCurrent
     * rejects every request and reply.
     */
    private boolean squareViewAlive;
    /**
     * Bumped in initPresenter, onDestroyView and on refresh; each request captures it so a reply
     * that arrives after the view was rebuilt or the list was refreshed is dropped.
     */
    private int squareViewGeneration;

    @Override
    public void initPresenter() {
        // Marking the view alive and opening a new generation lets requests made from here on pass
        // the guard.
        squareViewAlive = true;
        squareViewGeneration++;
        dataList = PrefsUtils.getList(getActivity(), "fen_shen_user_info", SquareHomeData.ResultDataBean.UserBean.class);
    }

    @Override
    protected void initView() {
        // The adapter is handed the field list itself, not a copy.
        mAdapter = new SquareDynamicListAdapter(R.layout.item_common_dynamic, data, getActivity());
        recyclerview_mine.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_mine.setAdapter(mAdapter);
        initListener();
        initData();
    }

    private void initData() {
        requestData();
    }

    private void initListener() {
        swipeRefreshLayout_mine.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                page = 1;
                // Bumping the generation makes any page still in flight fail the guard when it
                // lands. Without this, an old page 3 could be appended after the fresh page 1.
                squareViewGeneration++;
                data.clear();
                mAdapter.notifyDataSetChanged();
                // Load-more stays off while the list is empty, so a scroll cannot fire a page 2
                // request before page 1 returns. Both reply handlers turn it back on.
                mAdapter.setEnableLoadMore(false);
                requestData();
            }
        });
        mAdapter.disableLoadMoreIfNotFullPage(recyclerview_mine);
        mAdapter.setOnLoadMoreListener(() -> {
            // The page is raised before the request is sent. onFailed lowers it again, so a retry
            // asks for the same page.
            page++;
            requestData();
        }, recyclerview_mine);
    }

    /**
     * Passes only if the view is alive, the generation still matches, the fragment is added, its
     * activity exists and is not finishing or destroyed, and the chat user id is unchanged.
     * Example: a request captured generation 3 and the user then pulls to refresh, making it 4, so
     * the reply is dropped. TextUtils.equals treats two null ids as equal.
     */
    private boolean isSquareRequestCurrent(int generation, String userId) {
        Activity activity = getActivity();
        return squareViewAlive
                && generation == squareViewGeneration
                && isAdded()
                && activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && TextUtils.equals(userId, ChatManager.Instance().getUserId());
    }

    private void requestData() {
        // Generation and user id are captured once, so the callbacks compare against the state at
        // send time.
        final int generation = squareViewGeneration;
        final String userId = ChatManager.Instance().getUserId();
        // The guard runs before sending too, so a call made after onDestroyView sends nothing.
        if (!isSquareRequestCurrent(generation, userId)) {
            return;
        }
        // Asks for the "me" feed at the current page, passing zero for the two float arguments and
        // the trailing int.
        ServerApi.getSquareDynamics(getActivity(), "me", page, 0f, 0f, 0, new ServerApi.ResultCallback<SquareDynamicData>() {
            @Override
            public void onSuccess(SquareDynamicData data) {
                if (!isSquareRequestCurrent(generation, userId)) {
                    return;
                }
                swipeRefreshLayout_mine.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
                List<SquareDynamicData.ResultDataBean.PostsBean> dataBeans = data.getResultData().getPosts();
                // Appends to the field list. The callback parameter shadows the field name, so the
                // qualified MineFragment.this.data is needed here.
                MineFragment.this.data.addAll(dataBeans);
                mAdapter.setNewData(MineFragment.this.data);
                // A page with fewer than 20 posts is treated as the last one. For example, 12
                // posts calls loadMoreEnd and load-more stops. Exactly 20 calls loadMoreComplete,
                // so scrolling asks for the next page, and if that page comes back empty it ends
                // there.
                if (dataBeans.size() < 20) {
                    mAdapter.loadMoreEnd();
                } else {
                    mAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isSquareRequestCurrent(generation, userId)) {
                    return;
                }
                ToastUtils.show(msg);
                // Page 1 is never lowered. For example, a failed page 3 goes back to 2, and the
                // next load-more raises it to 3 again.
                if (page > 1) {
                    page--;
                }
                swipeRefreshLayout_mine.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The view is marked dead and the generation bumped before super runs, so callbacks that
        // land after teardown do not touch views that are being unbound.
        squareViewAlive = false;
        squareViewGeneration++;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The overlay is updated only when the fragment becomes visible and the cached list is
        // non-empty. Otherwise its visibility is left as it was.
        if (isVisibleToUser) {
            if (dataList.isEmpty()) {
                return;
            }
            // The overlay is hidden only when status is 1 and either freeze_status is 0 or below,
            // or freeze_type is 1. For example, status 1 with freeze_status 2 and freeze_type 1
            // hides it, while status 0 shows it whatever the freeze values are.
            if ((PrefsUtils.getIntValue(getActivity(), "status") == 1) && ((PrefsUtils.getIntValue(getActivity(), "freeze_status") <= 0 || PrefsUtils.getIntValue(getActivity(), "freeze_type") == 1))) {
                forbit_suqre_root.setVisibility(View.GONE);
            } else {
                forbit_suqre_root.setVisibility(View.VISIBLE);
            }
        }
    }
}
