/*
 * Lists incoming friend requests and lets the user open the requester's profile, accept a request
 * or delete one. Each onResume clears the contact unread count and reloads the requests from
 * ChatManager. The requests are deduplicated per friend_uid and split into a last-three-days group
 * and an older group. mSingleNoticeResultEntities holds these groups, and the adapter shows them.
 * Every click handler looks an item up in that list by group and child position, so the list must
 * match what the adapter shows. Accepting sets the item's status to 2 and then requests the friend
 * list. Deleting removes the item locally only after the server reports success.
 */
package com.netease.nim.uikit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.Bean.FriendRequestBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetFriendListCallBack;
import com.selbelia.mpImSdk.Remote.GetFriendRequestListCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.adapter.SingleNoticeAdapter;
import com.netease.nim.uikit.model.SingleNoticeResultEntity;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.netease.nim.uikit.reminder.ReminderManager;

import im.mina.chat.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendRequestMessageActivity extends BaseActivity {
    private static final String TAG = "FriendRequestMessage";
    /**
     * These views are filled by FriendRequestMessageActivity_ViewBinding, which finds them by id
     * and fails if any is missing.
     */
    @BindView(com.netease.nim.uikit.R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.empty)
    TextView empty;
    private SingleNoticeAdapter mSingleNoticeAdapter;
    /**
     * The groups currently shown. They are cleared and refilled on each successful load, and the
     * click handlers index into them.
     */
    private List<SingleNoticeResultEntity> mSingleNoticeResultEntities = new ArrayList<>();

    public static void start(Context context) {
        // No new-task flag is added, so callers should pass an Activity context.
        Intent intent = new Intent(context, FriendRequestMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // The toolbar's back action returns RESULT_OK to the caller before finishing.
        setToolBar(myToolbar, new ToolBarOptions(), v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
        getSwipeBackLayout().setEnableGesture(false);
        // initRV must run before initListener, because the listener is attached to
        // mSingleNoticeAdapter, which only initRV creates; in the reverse order it would be null.
        initRV();
        initListener();

    }

    private void initListener() {
        mSingleNoticeAdapter.setOnItemClickListener(new SingleNoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int groupPosition, int childPosition) {
                // When BaseUtil.isFastClick() reports true, the tap is ignored.
                if (BaseUtil.isFastClick()) {
                    return;
                }
                FriendRequestBean children = mSingleNoticeResultEntities.get(groupPosition).getChildren().get(childPosition);
                // Opens the profile with the requester's uid and the request id; the last argument
                // is true only when the request's status is 0.
                UserDataActivity.startAction(FriendRequestMessageActivity.this, children.getFriend_uid(), "新的好友", children.getRequest_id(),children.getStatus()==0);
            }

            @Override
            public void onLongClick(int groupPosition, int childPosition) {
                showLongClickMenu(groupPosition, childPosition);
            }

            @Override
            public void onViewClick(int groupPosition, int childPosition) {
                if (BaseUtil.isFastClick()) {
                    return;
                }
                FriendRequestBean friendRequestBean = mSingleNoticeResultEntities.get(groupPosition).getChildren().get(childPosition);
                // The accept call goes out by request id, and the local list changes only in
                // onSuccess.
                ChatManager.Instance().agreeFriendRequest(friendRequestBean.getRequest_id(), new GeneralCallback() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // The server's own message is preferred; if it is empty, the text is
                        // looked up from errorCode through ErrorMessageResolver.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.show(errorMsg);
                        } else {
                            ToastUtils.show(ErrorMessageResolver.getInstance(FriendRequestMessageActivity.this).getMessage(errorCode));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        ToastUtils.show("已同意");
                        // The positions are resolved again when the reply arrives, so they point
                        // into whatever mSingleNoticeResultEntities holds at that time; only that
                        // one child is redrawn.
                        FriendRequestBean children1 = mSingleNoticeResultEntities.get(groupPosition).getChildren().get(childPosition);
                        children1.setStatus(2);
                        mSingleNoticeAdapter.notifyChildChanged(groupPosition,childPosition);
                        //同意后即刻同步好友列表
                        syncFriendListAfterAgree();
                    }
                });
            }
        });
    }

    private void initData() {

        // Called from onResume, so the list reloads every time the screen comes back to the front,
        // for example after returning from a profile.
        ChatManager.Instance().getFriendRequestList(new GetFriendRequestListCallBack() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.show(errorMsg);
                } else {
                    ToastUtils.show(ErrorMessageResolver.getInstance(FriendRequestMessageActivity.this).getMessage(errorCode));

                }
            }

            @Override
            public void onSuccess(List<FriendRequestBean> friendRequestBeans) {
                // Repeated requests from the same friend collapse to one before grouping.
                List<FriendRequestBean> distinctRequests = dedupeByFriend(friendRequestBeans);
                // 三天前的时间点，用于把申请分成“近三天”和“三天前”两组
                long validSpanEnd = new Date().getTime() - 72 * 60 * 60 * 1000;

                // 如果有数据，则对数据进行分组
                if (distinctRequests.size() > 0) {
                    empty.setVisibility(View.GONE);
                    // friendRequestBeans0 collects requests strictly older than the cutoff;
                    // friendRequestBeans3 collects the rest, including one exactly at the cutoff.
                    ArrayList<FriendRequestBean> friendRequestBeans0 = new ArrayList<>();
                    ArrayList<FriendRequestBean> friendRequestBeans3 = new ArrayList<>();
                    for (int i = 0; i < distinctRequests.size(); i++) {
                        FriendRequestBean friendRequestBean = distinctRequests.get(i);
                        if (friendRequestBean.getRequest_time() < validSpanEnd) {
                            friendRequestBeans0.add(friendRequestBean);
                        } else {
                            friendRequestBeans3.add(friendRequestBean);
                        }
                    }
                    // Cleared only after the new data has arrived, so the old list stays visible
                    // while the request is in flight.
                    mSingleNoticeResultEntities.clear();
                    // The recent group is added first, and empty groups are left out, so group
                    // indexes shift: with no recent requests, the older group is index 0.
                    if ((friendRequestBeans3.size() != 0)) {
                        SingleNoticeResultEntity result3 = new SingleNoticeResultEntity("近三天", friendRequestBeans3);
                        mSingleNoticeResultEntities.add(result3);
                    }
                    if (friendRequestBeans0.size() != 0) {
                        SingleNoticeResultEntity result0 = new SingleNoticeResultEntity("三天前", friendRequestBeans0);
                        mSingleNoticeResultEntities.add(result0);
                    }
                    mSingleNoticeAdapter.setData(mSingleNoticeResultEntities);
                } else {
                    // An empty result also clears the adapter, so entries from an earlier load do
                    // not linger behind the empty view.
                    mSingleNoticeResultEntities.clear();
                    mSingleNoticeAdapter.setData(mSingleNoticeResultEntities);
                    empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 好友申请列表以 friend_uid 去重：当对方重复申请时，仅保留一条，优先展示最新申请。
     */
    static List<FriendRequestBean> dedupeByFriend(List<FriendRequestBean> friendRequestBeans) {
        // LinkedHashMap keeps each friend_uid at its first position, even when a later put
        // replaces the value. For example, [A@10, B@5, A@20] becomes [A@20, B@5]. On equal times
        // the earlier entry stays, because the comparison is strict. A null list throws.
        Map<String, FriendRequestBean> unique = new LinkedHashMap<>();
        for (FriendRequestBean current : friendRequestBeans) {
            FriendRequestBean existing = unique.get(current.getFriend_uid());
            if (existing == null || current.getRequest_time() > existing.getRequest_time()) {
                unique.put(current.getFriend_uid(), current);
            }
        }
        return new ArrayList<>(unique.values());
    }

    /**
     * 同意后主动拉取好友列表。
     */
    private void syncFriendListAfterAgree() {
        // Neither callback acts, so this screen does not change after this call on success or on
        // failure.
        ChatManager.Instance().getFriendList(true, new GetFriendListCallBack() {
            @Override
            public void onSuccess(List<FriendBean> friendBeans) {
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }

    private void initRV() {
        mSingleNoticeAdapter = new SingleNoticeAdapter(this);
        // A vertical LinearLayoutManager shows the groups in list order.
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(mSingleNoticeAdapter);
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_friend_request_message;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is cleared on both resume and stop, so requests that arrive while the screen
        // is visible are also cleared when it is left.
        ReminderManager.getInstance().clearContactUnreadNum();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReminderManager.getInstance().clearContactUnreadNum();
    }

    private void showLongClickMenu(final int groupPosition, final int childPosition) {
        // Only the confirm button deletes; the cancel handler is empty, and the dialog just
        // closes.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(com.netease.nim.uikit.R.string.delete_tip).setMessage(com.netease.nim.uikit.R.string.delete_system_message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is captured when the user confirms. onSuccess removes that
                        // object with List.remove(Object), not by position, and then refreshes the
                        // whole adapter.
                        FriendRequestBean friendRequestBean = mSingleNoticeResultEntities.get(groupPosition).getChildren().get(childPosition);
                        ChatManager.Instance().deleteFriendRequest(friendRequestBean.getRequest_id(), new GeneralCallback() {
                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    ToastUtils.show(errorMsg);
                                } else {
                                    ToastUtils.show(ErrorMessageResolver.getInstance(FriendRequestMessageActivity.this).getMessage(errorCode));
                                }
                            }

                            @Override
                            public void onSuccess() {
                                mSingleNoticeResultEntities.get(groupPosition).getChildren().remove(friendRequestBean);
                                mSingleNoticeAdapter.notifyDataChanged();
                            }
                        });
                    }
                }).create();
        // The dialog can only be closed through its buttons or back, not by tapping outside it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The buttons are recoloured after show(), because AlertDialog creates its buttons only
        // once it is shown.
        if (alertDialog != null) {
            if (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFF04C655);
            }
            if (alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(com.netease.nim.uikit.R.color.im_text_secondary));
            }
        }
    }
}
