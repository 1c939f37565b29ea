/*
 * Shows the recommend tab of the square: a swipe-refreshable, paged list of posts whose header
 * holds a hot-topic ranking and a two-column grid of recommended topics. initView builds the
 * adapters and the header, wires the listeners, then sends the header request and the first posts
 * request. Pull-to-refresh clears the lists and sends both requests again, and load-more raises
 * page and fetches the next page of posts. Each request captures the current generation and user
 * id, and its callback checks them again through isSquareRequestCurrent, so replies for a
 * torn-down view, a refreshed list or a different signed-in user are ignored. The header reply
 * also stores the user's status, tips and post count in preferences and posts a
 * UserPostCountEvent.
 */
package com.jalrino.talk.ui.square.subpage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.square.adapter.HotTopicRankAdapter;
import com.jalrino.talk.ui.square.adapter.RecommandTopicAdapter;
import com.jalrino.talk.ui.square.adapter.SquareDynamicListAdapter;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;
import com.jalrino.talk.ui.square.bean.SquareHomeData;
import com.jalrino.talk.ui.square.details.activity.TopicDetailsActivity;
import com.jalrino.talk.ui.square.event.UserPostCountEvent;
import com.jalrino.talk.ui.square.topic.activity.HotTopicActivity;
import com.jalrino.talk.ui.square.topic.activity.RecommonTopicActivity;
import com.jalrino.talk.utils.PrefsUtils;
import com.jalrino.talk.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecommandFragment extends BaseFragment {

    public static final String TAG = RecommandFragment.class.getSimpleName();

    /**
     * 1-based page of posts to request next. Refresh resets it to 1, load-more increments it, and
     * a failed request steps it back.
     */
    private int page = 1;
    /**
     * Backing list of the posts adapter. Replies append to it, so it holds every page loaded since
     * the last refresh.
     */
    private List<SquareDynamicData.ResultDataBean.PostsBean> data = new ArrayList<>();
    //推荐页的热门排行榜 和 推荐话题 Adapter
    private HotTopicRankAdapter mHotTopicRankAdapter;
    private RecommandTopicAdapter mRecommandTopicAdapter;

    /**
     * Lists backing the header adapters and the preference entries. Refresh clears the hot and
     * recommended lists before reloading them, and each header reply appends to all four.
     */
    private List<SquareHomeData.ResultDataBean.RecommendTopicListBean> mRecommendTopicListBeans = new ArrayList<>();
    private List<SquareHomeData.ResultDataBean.UserBean> mSquareUserBeans = new ArrayList<>();
    private List<SquareHomeData.ResultDataBean.DefaultTopicBean> mDefaultTopicBeans = new ArrayList<>();
    private List<SquareHomeData.ResultDataBean.HotTopicListBean> mHotTopicList = new ArrayList<>();

    private SquareDynamicListAdapter mAdapter;

    private RecyclerView recyclerview_hot_rank, recyclerview_recommon_topic;
    private TextView tv_hot_list, tv_more;

    @BindView(R.id.swipeRefreshLayout_recommand)
    MySwipeRefreshLayout swipeRefreshLayout_recommand;
    @BindView(R.id.recyclerview_dynamic)
    RecyclerView recyclerview_dynamic;
    @BindView(R.id.rl_rule)
    RelativeLayout rl_rule;
    @BindView(R.id.forbit_suqre_root)
    ConstraintLayout forbit_suqre_root;

    private String square_tips;
    private Dialog dynamicRuleDialog;
    private Dialog forbitDialog;
    private View splitView;
    /**
     * True between initPresenter and onDestroyView. Request callbacks check it before touching any
     * view.
     */
    private boolean squareViewAlive;
    /**
     * Incremented when a view is set up, when it is destroyed and on each pull refresh. A request
     * remembers the value it started with, so a reply that arrives after the view was rebuilt or
     * refreshed no longer matches and is dropped.
     */
    private int squareViewGeneration;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_recommand;
    }

    @Override
    public void initPresenter() {
        squareViewAlive = true;
        squareViewGeneration++;
    }

    @Override
    protected void initView() {
        // A stored value of 0 is written when the banner's close button is tapped, and it keeps
        // the rules banner hidden on later visits.
        int dynamic_rule = PrefsUtils.getInt2(getActivity(), "dynamic_rule");
        if (dynamic_rule == 0) {
            rl_rule.setVisibility(View.GONE);
        }
        //动态流
        mAdapter = new SquareDynamicListAdapter(R.layout.item_common_dynamic, data, getActivity());
        recyclerview_dynamic.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerview_dynamic.setAdapter(mAdapter);

        //头布局
        View view = View.inflate(getActivity(), R.layout.head_square_home, null);
        recyclerview_hot_rank = view.findViewById(R.id.recyclerview_hot_rank);//热门排行榜
        recyclerview_recommon_topic = view.findViewById(R.id.recyclerview_recommon_topic);//推荐话题
        tv_hot_list = view.findViewById(R.id.tv_hot_list);//热门排行榜的查看更多
        tv_more = view.findViewById(R.id.tv_more);//推荐话题的查看更多
        splitView = view.findViewById(R.id.view);//分割线

        mAdapter.addHeaderView(view);

        //热门排行榜
        mHotTopicRankAdapter = new HotTopicRankAdapter(R.layout.item_auto_flow_layout_top_list, mHotTopicList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview_hot_rank.setLayoutManager(linearLayoutManager);
        recyclerview_hot_rank.setAdapter(mHotTopicRankAdapter);

        //推荐话题
        mRecommandTopicAdapter = new RecommandTopicAdapter(R.layout.auto_flow_layout_recommon_topic, mRecommendTopicListBeans, getActivity());
        // Two columns, so the recommended topics are laid out two per row; the separator height in
        // requestHomeData depends on this.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerview_recommon_topic.setLayoutManager(gridLayoutManager);
        recyclerview_recommon_topic.setAdapter(mRecommandTopicAdapter);

        initListener();

        // Runs after initListener, so the refresh and load-more listeners are already set when the
        // first replies arrive.
        initData();
    }

    private void initData() {
        requestHomeData();
        requestDynamicData();
    }

    private void initListener() {
        //推荐话题的点击监听
        mRecommandTopicAdapter.setOnItemClickListener((adapter, view, position) -> {

            SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topicsBean = new SquareDynamicData.ResultDataBean.PostsBean.TopicsBean();
            topicsBean.setName(mRecommendTopicListBeans.get(position).getName());
            topicsBean.setViews(mRecommendTopicListBeans.get(position).getViews());
            topicsBean.setRank(mRecommendTopicListBeans.get(position).getRank());
            topicsBean.setType(mRecommendTopicListBeans.get(position).getType());
            topicsBean.setScore(mRecommendTopicListBeans.get(position).getScore());
            topicsBean.setImage_url(mRecommendTopicListBeans.get(position).getImage_url());
            topicsBean.setId(mRecommendTopicListBeans.get(position).getId());
            topicsBean.setComments(mRecommendTopicListBeans.get(position).getComments());
            topicsBean.setLikes(mRecommendTopicListBeans.get(position).getLikes());
            topicsBean.setStatus(mRecommendTopicListBeans.get(position).getStatus());
            topicsBean.setRecommend(mRecommendTopicListBeans.get(position).getRecommend());
            topicsBean.setPosts(mRecommendTopicListBeans.get(position).getPosts());
            topicsBean.setCreate_time(mRecommendTopicListBeans.get(position).getCreate_time());


            Intent intent = new Intent(getActivity(), TopicDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("name", mRecommendTopicListBeans.get(position).getName());
            bundle.putInt("id", mRecommendTopicListBeans.get(position).getId());
            bundle.putSerializable("topicsBean", topicsBean);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        //热门排行榜的点击监听
        mHotTopicRankAdapter.setOnItemClickListener((adapter, view, position) -> {

            SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topicsBean = new SquareDynamicData.ResultDataBean.PostsBean.TopicsBean();
            topicsBean.setName(mHotTopicList.get(position).getName());
            topicsBean.setViews(mHotTopicList.get(position).getViews());
            topicsBean.setRank(mHotTopicList.get(position).getRank());
            topicsBean.setScore(mHotTopicList.get(position).getScore());
            topicsBean.setImage_url(mHotTopicList.get(position).getImage_url());
            topicsBean.setId(mHotTopicList.get(position).getId());
            topicsBean.setComments(mHotTopicList.get(position).getComments());
            topicsBean.setPosts(mHotTopicList.get(position).getPosts());
            Intent intent = new Intent(getActivity(), TopicDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("name", mHotTopicList.get(position).getName());
            bundle.putInt("id", mHotTopicList.get(position).getId());
            bundle.putSerializable("topicsBean", topicsBean);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        //下拉刷新监听
        swipeRefreshLayout_recommand.setOnRefreshListener(direction -> {

            page = 1;
            squareViewGeneration++;
            data.clear();
            mRecommendTopicListBeans.clear();
            mHotTopicList.clear();
            mAdapter.notifyDataSetChanged();
            mHotTopicRankAdapter.notifyDataSetChanged();
            mRecommandTopicAdapter.notifyDataSetChanged();
            mAdapter.setEnableLoadMore(false);
            //获取数据
            requestHomeData();
            requestDynamicData();
        });
        // Stops load-more from firing while the posts don't fill the screen.
        mAdapter.disableLoadMoreIfNotFullPage(recyclerview_dynamic);
        //加载更多
        mAdapter.setOnLoadMoreListener(() -> {

            page++;
            //获取数据
            requestDynamicData();
        }, recyclerview_dynamic);

        //查看更多热门排行榜
        tv_hot_list.setOnClickListener(v -> startActivity(HotTopicActivity.class));
        //查看更多推荐话题
        tv_more.setOnClickListener(v -> startActivity(RecommonTopicActivity.class));

        //recyclerview条目的滚动状态监听
        recyclerview_dynamic.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Keeps the last first child seen, carried from one scroll callback to the next.
            View firstChildView;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    firstChildView = recyclerView.getChildAt(0);
                }
                int firstPosition = firstChildView == null ? 0 : recyclerView.getChildLayoutPosition(firstChildView);
                // Example: scrolled 30 px into the header, the first position is 0 but getTop is
                // -30, so refresh stays off until the header is fully back.
                swipeRefreshLayout_recommand.setEnabled(firstPosition == 0 && firstChildView.getTop() >= 0);
            }
        });
    }

    /**
     * Returns true only while a reply still belongs to this view. That holds when the view is
     * alive, no rebuild or refresh has happened since the request started, the fragment is
     * attached to an activity that is neither finishing nor destroyed, and the chat user id still
     * equals the one captured.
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

    private void requestDynamicData() {
        // Captures the generation and user id before sending, so the callback can compare them. If
        // the fragment is already stale, no request is sent.
        int generation = squareViewGeneration;
        String userId = ChatManager.Instance().getUserId();
        if (!isSquareRequestCurrent(generation, userId)) return;
        // Remembers which page this request asked for, so a failure steps page back only if no
        // later change has moved it.
        int requestPage = page;

        //获取动态数据
        ServerApi.getSquareDynamics(getActivity(), "recommend", page, 0.0F, 0.0F, 0, new ServerApi.ResultCallback<SquareDynamicData>() {
            @Override
            public void onSuccess(SquareDynamicData squareDynamicData) {
                if (!isSquareRequestCurrent(generation, userId)) return;
                swipeRefreshLayout_recommand.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
                List<SquareDynamicData.ResultDataBean.PostsBean> elements = squareDynamicData.getResultData().getPosts();
                // Appends the new page to data and gives that same list back to the adapter.
                data.addAll(elements);
                mAdapter.setNewData(data);
                // A page of fewer than 20 posts is treated as the last one and ends load-more.
                // With 20 or more, this load is marked complete so the next page can be requested.
                if (elements.size() < 20) {
                    mAdapter.loadMoreEnd();
                } else {
                    mAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailed(String title, String message) {
                if (!isSquareRequestCurrent(generation, userId)) return;
                ToastUtils.showToast(message);
                swipeRefreshLayout_recommand.setRefreshing(false);
                mAdapter.setEnableLoadMore(true);
                // Steps back only pages after the first, and only while page still equals the
                // requested page. Example: if page 3 fails, page drops to 2, so the next load-more
                // asks for page 3 again.
                if (page == requestPage && page > 1) page--;
                mAdapter.loadMoreFail();
            }
        });
    }

    private void requestHomeData() {
        // Same staleness capture as in the posts request.
        int generation = squareViewGeneration;
        String userId = ChatManager.Instance().getUserId();
        if (!isSquareRequestCurrent(generation, userId)) return;

        //获取头部数据
        ServerApi.getSquareHome(getActivity(), new ServerApi.ResultCallback<SquareHomeData>() {
            @Override
            public void onSuccess(SquareHomeData squareHomeData) {
                if (!isSquareRequestCurrent(generation, userId)) return;
                //热门排行榜
                List<SquareHomeData.ResultDataBean.HotTopicListBean> hotTopicList = squareHomeData.getResultData().getHotTopicList();
                //推荐话题
                List<SquareHomeData.ResultDataBean.RecommendTopicListBean> recommendTopicList = squareHomeData.getResultData().getRecommendTopicList();
                //本人信息
                SquareHomeData.ResultDataBean.UserBean user = squareHomeData.getResultData().getUser();
                // User info may be absent from the reply. When present, its status and freeze
                // fields are stored, and they decide whether the block overlay is shown.
                if (user != null) {
                    mSquareUserBeans.add(user);
                    PrefsUtils.putValue(getActivity(), "fen_shen_user_info", mSquareUserBeans);
                    PrefsUtils.putValue(getActivity(), "freeze_type", user.getFreeze_type());
                    PrefsUtils.putValue(getActivity(), "status", user.getStatus());
                    PrefsUtils.putValue(getActivity(), "freeze_status", user.getFreeze_status());
                    // Example: status 1, freeze_status 3 and freeze_type 2 show the overlay, while
                    // the same values with freeze_type 1 hide it.
                    if (user.getStatus() == 0) {
                        forbit_suqre_root.setVisibility(View.VISIBLE);
                    } else if (user.getFreeze_status() > 0 && user.getFreeze_type() == 2) {
                        forbit_suqre_root.setVisibility(View.VISIBLE);
                    } else {
                        forbit_suqre_root.setVisibility(View.GONE);
                    }
                    PrefsUtils.putValue(getActivity(), "like_notify", user.getLike_notify());
                    PrefsUtils.putValue(getActivity(), "comment_notify", user.getComment_notify());
                }
                //按推荐话题的行数设置分割线高度
                if (!recommendTopicList.isEmpty() && recommendTopicList.size() < 10) {
                    if (recommendTopicList.size() % 2 == 0) {
                        setViewSize(splitView, 2, 62 * recommendTopicList.size() / 2 + 15 * (recommendTopicList.size() / 2 - 1));
                    } else {
                        setViewSize(splitView, 2, 62 * (1 + recommendTopicList.size() / 2) + 15 * (recommendTopicList.size() / 2));
                    }

                } else {
                    setViewSize(splitView, 2, 367);
                }
                //动态规则说明
                square_tips = squareHomeData.getResultData().getSquare_tips();
                //发布作品话题说明
                PrefsUtils.putValue(getActivity(), "topic_tips", squareHomeData.getResultData().getTopic_tips());
                //默认话题
                SquareHomeData.ResultDataBean.DefaultTopicBean defaultTopic = squareHomeData.getResultData().getDefaultTopic();
                // Stored under "square_default_topic" as a list, in the same way as the user info.
                mDefaultTopicBeans.add(defaultTopic);
                PrefsUtils.putValue(getActivity(), "square_default_topic", mDefaultTopicBeans);
                // Appends to the header lists; on refresh they were cleared beforehand.
                mHotTopicList.addAll(hotTopicList);
                mHotTopicRankAdapter.notifyDataSetChanged();
                mRecommendTopicListBeans.addAll(recommendTopicList);
                mRecommandTopicAdapter.notifyDataSetChanged();
                //查看更多
                if (recommendTopicList.size() > 10) {
                    tv_more.setVisibility(View.VISIBLE);
                } else {
                    tv_more.setVisibility(View.GONE);
                }
                // The post count goes both to preferences and, through the default EventBus, to
                // any subscriber of UserPostCountEvent.
                int userPostCount = squareHomeData.getResultData().getUserPostCount();
                PrefsUtils.putValue(getActivity(), "user_post_count", userPostCount);
                UserPostCountEvent userPostCountEvent = new UserPostCountEvent();
                userPostCountEvent.setUserPostCount(userPostCount);
                EventBus.getDefault().post(userPostCountEvent);
            }

            @Override
            public void onFailed(String title, String message) {
                if (!isSquareRequestCurrent(generation, userId)) return;
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * 设置view的大小
     */
    private void setViewSize(View view, int width, int height) {
        // Changes the view's current LayoutParams in place and sets them back, so the view is laid
        // out again with the new size in pixels.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * iv_close hides the rules banner and stores 0 under "dynamic_rule", so initView keeps it
     * hidden next time. tv_rule opens a dialog showing the tips from the last header reply, or the
     * layout's own text if none have arrived.
     */
    @OnClick({R.id.iv_close, R.id.tv_rule})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                PrefsUtils.putValue(getActivity(), "dynamic_rule", 0);
                rl_rule.setVisibility(View.GONE);
                break;
            case R.id.tv_rule:
                dynamicRuleDialog = new Dialog(getActivity(), R.style.CommonDialog);
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_dynimic_rule, null);
                dynamicRuleDialog.setContentView(dialogView);
                RelativeLayout rl_close = dialogView.findViewById(R.id.rl_close);
                TextView tv_rule = dialogView.findViewById(R.id.tv_rule);
                if (!TextUtils.isEmpty(square_tips)) {
                    tv_rule.setText(square_tips);
                }
                rl_close.setOnClickListener(v -> dynamicRuleDialog.dismiss());
                dynamicRuleDialog.show();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Marks the view dead and bumps the generation before anything else, so replies arriving
        // from here on leave the views alone.
        squareViewAlive = false;
        squareViewGeneration++;
        // Dismisses any dialog still showing, since it belongs to the activity window and outlives
        // this view.
        if (dynamicRuleDialog != null && dynamicRuleDialog.isShowing()) {
            dynamicRuleDialog.dismiss();
            dynamicRuleDialog = null;
        }
        if (forbitDialog != null && forbitDialog.isShowing()) {
            forbitDialog.dismiss();
            forbitDialog = null;
        }
        super.onDestroyView();
    }

    private void showDialog() {
        // Kept in forbitDialog so onDestroyView can dismiss it if it is still showing.
        forbitDialog = new Dialog(getActivity(), R.style.CommonDialog);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_forbit, null);
        forbitDialog.setContentView(dialogView);
        TextView tv_confirm = dialogView.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(v -> forbitDialog.dismiss());
        forbitDialog.show();
    }
}
