/*
 * Shows the account's privacy and security settings: a masked phone number, two search switches,
 * and rows that open the password, phone, blacklist, device and account-cancellation screens.
 * initView fills the switches from UserPrefs before it attaches their listeners. After that, each
 * toggle by the user is sent to AccountApi as "0" for on and "1" for off, through a
 * SafetySwitchCallback. The cxh value in the remote extension of the user's own FriendBean decides
 * whether the cxy row and the change-number arrow are shown. When no local FriendBean exists, it
 * is fetched remotely, and that callback can reveal those rows later.
 */
package com.jalrino.talk.ui.personal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cancelaccount.CancelAccountConfirmActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.privacy.api.AccountApi;
import com.jalrino.talk.ui.setting.state.DetailSyncState;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class SafetyAndPrivacyActivity extends BaseActivity implements View.OnClickListener {
    @BindView(im.mina.chat.R.id.mToolbar)
    Toolbar mToolbar;
    @BindView(R.id.switchAddFriend)
    SwitchCompat switchAddFriend;
    @BindView(R.id.switchMobile)
    SwitchCompat switchMobile;
    @BindView(R.id.switchCxy)
    SwitchCompat switchCxy;
    @BindView(R.id.textMobile)
    TextView textMobile;
    @BindView(R.id.textChageMobile)
    TextView textChageMobile;
    @BindView(R.id.textNoCxy)
    TextView textNoCxy;
    @BindView(R.id.imageChageMobile)
    ImageView imageChageMobile;
    @BindView(R.id.rel_modify_password)
    RelativeLayout relModifyPassword;
    @BindView(R.id.rel_black_list)
    RelativeLayout relBlackList;
    @BindView(R.id.layoutModifyMobile)
    RelativeLayout layoutModifyMobile;
    @BindView(R.id.layoutCxy)
    LinearLayout layoutCxy;
    @BindView(R.id.rel_equipment_manage)
    RelativeLayout relEquipmentManage;
    @BindView(R.id.rel_cancel_account)
    RelativeLayout rel_cancel_account;
    private FriendBean mFriendBean;
    /**
     * Holds the cxh value parsed from the FriendBean remote extension. Both the remote callback
     * and the synchronous parse in initView write it, and an empty value keeps the cxy row hidden.
     */
    private String strCxh = "";
    /**
     * While true, the switch listeners ignore check changes, so a switch flipped in code under
     * this flag sends no request.
     */
    boolean syncingSearchSwitches;

    @Override
    public void initPresenter() {

    }

    /**
     * Attaches the listener that submits one search switch. The DetailSyncState is seeded with the
     * switch's checked state at bind time, so the switch must already hold its restored value when
     * this is called. cxySwitch picks AccountApi.updateCxySearch over updateMobileSearch.
     */
    private void bindSearchSwitch(SwitchCompat switchCompat, boolean cxySwitch) {
        DetailSyncState syncState = new DetailSyncState(switchCompat.isChecked());
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A change made while syncing, or one the state tracker rejects, returns without a
            // request.
            if (syncingSearchSwitches || !syncState.shouldSubmit(isChecked)) {
                return;
            }
            // The switch is disabled before the request goes out. The callback receives the
            // switch, the tracker and the requested value so it can deal with the result.
            switchCompat.setEnabled(false);
            SafetySwitchCallback callback = new SafetySwitchCallback(this,
                    syncState, switchCompat, cxySwitch, isChecked);
            if (cxySwitch) {
                // Checked maps to "0" and unchecked to "1", the same encoding that initView reads
                // back from UserPrefs.
                AccountApi.updateCxySearch(isChecked ? "0" : "1", callback);
            } else {
                AccountApi.updateMobileSearch(isChecked ? "0" : "1", callback);
            }
        });
    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());
        mToolbar.setNavigationIcon(R.drawable.ic_im_back);
        showMobile(UserPrefs.getPhone());

        // The local copy is tried first. The remote result comes after the parsing below has run,
        // so its callback reads the number again and shows the rows it unlocks.
        mFriendBean = ChatManager.Instance().getLocalFriendInfo(ChatManager.Instance().getUserId());
        if (mFriendBean == null) {
            ChatManager.Instance().getRemoteFriendInfo(ChatManager.Instance().getUserId(), new GetFriendInfoCallBack() {
                @Override
                public void onSuccess(FriendBean friendBean) {
                    mFriendBean = friendBean;
                    try {
                        if (layoutCxy != null && friendBean != null && !TextUtils.isEmpty(friendBean.getRemoteExt())) {
                            strCxh = new JSONObject(friendBean.getRemoteExt()).optString("cxh");
                        }
                    } catch (JSONException jsonException) {
                        // A malformed extension is only logged, and strCxh keeps its previous
                        // value.
                        jsonException.printStackTrace();
                    }
                    if (!BaseUtil.isEmpty(strCxh)) {
                        layoutCxy.setVisibility(View.VISIBLE);
                        textChageMobile.setText("更改手机号");
                        imageChageMobile.setVisibility(View.VISIBLE);
                        textNoCxy.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    // The server message is preferred; when there is none, ErrorMessageResolver
                    // turns the numeric code into text.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    } else {
                        ToastUtils.show(ErrorMessageResolver.getInstance(SafetyAndPrivacyActivity.this).getMessage(code));
                    }
                }
            });
        }

        mRxManager.on("ModifyMobile", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // A null payload is ignored; any other payload is shown masked, through its
                // toString.
                if (textMobile != null && o != null) {
                    showMobile(o.toString());
                }
            }
        });

        // A stored "0" turns the switch on, and any other non-empty value turns it off, so "1"
        // leaves it unchecked. With nothing stored, it defaults to on. The value is set before
        // bindSearchSwitch, so no request fires for it.
        if (!TextUtils.isEmpty(UserPrefs.getIsSearchFlag())) {
            switchMobile.setChecked(TextUtils.equals("0", UserPrefs.getIsSearchFlag()));
        } else {
            switchMobile.setChecked(true);
        }
        bindSearchSwitch(switchMobile, false);
        JSONObject addressAndCxh = null;
        try {
            // With no FriendBean or an empty extension, addressAndCxh stays null and strCxh
            // becomes empty, which takes the hidden branch. A malformed extension skips both
            // branches and leaves the views as laid out.
            if (mFriendBean != null && !TextUtils.isEmpty(mFriendBean.getRemoteExt())) {
                addressAndCxh = new JSONObject(mFriendBean.getRemoteExt());
            }
            strCxh = addressAndCxh != null ? addressAndCxh.optString("cxh") : "";
            // An empty cxh hides the cxy row, drops the change wording and the arrow from the
            // phone row, and shows the textNoCxy notice; a non-empty cxh does the reverse.
            if (BaseUtil.isEmpty(strCxh)) {
                layoutCxy.setVisibility(View.GONE);
                textChageMobile.setText("手机号");
                imageChageMobile.setVisibility(View.GONE);
                textNoCxy.setVisibility(View.VISIBLE);

            } else {
                layoutCxy.setVisibility(View.VISIBLE);
                textChageMobile.setText("更改手机号");
                imageChageMobile.setVisibility(View.VISIBLE);
                textNoCxy.setVisibility(View.GONE);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // Same rule as the mobile switch: "0" is on, any other value is off, and nothing stored
        // means on.
        if (!TextUtils.isEmpty(UserPrefs.getIsSearchCxy())) {
            switchCxy.setChecked(TextUtils.equals("0", UserPrefs.getIsSearchCxy()));
        } else {
            switchCxy.setChecked(true);
        }
        bindSearchSwitch(switchCxy, true);
        relBlackList.setOnClickListener(this);
        relModifyPassword.setOnClickListener(this);
        layoutModifyMobile.setOnClickListener(this);
        relEquipmentManage.setOnClickListener(this);
        rel_cancel_account.setOnClickListener(this);
    }

    /**
     * Null views are skipped, which matters when the ModifyMobile event arrives after the bindings
     * were cleared.
     */
    private void showMobile(String mobile) {
        if (textMobile == null) {
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            mobile = "";
        }
        // Masks the middle four digits of each run of eleven digits, so "13812345678" becomes
        // "138****5678". Shorter numbers such as "12345" are shown unchanged, and null becomes an
        // empty label.
        textMobile.setText(mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
    }

    /**
     * Confirms account cancellation before opening CancelAccountConfirmActivity; a tap outside the
     * dialog does not close it.
     */
    private void showDelAccountDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.del_account_title)
                .setMessage(R.string.del_account_message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int wich) {
                        startActivity(new Intent(SafetyAndPrivacyActivity.this, CancelAccountConfirmActivity.class));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        // show() must come first, because the dialog's message view and buttons exist only once it
        // is shown. The reflection and getButton calls below depend on this order.
        dialog.show();
        try {
            // Reads the private mAlert and its mMessageView through reflection to recolor the
            // message text. If either field is missing, the exception is logged and the message
            // keeps its default color.
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            //获得mAlert变量的值
            Object alert = field.get(dialog);
            field = alert.getClass().getDeclaredField("mMessageView");
            field.setAccessible(true);
            //获得mMessageView变量的值
            TextView textView = (TextView) field.get(alert);
            textView.setTextColor(getResources().getColor(R.color.im_text_secondary));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.im_primary));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.im_text_secondary));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_modify_password:
                // Requests a captcha for the stored phone number first. ChangePwdActivity opens
                // only after the server confirms, and a failure just shows the server message as a
                // toast.
                ServerApi.checkCaptcha(UserPrefs.getPhone(), 4, "", new ServerApi.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        ToastUtils.show("验证码发送成功");
                        startActivity(new Intent(SafetyAndPrivacyActivity.this, ChangePwdActivity.class));
                    }
                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        ToastUtils.show(errorMsg);
                    }
                });
                break;
            case R.id.layoutModifyMobile:
                startActivity(ChangePhoneActivity.class);
                break;
            case R.id.rel_black_list:
                startActivity(new Intent(this, BlackListNewActivity.class));
                break;
            case R.id.rel_equipment_manage:
                startActivity(new Intent(this, EquipmentManageActivity.class));
                break;
            case R.id.rel_cancel_account:
                showDelAccountDialog();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_safety_and_privacy;
    }
}
