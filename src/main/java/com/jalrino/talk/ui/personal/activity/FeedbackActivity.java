/*
 * Collects a feedback text with a category and, for the fault category, a subcategory, then
 * submits it through UserApi and opens ComplaintStatusActivity on success. Intent extras from
 * startAction seed type and sub_type in initPresenter. initView then reconciles them with the
 * radio group and spinner, whose listeners rewrite the fields and call updateFeedbackCategory.
 * That method and the text watcher both feed updateSubmitEnabled, so the button always reflects
 * the text, the category state and the submitting flag.
 */
package com.jalrino.talk.ui.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.avatar.InputValidator;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.team.activity.ComplaintStatusActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * Feedback activity.
 */
public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.textSum)
    TextView textSum;
    @BindView(R.id.btnSubmit)
    TextView btnSubmit;

    private String mFeedBackDetail;
    private String mHint;
    private String type;
    private String sub_type;
    /**
     * Fallback character cap; initView replaces it with the max of the EditText's LengthFilter,
     * and the counter shows the text length over this value.
     */
    private int contentLimit = 150;
    private TextView feedbackError;
    private TextView feedbackTip;
    private Spinner subtypePicker;
    private View subtypeGroup;
    /**
     * True from the moment a request is sent until it fails; while true the button stays disabled
     * and onClick ignores taps, so one feedback is not sent twice.
     */
    private boolean submitting;

    /**
     * The extras are read back in initPresenter; a type of "1" or "3" checks the matching radio
     * button and anything else checks the type_2 button.
     */
    public static void startAction(Activity activity, String mHint, String type, String sub_type) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("mHint", mHint);
        intent.putExtra("type", type);
        intent.putExtra("sub_type", sub_type);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    private void updateFeedbackCategory() {
        // Only type "1" shows the subcategory picker; for other types sub_type is forced to "0",
        // so a spinner choice left over from the fault type is not submitted with them.
        boolean isFault = "1".equals(type);
        subtypeGroup.setVisibility(isFault ? View.VISIBLE : View.GONE);
        // The spinner position becomes sub_type as is, so the prompt entry at position 0 gives
        // "0"; onClick reports a pair that fails validation as a missing fault category.
        sub_type = isFault ? String.valueOf(subtypePicker.getSelectedItemPosition()) : "0";
        editText.setHint(isFault ? "请描述遇到的问题、操作步骤和出现的现象。"
                : "3".equals(type) ? "哪些地方让你觉得不够顺手？"
                : "你希望 Talkie 增加或改进哪些功能？");
        feedbackTip.setText(isFault ? "描述你做了什么，以及之后出现的情况。"
                : "可以描述使用场景，以及你期望的体验。");
        // A change of category clears any earlier validation or server error.
        feedbackError.setText("");
        updateSubmitEnabled();
    }

    private void updateSubmitEnabled() {
        // For example, type "1" with the spinner still on its prompt entry is checked as the pair
        // ("1", "0").
        btnSubmit.setEnabled(!submitting && InputValidator.hasVisibleText(editText.getText().toString())
                && InputValidator.isValidState(type, sub_type));
    }

    @Override
    public void initPresenter() {
        // The fallbacks apply only when there is no intent; a missing extra gives null, which
        // initView later normalizes for type.
        mFeedBackDetail = getIntent() != null ? getIntent().getStringExtra("mFeedBackDetail") : "";
        mHint = getIntent() != null ? getIntent().getStringExtra("mHint") : "";
        type = getIntent() != null ? getIntent().getStringExtra("type") : "";
        sub_type = getIntent() != null ? getIntent().getStringExtra("sub_type") : "0";
    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        // Reads the cap from the layout's LengthFilter so the counter matches the real limit; with
        // several such filters the last one wins, and with none the value stays at 150.
        for (InputFilter filter : editText.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                contentLimit = ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        textSum.setText(editText.length() + "/" + contentLimit);
        feedbackError = findViewById(R.id.im_form_v3_feedback_error);
        feedbackTip = findViewById(R.id.im_form_v3_feedback_tip);
        subtypePicker = findViewById(R.id.im_form_v3_feedback_subtype);
        subtypeGroup = findViewById(R.id.im_form_v3_feedback_subtype_group);
        // Entry order matters: the selected position is stored as sub_type, so entry i maps to
        // sub_type i.
        ArrayAdapter<String> subtypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{"请选择故障分类", "账户功能相关故障", "钱包相关故障", "绑卡与实名认证故障", "其他故障"});
        subtypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subtypePicker.setAdapter(subtypeAdapter);
        // Restores an incoming fault subcategory only when the pair validates; otherwise the
        // spinner starts on the prompt entry.
        subtypePicker.setSelection("1".equals(type) && InputValidator.isValidState(type, sub_type) ? Integer.parseInt(sub_type) : 0);
        RadioGroup types = findViewById(R.id.im_form_v3_feedback_types);
        // The button is checked before the listener is attached, so this initial check does not
        // trigger updateFeedbackCategory.
        types.check("1".equals(type) ? R.id.im_form_v3_type_1 : "3".equals(type) ? R.id.im_form_v3_type_3 : R.id.im_form_v3_type_2);
        types.setOnCheckedChangeListener((group, checkedId) -> {
            type = checkedId == R.id.im_form_v3_type_1 ? "1" : checkedId == R.id.im_form_v3_type_3 ? "3" : "2";
            updateFeedbackCategory();
        });
        // Derives type from the checked button, so a null or unknown incoming type becomes "2"
        // before any validation.
        type = types.getCheckedRadioButtonId() == R.id.im_form_v3_type_1 ? "1" : types.getCheckedRadioButtonId() == R.id.im_form_v3_type_3 ? "3" : "2";
        // The spinner can also report its initial selection after layout; that only reruns the
        // same update.
        subtypePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateFeedbackCategory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applies visibility, hints and button state once for the reconciled type and sub_type.
        updateFeedbackCategory();
        editText.addTextChangedListener(new TextWatcher() {
            CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears a stale validation or server error.
                feedbackError.setText("");
                updateSubmitEnabled();
                textSum.setText(s.length() + "/" + contentLimit);
                // The counter switches to the error color at the cap, e.g. at 150/150, and goes
                // back to the secondary color below it.
                if (s.length() >= contentLimit) {
                    textSum.setTextColor(ContextCompat.getColor(mContext, R.color.im_error));
                } else {
                    textSum.setTextColor(ContextCompat.getColor(mContext, R.color.im_text_secondary));
                }
            }
        });
    }

    @OnClick(R.id.btnSubmit)
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubmit && editText != null && !submitting) {
            // The checks run again here, text first and category second, so the message names the
            // first missing input and focus moves to the field that needs fixing.
            if (!InputValidator.hasVisibleText(editText.getText().toString())) {
                feedbackError.setText("请填写反馈内容，最多 150 字。");
                editText.requestFocus();
                return;
            }
            if (!InputValidator.isValidState(type, sub_type)) {
                feedbackError.setText("请选择故障分类。");
                subtypePicker.requestFocus();
                return;
            }
            // The lock is set before the request, so a second tap before the reply arrives is
            // ignored.
            submitting = true;
            btnSubmit.setEnabled(false);
            DialogMaker.showProgressDialog(this, "提交中...", false);
            UserApi.submitFeedbackByType(this, editText.getText().toString(), type, sub_type, new ServerApi.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // On success the form closes after opening the status screen; submitting stays
                    // true, so no further tap is accepted before finish.
                    DialogMaker.dismissProgressDialog();
                    ComplaintStatusActivity.startAction(FeedbackActivity.this, true);
                    finish();
                }

                @Override
                public void onFailed(String errorCode, String errorMsg) {
                    // A failure releases the lock and re-derives the button state from the current
                    // input, then shows the server message both inline and as a toast, or a
                    // generic retry message when the server message is empty.
                    submitting = false;
                    updateSubmitEnabled();
                    DialogMaker.dismissProgressDialog();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        feedbackError.setText(errorMsg);
                        ToastUtils.show(errorMsg);
                    } else {
                        feedbackError.setText("提交失败，请稍后重试。");
                    }
                }
            });
        }
    }

}
