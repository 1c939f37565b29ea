/*
 * Shows the highlight posts of the group given by the "target" extra, with cancel and edit
 * controls for users who may manage messages. Each resume bumps a generation counter and creates a
 * fresh session scope. It then asks the management repository for capabilities and reloads the
 * list. Every asynchronous callback hops to the UI thread and touches views only if its captured
 * generation is still current and isCurrentViewer still accepts the user who started the request.
 * A cancel confirmed by the server removes the row locally instead of reloading.
 */
package com.jalrino.talk.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.TribeHighlightMsgBean;
import com.jalrino.talk.ui.cxim.adapter.TribeHighlightAdapter;
import com.jalrino.talk.ui.cxim.highlight.TribeHighlightDetailActivity;
import com.jalrino.talk.ui.cxim.highlight.TribeHighlightEditorActivity;
import com.jalrino.talk.ui.cxim.highlight.HighlightRequest;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.management.ManagementHelper;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.glide.ImageLoaderUtils;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.List;

public class TribeHighlightListActivity extends BaseActivity {

    /**
     * Group id read from the intent in initView; used for capabilities, listing, cancelling, and
     * opening the editor and detail screens.
     */
    private String target;
    private TribeHighlightAdapter adapter;
    private TextView retry;
    private ProgressBar progress;
    /**
     * True from the start of loadList until one of its callbacks applies; the retry click is
     * ignored while it is set.
     */
    private boolean loading;
    private View create;
    // Bumped on every resume and on destroy so that callbacks from older requests are ignored.
    private int generation;
    /**
     * Replaced on every resume; isCurrentViewer rejects every callback while it is null or no
     * longer valid.
     */
    private HighlightRequest.SessionSnapshot pageScope;

    public static void startAction(Context context, String target) {
        Intent intent = new Intent(context, TribeHighlightListActivity.class);
        intent.putExtra("target", target);
        context.startActivity(intent);
    }

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(im.mina.chat.R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.emptyTextView)
    TextView emptyTextView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_highlight_list;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        target = getIntent().getStringExtra("target");
        ToolBarOptions options = new ToolBarOptions();
        setToolBar(myToolbar, options);

