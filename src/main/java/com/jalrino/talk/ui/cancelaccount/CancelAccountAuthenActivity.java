/*
 * Second step of account cancellation for real-name verified users: it loads the stored identity,
 * shows the surname, and asks for the rest of the name and the last ID card digits. initView
 * starts the identity request, disables the next button, colours the first character of two
 * labels, then attaches the input listeners. The button is enabled only while both inputs are
 * full, and any edit disables it again and hides the error labels. onClick joins the loaded
 * surname and ID prefix with the typed parts, sends them for verification, and on success opens
 * the verify-code screen.
 */
package com.jalrino.talk.ui.cancelaccount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.api.AccountApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.personal.model.AuthenticatedInfo;
import com.jalrino.talk.utils.ViewUtils;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.PasswordInputView;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

public class CancelAccountAuthenActivity extends BaseActivity {
    public static final String TAG = CancelAccountAuthenActivity.class.getSimpleName();
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.tv_sur_name)
    TextView tv_sur_name;
    @BindView(R.id.pwv_name)
    PasswordInputView pwv_name;
    @BindView(R.id.tv_name_check_error)
    TextView tv_name_check_error;
    @BindView(R.id.tv_id_card)
    TextView tv_id_card;
    @BindView(R.id.pwv_id_card_num)
    PasswordInputView pwv_id_card_num;
    @BindView(R.id.tv_id_check_error)
    TextView tv_id_check_error;
    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.tv_full_name)
    TextView tv_full_name;
    /**
     * realname and idcard are set only by getRealInfo's success callback, and onClick reads
     * idcard, so the next step depends on that load having finished.
     */
    private String realname;
    private String idcard;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cancel_account_authen;
    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        getRealInfo();
        ViewUtils.setButtonEnabled(this, btn_next, false);
        // The span covers index 0 to 1, the first character of the label text. The label needs at
        // least one character or setSpan throws.
        SpannableStringBuilder builder = new SpannableStringBuilder(tv_full_name.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff0707"));
        builder.setSpan(colorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_full_name.setText(builder);
        builder = new SpannableStringBuilder(tv_id_card.getText().toString());
        colorSpan = new ForegroundColorSpan(Color.parseColor("#ff0707"));
        builder.setSpan(colorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_id_card.setText(builder);
        initListener();
    }

    private void getRealInfo() {
        DialogMaker.showProgressDialog(this, "加载中", false);
        AccountApi.getAuthenticatedInfo(new ServerApi.ResultCallback<AuthenticatedInfo>() {
            @Override
            public void onSuccess(AuthenticatedInfo data) {
                // If the request fails, the screen shows the error and closes itself, since it
                // cannot continue without the stored identity.
                idcard = data.getIdentity().getIdCard();
                realname = data.getIdentity().getRealName();
                tv_sur_name.setText(realname.substring(0, 1));
                // 姓氏单独显示,其余每个字占一格
                LinearLayout.LayoutParams params;
                params = (LinearLayout.LayoutParams) pwv_name.getLayoutParams();
                // There is one cell of x119 per remaining character and one x28 gap between cells.
                // For a three-character name that gives 2 cells and 1 gap: 2*x119 + x28.
                params.width = (int) (((realname.length() - 1) * getResources().getDimension(R.dimen.x119)) + ((realname.length() - 2) * getResources().getDimension(R.dimen.x28)));
                params.height = (int) getResources().getDimension(R.dimen.x119);
                pwv_name.setLayoutParams(params);
                pwv_name.setBackground(null);
                // This length is the one the id-card listener checks with getMaxLength before it
                // enables the button.
                pwv_name.setMaxLength(realname.length() - 1);
                pwv_name.setPwdStyle(2);
                pwv_name.setBorderStyle(0);
                pwv_name.setRadius((int) getResources().getDimension(R.dimen.x9));
                pwv_name.setSpacing((int) getResources().getDimension(R.dimen.x28));
                pwv_name.setPadding((int) getResources().getDimension(R.dimen.x3), (int) getResources().getDimension(R.dimen.x3),
                        (int) getResources().getDimension(R.dimen.x3), (int) getResources().getDimension(R.dimen.x3));
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                ToastUtils.show(errorMsg);
                finish();
            }
        });
    }


    private void initListener() {
        pwv_name.setInputListener(new PasswordInputView.PasswordInputListener() {
            @Override
            public void onInputComplete(String content) {
                // Filling the name alone is not enough: the button is enabled only if the ID input
                // is also at its maximum length.
                if (pwv_id_card_num.getText().length() == pwv_id_card_num.getMaxLength()) {
                    ViewUtils.setButtonEnabled(CancelAccountAuthenActivity.this, btn_next, true);
                }
            }

            @Override
            public void onInputChanged() {
                // Any edit disables the button and hides both error labels, so the result of a
                // failed attempt goes away as soon as the user changes either input.
                ViewUtils.setButtonEnabled(CancelAccountAuthenActivity.this, btn_next, false);
                tv_name_check_error.setVisibility(View.GONE);
                tv_id_check_error.setVisibility(View.GONE);
            }
        });
        pwv_id_card_num.setInputListener(new PasswordInputView.PasswordInputListener() {
            @Override
            public void onInputComplete(String content) {
                // The check mirrors the name listener, so the button turns on from whichever input
                // is completed last.
                if (pwv_name.getText().
                        length() == pwv_name.getMaxLength()) {
                    ViewUtils.setButtonEnabled(CancelAccountAuthenActivity.this, btn_next, true);
                }
            }

            @Override
            public void onInputChanged() {
                ViewUtils.setButtonEnabled(CancelAccountAuthenActivity.this, btn_next, false);
                tv_name_check_error.setVisibility(View.GONE);
                tv_id_check_error.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initPresenter() {

    }

    /**
     * Starts the screen with a plain Intent and no extras. The screen fetches its own identity
     * data.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CancelAccountAuthenActivity.class);
        activity.startActivity(intent);
    }

    @OnClick({R.id.btn_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                String fullName_merge = tv_sur_name.getText().toString() + pwv_name.getText().toString();
                // 身份证号只输入最后4位,前面部分取自实名信息
                String idCard_merge = idcard.substring(0, idcard.length() - 4) + pwv_id_card_num.getText().toString();
                // The name and ID are rebuilt inline from the same parts. On failure the server
                // message is toasted, and both error labels stay visible until the next edit hides
                // them.
                AccountApi.verifyRealName(tv_sur_name.getText().toString() + pwv_name.getText().toString(),
                        idcard.substring(0, idcard.length() - 4) + pwv_id_card_num.getText().toString(), new ServerApi.ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                CancelAccountGetVerifyCodeActivity.start(CancelAccountAuthenActivity.this);
                            }

                            @Override
                            public void onFailed(String code, String errorMsg) {
                                ToastUtils.show(errorMsg);
                                tv_name_check_error.setVisibility(View.VISIBLE);
                                tv_id_check_error.setVisibility(View.VISIBLE);
                            }
                        });
                break;
        }
    }
}
