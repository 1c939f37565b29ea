/*
 * Shows a full-screen, bottom-anchored dialog where the user picks up to three topics, starting
 * from a list passed in through the arguments. Topics come from three sources: a history list
 * saved in preferences, hot topics fetched from the server, and a search that runs after a pause
 * in typing. Each source rejects a fourth topic or a name that is already chosen, and puts each
 * new pick at the front of the selection. Pressing complete hands the selection to the host
 * activity. Server callbacks and delayed searches are checked against a view generation counter
 * and the current user id, so results that arrive after the view is destroyed, recreated, or the
 * user changes are dropped.
 */
package com.jalrino.talk.ui.square.dynamic.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.square.bean.SearchTopicData;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;
import com.jalrino.talk.ui.square.dynamic.activity.ReleaseDynimicActivity;
import com.jalrino.talk.ui.square.dynamic.adapter.AddTopicAdapter;
import com.jalrino.talk.ui.square.dynamic.adapter.HistoryHotAdapter;
import com.jalrino.talk.ui.square.dynamic.adapter.SearchTopicAdapter;
import com.jalrino.talk.ui.square.filter.MaxLengthInputFilter;
import com.jalrino.talk.ui.square.topic.bean.HotTopicData;
import com.jalrino.talk.utils.PrefsUtils;
import com.netease.nim.uikit.glide.ImageLoaderUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles the four views registered in initListener, dispatching on the view id; ids
 * not listed fall through and do nothing.
 */