        adapter = new TribeHighlightAdapter(false);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(adapter);
        adapter.setOnCancelClickListener(bean -> new AlertDialog.Builder(this)
                .setTitle("下架这篇精华？")
                .setMessage("下架后成员无法阅读、评论或分享，关联聊天置顶将失效。")
                .setNegativeButton("取消", null)
                .setPositiveButton("下架", (dialog, which) -> cancelHighlight(bean))
                .show());
        adapter.setOnEditClickListener(this::editHighlight);
        // The lambda's first parameter shadows the adapter field, so the field is reached through
        // this.adapter.
        adapter.setOnItemClickListener((adapter, view, position) -> TribeHighlightDetailActivity.startAction(this, target,
                this.adapter.getData().get(position).getId()));
        retry = findViewById(R.id.highlightRetryTextView);
        progress = findViewById(R.id.highlightListProgress);
        retry.setOnClickListener(view -> {
            if (!loading) {
                loadList();
            }
        });
        create = findViewById(R.id.createHighlightTextView);
        TooltipCompat.setTooltipText(create, "发布精华");
        // Passes 0 where editHighlight passes an existing highlight id.
        create.setOnClickListener(view -> TribeHighlightEditorActivity.startAction(this, target, 0));
    }

    @Override
    protected void onDestroy() {
        // Makes every pending callback fail its generation check, so none touches views after
        // destruction.
        generation += 1;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is set up until initView has created the adapter, so there is nothing to
        // refresh.
        if (adapter == null) {
            return;
        }
        // If the previous scope is no longer valid, stale rows are cleared before the reload
        // starts.
        if (pageScope != null && !pageScope.isValid(this)) {
            adapter.setNewData(new ArrayList<>());
            emptyTextView.setVisibility(View.VISIBLE);
        }
        pageScope = new HighlightRequest.SessionSnapshot();
        // The capabilities request and the loadList call just below both capture this value, so a
        // later resume or onDestroy discards both results.
        int requestGeneration = ++generation;
        String requestViewer = ChatManager.Instance().getUserId();
        // Management controls stay hidden until capabilities arrive; a non-null errCode leaves
        // them hidden.
        adapter.setCanManage(false);
        create.setVisibility(View.GONE);
        ManagementRepository.getOrCreate(this).fetchGroupCapabilities(target, (result, errCode) -> runOnUiThread(() -> {
            if (requestGeneration != generation || !isCurrentViewer(requestViewer)) {
                return;
            }
            boolean canManage = errCode == null && ManagementHelper.canManageMessages(result);
            adapter.setCanManage(canManage);
            create.setVisibility(canManage ? View.VISIBLE : View.GONE);
        }));
        loadList();
    }

    private void loadList() {
        // No new generation is taken here, so a retry shares the generation of the last resume.
        int requestGeneration = generation;
        String requestViewer = ChatManager.Instance().getUserId();
        if (!isCurrentViewer(requestViewer)) {
            return;
        }
        loading = true;
        retry.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        // The spinner appears only when there are no rows; existing rows stay visible during a
        // refresh.
        progress.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
        TribeApi.getHighlightMsg(target, new ApiUtils.ResultCallback<TribeHighlightMsgBean>() {
            @Override
            public void onFailed(String code, String error) {
                runOnUiThread(() -> {
                    if (requestGeneration != generation || !isCurrentViewer(requestViewer)) {
                        return;
                    }
                    loading = false;
                    progress.setVisibility(View.GONE);
                    retry.setText("精华加载失败，点击重试");
                    retry.setVisibility(View.VISIBLE);
                    emptyTextView.setText("暂时无法加载精华\n请检查网络后重试");
                    // The empty message shows only when no rows remain, so a failed refresh over
                    // existing data shows just the retry banner.
                    emptyTextView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                });
            }

            @Override
            public void onSuccess(TribeHighlightMsgBean result) {
                runOnUiThread(() -> {
                    if (requestGeneration != generation || !isCurrentViewer(requestViewer)) {
                        return;
                    }
                    loading = false;
                    progress.setVisibility(View.GONE);
                    // A null result or a null list is treated as an empty list, so the empty
                    // message appears instead of a crash.
                    List<TribeHighlightMsgBean.ListBean> data = result == null || result.getResultData() == null
                            ? new ArrayList<>() : result.getResultData();
                    adapter.setNewData(data);
                    emptyTextView.setText("这里还没有精华\n值得留下的图文会出现在这里");
                    emptyTextView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                });
            }
        });
    }

    /**
     * All four checks must pass: the scope is valid, the captured viewer is non-empty, it is still
     * the logged-in user, and the image-loader check accepts this activity. For example, a user
     * switch between request and callback makes the equality check fail.
     */
    private boolean isCurrentViewer(String viewer) {
        return pageScope != null && pageScope.isValid(this)
                && !TextUtils.isEmpty(viewer)
                && TextUtils.equals(viewer, ChatManager.Instance().getUserId())
                && ImageLoaderUtils.assertValidRequest(this);
    }

    /**
     * Reached only from the confirmation dialog. It captures the generation and viewer just as
     * loadList does, so a resume during the call discards the outcome.
     */
    private void cancelHighlight(TribeHighlightMsgBean.ListBean bean) {
        int requestGeneration = generation;
        String requestViewer = ChatManager.Instance().getUserId();
        if (!isCurrentViewer(requestViewer)) {
            return;
        }
        HighlightRequest.requestWithRetry(this, pageScope, "cancel", HighlightRequest.buildRequestParams(target, bean.getId()), new HighlightRequest.HighlightCallback() {
            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> {
                    // A failure is shown as a toast carrying the server's error text, and only for
                    // the still-current request.
                    if (requestGeneration == generation && isCurrentViewer(requestViewer)) {
                        ToastUtils.show(error);
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject result) {
                runOnUiThread(() -> {
                    if (requestGeneration != generation || !isCurrentViewer(requestViewer)) {
                        return;
                    }
                    ToastUtils.show("已下架精华");
                    // Removes the row locally instead of refetching the list; removal matches the
                    // same bean object the dialog was opened for.
                    adapter.getData().remove(bean);
                    adapter.notifyDataSetChanged();
                    emptyTextView.setText("这里还没有精华\n值得留下的图文会出现在这里");
                    emptyTextView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                });
            }
        });
    }

    /**
     * Opens the editor with this row's id, in contrast to the create button, which passes 0.
     */
    private void editHighlight(TribeHighlightMsgBean.ListBean bean) {
        TribeHighlightEditorActivity.startAction(this, target, bean.getId());
    }
}
