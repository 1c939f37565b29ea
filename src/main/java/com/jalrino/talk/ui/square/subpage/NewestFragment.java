/*
 * Shows a paged list of the newest square posts that can be pulled to refresh or scrolled to load
 * more, and shows or hides a blocking overlay from saved account flags when the page becomes
 * visible. Each request records the view generation and the current user id. Its callback acts
 * only if both still match and the view and host activity are alive. Refresh resets to page 1 and
 * clears the list. Load-more advances the page and steps it back on failure.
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
import com.jalrino.common.util.ToastUtils;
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
 * 最新动态列表
 */
public class NewestFragment extends BaseFragment {
    @BindView(R.id.swipeRefreshLayout_newest)
    MySwipeRefreshLayout swipeRefreshLayout_newest;
    @BindView(R.id.recyclerview_newest)
    RecyclerView recyclerview_newest;
    @BindView(R.id.forbit_suqre_root)
    ConstraintLayout forbit_suqre_root;
    public static final String TAG = NewestFragment.class.getSimpleName();
    /**
     * One-based page number sent with each request; refresh sets it back to 1.
     */
    private int page = 1;
    /**
     * Posts gathered across pages; the adapter is built over this same list, so it is cleared and
     * appended in place rather than replaced.
     */
    private List<SquareDynamicData.ResultDataBean.PostsBean> data = new ArrayList<>();
    private SquareDynamicListAdapter mAdapter;
    /**
     * Saved user list read in initPresenter; when it is empty, the visibility check does nothing.
     */
    private List<SquareHomeData.ResultDataBean.UserBean> dataList;
    /**
     * True between initPresenter and onDestroyView, and checked before any callback touches the
     * views.
     */
    private boolean squareViewAlive;
    /**
     * Bumped on every view creation and destruction and on each pull refresh, so a response tagged
     * with an older value is dropped even while a newer view is alive.
     */
    private int squareViewGeneration;


    @Override
    public void initPresenter() {
        squareViewAlive = true;
        squareViewGeneration++;
        dataList = PrefsUtils.getList(getActivity(), "fen_shen_user_info", SquareHomeData.ResultDataBean.UserBean.class);
    }

    @Override
    protected void initView() {
        // The adapter shares the data list, so clearing or appending to it changes what is shown
        // once the adapter is notified.
        mAdapter = new SquareDynamicListAdapter(R.layout.item_common_dynamic, data, getActivity());
        recyclerview_newest.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_newest.setAdapter(mAdapter);

        //初始化监听器
        initListener();

        initData();
    }

    @Override
    public void onDestroyView() {
        squareViewAlive = false;
        // Invalidates requests started by the view being destroyed, even if a later view becomes
        // alive again.
        squareViewGeneration++;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // With no saved users, the overlay keeps whatever visibility it already had.
            if (dataList.isEmpty()) {
                return;
            }
            // The overlay is hidden only when status is 1 and either freeze_status is 0 or less or
            // freeze_type is 1; for example status 1, freeze_status 2, freeze_type 0 shows it.
            if (PrefsUtils.getInt(getActivity(), "status") == 1 &&
                    (PrefsUtils.getInt(getActivity(), "freeze_status") <= 0 || PrefsUtils.getInt(getActivity(), "freeze_type") == 1)) {
                forbit_suqre_root.setVisibility(View.GONE);
            } else {
                forbit_suqre_root.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListener() {
        swipeRefreshLayout_newest.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                page = 1;
                // Bumping the generation makes a load-more response still in flight get dropped,
                // so it cannot append old posts to the cleared list.
                squareViewGeneration++;
                data.clear();
                mAdapter.notifyDataSetChanged();
                // Load-more stays off until the refresh response arrives, so scrolling cannot
                // advance the page in the middle of a refresh.
                mAdapter.setEnableLoadMore(false);
                requestData();
            }

        });

        mAdapter.disableLoadMoreIfNotFullPage(recyclerview_newest);
        mAdapter.setOnLoadMoreListener(() -> {
            // The page advances before the request; onFailed steps it back so a retry asks for the
            // same page.
            ++page;
            requestData();
        }, recyclerview_newest);
    }

    /**
     * Passes only if the issuing view is still current, the fragment is attached, its activity is
     * neither finishing nor destroyed, and the user id is unchanged; a response for user A that
     * arrives after a switch to user B is discarded.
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

    /**
     * 网络请求动态数据
     */
    private void requestData() {
        // The generation and user id are captured now and compared again in each callback.
        final int generation = squareViewGeneration;
        final String userId = ChatManager.Instance().getUserId();
        if (!isSquareRequestCurrent(generation, userId)) {
            return;
        }
        ServerApi.getSquareDynamics(getActivity(), "latest", page, 0F, 0F, 0, new ServerApi.ResultCallback<SquareDynamicData>() {
            @Override
            public void onSuccess(SquareDynamicData data) {
                if (!isSquareRequestCurrent(generation, userId)) {
                    return;
                }
                swipeRefreshLayout_newest.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
                List<SquareDynamicData.ResultDataBean.PostsBean> posts = data.getResultData().getPosts();
                // The parameter shadows the field, so the field is named explicitly; after a
                // refresh, page 1 is appended to the cleared list.
                NewestFragment.this.data.addAll(posts);
                mAdapter.setNewData(NewestFragment.this.data);
                // A page shorter than 20 is taken as the last one: 15 posts ends load-more, while
                // 20 leaves it open for another page.
                if (posts.size() < 20)
                    mAdapter.loadMoreEnd();
                else
                    mAdapter.loadMoreComplete();

            }

            @Override
            public void onFailed(String code, String desc) {
                if (!isSquareRequestCurrent(generation, userId)) {
                    return;
                }
                ToastUtils.show(desc);
                // Only load-more failures roll back; a failed page 1 stays at 1.
                if (page > 1) --page;
                swipeRefreshLayout_newest.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
                // Puts the load-more footer into its failed state instead of leaving it spinning.
                mAdapter.loadMoreFail();
            }
        });
    }


    private void initData() {
        requestData();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_newest;
    }


}
