/*
 * Lets the user move a tribe to another category. The screen loads the category list from TribeApi
 * into a RecyclerView, with the tribe's current category passed to the adapter. A single tap saves
 * the chosen category right away. On success it returns RESULT_OK with the new "cid" and "cidName"
 * and closes. The click handler overwrites the fields cid and cidName before the request is sent,
 * so they hold the tapped choice even if the update fails.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.TribeTypeBean;
import com.jalrino.talk.ui.account.ApiHelper;
import com.jalrino.talk.ui.team.adapter.TribeTypeChangeAdapter;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.List;

public class TribeTypeActivity extends BaseActivity {
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    /**
     * 圈子ID
     */
    private String tid;
    /**
     * 圈子原分类id
     */
    private int cid;
    @BindView(im.mina.chat.R.id.recyclerview)
    RecyclerView recyclerview;

    public static final String TAG = TribeTypeActivity.class.getSimpleName();
    private TribeTypeChangeAdapter mTribeTypeChangeAdapter;
    private List<TribeTypeBean.ResultDataBean.ListBean> mListBeans = new ArrayList<>();
    private String cidName;

    public static void start(Activity context, String tid, int cid, int requestCode) {
        Intent intent = new Intent(context, TribeTypeActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("cid", cid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initPresenter() {
        if (getIntent() != null) {
            tid = getIntent().getStringExtra("tid");
            // Defaults to -1 when the caller passed no category id.
            cid = getIntent().getIntExtra("cid", -1);
        }
    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        // The original cid goes to the adapter along with mListBeans. The list is later filled in
        // place rather than replaced, and notifyDataSetChanged is then called.
        mTribeTypeChangeAdapter = new TribeTypeChangeAdapter(R.layout.item_tribe_type, mListBeans, this, this.cid);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(mTribeTypeChangeAdapter);
        getTribeTypeList();

        // The listener is attached only after the adapter is built, because initListener
        // dereferences mTribeTypeChangeAdapter.
        initListener();
    }

    /**
     * 获取圈子分类列表
     */
    private void getTribeTypeList() {
        DialogMaker.showProgressDialog(this, "加载中...", true);
        TribeApi.getTribeTypes(new ApiHelper.ResultCallback<TribeTypeBean>() {
            @Override
            public void onSuccess(TribeTypeBean bean) {
                List<TribeTypeBean.ResultDataBean.ListBean> list = bean.getResultData().getList();
                // Items are appended, so loading a second time would list each category twice.
                mListBeans.addAll(list);
                mTribeTypeChangeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    private void initListener() {
        mTribeTypeChangeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped item's id and name overwrite the fields first, so the success handler
                // returns the category that was tapped.
                cid = mListBeans.get(position).getId();
                cidName = mListBeans.get(position).getName();
                mTribeTypeChangeAdapter.notifyClickItem(position);
                // Only the category id is sent; the name and the other text fields go as empty
                // strings.
                updateTribe(tid, cid, "", "", "", "", "");
            }
        });
    }


    /**
     * 更新圈子信息
     */
    private void updateTribe(String tid, int cid, String name, String avatar, String remark, String about, String capacity) {
        DialogMaker.showProgressDialog(this, "加载中...", true);
        TribeApi.updateTribe(tid, cid, name, avatar, remark, about, capacity, false, new ApiHelper.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void bean) {
                ToastUtils.show("修改成功");
                Intent intent = new Intent();
                // This cid is the method parameter, which shadows the field; it holds the same
                // value the click handler stored.
                intent.putExtra("cid", cid);
                intent.putExtra("cidName", cidName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(String code, String msg) {
                ToastUtils.show(msg);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_type;
    }
}
