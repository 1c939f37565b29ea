/*
 * Lets the signed-in user change the password in two stages, chosen by the enable flag. In the
 * first stage the current password is typed and checked with the server. In the second a new
 * password is typed twice and sent together with the verified old one. Each stage swaps the
 * content view in place, so the layout, the looked-up views, the validation and the menu title all
 * follow enable. The menu's right button drives both stages through check() and the
 * AccountRepository callbacks, and a successful change logs the session out and opens the login
 * screen.
 */
package com.jalrino.talk.ui.personal.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrino.common.baseapp.AppManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.data.account.AccountRepository;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.member.activity.LoginActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

public class ModifyPassWordActivity extends BaseActivity {
    /**
     * False for the verify-current-password stage and true for the new-password stage. It is
     * flipped on verification success and by the back key, and read to choose the layout, views,
     * validation and menu title.
     */
    private boolean enable;
    private String mUserPhone;
    private EditText edt_phone_number;
    private EditText edt_password;
    private EditText edt_confirm;
    /**
     * Views of the first stage; edt_phone_number, edt_password and edt_confirm belong to the
     * second.
     */
    private EditText edtPassword;
    private TextView txtHint;
    private LinearLayout activityModifyPassWord;
    /**
     * Current password, captured when the server accepts it so the second stage can still send it
     * after the first stage's views are replaced.
     */
    private String oldPassword;

    private int initContentView() {
        // One layout per stage; getLayoutId and initNewView both go through here, so they always
        // agree on the layout for the current value of enable.
        return enable ? R.layout.activity_modify_pass_word_new : R.layout.activity_modify_pass_word;
    }

    @Override
    public int getLayoutId() {
        return initContentView();
    }

    private void initNewView() {
        // Replaces the whole content view, so every view found earlier belongs to the discarded
        // layout and must be looked up again below.
        setContentView(initContentView());
        if (enable) {
            initToolBar();
            edt_phone_number = findViewById(R.id.edt_phone_number);
            edt_password = findViewById(R.id.edt_password);
            edt_confirm = findViewById(R.id.edt_confirm);
            // The stored phone number is prefilled only when one exists; an empty value leaves the
            // field as the layout defines it.
            mUserPhone = UserPrefs.getPhone();
            if (!TextUtils.isEmpty(mUserPhone)) {
                edt_phone_number.setText(mUserPhone);
            }
            //密码输入框获取焦点
            if (null != edt_password) {
                edt_password.requestFocus();
            }

        } else {
            // Reached when the back key has reset enable to false; the first-stage layout has just
            // been set, so its views are rebound.
            initOldView();
        }
    }

    @Override
    public void initView() {

        if (!enable) {
            initOldView();
        } else {
            initNewView();
        }

    }

    private void initOldView() {
        initToolBar();
        edtPassword = findViewById(R.id.edt_password);
        txtHint = findViewById(R.id.txt_hint);
        activityModifyPassWord = findViewById(R.id.activity_modify_pass_word);
        //密码输入框获取焦点
        if (null != edtPassword) {
            edtPassword.requestFocus();
            // Any edit clears the error hint left by a rejected password, so a stale message does
            // not stay up while the user retypes.
            edtPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (txtHint != null && !TextUtils.isEmpty(txtHint.getText())) {
                        txtHint.setText("");
                    }
                }
            });
        }
    }

    private void initToolBar() {
        ToolBarOptions options = new ToolBarOptions();
        // Looked up through im.mina.chat.R rather than the app's own R; both stage layouts pass
        // through here.
        MyToolbar myToolbar = findViewById(im.mina.chat.R.id.mToolbar);
        setToolBar(myToolbar, options);
    }

    @Override
    public void initPresenter() {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Single right-hand item; its id btn_right is the only one onOptionsItemSelected acts on.
        getMenuInflater().inflate(R.menu.single_item_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.btn_right) {
            // A validation failure has already shown a toast, so nothing further happens: no
            // dialog and no request.
            if (check()) {
                DialogMaker.showProgressDialog(this, "", false);
                if (!enable) {
                    if (null != edtPassword) {
                        AccountRepository.verifyPassword(edtPassword.getText().toString(), new ServerApi.ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void var) {

                                // Moves to stage two only after the server accepts the current
                                // password. The typed value is saved before initNewView replaces
                                // the view that holds it.
                                enable = !enable;
                                if (edtPassword != null) {
                                    oldPassword = edtPassword.getText().toString();
                                }
                                initNewView();
                            }

                            @Override
                            public void onFailed(String code, String message) {

                                // Failure code "435" shows the wrong-password message inline in
                                // the hint view. Any other code, or a layout without the hint
                                // view, falls back to a toast of the server message.
                                if (txtHint != null && TextUtils.equals("435", code)) {
                                    //密码输入错误，请重新输入
                                    txtHint.setText("密码输入错误，请重新输入");
                                } else {
                                    ToastUtils.show(message);
                                }
                            }
                        });
                    }
                } else {
                    if (null != edt_confirm) {
                        // The confirm field is sent as the new password; check() has already
                        // required it to equal edt_password.
                        AccountRepository.changePassword(oldPassword, edt_confirm.getText().toString(),
                                new ServerApi.ResultCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void var) {

                                        // On success the login screen is opened, the session is
                                        // logged out, and both this screen and MainActivity are
                                        // finished, so the user has to sign in again with the new
                                        // password.
                                        Intent intent = new Intent(ModifyPassWordActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        //修改成功！请重新登录！
                                        ToastUtils.show("修改成功！请重新登录！");
                                        ServerApi.logout();
                                        ModifyPassWordActivity.this.finish();
                                        AppManager.getInstance().finishActivity(MainActivity.class);

                                    }

                                    @Override
                                    public void onFailed(String code, String message) {
                                        ToastUtils.show(message);
                                    }
                                });
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.btn_right);
        if (item != null) {
            // Stage one labels the button "OK" and stage two labels it "Done".
            item.setTitle(enable ? "完成" : "确定");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns false after toasting the first problem found. Stage two checks, in order, for an
     * empty new password, an empty confirmation, and a mismatch: for example, "abc" and "abd" pass
     * the first two checks and fail the third. Stage one only requires the current password to be
     * non-empty. A view missing from the layout skips its own check.
     */
    private boolean check() {
        if (enable) {
            if (edt_password != null && TextUtils.isEmpty(edt_password.getText())) {
                //请输入密码！
                ToastUtils.show("请输入密码！");
                return false;
            }
            if (edt_confirm != null && TextUtils.isEmpty(edt_confirm.getText())) {
                //请再次输入密码！
                ToastUtils.show("请再次输入密码！");
                return false;
            }

            if (edt_password != null && edt_confirm != null && !TextUtils.equals(edt_password.getText(), edt_confirm.getText())) {
                //两次输入的密码不一致！
                ToastUtils.show("两次输入的密码不一致！");
                return false;
            }
        } else {
            if (edtPassword != null && TextUtils.isEmpty(edtPassword.getText())) {
                //请输入密码！
                ToastUtils.show("请输入密码！");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // In stage two the back key returns to stage one instead of leaving. The first-stage
        // layout is inflated fresh, so the current password has to be verified again to get back
        // to stage two.
        if (enable) {
            enable = !enable;
            initNewView();
        } else {
            super.onBackPressed();
        }
    }
}
