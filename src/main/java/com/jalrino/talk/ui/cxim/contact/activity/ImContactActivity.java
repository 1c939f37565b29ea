/*
 * Shows the current user's friends in a RecyclerView. initView sets up the toolbar, creates the
 * adapter and list, and then asks ChatManager for the friend list. On success the returned list
 * replaces the adapter's data. On failure a toast explains why.
 */
package com.jalrino.talk.ui.cxim.contact.activity;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetFriendListCallBack;
import com.jalrino.common.util.ToastUtil;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.contact.adapter.ContactAdapter;
import com.jalrino.talk.utils.ErrorMessageProvider;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.List;

public class ImContactActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;

    private ContactAdapter mContactAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_im_contact;
    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        // initRV must run before initData, because the success callback writes straight into
        // mContactAdapter and would hit null otherwise.
        initRV();
        initData();
    }

    @Override
    public void initPresenter() {

    }

    private void initData() {
        ChatManager.Instance().getFriendList(false, new GetFriendListCallBack() {
            @Override
            public void onSuccess(List<FriendBean> friendList) {
                mContactAdapter.setNewData(friendList);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // The server's message is preferred. Only when it is null or empty is the error
                // code turned into text through ErrorMessageProvider.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(msg);
                } else {
                    ToastUtil.show(ErrorMessageProvider.getInstance(ImContactActivity.this).getMessage(errorCode));
                }
            }
        });
    }

    private void initRV() {
        mContactAdapter = new ContactAdapter();
        mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mContactAdapter);

    }

}
