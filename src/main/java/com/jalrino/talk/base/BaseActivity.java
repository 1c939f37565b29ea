/*
 * Serves as the base for screens that pair a presenter and a model, both created from the
 * subclass's generic type arguments. onCreate runs a fixed sequence: orientation handling, status
 * bar styling, the subscription store and permission helper, then a vertical root that holds an
 * app bar above a frame hosting the subclass layout. After that it binds views, builds the
 * presenter and model, sets up swipe-back, and finally calls the subclass hooks initPresenter and
 * initView. onDestroy releases the presenter, subscriptions, view binding and input-method
 * references, and unregisters the activity from AppManager, which registered it in onCreate. The
 * remaining methods are helpers for navigation, dialogs, keyboard, toolbar and system bars.
 */
package com.jalrino.talk.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.util.Util;
import com.google.android.material.appbar.AppBarLayout;
import com.liulishuo.filedownloader.util.DownloadServiceNotConnectedHelper;
import com.jalrino.common.util.TypeUtil;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.common.base.BaseModel;
import com.jalrino.common.base.BasePresenter;
import com.jalrino.common.baseapp.AppManager;
import com.jalrino.common.baserx.CodeStore;
import com.jalrino.common.commonwidget.StatusBarCompat;
import com.jalrino.talk.R;
import com.jalrino.talk.utils.StringUtils;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.wevey.selector.dialog.DialogOnItemClickListener;
import com.wevey.selector.dialog.NormalAlertDialog;
import com.wevey.selector.dialog.NormalSelectionDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import me.imid.swipebacklayout.lib.Utils;

/**
 * 基础Activity
 */
public abstract class BaseActivity<T extends BasePresenter, E extends BaseModel> extends SwipeBackActivity {

    /**
     * Created in onCreate from the first type argument. onCreate and onDestroy both guard against
     * it being null.
     */
    public T mPresenter;

    /**
     * Created in onCreate from the second type argument.
     */
    public E mModel;

    /**
     * Set to this in onCreate and cleared in onDestroy. The ShowAleryDialog variants read it for
     * button colours, so they need it set.
     */
    public Context mContext;

    /**
     * Created in initTitle. hideShadow reads it, so it is usable only after onCreate.
     */
    private AppBarLayout appBarLayout;

    private Unbinder mUnbinder;

    /**
     * Created in onCreate before the subclass hooks run, and cleared in onDestroy.
     */
    public CodeStore mRxManager;

    protected RxPermissions mRxPermissions;

    private LayoutInflater mInflater;

    /**
     * Last selection dialog shown by ShowSelectionNoTitle. dismiss closes it only when no notice
     * dialog is pending.
     */
    private NormalSelectionDialog dialog;

    /**
     * Notice dialog from ShowNomalDialog. dismiss closes it and resets it to null.
     */
    private NormalAlertDialog adialog;

    private View rootView;

    public LinearLayout mRootLayout; //根view

    /**
     * Built in doBeforeSetcontentView and used when initContenView adds the content frame to the
     * root.
     */
    private LinearLayout.LayoutParams mDefaultLayoutParamsMM = null;

