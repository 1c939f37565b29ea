/*
 * Shows the mobile-contacts matching screen only after two gates: a per-user consent flag kept in
 * PreferenceStore, then the READ_CONTACTS runtime permission. initView checks the flag and either
 * shows the consent dialog or goes straight to checkAndRequestPermission; accepting the dialog
 * stores the flag and continues along the same path. Once the permission is held, a
 * MobileNewFragment is added into the mobile_fragment container. Declining consent closes the
 * screen. Denying the permission sends the user to the app's system settings page and also closes
 * the screen.
 */
package com.jalrino.talk.ui.team.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.utils.PreferenceStore;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.contact.MobileNewFragment;
import com.netease.nim.uikit.model.ToolBarOptions;

public class MobileContactActivity extends BaseActivity {
    /**
     * The current user id is appended to this prefix, so consent given under one account does not
     * carry over to another account on the same device.
     */
    private static final String KEY_CONTACTS_CONSENT_PREFIX = "contacts_match_consent_";
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.mobile_fragment)
    LinearLayout mobile_fragment;

    /**
     * This is the only permission requested here, and onRequestPermissionsResult checks only the
     * first grant result.
     */
    private String lackedPermission = Manifest.permission.READ_CONTACTS;

    public final static void start(Context context){
        Intent intent  = new Intent();
        intent.setClass(context, MobileContactActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mobile_contact;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        myToolbar.setNavigationIcon(R.drawable.ic_im_back);
        // 读取通讯录前，必须用户授权
        if ("1".equals(PreferenceStore.getString(this, contactsConsentKey()))) {
            // Only the exact value "1" counts as consent; a missing or any other stored value
            // shows the dialog again.
            checkAndRequestPermission();
        } else {
            showContactsConsentDialog();
        }
    }

    private void checkAndRequestPermission() {
        // Below API 23, permissions are granted at install time, so the fragment is attached
        // directly without a runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code 1024 must match the one checked in onRequestPermissionsResult, or
            // the fragment is never added.
            if (checkSelfPermission(lackedPermission) != PackageManager.PERMISSION_GRANTED){
                // 请求权限
                requestPermissions(new String[]{lackedPermission},1024);
            }else if (getSupportFragmentManager().findFragmentById(R.id.mobile_fragment) == null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.mobile_fragment,new MobileNewFragment());
                // commitAllowingStateLoss lets the add go through even if the activity state has
                // already been saved, at the cost of possibly losing the transaction on restore.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }else if (getSupportFragmentManager().findFragmentById(R.id.mobile_fragment) == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.mobile_fragment,new MobileNewFragment());
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private String contactsConsentKey() {
        // For example, user id "42" gives the key "contacts_match_consent_42".
        return KEY_CONTACTS_CONSENT_PREFIX + UserSession.getUserId();
    }

    private void showContactsConsentDialog() {
        new AlertDialog.Builder(this)
                .setTitle("通讯录匹配授权")
                .setMessage("读取通讯录，帮你找到已在用 Orbit 的好友。是否同意？")
                .setCancelable(false)
                .setNegativeButton("不同意", (dialog, which) -> {
                    dialog.dismiss();
                    // Declining stores nothing, so the dialog appears again the next time this
                    // screen opens.
                    finish();
                })
                .setPositiveButton("同意", (dialog, which) -> {
                    dialog.dismiss();
                    // The flag is written before the permission check, so later launches skip the
                    // dialog even if the permission is then denied.
                    PreferenceStore.putString(this, contactsConsentKey(), "1");
                    checkAndRequestPermission();
                })
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Back finishes the activity and is consumed; other keys reach the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * API>=23 权限申请需要
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted; the length check keeps the
        // index access from failing.
        if (requestCode == 1024 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.mobile_fragment,new MobileNewFragment());
            fragmentTransaction.commitAllowingStateLoss();
        }else {
            ToastUtils.showToast("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
            // On denial, the app-details settings page for this package is opened so the user can
            // grant the permission by hand, and this screen closes.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
