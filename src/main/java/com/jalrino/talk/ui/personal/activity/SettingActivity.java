/*
 * Runs the settings screen: its rows open the message, privacy, currency and wallet screens or
 * confirm logout, and a theme-mode entry opens ThemeModeDialog. The wallet row's visibility comes
 * from the session-token request in initPresenter. Once a server answer has been parsed, that
 * visibility is saved across recreation. returnThemeFocus and leavingSettings coordinate focus
 * return to the theme entry across the dismiss callback, onPause, onResume and saved state. Logout
 * clears local preferences, caches and the IM connection, then opens the login screen and finishes
 * both this screen and MainActivity.
 */
package com.jalrino.talk.ui.personal.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.baseapp.AppManager;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.config.ApiUrls;
import com.jalrino.talk.cache.LocalCacheManager;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.design.theme.ThemeManager;
import com.jalrino.talk.ui.design.theme.ThemeMode;
import com.jalrino.talk.ui.design.theme.ThemeModeDialog;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;
import com.jalrino.talk.ui.wallet.activity.SetPayPsdActivity;
import com.jalrino.talk.ui.wallet.activity.WalletActivity;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.PrefsUtils;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity {
    public static final String TAG = SettingActivity.class.getSimpleName();

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.cl_new_msg)
    ConstraintLayout cl_new_msg;
    @BindView(R.id.cl_privacy_security)
    ConstraintLayout cl_privacy_security;
    @BindView(R.id.cl_wallet)
    ConstraintLayout cl_wallet;
    @BindView(R.id.cl_currency)
    ConstraintLayout cl_currency;
    @BindView(R.id.cl_logout)
    ConstraintLayout cl_logout;
    /**
     * The theme sheet currently shown, or null. It is used to ignore a second tap and to dismiss
     * the sheet when the screen pauses or is destroyed.
     */
    private AppCompatDialog themeSheet;
    /**
     * True while focus should go back to the theme entry once the screen is visible again. It is
     * saved in the instance state, so it survives recreation.
     */
    private boolean returnThemeFocus;
    /**
     * Set in onPause and onDestroy and cleared in onResume. While it is set, neither the dismiss
     * callback nor the posted task moves focus.
     */
    private boolean leavingSettings;
    /**
     * True only after an answer containing resultData has been parsed or a visibility has been
     * restored; only then is the wallet visibility saved.
     */
    private boolean walletLoaded;
    /**
     * The wallet visibility read back from saved state. When present, initPresenter applies it and
     * skips the network request.
     */
    private Integer restoredWalletVisibility;

    private IWXAPI api;

    @Override
    public void initPresenter() {
        if (restoredWalletVisibility != null) {
            cl_wallet.setVisibility(restoredWalletVisibility);
            return;
        }
        ServerApi.getSessionToken(this, new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The answer can arrive while the screen is closing, and the views are left alone
                // then.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                try {
                    JSONObject resultData = new JSONObject(data);
                    JSONObject sessionTokenData = resultData.optJSONObject("resultData");
                    // A missing resultData object hides the wallet without setting walletLoaded,
                    // so the next recreation asks the server again.
                    if (sessionTokenData == null) {
                        cl_wallet.setVisibility(View.GONE);
                        return;
                    }
                    // optInt returns 0 when the key is missing, so an absent flag hides the
                    // wallet. Only 1 shows it: resultData {"old_wallet_show":1} gives VISIBLE,
                    // while 0 or 2 gives GONE.
                    int shouldShowOldWallet = sessionTokenData.optInt("old_wallet_show");
                    walletLoaded = true;
                    if (shouldShowOldWallet == 0) {
                        // 禁用
                        cl_wallet.setVisibility(View.GONE);
                    } else if (shouldShowOldWallet == 1) {
                        // 启用
                        cl_wallet.setVisibility(View.VISIBLE);
                    } else {
                        // 无效值
                        cl_wallet.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // On malformed JSON, the visibility stays as laid out and walletLoaded stays
                    // false.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // A failure hides the wallet but leaves walletLoaded false, so the hidden state is
                // not saved.
                ToastUtils.show(errorMsg);
                if (cl_wallet != null) {
                    cl_wallet.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        myToolbar.setNavigationIcon(R.drawable.ic_im_back);

        api = WXAPIFactory.createWXAPI(this, ApiUrls.wxAppId,false);
        updateThemeEntry();
        // A tap while the sheet is showing is ignored. returnThemeFocus is set before the sheet
        // opens, so if the screen is paused while the sheet is up, focus comes back in onResume.
        findViewById(R.id.theme_mode_entry).setOnClickListener(view -> {
            if (themeSheet != null && themeSheet.isShowing()) {
                return;
            }
            returnThemeFocus = true;
            themeSheet = ThemeModeDialog.show(this, selectedMode -> {
                // The flag stays set only when a different mode was picked; picking the current
                // mode clears it.
                returnThemeFocus = selectedMode != ThemeManager.getThemeMode(this);
                ThemeManager.setThemeMode(this, selectedMode);
                updateThemeEntry();
            }, () -> {
                // On dismiss, the reference is dropped. If the screen is still active, focus
                // returns right away and the flag is cleared; otherwise the flag is left for
                // onResume to handle.
                themeSheet = null;
                if (!leavingSettings && !isFinishing() && !isDestroyed()) {
                    restoreThemeEntryFocus();
                    returnThemeFocus = false;
                }
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so that the posted check below can pass. The flag is reset immediately, so
        // a later resume does not restore focus again.
        leavingSettings = false;
        updateThemeEntry();
        if (returnThemeFocus) {
            // 等下一帧再恢复主题入口的焦点
            findViewById(R.id.theme_mode_entry).post(() -> {
                if (!leavingSettings && !isFinishing() && !isDestroyed()) {
                    restoreThemeEntryFocus();
                }
            });
            returnThemeFocus = false;
        }
    }

    @Override
    protected void onPause() {
        // Set before dismissing, so the sheet's dismiss callback skips the focus move whenever it
        // runs.
        leavingSettings = true;
        if (themeSheet != null) {
            themeSheet.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        leavingSettings = true;
        if (themeSheet != null) {
            themeSheet.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("theme_return_focus", returnThemeFocus);
        // Only a loaded visibility is saved; otherwise the recreated screen repeats the request.
        // For example, a server value of 1 saves VISIBLE, and the next onCreate restores it
        // without a network call.
        if (cl_wallet != null && walletLoaded) {
            outState.putInt("settings_wallet_visibility", cl_wallet.getVisibility());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved values are read before super.onCreate, so any setup it triggers already sees them.
        if (savedInstanceState != null) {
            returnThemeFocus = savedInstanceState.getBoolean("theme_return_focus", false);
            if (savedInstanceState.containsKey("settings_wallet_visibility")) {
                restoredWalletVisibility = savedInstanceState.getInt("settings_wallet_visibility");
                walletLoaded = true;
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Requests input focus on the theme entry. When a screen reader is in touch-exploration mode,
     * accessibility focus is moved there too, so the entry is announced.
     */
    private void restoreThemeEntryFocus() {
        View entry = findViewById(R.id.theme_mode_entry);
        entry.requestFocus();
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
            entry.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
    }

    /**
     * Refreshes the entry's value and its status text, which depends on whether the system is
     * dark. It also refreshes the content description, which ends with the current mode's title.
     */
    private void updateThemeEntry() {
        ThemeMode themeMode = ThemeManager.getThemeMode(this);
        ((TextView) findViewById(R.id.theme_mode_value)).setText(themeMode.title);
        ((TextView) findViewById(R.id.theme_mode_status)).setText(themeMode.status(ThemeManager.isSystemDark(this)));
        findViewById(R.id.theme_mode_entry).setContentDescription("主题模式，让界面适应你的阅读习惯，" + themeMode.title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @OnClick({R.id.cl_new_msg, R.id.cl_privacy_security, R.id.cl_wallet, R.id.cl_currency, R.id.cl_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cl_new_msg:
                // 新消息设置
                startActivity(new Intent(this, NewMessageSetActivity.class));
                break;
            case R.id.cl_privacy_security:
                // 隐私与安全
                startActivity(new Intent(this, SafetyAndPrivacyActivity.class));
                break;
            case R.id.cl_currency:
                // 多币种设置
                startActivity(new Intent(this, GlobalActivity.class));
                break;
            case R.id.cl_logout:
                // 退出登录
                exit();
                break;
            case R.id.cl_wallet:
                // 钱包
                if (TextUtils.equals(UserPrefs.getIsSetPayPwd(), "false")) {
                    ShowAleryDialog("提示", "为了您的账户安全，请先设置支付密码", "取消", "去设置",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(SetPayPsdActivity.class);
                                }
                            });
                } else {
                    startActivity(WalletActivity.class);
                }
                break;
        }
    }

    /**
     * Asks for confirmation before logging out. The cancel listener does nothing, so that button
     * just closes the dialog, and a tap outside does not close it.
     */
    private void exit() {
        AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).setTitle("提示")
                .setMessage("确定退出当前帐号？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int wich) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no stored account, the confirm button does nothing but close the
                        // dialog.
                        if (!BaseUtil.isEmpty(UserPrefs.getAccount())) {
                            PrefsUtils.putInt(SettingActivity.this, "user_post_count", 0);
                            PrefsUtils.putList(SettingActivity.this, "fen_shen_user_info", new ArrayList<>());
                            PrefsUtils.putInt(SettingActivity.this, "like_notify", 0);
                            PrefsUtils.putInt(SettingActivity.this, "comment_notify", 0);
                            UserPrefs.setPrivacyPolicyCheckBoxState(false);
                            ServerApi.logout();
                            PrefsUtils.putValue(SettingActivity.this, "key_msg_preview", false);
                            LocalCacheManager.getInstance().clear();
                            // The login screen is started before the rest of the cleanup, which
                            // still completes in this callback because startActivity only
                            // schedules the launch.
                            startActivity(new Intent(SettingActivity.this, LoginRegisterActivity.class));

                            // 销毁IM
                            ChatManager.Instance().disconnect();
                            SharedPreferences loginPreferences = getSharedPreferences("config", MODE_PRIVATE);
                            // Clears the whole "config" preference file, not only selected keys.
                            loginPreferences.edit().clear().apply();
                            UserPrefs.setFirstRequestContact(false);
                            UserPrefs.setFirstRequestTeamGroup(false);
                            UserPrefs.setFirstRequestTribeGroup(false);

                            finish();
                            // MainActivity is finished as well, so it is not left behind the login
                            // screen.
                            AppManager.getInstance().finishActivity(MainActivity.class);
                        }
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The same reflection as in the account-cancel dialog recolors the message text; a missing
        // field is logged, and the default color is kept.
        try {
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
}