    /**
     * Must run before initTitle and initContenView, because both add children to mRootLayout and
     * initContenView also needs mInflater and mDefaultLayoutParamsMM. The AppManager registration
     * made here is undone in onDestroy.
     */
    private void doBeforeSetcontentView() {
        AppManager.getAppManager().addActivity(this);
        mRootLayout = new LinearLayout(this);
        mRootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.im_background));
        // 防止系统栏隐藏时内容区域大小发生变化
        mRootLayout.setFitsSystemWindows(false);
        // Lets children draw into the root's padding area instead of being clipped.
        mRootLayout.setClipToPadding(false);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mDefaultLayoutParamsMM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        mInflater = LayoutInflater.from(this);
    }

    /**
     * 修复软键盘内存泄漏
     *
     * @param destContext context
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f;
        Object obj_get;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);

                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);

                // The instanceof test alone already excludes null.
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;

                    if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        // 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 修复Android8.0透明主题的bug
     *
     * @return 是否设置了固定方向
     */
    private boolean fixOrientation() {
        // Sets screenOrientation to -1 (unspecified) in the activity's cached ActivityInfo through
        // reflection. It returns false on any reflective failure, and onCreate ignores the result.
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 初始化Root内容
     */
    private void initContenView() {
        // The frame is added after the app bar, so it sits below it in the vertical root. The
        // subclass layout is inflated with a null parent, so its root takes the MATCH_PARENT frame
        // params built here.
        FrameLayout contentView = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mRootLayout.addView(contentView, mDefaultLayoutParamsMM);

        // 将项目要显示的布局加入
        rootView = mInflater.inflate(getLayoutId(), null, false);
        contentView.addView(rootView, layoutParams);
        setContentView(mRootLayout);
    }

    /**
     * The app bar must be added before the content frame, so it becomes the first child of the
     * vertical root.
     */
    private void initTitle() {
        appBarLayout = new AppBarLayout(this);
        mRootLayout.addView(appBarLayout);
    }

    /**
     * 判断当前Activity是否透明主题或者浮动主题
     *
     * @return boolean
     */
    private boolean isTranslucentOrFloating() {
        // Reads the internal Window styleable array and calls ActivityInfo's hidden static
        // isTranslucentOrFloating through reflection. Any failure leaves the result false, which
        // makes onCreate lock the screen to portrait instead.
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
            return isTranslucentOrFloating;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Android8.0通知
     */
    private void serviceNotificatin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int notifyId = (int) (System.currentTimeMillis() % 10000);
            String channelId = "com.jalrino.talk";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Talk", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), channelId).build();
            DownloadServiceNotConnectedHelper.startForeground(notifyId, notification);
        }
    }

    /**
     * 获取ContentView
     *
     * @return 布局id
     */
    public abstract int getLayoutId();

    /**
     * 初始化View
     */
    public abstract void initView();

    /**
     * Called by onCreate after the presenter and model exist and before initView.
     */
    public abstract void initPresenter();

    /**
     * 是否启动过渡动画
     *
     * @return 是否启动
     */
    public boolean isOverridePendingTransition() {
        return true;
    }

    @Override
    public void finish() {
        // The override comes right after super.finish, so the back-enter and back-exit animations
        // replace the default ones.
        super.finish();
        if (isOverridePendingTransition()) {
            overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
        }
    }

    /**
     * Elevation exists only on API 21 and above. On older devices the call does nothing.
     */
    public void hideShadow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0.0f);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The ordering matters: the layout must exist before ButterKnife binds, and the presenter's
     * context must be set before initPresenter. All of this must be done before initView runs.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //在Android 8.0的手机上，当应用的某一个Activity是透明主题时，在这个Activity的onCreate函数里
        // 调用setRequestedOrientation设置屏幕方向会抛出异常：Only fullscreen activities can request orientation
        //透明Activity，如果设置了Activity的android:screenOrientation属性，在Android 8.0中也会崩溃
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        } else {
            //禁止横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // 非夜间模式时设置顶部状态栏黑色字体
        setAndroidNativeLightStatusBar((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES, false, false);
        // Created before the layout and subclass hooks, so initView can already register
        // subscriptions.
        mRxManager = new CodeStore();
        mRxPermissions = new RxPermissions(this);
        // These three steps must keep this order: root setup, then the app bar, then the content
        // frame.
        doBeforeSetcontentView();
        initTitle();
        initContenView();
        // Binding runs after setContentView, so the annotated views resolve against the inflated
        // subclass layout.
        mUnbinder = ButterKnife.bind(this);
        mContext = this;
        // Index 0 is the presenter type argument and index 1 is the model type argument.
        mPresenter = TypeUtil.newGenericInstance(this, 0);
        mModel = TypeUtil.newGenericInstance(this, 1);
        if (mPresenter != null) {
            mPresenter.mContext = this;
        }
        setmSwipeBackLayout();
        initPresenter();
        initView();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

    }

    /***
     * 设置滑动返回
     */
    private void setmSwipeBackLayout() {
        // Only the left edge starts a swipe. Of the listener's callbacks, only the scroll-state
        // one has a body.
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        // 左边缘滑动
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListenerEx() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                // Runs only when the drag comes to rest (STATE_IDLE) short of a full swipe.
                if (state == SwipeBackLayout.STATE_IDLE && scrollPercent < 1.0f) {
                    Utils.convertActivityFromTranslucent(BaseActivity.this);
                }
            }

            @Override
            public void onScrollOverThreshold() {
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
            }

            @Override
            public void onContentViewSwipedBack() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Glide requests are paused only on the main thread and only while the activity is neither
        // finishing nor destroyed. The API 17 check is evaluated before isDestroyed, which needs
        // that level. mContext is nulled after everything else that uses it.
        super.onDestroy();
        if (mPresenter != null)
            mPresenter.onDestroy();
        mRxManager.clear();
        if (mUnbinder != null)
            mUnbinder.unbind();
        fixInputMethodManagerLeak(this);
        if (Util.isOnMainThread() && !isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed()) {
            com.bumptech.glide.Glide.with(this).pauseRequests();
        }
        mContext = null;
        AppManager.getAppManager().removeActivity(this);

    }

    protected void SetTranslanteBar() {
        StatusBarCompat.translucentStatusBar(this);//设置透明状态栏
    }

    protected void SetStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 不带参数的Activity跳转
     *
     * @param clz
     */
    public void startActivity(Class<?> clz) {
        // Passing a null bundle means the intent carries no extras.
        startActivity(clz, null);
    }

    /**
     * 带参数的Activity跳转
     *
     * @param clz
     * @param bundle
     */
    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * The annotation adds no runtime check, so callers must already be on API 21 or above to get
     * scene transition options.
     */
    @TargetApi(21)
    public void startActivityAnim(Class<?> clz) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * 不带参数的Activtiy跳转结果
     *
     * @param clz
     * @param requestCode
     */
    public void startActivityForResult(Class<?> clz, int requestCode) {
        startActivityForResult(clz, null, requestCode);
    }

    /**
     * Activity已在栈中时返回到它，否则启动新的
     *
     * @param clz
     */
    public void startActivitySingle(Class<?> clz) {
        // If AppManager already holds an activity of this class, the app returns to it instead of
        // starting a second instance.
        if (AppManager.getAppManager().isActivityExist(clz)) {
            AppManager.getAppManager().returnToActivity(clz);
        } else
            startActivity(new Intent(this, clz));
    }

    /**
     * 带参数的Activtiy跳转结果
     *
     * @param clz
     * @param bundle
     * @param requestCode
     */
    public void startActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * A null trueclick is replaced by a listener that only dismisses. cancelclick is passed
     * through as given. Buttons are recoloured after show because getButton returns them only once
     * the dialog is shown.
     */
    public void showHintDialog(String title, String messge, String negativestr, DialogInterface.OnClickListener cancelclick, String positivestr, DialogInterface.OnClickListener trueclick) {
        AlertDialog dia;
        dia = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(messge)
                .setPositiveButton(positivestr, trueclick == null ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                } : trueclick).setNegativeButton(negativestr, cancelclick).create();
        if (dia != null) {
            dia.setCanceledOnTouchOutside(false);

        }
        if (dia != null) {
            dia.show();
        }
        //for messagetext
        try {
            // Reaches the dialog's internal message TextView through reflection to recolour it. If
            // those field names are absent, the exception is printed and the message keeps its
            // default colour.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dia);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(getResources().getColor(R.color.im_text_secondary));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (dia != null && dia.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dia.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.im_primary));
        }
        if (dia != null && dia.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            dia.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.im_text_secondary));
        }


    }

    /**
     * When showing, it targets the focused view if there is one and otherwise toggles the
     * keyboard. When hiding, it uses the focused view's window token if available and otherwise
     * toggles with HIDE_IMPLICIT_ONLY.
     */
    protected void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        if (show) {
            if (getCurrentFocus() != null) {
                imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        }
    }

    public void showShortToast(final String text) {
        ToastUtils.showShort(text);
    }

    /**
     * The title is fixed. Empty button labels fall back to the default confirm and cancel texts.
     * The negative listener has no body, so that button only closes the dialog.
     */
    public void ShowDialog(String messge, String negativestr, String positivestr, DialogInterface.OnClickListener trueclick) {
        AlertDialog dia;
        dia = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(messge)
                .setPositiveButton(StringUtils.isEmpty(positivestr) ? "确定" : positivestr, trueclick)
                .setNegativeButton(StringUtils.isEmpty(negativestr) ? "取消" : negativestr,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
        dia.show();
    }

    /***
     * 带取消按钮的提示框，取消按钮不带回调
     * @param title
     * @param messge
     * @param negativestr
     * @param positivestr
     * @param trueclick
     */
    public void ShowAleryDialog(String title, String messge, String negativestr, String positivestr, DialogInterface.OnClickListener trueclick) {
        // Five-argument overload. Buttons are coloured after show, using mContext, so this must be
        // called between onCreate and onDestroy.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(messge)
                .setPositiveButton(StringUtils.isEmpty(positivestr) ? "确定" : positivestr, trueclick)
                .setNegativeButton(StringUtils.isEmpty(negativestr) ? "取消" : negativestr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color._86858a));
    }

    /***
     * 二级确定
     * @param title
     * @param messge
     * @param negativestr
     * @param positivestr
     * @param posclick
     * @param negclick
     */
    public void ShowAleryDialog2(String title, String messge, String negativestr, String positivestr, DialogInterface.OnClickListener posclick, DialogInterface.OnClickListener negclick) {
        // Like ShowAleryDialog, but each button has its own caller-supplied callback.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(messge)
                .setPositiveButton(StringUtils.isEmpty(positivestr) ? "确定" : positivestr, posclick)
                .setNegativeButton(StringUtils.isEmpty(negativestr) ? "取消" : negativestr, negclick)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color._86858a));
    }

    /**
     * The single button calls dismiss, which closes this notice dialog first because adialog is
     * now set.
     */
    public void ShowNomalDialog(String context) {
        adialog = new NormalAlertDialog.Builder(this)
                .setHeight(0.23f)
                .setWidth(0.65f)
                .setTitleVisible(true)
                .setTitleText("提示").setTitleTextColor(R.color.colorPrimary)
                .setContentText(context).setContentTextColor(R.color.colorPrimaryDark)
                .setSingleMode(true)
                .setSingleButtonText("确定").setSingleButtonTextColor(R.color.colorAccent)
                .setCanceledOnTouchOutside(true)
                .setSingleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();

                    }

                }).build();
        adialog.show();

    }

    /**
     * adialog takes precedence. It is cleared once closed here, so this path reaches the
     * selection dialog when no notice dialog is pending.
     */
    public void dismiss() {
        if (adialog != null) {
            adialog.dismiss();
            adialog = null;
        } else {

            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * Replaces the dialog field, so dismiss can only reach the most recent selection dialog.
     */
    public void ShowSelectionNoTitle(ArrayList<String> itemstr, DialogOnItemClickListener selectioninterface) {
        dialog = new NormalSelectionDialog
                .Builder(this)
                .setTitleVisible(false)//标题是否显示
                .setItemHeight(40)                      // item 高度
                .setItemWidth(0.9f)                   //宽度百分比0~1
                .setItemTextColor(R.color.colorPrimaryDark)//cancel字体色
                .setItemTextSize(14)                      //cancel字体大小
                .setCancleButtonText("取消")//cancel文字
                .setOnItemListener(selectioninterface)
                .setCanceledOnTouchOutside(true).build();
        dialog.setDataList(itemstr);
        dialog.show();
    }

    /**
     * Divides by screen density and adds 0.5 before truncation to round. Example: 45 px at density
     * 2.0 gives 22.5 + 0.5 = 23.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * status bar
     *
     * @param isSetStatusBarColor 是否设置Status Bar文字颜色
     * @param showStatusBar       内容是否延伸到Status Bar下方
     * @param isTransparent       是否透明Status Bar
     */
    public void setAndroidNativeLightStatusBar(boolean isSetStatusBarColor, boolean showStatusBar, boolean isTransparent) {
        // onCreate calls this with the day-mode flag, false and false. isDarkMode is true only
        // when dark status-bar text is requested and the device is not in night mode. It then sets
        // LIGHT_STATUS_BAR on API 23 and above.
        if (isTransparent) {
            transparentStatusBar();
        }
        View decor = getWindow().getDecorView();
        boolean isDarkMode = isSetStatusBarColor && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && !isTransparent) {
            // Below API 23 (status bar) and API 26 (navigation bar), the bars get a fixed dark
            // colour instead of im_surface. Light bar flags only exist from those levels, so
            // before them the icons stay light and need the dark background.
            getWindow().setStatusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(this, R.color.im_surface) : Color.rgb(24, 46, 62));
            getWindow().setNavigationBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ContextCompat.getColor(this, R.color.im_surface) : Color.rgb(24, 46, 62));
        }
        // Existing decor flags are kept. LAYOUT_STABLE is always added, and LAYOUT_FULLSCREEN is
        // set or cleared by showStatusBar.
        int options = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (showStatusBar) {
            options |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            options &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (isDarkMode) {
                options = options | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                options = options & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        // 导航栏字体颜色只跟随夜间模式
        decor.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES ? (options | 0x00000010) : (options & ~0x00000010) : options);
    }

    /***
     * 透明状态栏
     */
    public void transparentStatusBar() {
        // Does nothing below KitKat. On API 21 and above it replaces the decor flags with
        // fullscreen-stable layout and a transparent bar, and setAndroidNativeLightStatusBar adds
        // its own flags on top of these. On API 19 and 20 it uses the translucent-status flag
        // instead.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        Window window = getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 实例化工具栏
     */
    public void setToolBar(Toolbar toolbar, ToolBarOptions options, final View.OnClickListener clickListener) {
        // A null toolbar makes this a no-op. titleString is applied after titleId, so it wins when
        // both are set. The navigate, close and back options each set the icon and the same
        // listener, so the last enabled one, in that order, decides the icon.
        if (toolbar == null)
            return;
        if (options.titleId != 0) {
            toolbar.setTitle(options.titleId);
        }
        if (!TextUtils.isEmpty(options.titleString)) {
            toolbar.setTitle(options.titleString);
        }
        if (options.logoId != 0) {
            toolbar.setLogo(options.logoId);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (options.isNeedNavigate) {
            toolbar.setNavigationIcon(options.navigateId);
            toolbar.setNavigationOnClickListener(clickListener);
        }
        if (options.isNeedClose) {
            toolbar.setNavigationIcon(options.closeId);
            toolbar.setNavigationOnClickListener(clickListener);
        }
        if (options.isNeedBack) {
            toolbar.setNavigationIcon(options.backId);
            toolbar.setNavigationOnClickListener(clickListener);
        }
    }

    /**
     * The default listener finishes the activity, which also plays the back animation from finish.
     */
    public void setToolBar(Toolbar toolbar, ToolBarOptions options) {
        setToolBar(toolbar, options, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /***
     * 只有确定按钮
     * @param title
     * @param messge
     * @param positivestr
     * @param trueclick
     */
    public void ShowAleryDialog(String title, String messge, String positivestr, DialogInterface.OnClickListener trueclick) {
        // Four-argument overload with only a confirm button. An empty label falls back to the
        // default confirm text.
        AlertDialog dia;
        dia = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(messge)
                .setPositiveButton(StringUtils.isEmpty(positivestr) ? "确定" : positivestr, trueclick)
                .create();
        dia.show();
    }
}
