/*
 * Shows the add-friend screen: five rows open search, the user's own QR code, a QR scanner, a
 * contact picker for invitations, or contact matching. Every tap goes through one debounced
 * onClick that switches on the view id. The scan and contact-picker rows first request a runtime
 * permission on API 23 and above, then launch. A scan result returns through onActivityResult and
 * is handed to ScanJoinHelper. The static instance field points at the live screen while it
 * exists.
 */
package com.jalrino.talk.ui.team.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.activity.CaptureActivity;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.personal.activity.QRCodeActivity;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ScanJoinHelper;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.contact.activity.AddressSelectNewActivity;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;
import com.netease.nim.uikit.model.ToolBarOptions;

import rx.functions.Action1;

/**
 * 添加好友
 */
public class AddFriendActivity extends BaseActivity {
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;

    @BindView(R.id.layoutSearch)
    RelativeLayout layoutSearch;

    @BindView(R.id.layoutCode)
    LinearLayout layoutCode;

    @BindView(R.id.layoutSao)
    LinearLayout layoutSao;

    @BindView(R.id.layoutMobile)
    LinearLayout layoutMobile;

    @BindView(R.id.lin_phone_contacts_match)
    LinearLayout lin_phone_contacts_match;

    /**
     * Set in initView. onDestroy clears it only while it still points at this object, so
     * destroying an older screen does not null out a newer one.
     */
    public static AddFriendActivity instance;

    /**
     * Opens the screen from the given activity with no extras.
     */
    public static void startAction(Activity activity) {
        activity.startActivity(new Intent(activity, AddFriendActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        instance = this;
        setToolBar(myToolbar, new ToolBarOptions());
    }

    /**
     * One handler serves all five rows. Each id listed here needs a matching case below, or its
     * tap does nothing.
     */
    @OnClick({R.id.layoutSearch, R.id.layoutCode, R.id.layoutSao, R.id.layoutMobile, R.id.lin_phone_contacts_match})
    public void onClick(View view) {
        // Returns early whenever BaseUtil.isFastClick() is true, so a burst of taps never reaches
        // the branches below.
        if (BaseUtil.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.layoutSearch:
                SearchFriendActivity.startAction(this);
                break;
            case R.id.layoutCode:
                // Opens the QR screen for the current account from UserCache, with the boolean
                // flag passed as true.
                QRCodeActivity.startActivity(this, true, UserCache.getAccount());
                break;
            case R.id.layoutSao:
                // Runtime permissions exist only from API 23 (M). Older devices grant the camera
                // at install, so the else branch opens the scanner directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mRxPermissions
                            .request(Manifest.permission.CAMERA)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        // The scan result returns to onActivityResult under
                                        // MainActivity.REQUEST_SCAN. This activity has to use the
                                        // same request code there, or the result is ignored.
                                        startActivityForResult(new Intent(AddFriendActivity.this, CaptureActivity.class), MainActivity.REQUEST_SCAN);
                                    } else {
                                        // On denial a toast is shown and no screen opens.
                                        ToastUtils.showShort("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                                    }
                                }
                            });
                } else {
                    startActivityForResult(new Intent(this, CaptureActivity.class), MainActivity.REQUEST_SCAN);
                }
                break;
            case R.id.layoutMobile:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mRxPermissions
                            .request(Manifest.permission.READ_CONTACTS)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        // Invitation picker settings: multi-select of at least 1
                                        // and at most 10 contacts, with avatars not clickable.
                                        ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
                                        option.title = "选择要邀请的联系人";
                                        option.multi = true;
                                        option.headCanClick = false;
                                        option.maxSelectNum = 10;
                                        option.minSelectNum = 1;
                                        AddressSelectNewActivity.startActivity(AddFriendActivity.this, option);
                                    } else {
                                        ToastUtils.showShort("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
                                    }
                                }
                            });
                } else {
                    // Repeats the options from the granted branch above. A change to either copy
                    // must also be made to the other.
                    ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
                    option.title = "选择要邀请的联系人";
                    option.multi = true;
                    option.headCanClick = false;
                    option.maxSelectNum = 10;
                    option.minSelectNum = 1;
                    AddressSelectNewActivity.startActivity(this, option);
                }
                break;
            // Unlike the picker row, this row requests no permission before starting
            // MobileContactActivity.
            case R.id.lin_phone_contacts_match:
                MobileContactActivity.start(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful scan that carries data. Cancellation and other request codes
        // pass through. If the extra is absent, getStringExtra yields null, and that null goes to
        // ScanJoinHelper.
        if (requestCode == MainActivity.REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            ScanJoinHelper.onScanned(this, data.getStringExtra(CaptureActivity.INTENT_EXTRA_KEY_QR_SCAN));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps the static reference when another instance has already replaced
        // it.
        if (instance == this) {
            instance = null;
        }
    }

}
