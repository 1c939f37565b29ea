package com.jalrino.talk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.gson.Gson;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.support.common.ActivityMgr;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.log.Logger;
import com.jalrino.common.baserx.CodeStore;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.lib_push.bootstrap.PushInitializer;
import com.jalrino.lib_push.model.PushConfig;
import com.jalrino.talk.R;
import com.jalrino.talk.bean.CxAppSwitchBean;
import com.jalrino.talk.config.ApiUrls;
import com.jalrino.talk.config.ConfigKeys;
import com.jalrino.talk.db.DbOpenHelper;
import com.jalrino.talk.greendao.Entity.DeletedAndClearedMessages;
import com.jalrino.talk.greendao.Entity.UserItem;
import com.jalrino.talk.greendao.gen.DaoMaster;
import com.jalrino.talk.greendao.gen.DaoSession;
import com.jalrino.talk.greendao.gen.DeletedAndClearedMessagesDao;
import com.jalrino.talk.soter.net.SoterGetSupportNet;
import com.jalrino.talk.ui.account.api.AccountApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.RequestGate;
import com.jalrino.talk.ui.cxim.SessionKeepAlive;
import com.jalrino.talk.ui.cxim.message.NotificationHelper;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.member.bean.AdvertisementResponse;
import com.jalrino.talk.ui.member.bean.CXStickerResponse;
import com.jalrino.talk.ui.tribe.OfficialBadgeHelper;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.CrashDiagnostics;
import com.jalrino.talk.utils.CrashHandler;
import com.jalrino.talk.utils.CrashRecordHandler;
import com.jalrino.talk.utils.ObjectStorage;
import com.jalrino.talk.utils.ScreenUtils;
import com.jalrino.talk.utils.ThrowableFormatter;
import com.jalrino.talk.utils.UserBeanConstants;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.contact.core.query.PinYin;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.zxy.recovery.core.Recovery;

import com.tencent.soter.wrapper.SoterWrapperApi;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessNoExtResult;
import com.tencent.soter.wrapper.wrap_task.InitializeParam;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.greendao.database.Database;

/**
 * APP全局类，保存项目中一些参数
 */

public class AppApplication extends BaseApplication implements CameraXConfig.Provider {
    public static final String TAG = AppApplication.class.getSimpleName();
    public static int unReadcount ;

    private static Database db;
    private static DaoMaster mDaoMaster;
    private static String mServerAddress;
    public static UserItem userItem;
    public static DaoSession mDaoSession;
    @SuppressLint("StaticFieldLeak")
    private static DbOpenHelper mHelper;
    public static AppApplication mAppApplication;
    private static List<DeletedAndClearedMessages> mClearedMessages = new ArrayList<>();
    private CodeStore mRxManager;
    private static CXStickerResponse mCXStickerResponse;
    private static CxAppSwitchBean mCXAppSwitchBean;

    public static String walletHead;

    /** 启动期看门狗开关（搜 "FIRA_BOOT" 看最后一行定位卡在哪步），默认关。 */
    private static final boolean BOOT_WATCHDOG = false;
    /** workHandler 巡检开关，默认关。 */
    private static final boolean WORK_HANDLER_WATCHDOG = false;

    public static boolean isServerDebug() {
        return false;
    }

    public static AppApplication getInstance() {
        return mAppApplication;
    }

    private int activityCount = 0;
    private boolean isForeground = false;
    private long backGroundTime = 0;

    /**
     * @return true 前台；false 后台
     */
    public boolean isForeground() {
        return isForeground;
    }

    /**
     * @return 最后一次退到后台的时间戳（毫秒）。0 表示本进程从未切后台。
     */
    public long getBackGroundTime() {
        return backGroundTime;
    }

    public boolean inMainProcess() {
        return TextUtils.equals(getPackageName(), getProcessName(this));
    }

    public static List<AdvertisementResponse.ResultDataEntity> mAdvInfo;

    public static int getUnReadcount() {
        return unReadcount;
    }

    public static void setUnReadcount(int unReadcount) {
        AppApplication.unReadcount = unReadcount;
    }

