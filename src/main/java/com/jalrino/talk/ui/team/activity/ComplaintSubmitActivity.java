/*
 * Complaint text entry screen. A text watcher keeps a character counter beside the field up to
 * date. The submit button opens the complaint status screen with its default complaint texts and
 * closes this screen.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

public class ComplaintSubmitActivity extends BaseActivity {
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.textSum)
    TextView textSum;
    @BindView(R.id.btnSubmit)
    TextView btnSubmit;

    public static void startAction(Activity mActivity) {
        mActivity.startActivity(new Intent(mActivity, ComplaintSubmitActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_complaint_submit;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        // Counter shown before any typing, matching an empty field.
        textSum.setText("0/150");
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged receives the whole current text, and it is kept so
                // afterTextChanged can count it.
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 149 characters show 149/150 in gray, while 150 show 150/150 in red.
                // Any count of 150 or more stays red.
                textSum.setText(lastText.length() + "/150");
                if (lastText.length()>=150) {
                    textSum.setTextColor(ContextCompat.getColor(mContext,R.color.red));
                }else {
                    textSum.setTextColor(ContextCompat.getColor(mContext,R.color.gray_7D));
                }
            }
        });
    }

    @OnClick({R.id.btnSubmit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // Finishing after starting the status screen takes this form off the back stack,
                // so Back from the status screen skips it.
                ComplaintStatusActivity.startAction(this);
                finish();
                break;
        }
    }
}
