/*
 * Result screen shown after a complaint or feedback submission, with an OK button that closes it.
 * Callers pass either a feedback flag or explicit title, content and hint strings as intent
 * extras. initPresenter reads these extras, and initView replaces each empty string with a default
 * chosen by the flag before filling the three TextViews.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

public class ComplaintStatusActivity extends BaseActivity {

    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_CONTENT = "KEY_CONTENT";
    public static final String KEY_HINT = "KEY_HINT";
    public static final String KEY_FEED_BACK = "KEY_FEED_BACK";
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.imageStatus)
    ImageView imageStatus;
    @BindView(R.id.textStatus)
    TextView textStatus;
    @BindView(R.id.txt_hint)
    TextView txt_hint;
    @BindView(R.id.btnOk)
    TextView btnOk;
    private String mTitle;
    private String mContent;
    private String mHint;
    private boolean feedback;
    /**
     * Complaint variant, the same as passing feedback as false.
     */
    public static void startAction(Activity mActivity) {
        startAction(mActivity, false);
    }

    public static void startAction(Activity mActivity, boolean feedback) {
        Intent intent = new Intent(mActivity, ComplaintStatusActivity.class);
        intent.putExtra(KEY_FEED_BACK, feedback);
        mActivity.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_complaint_status;
    }

    @Override
    public void initPresenter() {
        if (getIntent() != null) {
            // Missing extras come back as false and null, and the nulls are replaced in initView.
            feedback = getIntent().getBooleanExtra(KEY_FEED_BACK, false);
            mTitle = getIntent().getStringExtra(KEY_TITLE);
            mContent = getIntent().getStringExtra(KEY_CONTENT);
            mHint = getIntent().getStringExtra(KEY_HINT);
        }
    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        myToolbar.setNavigationIcon(R.drawable.ic_im_back);
        // Each text keeps the caller's value when it is non-empty, and otherwise the feedback flag
        // picks one of two defaults. For example, startAction(activity, true) leaves all three
        // strings null, so the feedback defaults appear. The three-string starter sets no flag, so
        // any empty string it passes falls back to the complaint default.
        mTitle = !TextUtils.isEmpty(mTitle) ? mTitle : feedback ? "意见反馈" : "投诉";
        mContent = !TextUtils.isEmpty(mContent) ? mContent : feedback ? "提交成功" : "投诉提交成功";
        mHint = !TextUtils.isEmpty(mHint) ? mHint : feedback ? "感谢您的信任与支持，我们会尽快解决问题。" : "感谢您的支持，我们会尽快处理。";
        title.setText(mTitle);
        textStatus.setText(mContent);
        txt_hint.setText(mHint);

    }

    @OnClick({R.id.btnOk})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                finish();
                break;
        }
    }
    /**
     * Custom-text variant. KEY_FEED_BACK is not put here, so feedback reads false.
     */
    public static void startAction(Activity mActivity, String title, String content, String hint) {
        Intent intent = new Intent(mActivity, ComplaintStatusActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_HINT, hint);
        mActivity.startActivity(intent);
    }
}