    public static DaoSession getDaoSession() {
        if (mDaoSession == null) {
            if (mHelper == null) {
                mHelper = new DbOpenHelper(mAppApplication, "VelsaNorTalk.db", null);
            }
            if (db == null) {
                db = mHelper.getWritableDb();
            }
            if (mDaoMaster == null) {
                mDaoMaster = new DaoMaster(db);
                DaoMaster.createAllTables(db, true);
            }
            if (mDaoSession == null) {
                mDaoSession = mDaoMaster.newSession();
            }
        }
        return mDaoSession;
    }

    public static void setmCXAppSwitchBean(CxAppSwitchBean mCXAppSwitchBeans) {
        mCXAppSwitchBean = mCXAppSwitchBeans;
    }

    public static CxAppSwitchBean getmCXAppSwitchBean() {
        return mCXAppSwitchBean;
    }

    public static void setmCXStickerResponse(
            CXStickerResponse mCXStickerResponses) {
        mCXStickerResponse = mCXStickerResponses;
    }

    public static CXStickerResponse getmCXStickerResponse() {
        return mCXStickerResponse;
    }

    public void uploadDeletedMessages() {
        try {
            List<DeletedAndClearedMessages> mWaitDeletedMM = getDaoSession().getDeletedAndClearedMessagesDao().queryBuilder()
                    .where(DeletedAndClearedMessagesDao.Properties.Sync.eq("FALSE"), DeletedAndClearedMessagesDao.Properties.Flag.eq("1"))
                    .orderDesc(DeletedAndClearedMessagesDao.Properties.Timetag)
                    .list();
            List<DeletedAndClearedMessages> mWaitDeletedMD = getDaoSession().getDeletedAndClearedMessagesDao().queryBuilder()
                    .where(DeletedAndClearedMessagesDao.Properties.Sync.eq("FALSE"), DeletedAndClearedMessagesDao.Properties.Flag.eq("0"))
                    .orderDesc(DeletedAndClearedMessagesDao.Properties.Timetag)
                    .limit(10)
                    .list();
            if (mWaitDeletedMM.isEmpty() && mWaitDeletedMD.isEmpty()) {
                DialogMaker.dismissProgressDialog();
            } else {
                AccountApi.syncDeletedMessages(mWaitDeletedMM, mWaitDeletedMD, new ServerApi.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        DialogMaker.dismissProgressDialog();
                        try {
                            if (!mWaitDeletedMM.isEmpty()) {
                                for (DeletedAndClearedMessages deletedAndClearedMessages : mWaitDeletedMM) {
                                    deletedAndClearedMessages.setSync(true);
                                }
                                AppApplication.getDaoSession().getDeletedAndClearedMessagesDao().insertOrReplaceInTx(mWaitDeletedMM);
                            }
                            if (!mWaitDeletedMD.isEmpty()) {
                                for (DeletedAndClearedMessages deletedAndClearedMessages : mWaitDeletedMD) {
                                    deletedAndClearedMessages.setSync(true);
                                }
                                AppApplication.getDaoSession().getDeletedAndClearedMessagesDao().insertOrReplaceInTx(mWaitDeletedMD);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        DialogMaker.dismissProgressDialog();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogMaker.dismissProgressDialog();
        }
    }

    public static PackageInfo getPackageInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 16384);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pInfo;
    }

    public String getmPackageName() {
        return getPackageName();
    }

    public List<AdvertisementResponse.ResultDataEntity> getmAdvInfo() {
        if (mAdvInfo == null) {
            String advertisementInfo = UserPrefs.getAdvertisementInfo();
            if (advertisementInfo != null) {
                AdvertisementResponse mAdvertisementResponse = new Gson().fromJson(advertisementInfo, AdvertisementResponse.class);
                mAdvInfo = mAdvertisementResponse.getResultData();
            }
        }
        return mAdvInfo;
    }

    public void setmAdvInfo(List<AdvertisementResponse.ResultDataEntity> mAdvInfo) {
        AppApplication.mAdvInfo = mAdvInfo;
    }

    public List<UserItem> getAllUsers() {
        return getDaoSession().getUserItemDao().loadAll();
    }

    public Database getDb() {
        return db;
    }

    public void deleteUser(UserItem userItem) {
        if (userItem != null && userItem.getId() != null) {
            getDaoSession().getUserItemDao().delete(userItem);
        }
    }

    public static UserItem getUserItem() {
        if (AppApplication.userItem == null || TextUtils.isEmpty(AppApplication.userItem.getAuth()) || TextUtils.isEmpty(AppApplication.userItem.getUid())) {
            AppApplication.userItem = (UserItem) ObjectStorage.readObject(getAppContext(), UserBeanConstants.USER_BEAN_NAME);
        }
        return AppApplication.userItem == null ? new UserItem() : AppApplication.userItem;
    }

    public static List<DeletedAndClearedMessages> getmClearedMessages() {
        return mClearedMessages;
    }

    public void initClearedMessages() {
        List<DeletedAndClearedMessages> mDeletedAndClearedMessages = getDaoSession().getDeletedAndClearedMessagesDao().queryBuilder()
                .where(DeletedAndClearedMessagesDao.Properties.Flag.eq("1"))
                .orderDesc(DeletedAndClearedMessagesDao.Properties.Timetag)
                .list();
        mClearedMessages.clear();
        mClearedMessages.addAll(mDeletedAndClearedMessages);
    }

    public String getProcessName(Context context) {
        return resolveProcessName(context);
    }

    /**
     * 向 stderr 输出启动阶段标记（FIRA_BOOT 前缀），用于定位 onCreate 卡在哪一步。
     */
    private static void boot(String label) {
        try {
            System.err.println("FIRA_BOOT " + label);
        } catch (Throwable ignored) {
        }
    }

    /** 看门狗日志入口，当前不输出任何内容。 */
    public static void watchdogLog(String msg) {
    }

    /** 上一次派发探针的绝对时间（elapsedRealtime 毫秒）。0 = 当前无在途探针。 */
    private static final AtomicLong sProbeSentAt = new AtomicLong(0L);

    /** 探针序号，日志里用来关联"发出—返回"。 */
    private static final AtomicLong sProbeSeq = new AtomicLong(0L);

    /**
     * 主动探测 workHandler 响应：
     *   1. 在全部线程里找 workHandler 线程，找不到就直接返回。
     *   2. 没有在途探针 → 向它的 Handler 投一条 Runnable，记发出时间。
     *   3. 上一条还没返回 → 输出已等待时长和该线程当前的栈（最多 45 行）。
     */
    static void probeWorkHandler() {
        Thread workThread = null;
        int workCount = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t == null) continue;
            if ("workHandler".equals(t.getName())) {
                workCount++;
                if (workThread == null) workThread = t;
            }
        }
        if (workThread == null) {
            watchdogLog("workHandler 线程不存在（ChatManager 还没 init？）");
            return;
        }

        final long prev = sProbeSentAt.get();
        if (prev == 0L) {
            // 无在途探针 → 新发一个。
            final long seq = sProbeSeq.incrementAndGet();
            final long now = SystemClock.elapsedRealtime();
            android.os.Handler workHandler = null;
            try {
                workHandler = com.selbelia.mpImSdk.Remote.ChatManager.Instance().getWorkHandler();
            } catch (Throwable ignored) {
            }
            if (workHandler == null) {
                watchdogLog("拿不到 workHandler 的 Handler，state=" + workThread.getState() + " 同名线程数=" + workCount);
                return;
            }
            sProbeSentAt.set(now);
            watchdogLog("probe#" + seq + " 发出  state=" + workThread.getState()
                    + " alive=" + workThread.isAlive() + " 同名线程数=" + workCount);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    final long dt = SystemClock.elapsedRealtime() - sProbeSentAt.getAndSet(0L);
                    watchdogLog("probe#" + seq + " 返回  耗时=" + dt + "ms");
                }
            });
            return;
        }

        // 已有在途：看等多久。
        final long dt = SystemClock.elapsedRealtime() - prev;
        watchdogLog("probe#" + sProbeSeq.get() + " 未返回已 " + dt + "ms  state=" + workThread.getState()
                + " alive=" + workThread.isAlive()
                + " 同名线程数=" + workCount + "  ↓↓↓ 栈");
        final StackTraceElement[] stack = workThread.getStackTrace();
        if (stack.length == 0) watchdogLog("  <空栈>");
        int n = Math.min(stack.length, 45);
        for (int i = 0; i < n; i++) {
            watchdogLog("  at " + stack[i]);
        }
    }

    /**
     * 进程名解析：依次尝试 P+ 的 {@link Application#getProcessName()}、反射 ActivityThread.currentProcessName、
     * /proc/self/cmdline、ActivityManager 运行进程列表；都失败时按主进程处理，返回包名。
     */
    public static String resolveProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!TextUtils.isEmpty(processName)) return processName;
        }
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Method m = at.getDeclaredMethod("currentProcessName");
            m.setAccessible(true);
            Object r = m.invoke(null);
            if (r instanceof String && !TextUtils.isEmpty((String) r)) return (String) r;
        } catch (Throwable ignored) {
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/cmdline"));
            String line = reader.readLine();
            if (line != null) {
                int nul = line.indexOf('\u0000');
                String parsed = (nul >= 0 ? line.substring(0, nul) : line).trim();
                if (!TextUtils.isEmpty(parsed)) return parsed;
            }
        } catch (Throwable ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
        }
        // 最后遍历 ActivityManager 的运行进程列表，按 pid 匹配自己。
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procs = am != null ? am.getRunningAppProcesses() : null;
            if (procs != null) {
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo p : procs) {
                    if (p == null) continue;
                    if (p.pid == myPid && !TextUtils.isEmpty(p.processName)) return p.processName;
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            System.err.println("FIRA_PUSH resolveProcessName | all probes failed, assuming main process");
        } catch (Throwable ignored) {
        }
        return context.getPackageName();
    }

    private static void startWorkHandlerWatchdog() {
        // 巡检未启用
    }

    private static void startBootWatchdog() {
        // 启动看门狗未启用
    }

    /** 包私有，供 {@link MainThreadDumper} 调用：把主线程状态和栈（最多 40 行）打到 stderr。 */
    static void dumpMainThread(int tag_t) {
        try {
            Thread main = Looper.getMainLooper().getThread();
            Thread.State state = main.getState();
            System.err.println("FIRA_WD t+" + tag_t + "s main thread state=" + state);
            StackTraceElement[] s = main.getStackTrace();
            int n = Math.min(s.length, 40);
            for (int i = 0; i < n; i++) {
                System.err.println("FIRA_WD t+" + tag_t + "s   at " + s[i]);
            }
            if (s.length == 0) {
                System.err.println("FIRA_WD t+" + tag_t + "s   <empty stack>");
            }
        } catch (Throwable ignored) {
            try {
                System.err.println("FIRA_WD dump failed: " + ignored);
            } catch (Throwable ignored2) {
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boot("onCreate entered, process=" + resolveProcessName(this));
        startBootWatchdog();
        startWorkHandlerWatchdog();
        final Thread.UncaughtExceptionHandler systemDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        installCrashLogger(systemDefaultHandler);
        CrashDiagnostics.install(this);
        com.jalrino.talk.ui.design.theme.ThemeManager.applySavedTheme(this);
        setTheme(R.style.AppTheme);
        UserCache.setContext(this);
        mAppApplication = this;

        mRxManager = new CodeStore();
        setupDirs();
        ScreenUtils.appContext = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 非主进程的 WebView 使用以进程名为后缀的独立数据目录
            final String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        NotificationHelper.createChannel(this);
        boot("channel ready");

        if (UserPrefs.isPrivacyPolicyState()) {
            String mAccount = UserPrefs.getAccount();
            String mToken = UserPrefs.getToken();
            if (!TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mToken)) {
                UserCache.setAccount(mAccount);
            }
            ChatManager.init(this,
                    ConfigKeys.mqttServerUrlResolved,
                    ConfigKeys.imServerUrlResolved,
                    "https://oss-cn-hongkong.aliyuncs.com",
                    ConfigKeys.chatBucketResolved,
                    "lingxiim",
                    ConfigKeys.imAppKeyResolved);
            boot("ChatManager.init done");
            if (inMainProcess()) {
                PushConfig pushConfig = new PushConfig();
                pushConfig.setHmsAppId("YOUR_HMS_APP_ID");
                pushConfig.setXiaomiAppId("YOUR_XIAOMI_APP_ID");
                pushConfig.setXiaomiAppKey("YOUR_XIAOMI_APP_KEY");
                pushConfig.setOppoAppKey("YOUR_OPPO_APP_KEY");
                pushConfig.setOppoAppSecret("YOUR_OPPO_APP_SECRET");
                PushInitializer pushInitializer = new PushInitializer();
                pushInitializer.init(this, pushConfig);
                boot("PushService.init done");
                NimUIKit.init(this);
                boot("NimUIKit.init done");
                HeytapPushManager.init(this, true);
                boot("HeytapPushManager.init done");
                ActivityMgr.INST.init(this);
                boot("hms ActivityMgr.init done");
            }
        }
        if (inMainProcess()) {
            setDatabase();
            boot("setDatabase done");
            NimHttpClient.getInstance().init(this);
            boot("NimHttpClient.init done");
            Recovery.getInstance().debug(true).recoverInBackground(false).recoverStack(true).mainPage(MainActivity.class).recoverEnabled(true).callback(new ExceptionLogger()).silent(!BaseUtil.isDebug(), Recovery.SilentMode.RECOVER_ACTIVITY_STACK).skip(new Class[]{MainActivity.class})
                    .init(this);
            CrashRecordHandler.install();
            // 再次安装崩溃日志处理器
            installCrashLogger(Thread.getDefaultUncaughtExceptionHandler());
            boot("Recovery + crash handler done");

            PinYin.init(this);
            boot("PinYin done");
            Logger.setDebug(BaseUtil.isDebug());
            // 同意隐私政策后再初始化 x5 内核
            if (UserPrefs.isPrivacyPolicyState()) {
                //预初始化回调
                QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                    @Override
                    public void onViewInitFinished(boolean initResult) {
                    }

                    @Override
                    public void onCoreInitFinished() {
                    }
                };
                QbSdk.setTbsListener(new TbsListener() {
                    @Override
                    public void onDownloadFinish(int i) {
                        // 下载完成
                    }

                    @Override
                    public void onInstallFinish(int i) {
                        // 安装完成
                    }

                    @Override
                    public void onDownloadProgress(int i) {
                        // 下载进度监听
                    }
                });
                QbSdk.initX5Environment(this, cb);
                boot("QbSdk.initX5Environment done");
                if (getProcessName(this).startsWith(getPackageName())) {
                    Map<String, Object> map = new HashMap();
                    map.put("hieib", false);
                    Handler mHandler = new Handler(Looper.getMainLooper());

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                }
                initSoterSupport();
                boot("Soter done");
                IWXAPI api = WXAPIFactory.createWXAPI(this, null);
                // 注册到微信
                api.registerApp(ApiUrls.wxAppId);
                boot("wechat done");

            }
            initClearedMessages();
            boot("initClearedMessages done");
        }
        ViewTarget.setTagId(R.id.glide_tag);

        ManagementRepository.getOrCreate(this);
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // The server ended the session (signed in elsewhere, expired): sign out to the login screen.
        SessionKeepAlive.getInstance().status.observeForever(status -> {
            String message = status == null || !status.isValid() ? null : RequestGate.loginErrorMessage(status.state, status.reason);
            if (message != null) {
                ChatManager.Instance().disconnect();
                ServerApi.logout(message);
            }
        });
        boot("onCreate complete");
    }

    @NonNull
    @Override
    public CameraXConfig getCameraXConfig() {
        return Camera2Config.defaultConfig();
    }

    /**
     * 初始化 Soter 支持检测，结果写入 UserPrefs。
     */
    public void initSoterSupport() {
        SoterGetSupportNet netWrapper = new SoterGetSupportNet();
        InitializeParam mSoterImplParams = new InitializeParam.InitializeParamBuilder().setGetSupportNetWrapper(netWrapper).setScenes(new int[]{1}).build();
        SoterWrapperApi.init(getApplicationContext(), mGetIsSupportCallback, mSoterImplParams);
    }

    private SoterProcessCallback<SoterProcessNoExtResult> mGetIsSupportCallback = new SoterProcessCallback<SoterProcessNoExtResult>() {
        @Override
        public void onResult(@NonNull SoterProcessNoExtResult result) {
            if (null != result && result.errCode == 0 && SoterWrapperApi.isSupportSoter()) {
                UserPrefs.setSupportSoter(SoterWrapperApi.isSupportSoter());
            } else {
                UserPrefs.setSupportSoter(false);
            }
        }
    };

    private void setDatabase() {
        mHelper = new DbOpenHelper(this, "VelsaNorTalk.db", null);
    }

    public static String getServerAddress() {
        if (TextUtils.isEmpty(mServerAddress)) {
            mServerAddress = UserPrefs.getServerAddress();
        }
        return mServerAddress;
    }

    /**
     * 设置全局未捕获异常处理：记录崩溃并输出到 stderr，交给原处理器后结束进程。
     */
    private void installCrashLogger(final Thread.UncaughtExceptionHandler systemDefaultHandler) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(new CrashHandler.OnCrashHandler() {
            @Override
            public void onCrash(Thread thread, Throwable ex) {
                CrashDiagnostics.recordFatalReport(AppApplication.this, thread, ex);
                System.err.println("FIRA_CRASH uncaught on thread '" + (thread == null ? "?" : thread.getName()) + "'");
                System.err.println(ThrowableFormatter.formatThrowable(ex));
            }
        }, systemDefaultHandler, new CrashHandler.OnAfterCrashHandler() {
            @Override
            public void onAfterHandle() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        }));
    }

    @Override
    public AssetManager getAssets() {
        return super.getAssets();
    }

    private void setupDirs() {
        ConfigKeys.runtimeKeyA = getDir("video", Context.MODE_PRIVATE).getAbsolutePath();
        ConfigKeys.runtimeKeyB = getDir("audio", Context.MODE_PRIVATE).getAbsolutePath();
        ConfigKeys.runtimeKeyC = getDir("photo", Context.MODE_PRIVATE).getAbsolutePath();
        ConfigKeys.runtimeKeyD = getDir("file", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static final class ExceptionLogger implements com.zxy.recovery.callback.RecoveryCallback {

        @Override
        public void stackTrace(String exceptionMessage) {
            Logger.log("exceptionMessage : " + exceptionMessage);
        }

        @Override
        public void cause(String cause) {
            Logger.log("cause : " + cause);
        }

        @Override
        public void exception(String exceptionClassName, String throwClassName, String throwMethodName, int throwLineNumber) {
            Logger.log("exceptionClassName : " + exceptionClassName);
            Logger.log("throwClassName : " + throwClassName);
            Logger.log("throwMethodName : " + throwMethodName);
            Logger.log("throwLineNumber : " + throwLineNumber);
        }

        @Override
        public void throwable(Throwable throwable) {

        }
    }

    ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ManagementRepository.getOrCreate(AppApplication.this).trackQuoteActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activityCount == 0) {
                isForeground = true;
                SessionKeepAlive.getInstance().setActive(true);
                ManagementRepository.getOrCreate(AppApplication.this).setPollingEnabled(true);
                OfficialBadgeHelper.setEnabled(true);
                mRxManager.post("switchForeground", true);
            }
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            SessionKeepAlive.getInstance().sendHeartbeat(false);
            ManagementRepository.getOrCreate(AppApplication.this).trackQuoteActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            if (activityCount == 0) {
                backGroundTime = System.currentTimeMillis();
                isForeground = false;
                SessionKeepAlive.getInstance().setActive(false);
                ManagementRepository.getOrCreate(AppApplication.this).setPollingEnabled(false);
                OfficialBadgeHelper.setEnabled(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

}
