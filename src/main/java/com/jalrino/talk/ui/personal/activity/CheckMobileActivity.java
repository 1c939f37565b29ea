/*
 * First step of changing the account's phone number. The user types a new number, which the text
 * watcher keeps limited to input beginning with "1". Choosing the next menu action hides the
 * keyboard and requests a verification code of type "6" for that number. On success it opens
 * ModifyMobileActivity with the number and closes this screen. Errors from the request or from an
 * invalid number are shown in textError.
 */
package com.jalrino.talk.ui.personal.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.utils.BaseUtil;
import com.netease.nim.uikit.model.ToolBarOptions;

public class CheckMobileActivity extends BaseActivity {

    @BindView(R.id.btnDelete)
    TextView              btnDelete;

    @BindView(R.id.myToolbar)
    Toolbar myToolbar;

    @BindView(R.id.textError)
    TextView              textError;

    @BindView(R.id.editText)
    EditText              editText;

    @BindView(R.id.textMobile)
    TextView textMobile;



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies action_next, which onOptionsItemSelected routes to goNext.
        getMenuInflater().inflate(R.menu.aa_select_menu, menu);

        return true;
    }

    private void goNext(){
        BaseUtil.hideSoftInput(editText);

        final String phone = editText.getText().toString();
        // The watcher already blocks other first characters; this check also rejects an empty
        // field before any request is made.
        if (phone.startsWith("1")) {
            MinaApi.getVerifyCode(this, phone, "6", "", new MinaApi.ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    ModifyMobileActivity.startAction(CheckMobileActivity.this, phone);
                    // Finishes after starting the next step, so back navigation skips this screen.
                    finish();
                }

                @Override
                public void onFailed(String code, String error) {
                    textError.setVisibility(View.VISIBLE);
                    textError.setText(error);
                }
            });
        } else {
            textError.setVisibility(View.VISIBLE);
            textError.setText("请输入正确的手机号码");
        }


    }

    @Override
    public void initView() {
        //初始化标题
        setToolBar(myToolbar,new ToolBarOptions());
        BaseUtil.showSoftInput(this);

        if(editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Any input whose first character is not "1" is wiped at once, e.g. typing "2"
                    // clears the field. The clear re-enters this watcher with empty text, which
                    // the isEmpty check lets through, so it does not loop.
                    if (!TextUtils.isEmpty(editable) && !editable.toString().startsWith("1")) {
                        ToastUtils.showToast("请输入正确的手机号码");
                        editable.clear();
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_mobile;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_next:
                goNext();
                break;
        }
        // Falls through to the superclass for every item, including action_next after goNext has
        // run.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard when leaving, since initView forced it open.
        BaseUtil.hideSoftInput(editText);
    }

    @OnClick({R.id.btnDelete})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btnDelete: {
                editText.setText("");
                break;
            }
        }
    }
}
