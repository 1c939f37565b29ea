/*
 * Screen for editing and publishing a group notice of up to 300 characters. initView reads the
 * team id, the current notice and two flags from the launching intent, fills the editor and keeps
 * a live character counter. Pressing save checks input and the cached member role, then shows a
 * confirmation dialog, and only its positive button calls publishNotice. That method takes a
 * ticket from the RequestGate, locks the screen through setPublishing, and calls
 * modifyGroupNotice. Success and failure both come back through that ticket, and onDestroy closes
 * the gate so late callbacks are ignored.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.state.CounterHolder;
import com.jalrino.talk.ui.management.RestrictedSendHelper;
import com.jalrino.talk.ui.team.background.RequestGate;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 群公告编辑
 */
public class NoticeEditActivity extends BaseActivity {

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.textSum)
    TextView textSum;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.btnBack)
    TextView btnBack;
    @BindView(R.id.btnSave)
    TextView btnSave;
    @BindView(R.id.tv_notice_tip)
    TextView tv_notice_tip;
    /**
     * Notice text passed in by the caller; it may be empty, in which case only a hint is shown.
     */
    private String notice;
    private String teamId;
    /**
     * Publishing is allowed only when this flag is true; the shorter startAction overload never
     * sets it, so that path opens the screen read-only for saving.
     */
    private boolean isFromNewIm = false;
    /**
     * 是否为部落
     */
    private boolean isTribe;
    /**
     * True from the moment a request is sent until it fails; while set, back, save and editing are
     * blocked.
     */
    private boolean publishing;
    /**
     * Kept so a second save press can be ignored while the dialog is open and so onDestroy can
     * dismiss it.
     */
    private AlertDialog publishConfirmation;
    /**
     * 发布请求的票据，保证同一时间只有一次公告发布。
     */
    private final RequestGate publication = new RequestGate();

    public static void startAction(Activity activity, String teamId, String notice) {
        Intent intent = new Intent(activity, NoticeEditActivity.class);
        intent.putExtra("teamId", teamId);
        intent.putExtra("notice", notice);
        activity.startActivity(intent);
    }

    public static void startAction(Activity activity, String teamId, String notice, boolean isFromNewIm, boolean isTribe) {
        Intent intent = new Intent(activity, NoticeEditActivity.class);
        intent.putExtra("teamId", teamId);
        intent.putExtra("notice", notice);
        intent.putExtra("isFromNewIm", isFromNewIm);
        intent.putExtra("isTribe", isTribe);
        activity.startActivity(intent);
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice_edit;
    }

    @Override
    public void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationIcon(null);
        teamId = getIntent().getStringExtra("teamId");
        notice = getIntent().getStringExtra("notice");
        isFromNewIm = getIntent().getBooleanExtra("isFromNewIm", false);
        // The default is the field's current value, which is false at this point.
        isTribe = getIntent().getBooleanExtra("isTribe", isTribe);
        if (isFromNewIm) {
            title.setText(isTribe ? "编辑部落公告" : "编辑公告");
            tv_notice_tip.setText(isTribe ? "最多 300 字。发布后将以系统消息发送至部落群聊，全体成员可见" : "最多 300 字。发布后将以系统消息发送至群聊，全体成员可见");
        } else {
            tv_notice_tip.setText("当前群聊暂不支持在此发布公告");
            // Without the new-IM flag the save button is both disabled and dimmed to show it
            // cannot be used.
            btnSave.setEnabled(false);
            btnSave.setAlpha(0.5f);
        }
        if (BaseUtil.isEmpty(notice)) {
            editText.setHint("管理员发布公告");
        } else {
            editText.setText(notice);
            // The cursor is moved to the end only for notices of at most 300 characters; longer
            // ones keep the default cursor position.
            if (notice.length() <= 300) {
                editText.setSelection(notice.length());
            }
        }
        textSum.setText(editText.length() + "/300");
        editText.addTextChangedListener(new TextWatcher() {
            CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                final int editTextNum = s.length();
                textSum.setText(editTextNum + "/300");
                // Reaching the limit counts as an error state: for example 300 characters shows
                // "300/300" in the error color, while 299 shows "299/300" in the secondary color.
                if (editTextNum >= 300) {
                    textSum.setTextColor(ContextCompat.getColor(mContext, R.color.im_error));
                } else {
                    textSum.setTextColor(ContextCompat.getColor(mContext, R.color.im_text_secondary));
                }
            }
        });
        BaseUtil.setupActivity(NoticeEditActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Leaving during a request is refused so the result callback still has a live page to
        // update.
        if (publishing) {
            ToastUtils.show("正在发布，请稍候");
            return;
        }
        super.onBackPressed();
    }

    @OnClick({R.id.btnSave, R.id.btnBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                sendNoticeData();
                break;
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * Treats the key-up of Enter as a save press and consumes it; every other key event is passed
     * on.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // If the event is a key-up event on the "enter" button
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                sendNoticeData();
                return true;
            } else return false;
        }
    };

    /**
     * 发布前校验当前账号是否为群主或管理员。
     *
     * @return true 表示允许发起发布请求
     */
    private boolean canPublishFromCache() {
        // Uses the locally cached member record, so no network call is made; a missing record
        // gives a null role.
        GroupMemberDb member = ChatManager.Instance().getGroupMemberInfo(teamId, ChatManager.Instance().getUserId());
        Integer role = member == null ? null : member.getType();
        // Whether the role may publish is decided entirely by RequestGate.isStatusOk.
        if (RequestGate.isStatusOk(role)) {
            return true;
        }
        ToastUtils.show("仅群主或管理员可发布公告");
        return false;
    }

    /**
     * 发布失败：释放票据，恢复编辑入口并提示用户。
     *
     * @param token 发起时持有的非 0 票据
     * @param reason 面向用户的失败原因
     */
    private void publicationFailed(long token, String reason) {
        // If the page is closing or the ticket can no longer be released, nothing is reset or
        // shown.
        if (isFinishing() || isDestroyed() || !publication.release(token)) {
            return;
        }

        setPublishing(false);
        ToastUtils.show(reason);
    }

    /**
     * 经确认后发布公告：申请票据、锁定编辑入口、调用接口，并在成功回调中发送群聊通知。
     *
     * @param value 公告正文
     */
    private void publishNotice(String value) {
        // The checks are repeated because the dialog can be confirmed after the state has changed
        // since the save press.
        if (publishing || isFinishing() || isDestroyed() || !canPublishFromCache()) {
            return;
        }
        if (!NetworkUtil.isNetAvailable(this)) {
            ToastUtils.show("网络连接失败，请检查你的网络设置");
            return;
        }
        // A zero ticket means the gate refused to start another request, so nothing is sent.
        long token = publication.issue();
        if (token == 0L) {
            return;
        }

        // The screen is locked before the call so that a fast callback always finds publishing
        // already set.
        setPublishing(true);
        try {
            ChatManager.Instance().modifyGroupNotice(teamId, value, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(() -> {
                        // The ticket must still be acknowledged; this drops results that arrive
                        // after the page closed or the ticket was superseded.
                        if (isFinishing() || isDestroyed() || !publication.acknowledge(token)) {
                            // 页面已关闭或票据已失效时不再处理成功结果。
                            return;
                        }

                        ToastUtils.show("发布成功");
                        setResult(RESULT_OK, new Intent());
                        // A counter with value 1 is posted on the default EventBus for any
                        // subscribers that react to a new notice.
                        CounterHolder noticeClearMessage = new CounterHolder();
                        noticeClearMessage.setCount(1);
                        EventBus.getDefault().post(noticeClearMessage);
                        try {
                            // 群聊通知发送失败不影响已发布的公告。
                            RestrictedSendHelper.getInstance().sendTextMessage(NoticeEditActivity.this, 1, teamId, "@所有人 \n" + value, new ArrayList<>(), true);
                        } catch (RuntimeException e) {
                            ToastUtils.show("公告已发布，群聊通知发送失败");
                        } finally {
                            // The screen closes whether or not the chat message could be sent,
                            // because the notice itself is already saved.
                            finish();
                        }
                    });
                }

                @Override
                public void onFail(int code, String errMsg) {
                    // An empty server message is replaced by text looked up from the error code.
                    runOnUiThread(() -> publicationFailed(token,
                            TextUtils.isEmpty(errMsg)
                                    ? ErrorMessageResolver.of(NoticeEditActivity.this).resolve(code)
                                    : errMsg));
                }
            });
        } catch (RuntimeException e) {
            // A synchronous exception from the call is handled the same way as a failure callback,
            // which releases the ticket and unlocks the screen.
            publicationFailed(token, "发布失败，请重试");
        }
    }

    private void sendNoticeData() {
        // Prevents stacking a second confirmation dialog or starting a second publish.
        if (publishing || (publishConfirmation != null && publishConfirmation.isShowing())) {
            return;
        }
        if (!isFromNewIm || TextUtils.isEmpty(teamId)) {
            ToastUtils.show("当前会话暂不支持发布公告");
            return;
        }

        // The text is captured now, so the confirmed request sends exactly what was in the editor
        // when save was pressed.
        final String value = editText.getText().toString();
        // Content rules are decided by RequestGate.hasVisibleText; rejected text only shows a
        // toast.
        if (!RequestGate.hasVisibleText(value)) {
            ToastUtils.show("请输入不超过300字的公告内容");
            return;
        }

        if (!canPublishFromCache()) {
            return;
        }

        publishConfirmation = new AlertDialog.Builder(this)
                .setTitle("发布公告")
                .setMessage(isTribe ? "发布后全体部落成员可见，确认发布？" : "发布后全体群成员可见，确认发布？")
                .setNegativeButton("取消", null)
                .setPositiveButton("发布", (dialog, which) -> publishNotice(value))
                .create();
        publishConfirmation.show();
    }

    /**
     * 切换编辑和返回入口，并在发布期间收起键盘，避免用户编辑或重复提交。
     *
     * @param busy true 表示锁定入口并显示发布中状态
     */
    private void setPublishing(boolean busy) {
        publishing = busy;
        btnBack.setEnabled(!busy);
        editText.setEnabled(!busy);
        // Save is re-enabled only for new-IM sessions, so it stays disabled for a screen that
        // initView marked read-only.
        btnSave.setEnabled(!busy && isFromNewIm);
        btnSave.setText(busy ? "发布中…" : "发布公告");
        btnSave.setAlpha(busy ? 0.5f : 1f);
        if (busy) {
            // The keyboard is hidden because the editor is disabled while a request is pending.
            BaseUtil.hideKeyboard(editText);
        }
    }

    @Override
    protected void onDestroy() {
        // 关闭票据，页面销毁后到达的回调不再处理。
        publication.close();
        // Dismissing the dialog here keeps its window from outliving the activity.
        if (publishConfirmation != null) {
            publishConfirmation.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseUtil.hideKeyboard(editText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested again only when editing is allowed; while publishing the editor is
        // disabled and stays unfocused.
        if (editText != null && !publishing) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }
}
