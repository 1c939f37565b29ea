/*
 * Lists one tribe's highlight messages and lets group managers cancel them. initView reads the
 * tribe id, decides the manager flag from the viewer's group-member type (at least 1), gives that
 * flag to the adapter and starts loadList. Cancel clicks from the adapter go to cancelHighlight,
 * which removes the row from the adapter once the server confirms. Each request records the user
 * id when it starts, and each of its callbacks checks isCurrentViewer first, so results that
 * arrive after an account change are dropped. The progress dialog opened by loadList is kept in a
 * field and closed through dismissLoading.
 */
package com.jalrino.talk.ui.cxim;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.TribeHighlightMsgBean;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.cxim.adapter.TribeHighlightAdapter;
import com.jalrino.talk.ui.cxim.highlight.HighlightRequest;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.glide.ImageLoaderUtils;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.List;

public class TribeHighlightListActivity extends BaseActivity {

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(im.mina.chat.R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.emptyTextView)
    TextView emptyTextView;

    /**
     * Tribe id taken from the "target" extra; it is used for both the list request and the cancel
     * request.
     */
    private String target;
    private TribeHighlightAdapter adapter;
    /**
     * Set by loadList and cleared by dismissLoading, so a non-null value means the dialog from the
     * current load may still be showing.
     */
    private EasyProgressDialog loadingDialog;

    public static void startAction(Context context, String tid) {
        Intent intent = new Intent(context, TribeHighlightListActivity.class);
        intent.putExtra("target", tid);
        context.startActivity(intent);
    }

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
        setToolBar(myToolbar, new ToolBarOptions());
        GroupMemberDb info = ChatManager.Instance().getGroupMemberInfo(target, ChatManager.Instance().getUserId());
        // No member record counts as not a manager, so the flag falls back to false rather than
        // failing.
        boolean isManager = info != null && info.getType() >= 1;
        adapter = new TribeHighlightAdapter(isManager);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(adapter);

        adapter.setOnCancelClickListener(bean -> cancelHighlight(bean));
        loadList();
    }

    @Override
    protected void onDestroy() {
        // Closes any open progress dialog before the window goes away; Android reports a leaked
        // window if a dialog is still showing when its activity is destroyed.
        dismissLoading();
        super.onDestroy();
    }

    private void loadList() {
        // The id is captured here so each callback can compare it with the id that is logged in
        // when the response arrives.
        final String viewer = ChatManager.Instance().getUserId();
        if (!isCurrentViewer(viewer)) {
            return;
        }
        loadingDialog = DialogMaker.showProgressDialog(this, "", true);
        TribeApi.getHighlightMsg(target, new ServerApi.ResultCallback<TribeHighlightMsgBean>() {
            @Override
            public void onSuccess(TribeHighlightMsgBean data) {
                if (!isCurrentViewer(viewer)) {
                    return;
                }
                dismissLoading();
                // Missing data or a missing result list becomes an empty list, so the adapter is
                // cleared and the empty-state text is shown.
                List<TribeHighlightMsgBean.ListBean> list = data != null && data.getResultData() != null
                        ? data.getResultData() : new ArrayList<>();
                adapter.setNewData(list);
                emptyTextView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isCurrentViewer(viewer)) {
                    return;
                }
                dismissLoading();
                ToastUtils.showToast(msg);
            }
        });
    }

    private void cancelHighlight(TribeHighlightMsgBean.ListBean bean) {
        final String viewer = ChatManager.Instance().getUserId();
        if (!isCurrentViewer(viewer)) {
            return;
        }
        // Sends the "cancel" operation with parameters built from this tribe id and the row's id,
        // through the retrying request helper.
        HighlightRequest.requestWithRetry(this, new HighlightRequest.SessionSnapshot(), "cancel", HighlightRequest.buildRequestParams(target, bean.getId()), new HighlightRequest.HighlightCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (!isCurrentViewer(viewer)) {
                    return;
                }
                ToastUtils.showToast("已取消精华");
                // Removes the same bean instance the adapter handed to the listener, then redraws
                // the whole list and rechecks the empty state; removing the last row shows the
                // empty text.
                adapter.getData().remove(bean);
                adapter.notifyDataSetChanged();
                emptyTextView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String msg) {
                if (!isCurrentViewer(viewer)) {
                    return;
                }
                ToastUtils.showToast(msg);
            }
        });
    }

    // True while the same user is logged in and this activity can still be updated.
    private boolean isCurrentViewer(String viewer) {
        return !TextUtils.isEmpty(viewer)
                && TextUtils.equals(viewer, ChatManager.Instance().getUserId())
                && ImageLoaderUtils.assertValidRequest(this);
    }

    /**
     * Null-safe and idempotent: the field is cleared after dismissing, so later calls such as the
     * one in onDestroy do nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}
