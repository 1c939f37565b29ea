/*
 * Shows the launch screen, holds the first frame for a minimum time, and then routes the user
 * onward. initView closes at once if the intent only brought an existing task to the front. It
 * fetches the app switch when the privacy policy is accepted, and then starts a hold. On API 31
 * and above, a pre-draw listener withholds drawing until SPLASH_DURATION_MS has passed; below
 * that, a delayed handler post waits the same time. Both paths end in goNext, which picks a push
 * conversation, the main screen or the login screen. onResume calls goNext again after a pause
 * recorded following an ad click.
 */
package com.jalrino.talk.ui.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.window.SplashScreen;
import android.window.SplashScreenView;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.api.AccountApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.PushRouterActivity;
import com.jalrino.talk.ui.sharing.ShareLinkHandler;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;
import com.jalrino.talk.utils.ScanJoinHelper;

public class SplashActivity extends BaseActivity {
    public final static String TAG = SplashActivity.class.getSimpleName();
    private String target, account;
    /**
     * 当从后台切换到前台并点击过广告后，标识是否回到了开屏
     */
    private boolean isPause;

    /**
     * 标识开屏点击后是否后续需要跳到主app
     */
    private boolean isAdClicked;
    private LinearLayout container;

    /**
     * Minimum time the system splash is held before the first frame is drawn
     */
    private static final long SPLASH_DURATION_MS = 500;
    /**
     * Uptime at the moment holdSystemSplash registers its listener. Elapsed time is measured from
     * here with SystemClock.uptimeMillis, which wall-clock changes do not affect.
     */
    private long splashHoldStartMs;
    /**
     * appSwitch接口是否返回成功
     */
    private boolean appSwitchResponse = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity. It carries the delayed release on devices below API 31.
     */
    private Handler mHandler = new Handler();

    private boolean systemSplashReleased = false;

    /**
     * Writes a tagged trace line to standard error. Any failure while printing is swallowed, so
     * tracing cannot interrupt startup.
     */
    private static void sboot(String msg) {
        try {
            System.err.println("FIRA_BOOT splash/" + msg);
        } catch (Throwable ignored) {
        }
    }

    public void applyNewJoinTeam(Context context, String code) {
        ScanJoinHelper.joinByScan(context, code);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_splash;
    }

    @Override
    public void initPresenter() {
    }

    private static final boolean SYSTEM_SPLASH_TAKEOVER = true;

