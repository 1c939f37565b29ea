/*
 * Shows a form where the user writes a verification note and applies to join a group, then sends
 * that application. initPresenter reads the launch extras. initView wires the toolbar and the
 * note's text watcher, and in new-tribe mode it loads the tribe header and pre-fills a greeting
 * with the user's display name. A click on the apply button takes a request number from the
 * RequestGate, disables input and fetches the group. It then applies through TribeApi or
 * ChatManager, depending on whether the group's remote ext marks it as a tribe. Every outcome goes
 * through applicationFailed or applicationSucceeded, which check that request number against the
 * gate, and onDestroy closes the gate.
 */
package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.team.bean.TribeDataBean;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.tribe.RequestGate;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.model.ToolBarOptions;

import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TribeVerifyActivity extends BaseActivity {
    public static final String TAG = TribeVerifyActivity.class.getSimpleName();
    @BindView(com.netease.nim.uikit.R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(im.mina.chat.R.id.et_verify)
    EditText et_verify;
    @BindView(im.mina.chat.R.id.tv_verify_num)
    TextView tv_verify_num;

    /**
     * Display name of the current user, set by loadUserInfoNew and used to build the greeting.
     */
    private String name;
    // 用户信息
    private FriendBean mFriendBean;
    private String id;
    String tid;
    private String msg;
    private boolean isFromNewTribe;

    /**
     * List position read from the launch intent; it is -1 when the extra is absent.
     */
    private int position;
    /**
     * 每次文字变动都会自增一个编号。获取到用户昵称时，若编号与发起请求时相同，说明用户未修改过输入内容，
     * 此时才自动填入昵称。
     */
    private long verifyTextRevision;

    /**
     * 该类负责防止重复提交。
     */
    final RequestGate submission = new RequestGate();

    /**
     * 申请失败时调用，恢复界面并提示错误信息。
     */
    final void applicationFailed(long request, String message) {
        // Callbacks may arrive off the main thread, so UI work is posted to it and skipped once
        // the activity is finishing or destroyed.
        runOnUiThread(() -> {
            if (!isFinishing() && !isDestroyed()) {
                // Input is restored and the error shown only when the gate accepts this request
                // number through tryComplete; otherwise the result is dropped.
                if (submission.tryComplete(request)) {
                    setSubmitting(false);
                    ToastUtils.show(message);
                }
            }
        });
    }

    /**
     * Success path: if the gate accepts the request through tryCancel, it shows the toast and
     * closes the screen, so input is never re-enabled.
     */
    final void applicationSucceeded(long request) {
        runOnUiThread(() -> {
            if (!isFinishing() && !isDestroyed()) {
                if (submission.tryCancel(request)) {
                    ToastUtils.show("提交申请成功");
                    finish();
                }
            }
        });
    }

    private void initListener() {
        // RxTextView emits the current text as soon as it subscribes, so the revision is already 1
        // when initView goes on to loadUserInfoNew.
        Observable<CharSequence> changes = RxTextView.textChanges(et_verify);
        mRxManager.add(changes.map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        //文字变动计数
                        verifyTextRevision += 1;
                        // The counter shows the length against 100; a 12-character note shows
                        // "12/100". It only displays the count and does not limit input.
                        tv_verify_num.setText(charSequence.toString().length() + "/100");
                        return !TextUtils.isEmpty(charSequence.toString());
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                    }
                }));
    }
    private void loadTribeIdentity() {
        // Fills the header with the tribe's name, category and avatar; onFailed is empty, so a
        // failed load leaves the layout as it is.
        TribeApi.getTribeInfo(tid, new ServerApi.ResultCallback<TribeDataBean>() {
            @Override
            public void onSuccess(TribeDataBean bean) {
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        // Every level of the response may be null; the header is touched only when
                        // the tribe object is present.
                        if (bean != null && bean.getResultData() != null && bean.getResultData().getTribe() != null) {
                            TribeDataBean.ResultDataBean.TribeBean data = bean.getResultData().getTribe();
                            // An empty name keeps whatever text the layout already has.
                            if (!TextUtils.isEmpty(data.getName()))
                                ((TextView) findViewById(im.mina.chat.R.id.im_tribe_v3_apply_name)).setText(data.getName());
                            TextView cateName = findViewById(im.mina.chat.R.id.im_tribe_v3_apply_category);
                            cateName.setText(data.getCate_name());
                            // The category line is hidden when there is no category name.
                            cateName.setVisibility(TextUtils.isEmpty(data.getCate_name()) ? View.GONE : View.VISIBLE);
                            AvatarLoader.loadAvatar((ImageView) findViewById(im.mina.chat.R.id.im_tribe_v3_apply_avatar), data.getIcon(), tid, true);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String code, String errorMsg) {
            }
        });
    }
    private void loadUserInfoNew() {
        // Returns early when offline, so even the cached profile is not used to pre-fill the note.
        if (isFinishing() || !NetworkUtil.isNetAvailable(TribeVerifyActivity.this)) {
            return;
        }

        // Tries the cached profile first; on a hit the greeting is set at once, which itself bumps
        // verifyTextRevision through the text watcher.
        FriendBean friendBean = ChatManager.Instance().getLocalFriendInfo(ChatManager.Instance().getUserId());
        mFriendBean = friendBean;
        if (friendBean != null) {
            name = mFriendBean.getDisplay_name();
            et_verify.setText("大家好，我是" + name);
        }else {
            // Captures the revision before the remote fetch. For example, the capture is 1; if the
            // user types one character before the reply, the revision becomes 2 and the greeting
            // is not written.
            long verifyRevisionUpdate = verifyTextRevision;
            ChatManager.Instance().updateMyInfo(new GetFriendInfoCallBack() {
                @Override
                public void onFail(int errorCode, String errorMessage) {
                    runOnUiThread(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            // Prefers the server's message and falls back to resolving the numeric
                            // code when the message is empty.
                            ToastUtils.show(TextUtils.isEmpty(errorMessage) ? ErrorMessageResolver.from(TribeVerifyActivity.this).resolve(errorCode) : errorMessage);
                        }
                    });
                }

                @Override
                public void onSuccess(FriendBean userData) {
                    runOnUiThread(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            if (userData != null) {
                                mFriendBean = userData;
                                name = mFriendBean.getDisplay_name();
                                // Writes the greeting only while the field is enabled, meaning no
                                // submission is running, and the user has not edited it since the
                                // capture.
                                if (et_verify.isEnabled() && verifyTextRevision == verifyRevisionUpdate)
                                    et_verify.setText("大家好，我是" + name);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * true while an application is in flight: it disables both the apply button and the note so
     * nothing changes mid-request.
     */
    private void setSubmitting(boolean value) {
        TextView textView = (TextView) findViewById(im.mina.chat.R.id.tv_apply);
        textView.setEnabled(!value);
        textView.setText(value ? "" : "");

        et_verify.setEnabled(!value);
    }

    /**
     * Launches without expecting a result.
     */
    public static void start(Context context, String tid, boolean isFromNewTribe) {
        Intent intent = new Intent(context, TribeVerifyActivity.class);
        intent.putExtra("", tid);
        intent.putExtra("isFromNewTribe", isFromNewTribe);
        context.startActivity(intent);
    }

    /**
     * Launches for a result; resultCode is passed as the request code that the caller's
     * onActivityResult will see.
     */
    public static void start(Activity context, String id, String tid, boolean isFromNewTribe, int position, int resultCode) {
        Intent intent = new Intent(context, TribeVerifyActivity.class);
        intent.putExtra("", id);
        intent.putExtra("", tid);
        intent.putExtra("position", position);
        intent.putExtra("isFromNewTribe", isFromNewTribe);
        context.startActivityForResult(intent,  resultCode);
    }

    @Override
    public int getLayoutId() {
        return im.mina.chat.R.layout.activity_tribe_verify;
    }

    @Override
    public void initPresenter() {
        // When an extra is missing, position falls back to -1 and isFromNewTribe to false.
        if (getIntent() != null) {
            id = getIntent().getStringExtra("");
            tid = getIntent().getStringExtra("");
            position = getIntent().getIntExtra("position",-1);
            isFromNewTribe = getIntent().getBooleanExtra("isFromNewTribe", false);
        }
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        setToolBar(myToolbar, options);
        initListener();
        // initListener must run before loadUserInfoNew, so the watcher's first emission has
        // already happened when the revision is captured.
        if (isFromNewTribe) {
            loadTribeIdentity();
            loadUserInfoNew();
        }
    }


    @OnClick({im.mina.chat.R.id.tv_apply})
    public void onClick(View view) {
        switch (view.getId()) {
            case im.mina.chat.R.id.tv_apply:
                // Outside new-tribe mode the apply button does nothing.
                if (isFromNewTribe) {
                    long timestamp = submission.begin();
                    if (timestamp == 0L) {
                        //阻止重复提交
                        return;
                    }
                    // The note is captured before input is disabled, so later edits cannot change
                    // what is sent.
                    final String trimNotes = et_verify.getText().toString();
                    //设置不可用
                    setSubmitting(true);
                    //拉取群信息，用来判断进行部落申请还是入群申请
                    ChatManager.Instance().getGroupInfo(true, tid, new GetGroupInfoWithMemberTotalCallBack() {
                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            // applicationFailed posts to the UI thread itself, so this failure is
                            // handed over without runOnUiThread.
                            applicationFailed(timestamp, TextUtils.isEmpty(errorMessage) ? ErrorMessageResolver.from(TribeVerifyActivity.this).resolve(errorCode) : errorMessage);
                        }

                        @Override
                        public void onSuccess(GroupDB groupDB, int max_member) {
                            runOnUiThread(() -> {
                                if (!isFinishing() && !isDestroyed()) {
                                    if (!submission.tryConsume(timestamp)) {
                                        //已提交
                                        return;
                                    }

                                    // A missing group goes through the normal failure path, which
                                    // re-enables input so the user can retry.
                                    if (groupDB == null) {
                                        applicationFailed(timestamp, "部落资料不可用，请重试");
                                        return;
                                    }
                                    // The group's remote ext decides the route: the tribe
                                    // application API or a plain member application through
                                    // ChatManager.
                                    if (TeamDataCache.getInstance().isTribe(groupDB.getRemoteExt())) {
                                        TribeApi.applyJoinTribe(tid, "", trimNotes, new ServerApi.ResultCallback<Void>() {
                                            @Override
                                            public void onSuccess(Void result) {
                                                applicationSucceeded(timestamp);
                                            }
                                            @Override
                                            public void onFailed(String errorCode, String errorMsg) {
                                                // The server message is passed as is here, with no
                                                // fallback from the error code as in the other
                                                // failure paths.
                                                applicationFailed(timestamp, errorMsg);
                                            }
                                        });
                                    } else {
                                        //发起提交
                                        ChatManager.Instance().applyAddMember(0L, tid, trimNotes, new GeneralCallback() {
                                            @Override
                                            public void onFail(int errorCode, String errorMessage) {
                                                applicationFailed(timestamp, TextUtils.isEmpty(errorMessage) ? ErrorMessageResolver.from(TribeVerifyActivity.this).resolve(errorCode) : errorMessage);
                                            }

                                            @Override
                                            public void onSuccess() {
                                                applicationSucceeded(timestamp);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        //终止已有进行操作
        submission.close();
        super.onDestroy();
    }
}
