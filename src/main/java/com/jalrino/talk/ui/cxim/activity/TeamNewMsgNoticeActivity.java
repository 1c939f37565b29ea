/*
 * Shows the signed-in user's group join applications as two dated sections and lets a manager
 * approve or delete them. initView builds the adapter, wires the click listener, then calls
 * initData, which fetches the list from ChatManager and fills mGroupNoticeResultEntities, the one
 * list shared with GroupNoticeAdapter. Every asynchronous callback returns to the UI thread and
 * acts only if current() still holds for the account captured at call time; list loads must also
 * match loadGeneration. busyNotices and the adapter's busy flags block repeat actions on a notice
 * while its request is pending. A ConversationState event updates the opened notice and reloads.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.Bean.ApplyGroupBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetGroupApplyListCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.adapter.GroupNoticeAdapter;
import com.jalrino.talk.ui.cxim.bean.GroupNoticeResultEntity;
import com.jalrino.talk.ui.cxim.state.ConversationState;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.utils.TribeApprovalHelper;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamNewMsgNoticeActivity extends BaseActivity {
    @BindView(im.mina.chat.R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.empty)
    TextView empty;
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;

    GroupNoticeAdapter mGroupNoticeAdapter;
    /**
     * Filled in place rather than replaced, so the adapter sees the same list instance after every
     * reload.
     */
    final List<GroupNoticeResultEntity> mGroupNoticeResultEntities = new ArrayList<>();
    /**
     * Ids with an approve or delete request in flight; add() returning false is what rejects a
     * second request for the same id.
     */
    final Set<String> busyNotices = new HashSet<>();
    private View emptyState;
    private TextView emptyHint;
    /**
     * Id and positions of the notice last opened for review, matched against the ConversationState
     * event when that screen reports back.
     */
    private String openedNoticeId;
    /**
     * Account whose notices the list holds; a different signed-in account triggers a full reset in
     * initData.
     */
    private String loadedAccount;
    private boolean closed;
    /**
     * Bumped by each load, by a successful approval and by onDestroy, so a pending load response
     * whose captured value no longer matches is dropped.
     */
    int loadGeneration;
    private int openedGroup = -1;
    private int openedChild = -1;

    /**
     * Callbacks pass the account captured when their request began, so results arriving after
     * logout, an account switch or destruction are ignored.
     */
    final boolean current(String account) {
        return !closed
                && !isFinishing()
                && !isDestroyed()
                && TextUtils.equals(account, ChatManager.Instance().getUserId());
    }

    private void initData() {
        final String account = ChatManager.Instance().getUserId();
        // Switching accounts drops the old account's notices, busy flags and opened notice before
        // anything new is requested.
        if (!TextUtils.equals(loadedAccount, account)) {
            mGroupNoticeResultEntities.clear();
            busyNotices.clear();
            mGroupNoticeAdapter.clearBusy();
            openedNoticeId = null;
            loadedAccount = account;
            mGroupNoticeAdapter.setmGroups(mGroupNoticeResultEntities);
        }
        // Responses from an older load are ignored once a newer one has started
        final int generation = ++loadGeneration;
        // The loading placeholder appears only when nothing is listed yet; a reload over existing
        // data keeps the list visible.
        if (mGroupNoticeResultEntities.isEmpty()) {
            renderEmpty("正在加载通知…", "请稍候", false);
        }
        ChatManager.Instance().getGroupApplyList(new GetGroupApplyListCallBack() {
            @Override
            public void onSuccess(List<ApplyGroupBean> applyGroupBeans) {
                runOnUiThread(() -> {
                    if (!current(account) || generation != loadGeneration) {
                        return;
                    }
                    // The window is 259,200,000 ms; the int product fits in range before being
                    // subtracted from the long time.
                    long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000;
                    ArrayList<ApplyGroupBean> recent = new ArrayList<>();
                    ArrayList<ApplyGroupBean> old = new ArrayList<>();
                    if (applyGroupBeans != null) {
                        for (ApplyGroupBean applyGroupBean : applyGroupBeans) {
                            if (applyGroupBean == null) {
                                continue;
                            }
                            // Applications strictly older than three days go to the second
                            // section, e.g. one stamped exactly threeDaysAgo stays recent.
                            if (applyGroupBean.getApply_time() < threeDaysAgo) {
                                old.add(applyGroupBean);
                            } else {
                                recent.add(applyGroupBean);
                            }
                        }
                    }
                    // Cleared only after a successful response, so a failed reload leaves the
                    // previous list on screen.
                    mGroupNoticeResultEntities.clear();
                    // Empty sections are omitted, so the group count is zero, one or two.
                    if (!recent.isEmpty()) {
                        mGroupNoticeResultEntities.add(new GroupNoticeResultEntity("近三天", recent));
                    }
                    if (!old.isEmpty()) {
                        mGroupNoticeResultEntities.add(new GroupNoticeResultEntity("三天前", old));
                    }
                    renderData();
                });
            }

            @Override
            public void onFail(int code, String desc) {
                runOnUiThread(() -> {
                    if (current(account) && generation == loadGeneration) {
                        // With nothing listed, failure shows a tappable retry state; otherwise the
                        // list stays and only a toast reports the error.
                        if (mGroupNoticeResultEntities.isEmpty()) {
                            renderEmpty("通知加载失败", "点击重试", true);
                        } else {
                            showFailure(code, desc);
                        }
                    }
                });
            }
        });
    }

    private void initListener() {
        mGroupNoticeAdapter.setOnItemClickListener(new GroupNoticeAdapter.NoticeClickListener() {
            @Override
            public void onItemClick(int groupPosition, int childPosition) {
                ApplyGroupBean applyGroupBean = noticeAt(groupPosition, childPosition);
                // A notice that is being approved or deleted cannot be opened or long-pressed.
                if (applyGroupBean == null
                        || !current(loadedAccount)
                        || busyNotices.contains(applyGroupBean.getId())) {
                    return;
                }
                // Remembered so the approval result event can find this notice again even if
                // positions shift.
                openedNoticeId = applyGroupBean.getId();
                openedGroup = groupPosition;
                openedChild = childPosition;
                Intent intent = new Intent(TeamNewMsgNoticeActivity.this, ManagerApprovalAgreeRejectActivity.class);
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                intent.putExtra("applyGroupBean", applyGroupBean);
                startActivity(intent);
            }

            @Override
            public void onLongClick(int groupPosition, int childPosition) {
                ApplyGroupBean applyGroupBean = noticeAt(groupPosition, childPosition);
                if (applyGroupBean == null
                        || !current(loadedAccount)
                        || busyNotices.contains(applyGroupBean.getId())) {
                    return;
                }
                showLongClickMenu(applyGroupBean);
            }

            @Override
            public void onViewClick(int groupPosition, int childPosition) {
                // Fast repeated taps are dropped before any lookup.
                if (BaseUtil.isFastClick()) {
                    return;
                }
                ApplyGroupBean applyGroupBean = noticeAt(groupPosition, childPosition);
                // Only a manager (manage 1) can approve a pending (status 0) notice with a
                // non-empty id; the final add() claims the id, so it must stay last or a rejected
                // click would leave the id stuck busy.
                if (applyGroupBean == null
                        || applyGroupBean.getManage() != 1
                        || applyGroupBean.getStatus() != 0
                        || TextUtils.isEmpty(applyGroupBean.getId())
                        || !current(loadedAccount)
                        || !busyNotices.add(applyGroupBean.getId())) {
                    return;
                }
                // Captured so the callback checks the account that made the request, not whatever
                // loadedAccount later becomes.
                final String account = loadedAccount;
                final String id = applyGroupBean.getId();
                mGroupNoticeAdapter.setBusy(id, true);
                ChatManager.Instance().passApproval(id, applyGroupBean.getGid(), applyGroupBean.getMid(), new GeneralCallback() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(() -> {
                            if (!current(account)) {
                                return;
                            }
                            // Invalidates any list load already in flight, so its older data
                            // cannot overwrite the status set below.
                            loadGeneration++;
                            busyNotices.remove(id);
                            mGroupNoticeAdapter.setBusy(id, false);
                            TribeApprovalHelper.submitApproval(applyGroupBean.getGid(), applyGroupBean.getMid());
                            // Looked up by id because the list may have been rebuilt since the
                            // click; the status changes only if the notice is still present.
                            ApplyGroupBean current = noticeById(id);
                            if (current != null) {
                                current.setStatus(1);
                                setApprover(current);
                                mGroupNoticeAdapter.notifyDataChanged();
                            }
                            ToastUtils.show("审批通过");
                        });
                    }

                    @Override
                    public void onFail(int code, String desc) {
                        runOnUiThread(() -> {
                            if (!current(account)) {
                                return;
                            }
                            busyNotices.remove(id);
                            mGroupNoticeAdapter.setBusy(id, false);
                            showFailure(code, desc);
                        });
                    }
                });
            }
        });
    }

    /**
     * Returns null for any out-of-range group or child position or null children, so stale adapter
     * positions never throw.
     */
    private ApplyGroupBean noticeAt(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= mGroupNoticeResultEntities.size()) {
            return null;
        }
        GroupNoticeResultEntity group = mGroupNoticeResultEntities.get(groupPosition);
        List<ApplyGroupBean> children = group.getChildren();
        if (children == null || childPosition < 0 || childPosition >= children.size()) {
            return null;
        }
        return children.get(childPosition);
    }

    /**
     * Linear scan across both sections returning the first notice whose id matches, or null.
     */
    private ApplyGroupBean noticeById(String id) {
        for (GroupNoticeResultEntity group : mGroupNoticeResultEntities) {
            for (ApplyGroupBean notice : group.getChildren()) {
                if (TextUtils.equals(id, notice.getId())) {
                    return notice;
                }
            }
        }
        return null;
    }

    /**
     * Hands the list to the adapter first, then picks between the list and the empty state.
     */
    final void renderData() {
        mGroupNoticeAdapter.setmGroups(mGroupNoticeResultEntities);
        if (mGroupNoticeResultEntities.isEmpty()) {
            renderEmpty("暂无群聊通知", "群聊和部落的申请与审批结果会显示在这里", false);
            return;
        }
        emptyState.setVisibility(View.GONE);
        recyclerview.setVisibility(View.VISIBLE);
    }

    /**
     * Only the failure state is clickable; passing retry false also clears any earlier retry
     * listener.
     */
    private void renderEmpty(String title, String hint, boolean retry) {
        recyclerview.setVisibility(View.GONE);
        emptyState.setVisibility(View.VISIBLE);
        empty.setText(title);
        emptyHint.setText(hint);
        emptyState.setOnClickListener(retry ? v -> initData() : null);
        emptyState.setClickable(retry);
        emptyState.setFocusable(retry);
        emptyState.setContentDescription(retry ? "通知加载失败，点击重试" : null);
    }

    /**
     * Approver name comes from the local friend record of the current user; without one, the field
     * is left unchanged.
     */
    private void setApprover(ApplyGroupBean applyGroupBean) {
        FriendBean localFriendInfo = ChatManager.Instance().getLocalFriendInfo(ChatManager.Instance().getUserId());
        if (localFriendInfo != null) {
            applyGroupBean.setApprover(localFriendInfo.getAlias());
        }
    }

    /**
     * A server description wins; an empty one falls back to a message resolved from the code.
     */
    final void showFailure(int code, String desc) {
        String message = TextUtils.isEmpty(desc) ? ErrorMessageResolver.getInstance(this).getMessage(code) : desc;
        ToastUtils.show(message);
    }

    private void showLongClickMenu(ApplyGroupBean applyGroupBean) {
        // Captured before the dialog shows, so confirming after an account switch does nothing.
        final String account = loadedAccount;
        final String id = applyGroupBean.getId();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_tip)
                .setMessage(R.string.delete_system_message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog1, which) -> {
                    // Rechecks at confirm time: the notice must still be listed and not already
                    // busy, and add() claims it for the delete.
                    if (!current(account) || TextUtils.isEmpty(id) || noticeById(id) == null || !busyNotices.add(id)) {
                        return;
                    }
                    mGroupNoticeAdapter.setBusy(id, true);
                    // Outcome goes to NoticeRemoveCallback along with the same account and id.
                    ChatManager.Instance().deleteGropRequest(id, new NoticeRemoveCallback(this, account, id));
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Colors are applied after show() because the dialog's buttons are only available once it
        // is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.im_primary));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.im_text_secondary));
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, TeamNewMsgNoticeActivity.class);
        context.startActivity(starter);
    }

    /**
     * Runs on the main thread. getUnreadCount and getLastPosition are compared with the opened
     * group and child; isEnabled true sets status 1, false sets 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGroupApprovalEvent(ConversationState conversationState) {
        if (!current(loadedAccount)) {
            return;
        }
        if (conversationState.getUnreadCount() == openedGroup
                && conversationState.getLastPosition() == openedChild
                && openedNoticeId != null) {
            ApplyGroupBean current = noticeById(openedNoticeId);
            if (current != null) {
                current.setStatus(conversationState.isEnabled() ? 1 : 2);
                setApprover(current);
                mGroupNoticeAdapter.notifyDataChanged();
            }
        }
        // Reloads whether or not the event matched the opened notice.
        initData();
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        // Toolbar back finishes with RESULT_OK.
        setToolBar(myToolbar, new ToolBarOptions(), v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
        getSwipeBackLayout().setEnableGesture(false);
        emptyState = findViewById(R.id.notice_empty_state);
        emptyHint = findViewById(R.id.notice_empty_hint);
        // Registered only once even if initView runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mGroupNoticeAdapter = new GroupNoticeAdapter(this);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(mGroupNoticeAdapter);
        // Adapter must exist before the listener and the first load, since both call into it.
        initListener();
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_team_new_msg_notice;
    }

    @Override
    protected void onDestroy() {
        // Marks the screen closed and bumps the generation, so pending callbacks arriving later do
        // nothing.
        closed = true;
        loadGeneration++;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on return only when the signed-in account differs from the loaded one; the null
        // check skips calls before initView.
        if (mGroupNoticeAdapter != null && !TextUtils.equals(loadedAccount, ChatManager.Instance().getUserId())) {
            initData();
        }
    }
}