public class AddTopicDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = AddTopicDialogFragment.class.getSimpleName();

    private EditText et_add_topic;
    private ConstraintLayout cl_close;
    private TextView tv_add_num;
    private TextView tv_complete;
    private TextView tv_cancel;
    private RecyclerView recyclerview_search_topic;
    private ConstraintLayout constraintlayout_add_topic;
    private TextView tv_select_topic_num;
    private TextView tv_no_topic;
    private RecyclerView recyclerview_add_topic;
    private ConstraintLayout constraintlayout_hisotry_topic;
    private ImageView iv_delete;
    private RecyclerView recyclerview_history_topic;
    private ConstraintLayout constraintlayout_hot_topic;
    private RecyclerView recyclerview_hot_topic;
    private ConstraintLayout constraintlayout_topic_root;
    /**
     * Holds the current selection. mAddTopicAdapter is given this same list instance, and every
     * path that adds a topic mutates it and then calls notifyDataSetChanged. onClick passes it to
     * the host activity as it stands.
     */
    private List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> addTopicData = new ArrayList<>();
    /**
     * initView replaces this with the list loaded from preferences, so the empty list here only
     * lasts until the view is built.
     */
    private List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> historyTopicData = new ArrayList<>();
    /**
     * Only the hot-topic success callback fills this, by appending; it is never cleared here.
     */
    private List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> hotTopicData = new ArrayList<>();
    /**
     * Cleared on every text change, on cancel and on each pick. It is refilled by search results,
     * or by a single entry holding only a name when the server finds nothing.
     */
    private List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> searchTopicData = new ArrayList<>();

    private AddTopicAdapter mAddTopicAdapter;
    private HistoryHotAdapter mHistoryAdapter;
    private HistoryHotAdapter mHotAdapter;
    private SearchTopicAdapter mSearchTopicAdapter;
    /**
     * Read in onCreate and copied into addTopicData by initView. It must be non-null, because
     * addAll on null throws.
     */
    private List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> defaultTopicData;
    /**
     * Runs on the main thread, so the delayed search can touch views. It only ever carries the
     * debounced search runnable, so removeCallbacksAndMessages(null) cancels exactly that.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Dialog deleteDialog;
    /**
     * Bumped in both onCreateView and onDestroyView. A request captures the value at the time it
     * starts. For example, a request that captures 1 and then sees the view destroyed (value 2)
     * fails the equality check in isTopicRequestCurrent, and its result is ignored.
     */
    private long topicViewGeneration;
    /**
     * True only between onCreateView and onDestroyView. Callbacks check it together with the
     * generation.
     */
    private boolean topicViewAlive;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullSreenDialogTheme);
        // The cast is unchecked. getArguments() is null unless the fragment was built through
        // newInstance, and then this line throws.
        defaultTopicData = (List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean>) getArguments().getSerializable("data");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_close:
                dismiss();
                break;
            case R.id.tv_complete:
                dismiss();
                // The selection replaces the host's topics, an empty one included. The host must be
                // a ReleaseDynimicActivity or the cast throws.
                ((ReleaseDynimicActivity) getActivity()).setTopicData(addTopicData);
                break;
            case R.id.tv_cancel:
                // Setting the text to empty fires afterTextChanged with empty text. That callback
                // also clears and notifies the search list and restores the layout, so these lines
                // overlap with it.
                setViewSize(et_add_topic, 994, 96);
                et_add_topic.setText("");
                tv_cancel.setVisibility(View.GONE);
                recyclerview_search_topic.setVisibility(View.GONE);
                constraintlayout_topic_root.setVisibility(View.VISIBLE);
                // Drops any pending debounced search, so a search scheduled just before cancel
                // cannot reopen results.
                mHandler.removeCallbacksAndMessages(null);
                searchTopicData.clear();
                break;
            case R.id.iv_delete:
                showDeleteDialog();
                break;
        }
    }

    /**
     * Only hot topics need a network call; history is read from preferences while the view is
     * being built in initView.
     */
    private void initData() {
        requestHotTopicData();
    }

    /**
     * Must run after initView, because the adapters it attaches listeners to are created there and
     * are still null before that.
     */
    private void initListener() {
        cl_close.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        et_add_topic.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String text = s.toString();
                // Cancelling before each new post means only the last keystroke inside 300 ms
                // triggers a request. For example, typing "a" schedules a search for t+300; typing
                // "b" at t+100 cancels it and schedules "ab" for t+400, so only "ab" is searched.
                mHandler.removeCallbacksAndMessages(null);
                // Stale results are cleared and redrawn at once, so the list never shows hits for
                // older text while the next search is pending.
                searchTopicData.clear();
                mSearchTopicAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(text)) {
                    // The generation and user are captured at the moment of the keystroke. A view
                    // rebuilt or a user changed during the 300 ms delay therefore makes the run a
                    // no-op.
                    final long generation = topicViewGeneration;
                    final String userId = ChatManager.Instance().getUserId();
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecks the live field text, so a run whose text no longer matches
                            // the field is skipped.
                            if (isTopicRequestCurrent(generation, userId) && TextUtils.equals(text, et_add_topic.getText().toString())) {
                                searchData(text);
                            }
                        }
                    },300);

                    tv_cancel.setVisibility(View.VISIBLE);
                    constraintlayout_topic_root.setVisibility(View.GONE);
                    recyclerview_search_topic.setVisibility(View.VISIBLE);
                    // The field is narrowed from 994 to 870 while text is present, which leaves
                    // room for the now-visible cancel button. The empty branch restores 994.
                    setViewSize(et_add_topic, 870, 96);
                } else {
                    tv_cancel.setVisibility(View.GONE);
                    constraintlayout_topic_root.setVisibility(View.VISIBLE);
                    recyclerview_search_topic.setVisibility(View.GONE);
                    setViewSize(et_add_topic, 994, 96);
                }
            }
        });

        mSearchTopicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The limit is checked before the duplicate check, so at three topics the "too
                // many" toast wins even for a duplicate. Duplicates are matched by name, not by
                // id.
                if (addTopicData.size() == 3) {
                    ToastUtils.show("所选话题不能超过3个!");
                    return;
                }
                for (int i = 0; i < addTopicData.size(); i++) {
                    if (searchTopicData.get(position).getName().equals(addTopicData.get(i).getName())) {
                        ToastUtils.show("所选话题不能相同!");
                        return;
                    }
                }
                constraintlayout_topic_root.setVisibility(View.VISIBLE);
                // Index 0 puts the newest pick first in the selected row.
                addTopicData.add(0, searchTopicData.get(position));
                tv_select_topic_num.setText("已选话题 " + addTopicData.size() + "/3");
                mAddTopicAdapter.notifyDataSetChanged();
                constraintlayout_hisotry_topic.setVisibility(View.VISIBLE);
                setViewSize(et_add_topic, 994, 96);
                tv_cancel.setVisibility(View.GONE);
                // Clearing the text fires the watcher's empty branch, which also cancels any
                // pending search and notifies the search adapter.
                et_add_topic.setText("");
                tv_no_topic.setVisibility(View.GONE);
                searchTopicData.clear();
                recyclerview_search_topic.setVisibility(View.GONE);
            }
        });

        // Only refreshes the empty label and the counter. The size is read from addTopicData, the
        // list this adapter was given.
        mAddTopicAdapter.setOnDeleteListener(new AddTopicAdapter.OnDeleteListener() {
            @Override
            public void onDeleted() {
                // With zero topics left, the empty-state label appears; for example, deleting the
                // last of one topic shows it and the counter reads 0/3.
                if (addTopicData.size() == 0) {
                    tv_no_topic.setVisibility(View.VISIBLE);
                } else {
                    tv_no_topic.setVisibility(View.GONE);

                }
                tv_select_topic_num.setText("已选话题 " + addTopicData.size() + "/3");
            }
        });

        // Unlike the search path, this path leaves the text field, the cancel button and the
        // search list visibility unchanged.
        mHistoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (addTopicData.size() == 3) {
                    ToastUtils.show("所选话题不能超过3个!");
                    return;
                }
                for (int i = 0; i < addTopicData.size(); i++) {
                    if (historyTopicData.get(position).getName().equals(addTopicData.get(i).getName())) {
                        ToastUtils.show("所选话题不能相同!");
                        return;
                    }
                }
                // Adds the same bean instance held in the history list, so the selection and the
                // history share that object.
                addTopicData.add(0, historyTopicData.get(position));
                searchTopicData.clear();
                tv_select_topic_num.setText("已选话题 " + addTopicData.size() + "/3");
                mAddTopicAdapter.notifyDataSetChanged();
                tv_no_topic.setVisibility(View.GONE);
            }
        });

        // Same rules as the history path, and it also makes the history section visible.
        mHotAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (addTopicData.size() == 3) {
                    ToastUtils.show("所选话题不能超过3个!");
                    return;
                }
                for (int i = 0; i < addTopicData.size(); i++) {
                    if (hotTopicData.get(position).getName().equals(addTopicData.get(i).getName())) {
                        ToastUtils.show("所选话题不能相同!");
                        return;
                    }
                }
                addTopicData.add(0, hotTopicData.get(position));
                searchTopicData.clear();
                tv_select_topic_num.setText("已选话题 " + addTopicData.size() + "/3");
                mAddTopicAdapter.notifyDataSetChanged();
                tv_no_topic.setVisibility(View.GONE);
                constraintlayout_hisotry_topic.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Must run before initListener and initData, because it creates the adapters and views they
     * use. It appends the defaults to addTopicData rather than replacing its contents.
     */
    private void initView(View v) {
        et_add_topic = (EditText) v.findViewById(R.id.et_add_topic);
        cl_close = (ConstraintLayout) v.findViewById(R.id.cl_close);
        tv_add_num = (TextView) v.findViewById(R.id.tv_add_num);
        tv_complete = (TextView) v.findViewById(R.id.tv_complete);
        tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        recyclerview_search_topic = (RecyclerView) v.findViewById(R.id.recyclerview_search_topic);
        constraintlayout_add_topic = (ConstraintLayout) v.findViewById(R.id.constraintlayout_add_topic);
        tv_select_topic_num = (TextView) v.findViewById(R.id.tv_select_topic_num);
        tv_no_topic = (TextView) v.findViewById(R.id.tv_no_topic);
        recyclerview_add_topic = (RecyclerView) v.findViewById(R.id.recyclerview_add_topic);
        constraintlayout_hisotry_topic = (ConstraintLayout) v.findViewById(R.id.constraintlayout_hisotry_topic);
        iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
        recyclerview_history_topic = (RecyclerView) v.findViewById(R.id.recyclerview_history_topic);
        constraintlayout_hot_topic = (ConstraintLayout) v.findViewById(R.id.constraintlayout_hot_topic);
        recyclerview_hot_topic = (RecyclerView) v.findViewById(R.id.recyclerview_hot_topic);
        constraintlayout_topic_root = (ConstraintLayout) v.findViewById(R.id.constraintlayout_topic_root);
        // Text length is capped by MaxLengthInputFilter with a limit of 10. How length is counted
        // is up to that filter.
        et_add_topic.setFilters(new InputFilter[]{new MaxLengthInputFilter(10, getActivity())});

        addTopicData.addAll(defaultTopicData);
        tv_select_topic_num.setText("已选话题 " + addTopicData.size() + "/3");
        mAddTopicAdapter = new AddTopicAdapter(R.layout.item_add_topic, addTopicData);
        // Flexbox lays the chips out in rows that wrap. canScrollVertically is forced to true for
        // the selected-topic list only.
        recyclerview_add_topic.setLayoutManager(new FlexboxLayoutManager(getActivity(), FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        recyclerview_add_topic.setAdapter(mAddTopicAdapter);

        // Uses the same "history_topic" key that the delete confirmation writes the cleared list
        // back to.
        historyTopicData = PrefsUtils.getDataList(getActivity(), "history_topic", SquareDynamicData.ResultDataBean.PostsBean.TopicsBean.class);
        mHistoryAdapter = new HistoryHotAdapter(R.layout.item_history_hot_topic, historyTopicData);
        recyclerview_history_topic.setLayoutManager(new FlexboxLayoutManager(getActivity(), FlexDirection.ROW, FlexWrap.WRAP));
        recyclerview_history_topic.setAdapter(mHistoryAdapter);
        // Hides the history section when nothing is saved. The section is otherwise left at its
        // layout visibility.
        if (historyTopicData.size() == 0) {
            constraintlayout_hisotry_topic.setVisibility(View.GONE);
        }

        mHotAdapter = new HistoryHotAdapter(R.layout.item_history_hot_topic, hotTopicData);
        recyclerview_hot_topic.setLayoutManager(new FlexboxLayoutManager(getActivity(), FlexDirection.ROW, FlexWrap.WRAP));
        recyclerview_hot_topic.setAdapter(mHotAdapter);

        mSearchTopicAdapter = new SearchTopicAdapter(R.layout.item_search_topic, searchTopicData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview_search_topic.setLayoutManager(linearLayoutManager);
        recyclerview_search_topic.setAdapter(mSearchTopicAdapter);

        // Shows the empty-state label when the fragment starts with no preselected topics.
        if (addTopicData.size() == 0) {
            tv_no_topic.setVisibility(View.VISIBLE);
        } else {
            tv_no_topic.setVisibility(View.GONE);
        }
    }

    /**
     * A request counts as current only if all of these hold: the view is alive and has the same
     * generation, the fragment is added, the captured user id is non-empty and equals the current
     * one, and ImageLoaderUtils accepts the activity. For example, an empty user id fails the
     * check even if the view is alive.
     */
    private boolean isTopicRequestCurrent(long generation, String userId) {
        return topicViewAlive && generation == topicViewGeneration
                && isAdded()
                && !TextUtils.isEmpty(userId)
                && TextUtils.equals(userId, ChatManager.Instance().getUserId())
                && ImageLoaderUtils.assertValidRequest(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These flags are set before initData, so the hot-topic request it starts captures the new
        // generation and passes its first check.
        topicViewAlive = true;
        topicViewGeneration++;
        // Requesting a window feature only takes effect before content is set, which is why it is
        // done before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // 设置宽度为屏宽、靠近屏幕底部。
        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        wlp.windowAnimations = R.style.BottomToTopAnim;
        dialogWindow.setAttributes(wlp);
        // A ColorDrawable with no color is transparent, so the dialog's default framed background
        // is replaced.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        View view = inflater.inflate(R.layout.fragment_add_topic_dialog, container, false);
        // The order matters: initView builds the adapters, initData starts the request that fills
        // mHotAdapter, and initListener attaches to the adapters already built.
        initView(view);
        initData();
        initListener();
        return view;
    }

    /**
     * The list is stored with a cast to Serializable, so a list type that is not Serializable
     * throws ClassCastException here. ArrayList passes.
     */
    public static AddTopicDialogFragment newInstance(List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> datas) {
        Bundle args = new Bundle();
        AddTopicDialogFragment fragment = new AddTopicDialogFragment();
        args.putSerializable("data", (Serializable) datas);
        fragment.setArguments(args);
        return fragment;
    }

    private void requestHotTopicData() {
        final long generation = topicViewGeneration;
        final String userId = ChatManager.Instance().getUserId();
        // Checked once before the call so nothing is sent for a dead view or an empty user. It is
        // checked again in each callback, because the view may be gone by the time the response
        // arrives.
        if (!isTopicRequestCurrent(generation, userId)) {
            return;
        }
        ServerApi.getHotTopics(getActivity(), new ServerApi.ResultCallback<HotTopicData>() {
            @Override
            public void onSuccess(HotTopicData data) {
                if (!isTopicRequestCurrent(generation, userId)) {
                    return;
                }
                List<HotTopicData.ResultDataBean.ListBean> list = data.getResultData().getList();
                // An empty hot list hides the whole hot-topic section instead of showing an empty
                // grid.
                if (list.isEmpty()) {
                    constraintlayout_hot_topic.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        // Each server item is copied field by field into a TopicsBean, so hot
                        // topics share a type with the selection and can be added to addTopicData
                        // directly.
                        SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topicsBean = new SquareDynamicData.ResultDataBean.PostsBean.TopicsBean();
                        topicsBean.setComments(list.get(i).getComments());
                        topicsBean.setId(list.get(i).getId());
                        topicsBean.setName(list.get(i).getName());
                        topicsBean.setImage_url(list.get(i).getImage_url());
                        topicsBean.setScore(list.get(i).getScore());
                        topicsBean.setRank(list.get(i).getRank());
                        topicsBean.setViews(list.get(i).getViews());
                        hotTopicData.add(topicsBean);
                    }
                    mHotAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String errno, String strMsg) {
                if (!isTopicRequestCurrent(generation, userId)) {
                    return;
                }
                ToastUtils.show(strMsg);
            }
        });
    }

    /**
     * Re-captures the generation and user, then rejects text that no longer matches the field. The
     * same text check is repeated in both callbacks, so a late response for old text is discarded.
     */
    private void searchData(final String text) {
        final long generation = topicViewGeneration;
        final String userId = ChatManager.Instance().getUserId();
        if (!isTopicRequestCurrent(generation, userId)) {
            return;
        }
        if (!TextUtils.equals(text, et_add_topic.getText().toString())) {
            return;
        }
        ServerApi.searchTopic(getActivity(), text, new ServerApi.ResultCallback<SearchTopicData>() {
            @Override
            public void onSuccess(SearchTopicData data) {
                if (!isTopicRequestCurrent(generation, userId)
                        || !TextUtils.equals(text, et_add_topic.getText().toString())) {
                    return;
                }
                List<SearchTopicData.ResultDataBean.ListBean> list = data.getResultData().getList();
                // When nothing matches, the typed text itself becomes a single pickable entry that
                // carries only a name, with no id or stats.
                if (list.isEmpty()) {
                    SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topicsBean = new SquareDynamicData.ResultDataBean.PostsBean.TopicsBean();
                    topicsBean.setName(text);
                    searchTopicData.add(topicsBean);
                    mSearchTopicAdapter.notifyDataSetChanged();
                } else {
                    int size = list.size();
                    for (int i = 0; i < list.size(); i++) {
                        // Copies more fields than the hot path, including create time, likes,
                        // posts and the recommend flag.
                        SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topicsBean = new SquareDynamicData.ResultDataBean.PostsBean.TopicsBean();
                        topicsBean.setComments(list.get(i).getComments());
                        topicsBean.setCreate_time(list.get(i).getCreate_time());
                        topicsBean.setId(list.get(i).getId());
                        topicsBean.setImage_url(list.get(i).getImage_url());
                        topicsBean.setLikes(list.get(i).getLikes());
                        topicsBean.setName(list.get(i).getName());
                        topicsBean.setPosts(list.get(i).getPosts());
                        topicsBean.setRank(list.get(i).getRank());
                        topicsBean.setRecommend(list.get(i).getRecommend());
                        topicsBean.setScore(list.get(i).getScore());
                        topicsBean.setViews(list.get(i).getViews());
                        searchTopicData.add(topicsBean);
                    }
                    mSearchTopicAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String errno, String strMsg) {
                if (!isTopicRequestCurrent(generation, userId)
                        || !TextUtils.equals(text, et_add_topic.getText().toString())) {
                    return;
                }
                ToastUtils.show(strMsg);
            }
        });
    }

    //设置EditText宽高
    private void setViewSize(View v, int width, int height) {
        // LayoutParams take pixels, so 994, 870 and 96 are raw pixel sizes that do not scale with
        // screen density.
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        v.setLayoutParams(layoutParams);
    }


    /**
     * Builds a new dialog on every call and stores it in deleteDialog, so onDestroyView can
     * dismiss whichever one is open.
     */
    private void showDeleteDialog() {
        deleteDialog = new Dialog(getActivity(), R.style.CommonDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_topic_delete, null);
        deleteDialog.setContentView(dialogView);
        TextView cancel = dialogView.findViewById(R.id.tv_cancel);
        TextView confirm = dialogView.findViewById(R.id.tv_confirm);
        // Back presses and outside touches are ignored, so only cancel or confirm closes it.
        deleteDialog.setCancelable(false);
        deleteDialog.setCanceledOnTouchOutside(false);
        cancel.setOnClickListener(v -> deleteDialog.dismiss());

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the in-memory list, redraws it, and saves the empty list under the same
                // key, so the history stays empty after a restart.
                constraintlayout_hisotry_topic.setVisibility(View.GONE);
                historyTopicData.clear();
                mHistoryAdapter.notifyDataSetChanged();
                PrefsUtils.saveDataList(getActivity(), "history_topic", historyTopicData);
                deleteDialog.dismiss();
            }
        });
        // Shown before the window attributes are changed; the later setAttributes call then sizes
        // the window to the full display and centers it.
        deleteDialog.show();

        Window dialogWindow = deleteDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        //设置控件宽高
        Display windowManager = dialogWindow.getWindowManager().getDefaultDisplay();
        p.width = windowManager.getWidth(); // 宽度
        p.height = windowManager.getHeight(); // 高度
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    /**
     * Clearing the flag and bumping the generation makes every outstanding callback fail
     * isTopicRequestCurrent. Removing handler callbacks cancels a pending search, and dismissing
     * the delete dialog keeps its window from outliving the view.
     */
    @Override
    public void onDestroyView() {
        topicViewAlive = false;
        topicViewGeneration++;
        mHandler.removeCallbacksAndMessages(null);
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        super.onDestroyView();
    }
}