    /**
     * On API 31 and above, replacing the exit animation with an immediate remove makes the system
     * splash disappear as soon as it exits rather than animating out. Any exception from
     * getSplashScreen is ignored.
     */
    private void dismissSystemSplashImmediately() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        try {
            getSplashScreen().setOnExitAnimationListener(
                    new SplashScreen.OnExitAnimationListener() {
                        @Override
                        public void onSplashScreenExit(SplashScreenView view) {
                            view.remove();
                        }
                    });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returning false from onPreDraw cancels that draw pass, so the first frame stays hidden until
     * SPLASH_DURATION_MS of uptime has passed. For example, a pass at 320 ms is cancelled; a pass
     * at 510 ms removes the listener, lets the frame draw and posts goNext. Posting runs
     * navigation after this draw pass rather than from inside it. The method does nothing below
     * API 31 or when the content view is absent.
     */
    private void holdSystemSplash() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        final View contentView = findViewById(android.R.id.content);
        if (contentView == null) return;
        splashHoldStartMs = SystemClock.uptimeMillis();
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                long elapsed = SystemClock.uptimeMillis() - splashHoldStartMs;
                if (elapsed < SPLASH_DURATION_MS) return false;
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                sboot("onPreDraw releasing first frame");
                systemSplashReleased = true;
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        goNext();
                    }
                });
                return true;
            }
        });
    }

    /**
     * Counterpart of the pre-draw release for devices below API 31. It marks the splash released,
     * requests a redraw of the content and navigates immediately.
     */
    private void releaseSystemSplashAndGoNext() {
        systemSplashReleased = true;
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) contentView.invalidate();
        goNext();
    }

    @Override
    public void initView() {
        sboot("initView entered");
        dismissSystemSplashImmediately();
        sboot("dismissSystemSplashImmediately done");

        if (null != mRootLayout) {
            mRootLayout.setBackgroundResource(R.drawable.splash_window);
            mRootLayout.setFitsSystemWindows(false);
            mRootLayout.setClipToPadding(false);
        }
        setAndroidNativeLightStatusBar(true, true, true);
        sboot("transparentStatusBar done");
        container = findViewById(R.id.root);
        sboot("container bound");
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means the task was only brought forward. This splash
        // instance therefore closes without navigating, and the screens already in the task stay
        // shown.
        if (null != getIntent() && Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT == (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
            finish();
            return;
        }
        setSwipeBackEnable(false);
        sboot("swipeback off");

        // The app switch is fetched only after the privacy policy is accepted. Its result is saved
        // to UserPrefs asynchronously, and navigation does not wait for it.
        if (UserPrefs.isPrivacyPolicyState()) {
            getAppSwitch();
            sboot("getAppSwitch dispatched");
        }

        holdSystemSplash();
        sboot("holdSystemSplash done");
        // Below API 31, holdSystemSplash returns early, so this delayed post is the only route to
        // goNext there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    releaseSystemSplashAndGoNext();
                }
            }, SPLASH_DURATION_MS);
        }
    }

    /**
     * 从前台切换到后台
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A pause is recorded only after an ad click, so that the next onResume continues
        // navigation.
        if (isAdClicked) {
            isPause = true;
        }
    }

    /**
     * 从后台切换回前台
     */
    @Override
    protected void onResume() {
        super.onResume();
        // An ordinary resume with no recorded ad-click pause does nothing here.
        if (isPause) {
            goNext();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that goNext reads the newest extras and data.
        setIntent(intent);
    }

    /**
     * 屏蔽开屏界面按返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so the default back handling never runs on the
        // splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // 开屏页面禁止使用返回键
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean isOverridePendingTransition() {
        return false;
    }

    /**
     * Both outcomes set appSwitchResponse, so a caller can tell the request has finished. A
     * failure leaves the stored switch value unchanged and only logs the message.
     */
    private void getAppSwitch() {
        AccountApi.fetchAppSwitch(new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String appSwitch) {
                UserPrefs.setAppSwitch(appSwitch);
                appSwitchResponse = true;
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                appSwitchResponse = true;
                Log.e("mosr", errorMsg);
            }
        });
    }

    /**
     * Routing order: without an accepted privacy policy, or without a token, the user goes to
     * LoginRegisterActivity. With a token, a non-empty convId extra routes to that conversation;
     * otherwise MainActivity opens. Every branch finishes the splash after starting the next
     * screen, so back never returns to it.
     */
    private void goNext() {
        sboot("goNext entered, agreed=" + UserPrefs.isPrivacyPolicyState()
                + " tokenEmpty=" + TextUtils.isEmpty(UserPrefs.getToken())
                + " data=" + (getIntent() == null ? "noIntent" : String.valueOf(getIntent().getData())));
        // A share link (lumoapp://talk.lumo.example/open) is kept until MainActivity can show it.
        ShareLinkHandler.handleIntent(this, getIntent());
        if (UserPrefs.isPrivacyPolicyState()) {
            if (!TextUtils.isEmpty(UserPrefs.getToken())) {
                // A missing or non-numeric convType leaves convType at 0. For example, the extra
                // "2" yields 2, while a missing extra becomes "null" through String.valueOf and
                // fails parsing.
                String convId = getIntent() == null ? null : getIntent().getStringExtra("convId");
                if (!TextUtils.isEmpty(convId)) {
                    int convType = 0;
                    try {
                        convType = Integer.parseInt(String.valueOf(getIntent().getStringExtra("convType")));
                    } catch (Exception ignored) {
                    }
                    PushRouterActivity.route(this, convId, convType);
                    finish();
                } else if (getIntent() != null && getIntent().getData() == null) {
                    MainActivity.startAction(this);
                    finish();
                } else {
                    MainActivity.startAction(this);
                    finish();
                }
            } else {
                LoginRegisterActivity.startAction(SplashActivity.this);
                finish();
            }
        } else {
            Intent intent = new Intent(this, LoginRegisterActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
