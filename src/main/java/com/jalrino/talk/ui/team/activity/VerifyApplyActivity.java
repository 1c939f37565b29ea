/*
 * Sends a friend request to the account given in the "account" extra, with an editable greeting.
 * initView() limits the greeting to 30 characters and the remark to 16. It fills the greeting with
 * "我是" plus the signed-in user's display name, taken from the local friend cache or, if that is
 * missing, fetched through ChatManager.updateMyInfo. The send menu item runs addFriend(), which
 * checks the network and rejects adding oneself before calling ChatManager.sendFriendRequest. On
 * success the screen returns RESULT_OK with EXTRA_REQUEST_SENT, the target account and the
 * sender's user id, then finishes.
 */
package com.jalrino.talk.ui.team.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.utils.ErrorMessageHelper;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.model.ToolBarOptions;

public class VerifyApplyActivity extends BaseActivity {

    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.edt_apply)
    ClearEditText edtApply;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edt_remark)
    ClearEditText edtRemark;
    @BindView(R.id.activity_verify_apply)
    LinearLayout activityVerifyApply;
    private String account;

    /**
     * Result flag set to true when a request went out; the same result also carries "account" and
     * "viewer".
     */
    public static final String EXTRA_REQUEST_SENT = "friend_request_sent";

    @Override
    public int getLayoutId() {
        return R.layout.activity_verify_apply;
    }

    @Override
    public void initPresenter() {
        if (getIntent() != null) {
            account = getIntent().getStringExtra("account");
        }
    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());
        // setFilters replaces any filters the view already had, so this length cap becomes the
        // only filter.
        edtApply.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        edtRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        // Looks up the signed-in user's own profile in the local cache by their user id.
        FriendBean savedUser = ChatManager.Instance().getLocalFriendInfo(ChatManager.Instance().getUserId());
        if (savedUser == null) {
            // This fetch is asynchronous, so its callback places the cursor after the greeting.
            ChatManager.Instance().updateMyInfo(new GetFriendInfoCallBack() {
                @Override
                public void onSuccess(FriendBean friendBean) {
                    edtApply.setText("我是" + friendBean.getDisplay_name());
                    edtApply.setSelection(edtApply.getText().length());
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.show(errorMsg);
                    } else {
                        ToastUtils.show(ErrorMessageHelper.getInstance(VerifyApplyActivity.this).getMessage(errorCode));
                    }
                }
            });
        } else {
            edtApply.setText("我是" + savedUser.getDisplay_name());
        }
        // Puts the cursor after the filled-in greeting.
        edtApply.setSelection(edtApply.getText().length());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_item_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_right:
                addFriend();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.btn_right);
        if (item != null) {
            item.setTitle("发送");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 添加好友
     */
    private void addFriend() {
        // Stops a tap that arrives while the screen is closing.
        if (isFinishing()) {
            return;
        }
        if (!NetworkUtil.isNetAvailable(this)) {
            ToastUtils.show("网络连接失败，请检查你的网络设置");
            return;
        }
        // Compares against the account in UserCache. A null or empty target account skips this
        // check and goes on to the request.
        if (!TextUtils.isEmpty(account) && account.equals(UserCache.getAccount())) {
            ToastUtils.show("不能加自己为好友");
            return;
        }

        String applyText;
        // An empty greeting is sent as an empty string.
        if (edtApply != null && !TextUtils.isEmpty(edtApply.getText().toString())) {
            applyText = edtApply.getText().toString();
        } else {
            applyText = "";
        }
        // The sender and target ids are captured before the call. The callback can then tell
        // whether the signed-in user changed while the request was in flight, and it reports these
        // ids rather than rereading them.
        final String viewer = ChatManager.Instance().getUserId();
        final String targetId = account;
        DialogMaker.showProgressDialog(this, "发送中...", true);
        ChatManager.Instance().sendFriendRequest(account, applyText, new GeneralCallback() {
            @Override
            public void onSuccess() {
                DialogMaker.dismissProgressDialog();
                // Ignore the result if the screen is gone or the signed-in user changed meanwhile
                if (isFinishing() || isDestroyed() || !TextUtils.equals(viewer, ChatManager.Instance().getUserId())) {
                    return;
                }
                ToastUtils.show("好友请求发送成功");
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_SENT, true).putExtra("account", targetId).putExtra("viewer", viewer));
                finish();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Failure skips the finishing and user-change checks that onSuccess makes; the
                // screen stays open so the user can try again.
                DialogMaker.dismissProgressDialog();
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.show(errorMsg);
                } else {
                    // With no text from the server, ErrorMessageHelper turns the error code into a
                    // message.
                    ToastUtils.show(ErrorMessageHelper.getInstance(VerifyApplyActivity.this).getMessage(errorCode));
                }
            }
        });
    }
}
