/*
 * Shows a group's or tribe's announcement and lets admins open an editor for it. Each onResume
 * calls refreshNotice, which recomputes isAdmin, shows a loading state and asks ChatManager for
 * the notice. onPause resets noticeRead, and callbacks act only while noticeCallbackCurrent
 * accepts the generation that noticeRead.start() returned. noticePageCurrent also requires the
 * same team and signed-in user, and finishes the page if either has changed. Results go through
 * renderNotice, and failures through showNoticeFailure with tap-to-retry. updateNoticeAction keeps
 * the edit button's visibility, enabled state and opacity in step with noticeRead.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.Bean.GroupNoticeBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupNoticeCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.team.background.PendingRequest;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.MyToolbar;

/**
 * 群公告
 */
public class TeamNoticeActivity extends BaseActivity {
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btnBack)
    TextView btnBack;
    @BindView(R.id.btnSend)
    TextView btnSend;
    @BindView(R.id.textNotice)
    TextView textNotice;

    @BindView(R.id.txt_no_notice)
    TextView txt_no_notice;
    @BindView(R.id.layoutNoData)
    LinearLayout layoutNoData;

    /**
     * Role code from the caller, used only when no local member record exists; 1 or 2 counts as
     * admin.
     */
    private int type;
    /**
     * isAdmin is recomputed on every refresh and decides both the edit button's visibility and the
     * argument passed to noticeRead.isDone.
     */
    private boolean isAdmin, isFromNewIm = false;
    private boolean isTribe = false;
    /**
     * strNotice is the last rendered content handed to NoticeEditActivity; it starts as "".
     */
    private String teamId, strNotice;
    /**
     * The user id captured at start; a different current user later makes noticePageCurrent finish
     * the page.
     */
    private String noticeViewer;
    private final PendingRequest noticeRead = new PendingRequest();

    @Override
    public int getLayoutId() {
        return R.layout.activity_team_notice;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationIcon(null);
        teamId = getIntent().getStringExtra("teamId");
        isFromNewIm = getIntent().getBooleanExtra("isFromNewIm", false);
        isTribe = getIntent().getBooleanExtra("isTribe", false);
        type = getIntent().getIntExtra("type", 0);
        if (isFromNewIm) {
            title.setText(isTribe ? "部落公告" : "群公告");
        }
        strNotice = "";
        if (isFromNewIm) {
            // Set only on the new-IM path; otherwise it stays null.
            noticeViewer = ChatManager.Instance().getUserId();
        }

    }

    /**
     * This overload leaves isFromNewIm false, so no title is set and refreshNotice sends no
     * request.
     */
    public static void startAction(Activity activity, String teamId) {
        Intent intent = new Intent(activity, TeamNoticeActivity.class);
        intent.putExtra("teamId", teamId);
        activity.startActivity(intent);
    }

    public static void startAction(Activity activity, String teamId, int type, boolean isFromNewIm, boolean isTribe) {
        Intent intent = new Intent(activity, TeamNoticeActivity.class);
        intent.putExtra("teamId", teamId);
        intent.putExtra("isFromNewIm", isFromNewIm);
        intent.putExtra("isTribe", isTribe);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @OnClick({R.id.btnBack, R.id.btnSend})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSend:
                // Opening the editor is ignored unless the page is still current and
                // noticeRead.isDone accepts the current admin state.
                if (!noticePageCurrent() || !noticeRead.isDone(isAdmin)) {
                    return;
                }
                NoticeEditActivity.startAction(this, teamId, strNotice, isFromNewIm, isTribe);
                break;
        }
    }

    @Override
    protected void onPause() {
        // The read is reset before the page is paused; onResume starts a new one.
        noticeRead.reset();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also shows changes made in NoticeEditActivity after returning.
        refreshNotice();
    }

    private boolean noticePageCurrent() {
        // A finishing or destroyed page just reports false, without calling finish again.
        if (isFinishing() || isDestroyed()) return false;
        // A changed team id or signed-in user resets the read and closes the page.
        if (!TextUtils.equals(teamId, getIntent().getStringExtra("teamId"))
                || !TextUtils.equals(noticeViewer, ChatManager.Instance().getUserId())) {
            noticeRead.reset();
            finish();
            return false;
        }
        return true;
    }

    private boolean noticeCallbackCurrent(long generation) {
        return noticeRead.isActive(generation) && noticePageCurrent();
    }

    private void refreshNotice() {
        // Pages not on the new-IM path skip the currency check and send no request, but still
        // refresh the admin state and the button.
        if (!isFromNewIm || noticePageCurrent()) {
            // Drops any retry listener so tapping the placeholder during loading does nothing.
            txt_no_notice.setOnClickListener(null);
            requestMemberData();
            if (isFromNewIm && !TextUtils.isEmpty(teamId)) {
                // The generation is taken before the request and checked by both callbacks.
                long generation = noticeRead.start();
                textNotice.setVisibility(View.GONE);
                layoutNoData.setVisibility(View.VISIBLE);
                txt_no_notice.setText("正在加载公告…");
                updateNoticeAction();
                ChatManager.Instance().getGroupNotice(teamId, new GetGroupNoticeCallBack() {
                    @Override
                    public void onFail(int nErrorCode, String strErrorInfo) {
                        // Views are touched only inside runOnUiThread, after both the generation
                        // and the page are confirmed current.
                        runOnUiThread(() -> {
                            if (!noticeCallbackCurrent(generation)
                                    || !noticeRead.completeWithCode(generation, nErrorCode)) return;
                            // If noticeRead still holds an earlier result, the failure shows that
                            // content rather than the error.
                            if (noticeRead.hasResult()) {
                                renderNotice();
                            } else {
                                String msg = TextUtils.isEmpty(strErrorInfo)
                                        ? ErrorMessageResolver.from(TeamNoticeActivity.this).resolve(nErrorCode)
                                        : strErrorInfo;
                                showNoticeFailure(msg);
                            }
                        });
                    }

                    /**
                     * 返回最新群公告
                     */
                    @Override
                    public void onSuccess(GroupNoticeBean groupNoticeBean) {
                        runOnUiThread(() -> {
                            if (!noticeCallbackCurrent(generation)) return;
                            // A null bean is recorded as code -1 and treated as a failure.
                            if (groupNoticeBean == null) {
                                noticeRead.completeWithCode(generation, -1);
                                showNoticeFailure("公告读取失败，请稍后重试");
                                return;
                            }
                            String content = groupNoticeBean.getContent();
                            // Renders only if noticeRead accepts this generation's content.
                            if (noticeRead.complete(generation, content)) {
                                renderNotice();
                            }
                        });
                    }
                });
            }
        }
        updateNoticeAction();
    }

    private void reloadNotice() {
        refreshNotice();
    }

    /**
     * Empty content turns the button into "创建" and shows the no-notice text; non-empty content
     * turns it into "编辑" and shows the text.
     */
    private void renderNotice() {
        String notice = noticeRead.getResult();
        strNotice = notice;
        boolean hasNotice = !TextUtils.isEmpty(notice);
        btnSend.setText(hasNotice ? "编辑" : "创建");
        textNotice.setVisibility(hasNotice ? View.VISIBLE : View.GONE);
        layoutNoData.setVisibility(hasNotice ? View.GONE : View.VISIBLE);
        textNotice.setText(notice);
        txt_no_notice.setText(isTribe ? "管理员还没有发布部落公告" : "管理员还没有发布群公告");
        txt_no_notice.setOnClickListener(null);
        updateNoticeAction();
    }

    private void requestMemberData() {
        if (isFromNewIm) {
            // With no member record the passed type decides, e.g. type 2 gives admin; otherwise
            // the member's own type 1 or 2 does.
            GroupMemberDb groupSelfMember = ChatManager.Instance().getGroupMemberInfo(teamId, ChatManager.Instance().getUserId());
            isAdmin = groupSelfMember == null
                    ? type == 1 || type == 2
                    : groupSelfMember.getType() == 1 || groupSelfMember.getType() == 2;
        }
    }

    private void showNoticeFailure(String message) {
        updateNoticeAction();
        ToastUtils.show(message);
        textNotice.setVisibility(View.GONE);
        layoutNoData.setVisibility(View.VISIBLE);
        txt_no_notice.setText("公告加载失败，点击重试");
        // The placeholder becomes a retry button that runs a full refresh.
        txt_no_notice.setOnClickListener(v -> reloadNotice());
    }

    private void updateNoticeAction() {
        // Hidden for non-admins; enabled per noticeRead.isDone; full opacity only with a result
        // and no request in flight, otherwise 0.5.
        btnSend.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        btnSend.setEnabled(noticeRead.isDone(isAdmin));
        btnSend.setAlpha(noticeRead.hasResult() && !noticeRead.isInFlight() ? 1f : .5f);
    }
}
