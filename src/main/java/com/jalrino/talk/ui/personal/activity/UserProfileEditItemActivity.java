/*
 * Edits one profile field of the current user, chosen by an integer key passed in the launching
 * intent. Keys 1, 4, 5, 6, 7 and 8 use a text layout, and key 2 uses a two-option gender layout.
 * getLayoutId reads the intent, so key and data are set before initView picks and prepares the
 * views. The save menu item checks the network and the input, then update builds the change. Plain
 * fields are sent under their enum, while gender and key 8 are merged into the JSON ex string from
 * the user's local info. After the server accepts the change, the IM SDK refreshes the user's own
 * info and the screen finishes with RESULT_OK.
 */
package com.jalrino.talk.ui.personal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.filter.LengthLimitFilter;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserInfoUpdater;
import com.jalrino.talk.ui.personal.constant.enums.UserInfoEnum;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.widget.ClearableEditTextWithIcon;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserProfileEditItemActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Intent extra names shared by startActivity and parseIntent; data carries the field's current
     * value.
     */
    private final static String EXTRA_DATA = "EXTRA_DATA";
    private final static String EXTRA_KEY = "EXTRA_KEY";

    /**
     * Set to -1 when the intent has no key; -1 matches no layout or view branch.
     */
    private int key;
    private String data;

    public final static int REQUEST_CODE = 1000;

    private Map<Integer, UserInfoEnum> fieldMap = new HashMap(); // 由于本界面需要用到多出修改界面（性别和各类文本信息），所以增加这个字段用以将key转为枚举，来统一处理

    private ClearableEditTextWithIcon editText;
    private String gender;

    private RelativeLayout maleLayout;
    private RelativeLayout femaleLayout;
    private ImageView maleCheck;
    private ImageView femaleCheck;
    private TextView mTitle;
    private TextView textTitle;
    private TextView textInfo;
    private Toolbar mToolbar;


    private void findEditText() {
        textTitle = findViewById(R.id.textTitle);
        textInfo = findViewById(R.id.textInfo);
        editText = findViewById(R.id.edittext);

        // key: 1 昵称, 4 手机号, 5 邮箱, 6 签名, 7 Mina号(只读), 8 设置Mina号
        if (key == 1) {
            // The nickname limit uses the project's LengthLimitFilter; the other keys use the
            // platform's LengthFilter, which caps the number of chars.
            editText.setFilters(new InputFilter[]{new LengthLimitFilter(32)});
        } else if(key == 4) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        } else if (key == 6 || key == 5) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        }else if(key == 7){
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        }else if(key == 8){
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
            editText.setHint("请输入Mina号...");
            textInfo.setVisibility(View.VISIBLE);
            textTitle.setText("请设置Mina号");
            textInfo.setText("Mina号可以用来登录APP，只能设置一次，设置后不可更改\nMina号支持数字、字母、下划线，且不能为纯数字，字符限制为6-32位");
        }
        // Key 7 is never prefilled; for the other keys the current value is shown with the cursor
        // placed at its end.
        if (key != 7 && !TextUtils.isEmpty(data)) {
            editText.setText(data);
            editText.setSelection(editText.getText().length());
        }
        editText.setDeleteImage(R.drawable.nim_grey_delete_icon);
    }

    private void findGenderViews() {
        maleLayout = findViewById(R.id.male_layout);
        femaleLayout = findViewById(R.id.female_layout);
        maleCheck = findViewById(R.id.male_check);
        femaleCheck = findViewById(R.id.female_check);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);

        initGender();
    }


    /**
     * Validates the value entered for key 8 and toasts the first rule it breaks; it returns true
     * only when every rule passes. Each char is counted as an ASCII letter, digit or underscore,
     * and the counts must add up to the length. "abc_12": 6 chars, 3 letters, 2 digits and 1
     * underscore, sum 6, digits not 6, so it passes. "123456": all 6 are digits, so it is rejected
     * as pure digits. "ab-cdef": sum 6 of 7, so it is rejected for illegal chars.
     */
    private Boolean formatCheck(String MinaStr) {
        int digital = 0;
        int letter = 0;
        int underline = 0;
        Boolean res = false;

        // Length is counted in UTF-16 chars, and both bounds are inclusive.
        if (MinaStr.length() < 6 || MinaStr.length() > 32) {
            ToastUtils.show("长度错误，Mina号字符限制为6-32位");
        } else {
            for (int i = 0; i < MinaStr.length(); i++) {
                // Takes the char at index i; the four checks below do not overlap, so a char adds
                // to at most one counter.
                String character = MinaStr.substring(i, i + 1);

                char ch = character.toCharArray()[0];
                if (ch >= 'A' && ch <= 'Z') {
                    letter++;
                }
                if (ch >= 'a' && ch <= 'z') {
                    letter++;
                }
                if (ch >= '0' && ch <= '9') {
                    digital++;
                }
                if (ch == '_') {
                    underline++;
                }
            }

            if (digital + letter + underline != MinaStr.length()) {
                ToastUtils.show("非法字符，Mina号仅支持数字、字母、下划线");
            } else if ((digital + letter + underline) == digital){
                ToastUtils.show("Mina号不能为纯数字");
            }else{
                res = true;
            }

        }

        return res;
    }

    /**
     * "1" checks male and "2" female; any other value, including null, clears both marks, since
     * resource id 0 removes the image.
     */
    private void genderCheck(String stringExtra) {
        if (TextUtils.equals("1", stringExtra)) {
            maleCheck.setImageResource(com.jalrino.talk.R.mipmap.icon_sex_checked);
        } else {
            maleCheck.setImageResource(0);
        }
        if (TextUtils.equals("2", stringExtra)) {
            femaleCheck.setImageResource(com.jalrino.talk.R.mipmap.icon_sex_checked);
        } else {
            femaleCheck.setImageResource(0);
        }
    }

    private void initGender() {
        // gender starts from the value passed in, so saving without a click sends the current
        // gender back unchanged.
        gender = data;
        genderCheck(gender);
    }

    @Override
    public int getLayoutId() {
        // This is the only call to parseIntent, so key and data are read here; a key with no case,
        // such as 3 or -1, gives layout id 0.
        parseIntent();
        int nLayID = 0;
        switch (key) {
            case 1:
            case 4:
            case 6:
            case 5:
            case 7:
            case 8:
                nLayID = R.layout.user_profile_edittext_layout;
                break;
            case 2:
                nLayID = R.layout.user_profile_gender_layout;
                break;
        }
        return nLayID;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        if (key == 1 ||
                key == 4 ||
                key == 6 ||
                key == 5 ||
                key == 7 ||
                key == 8) {
            findEditText();
        } else if (key == 2) {
            findGenderViews();
        }

        if(key == 8){
            mTitle = findViewById(R.id.title);
            mTitle.setText("设置Mina号");
        }

        mToolbar = (Toolbar) findViewById(im.mina.chat.R.id.mToolbar);
        setToolBar(mToolbar, new ToolBarOptions());
    }

    private void parseIntent() {
        key = getIntent().getIntExtra(EXTRA_KEY, -1);
        data = getIntent().getStringExtra(EXTRA_DATA);
    }

    /**
     * The context is cast to Activity, so calling this with any other kind of context throws
     * ClassCastException; the result comes back under REQUEST_CODE.
     */
    public static final void startActivity(Context context, int key, String data) {
        Intent intent = new Intent();
        intent.setClass(context, UserProfileEditItemActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_DATA, data);

        ((Activity) (context)).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        showKeyboard(false);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_item_menu, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (editText != null) {
            // Clearing focus and making the field unfocusable before hiding the keyboard keeps it
            // from holding focus while paused; onResume restores both flags.
            editText.clearFocus();
            editText.setFocusable(false);

            BaseUtil.hideKeyboard(editText);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (editText != null) {
            editText.setFocusable(true);
            // On the platform, setFocusable(false) also clears focusable-in-touch-mode, so both
            // flags are set again before requestFocus.
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.btn_right);
        if (menuItem != null) {
            // Gives the shared single-item menu's right button the save label.
            menuItem.setTitle("保存");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void update(String content) {
        // 只读的Mina号不提交
        if (key == 7){
            return;
        }


        fieldMap.put(1, UserInfoEnum.name);
        fieldMap.put(4, UserInfoEnum.mobile);
        fieldMap.put(6, UserInfoEnum.sign);
        fieldMap.put(5, UserInfoEnum.email);
        fieldMap.put(3, UserInfoEnum.birth);


        try {

            // An exception while building the request, such as a remoteExt that is not valid JSON,
            // is caught below and only printed; at that point the progress dialog has not been
            // shown yet.
            String remoteExt = ChatManager.Instance().getLocalFriendInfo(ChatManager.Instance().getUserId()).getRemoteExt();
            JSONObject jsonObject;
            if (TextUtils.isEmpty(remoteExt)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(remoteExt);
            }

            if (key == 2) {       //性别
                // An empty or null value is stored as an empty string.
                jsonObject.put("gender", TextUtils.isEmpty(content)  ? "" : content);
            }else if(key == 8){
                jsonObject.put("cxh", TextUtils.isEmpty(content)  ? "" : content);
            }

            Map<UserInfoEnum, Object> fields = new HashMap<>();
            if (key == 2 || key == 8) {
                // The whole merged object is sent as ex, so the keys already in remoteExt are kept
                // and only gender or cxh changes.
                fields.put(UserInfoEnum.ex, jsonObject.toString());
            }else{
                fields.put(fieldMap.get(key), content);
            }

            // Dismissed on every callback path below: server failure, SDK failure and SDK success.
            DialogMaker.showProgressDialog(this, null, true);

            UserInfoUpdater.updateUserInfo(fields, new ServerApi.ResultCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    // The screen reports success and finishes only after the SDK refresh succeeds;
                    // a refresh failure leaves it open with an error toast.
                    ChatManager.Instance().updateMyInfo(new GetFriendInfoCallBack() {
                        @Override
                        public void onFail(int i, String s) {
                            DialogMaker.dismissProgressDialog();
                            if (!TextUtils.isEmpty(s)) {
                                ToastUtils.show(s);
                            } else {
                                // Without a message text, ErrorMessageResolver turns the error
                                // code into text.
                                ToastUtils.show(ErrorMessageResolver.getInstance(UserProfileEditItemActivity.this)
                                    .getMessage(i));
                            }
                        }

                        @Override
                        public void onSuccess(FriendBean friendBean) {
                            DialogMaker.dismissProgressDialog();
                            onUpdateCompleted();
                        }
                    });
                }

                @Override
                public void onFailed(String errCode, String desc) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtils.show(desc);
                }
            });
        }catch  (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUpdateCompleted() {
        showKeyboard(false);
        ToastUtils.show(getResources().getString(R.string.user_info_update_success));
        // RESULT_OK is set before finish, so the caller's onActivityResult for REQUEST_CODE sees
        // that the save succeeded.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_right) {
            // Checks run in order: network first, then an empty trimmed nickname for key 1 only.
            // After that, key 2 sends the selected gender, key 8 sends the trimmed value only if
            // formatCheck passes, and every other key sends the trimmed text.
            if (!NetworkUtil.isNetAvailable(this)) {
                ToastUtils.show(getResources().getString(R.string.network_is_not_available));
            } else if (key == 1 && TextUtils.isEmpty(editText.getText().toString().trim())) {
                ToastUtils.show(getResources().getString(R.string.nickname_empty));
            } else {
                if (key == 2) {
                    update(gender);
                }else if(key == 8){
                    String numberMina = editText.getText().toString().trim();
                    if(formatCheck(numberMina)){
                        update(numberMina);
                    }
                }
                else {
                    update(editText.getText().toString().trim());
                }

            }
        }
        // Super's result is returned even when the save item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only updates the in-memory choice and the check marks; nothing is sent until save.
        int i = v.getId();
        if (i == R.id.male_layout) {
            gender = "1";
            genderCheck(gender);

        } else if (i == R.id.female_layout) {
            gender = "2";
            genderCheck(gender);
        }
    }
}
