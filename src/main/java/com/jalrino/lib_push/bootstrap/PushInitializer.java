/*
 * Chooses one push channel for the device and starts its registration, so that each token it
 * obtains ends up in TokenManager. init first loads TokenManager's saved token. resolveRom then
 * picks a channel key, which is recorded through RomUtils.setRomProperty before the switch calls
 * one init method. Each init method passes any token it gets to TokenManager.setToken, either at
 * once or from an SDK callback, and the HMS token fetch and the OPPO register call run on new
 * threads. If no vendor key matches, FCM is used when Google Play services is installed and
 * enabled, and the Xiaomi client otherwise.
 */
package com.jalrino.lib_push.bootstrap;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.jalrino.lib_push.model.PushConfig;
import com.jalrino.lib_push.rom.RomUtils;
import com.jalrino.lib_push.store.TokenManager;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushInitializer {

    private static final String TAG = "PushService";

    // OPPO 推送注册回调
    private final ICallBackResultService callbackListener = new ICallBackResultService() {
        @Override
        public void onRegister(int i, String s) {
            // A result code of 0 is the success case: only then is the register ID stored as the
            // token, and any other code leaves the current token untouched.
            if (i == 0) {
                String logText = "注册成功 registerId: " + s;
                TokenManager.getInstance().setToken(s);
            } else {
                String logText = "注册失败 code = " + i;
            }
        }

        @Override
        public void onUnRegister(int i) {
            if (i != 0) {
                String logText = "注销失败 code = " + i;
            }
        }

        @Override
        public void onGetPushStatus(int code, int status) {
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {

        }

        @Override
        public void onError(int i, String s) {
            String logText = "onError code = " + i;
        }

        @Override
        public void onSetPushTime(int code, String result) {
            if (code == 0 && result.equals("0")) {

            }
        }
    };

    /**
     * Package-visible entry to the same stderr logger, used by the Honor token callback.
     */
    static void logInfo(String msg) {
        log(msg);
    }

    private static void log(String msg) {
        try {
            // Writes to standard error with a fixed prefix, and any Throwable is swallowed so that
            // logging cannot break push setup.
            System.err.println("FIRA_PUSH " + msg);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the channel key used by init. The Honor SDK's own support check takes priority: if
     * it reports support, the result is sys_magic whatever RomUtils detected. An exception from
     * that check is logged and counts as no support. Example: a device that RomUtils reports as
     * sys_magic, where Honor push is not supported but the HMS app is detected, yields sys_emui.
     */
    private String resolveRom(Application application) {
        String system = RomUtils.getRomType();
        try {
            boolean honorSupportedByAgent = HonorPushClient.getInstance().checkSupportHonorPush(application);
            log("resolveRom | checkSupportHonorPush=" + honorSupportedByAgent);
            if (honorSupportedByAgent) {
                return "sys_magic";
            }
        } catch (Throwable t) {
            log("resolveRom | checkSupportHonorPush threw: " + t);
        }
        // magic 系统但不支持荣耀推送时，装有 HMS Core 就按华为渠道走
        if ("sys_magic".equals(system)) {
            boolean hmsCore = RomUtils.isHuaweiIdInstalled(application);
            // isHonorPushInstalled is queried only for this log line and has no effect on the
            // result.
            log("resolveRom | magic rom, honorPushAgent=" + RomUtils.isHonorPushInstalled(application) + " hmsCore=" + hmsCore);
            return hmsCore ? "sys_emui" : "sys_magic";
        }
        return system;
    }

    public void init(Application application, PushConfig config) {
        // This runs before any channel starts, so a token saved earlier is loaded and setToken has
        // a Context to persist new values with; later init calls on TokenManager return at once.
        TokenManager.getInstance().init(application);
        String system = resolveRom(application);
        log("init | system = " + system);
        // Records the resolved key rather than the raw RomUtils.getRomType value, so the stored
        // property matches the channel started below.
        RomUtils.setRomProperty(system);

        switch (system) {
            case "sys_miui" -> initXiaomi(application, config);
            // HmsInstanceId.getToken returns the token synchronously, so it runs on a separate
            // thread instead of the caller's.
            case "sys_emui" -> new Thread(() -> initHms(application, config)).start();
            case "sys_oppo" -> initOppo(application, config);
            case "sys_vivo" -> initVivo(application);
            case "sys_magic" -> initHonor(application);
            default -> {
                // 国内厂商都不是 → 默认走 FCM；设备没有 GMS 时退到小米推送。
                if (isGmsAvailable(application)) {
                    initFcm();
                } else {
                    // Even as a fallback, initXiaomi registers only when called in the main
                    // process.
                    initXiaomi(application, config);
                }
            }
        }
    }

    /**
     * 检测设备是否安装并启用了 com.google.android.gms。
     * 检测本身出错时按"可用"处理，仍尝试 FCM。
     */
    private boolean isGmsAvailable(Application application) {
        try {
            PackageManager pm = application.getPackageManager();
            ApplicationInfo info;
            try {
                // A missing package throws NameNotFoundException, which is mapped to null and so
                // reads as unavailable; a package that is installed but disabled also gives false.
                info = pm.getApplicationInfo("com.google.android.gms", 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
            boolean installed = info != null && info.enabled;
            log("isGmsAvailable | gms package found, enabled=" + installed);
            return installed;
        } catch (Throwable t) {
            log("isGmsAvailable | query failed (" + t + "), still trying FCM");
            return true;
        }
    }

    private void initHonor(Application application) {
        try {
            // init is called before getPushToken. The token arrives later in onSuccess and is
            // stored only if non-empty, so a failure or an empty token keeps the previous value.
            HonorPushClient.getInstance().init(application, true);
            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                @Override
                public void onSuccess(String token) {
                    logInfo("initHonor | token acquired, len=" + (token == null ? -1 : token.length()));
                    if (!TextUtils.isEmpty(token)) {
                        TokenManager.getInstance().setToken(token);
                    }
                }

                @Override
                public void onFailure(int errorCode, String s) {
                    logInfo("initHonor | getPushToken FAILED code=" + errorCode + " msg=" + s);
                }
            });
        } catch (Throwable t) {
            log("initHonor | threw " + t);
        }
    }

    private void initFcm() {
        try {
            log("initFcm | requesting token");
            // The task completes asynchronously; failed tasks are only logged and only non-empty
            // results are stored. Later token changes arrive through
            // FcmPushMessageService.onNewToken.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            log("initFcm | getToken FAILED: " + task.getException());
                            return;
                        }
                        String token = task.getResult();
                        log("initFcm | token acquired, len=" + (token == null ? -1 : token.length()));
                        if (!TextUtils.isEmpty(token)) {
                            TokenManager.getInstance().setToken(token);
                        }
                    });
        } catch (Throwable t) {
            log("initFcm | threw " + t);
        }
    }

    private void initOppo(Context context, PushConfig config) {
        HeytapPushManager.init(context, true);
        // The register ID is read right after init and before register runs; a null or empty value
        // is ignored by setToken, and a new ID can arrive later through
        // callbackListener.onRegister.
        String token = HeytapPushManager.getRegisterID();
        String logText = "initOPPO | registerId: " + token;
        TokenManager.getInstance().setToken(token);

        // register runs on its own thread and reports through callbackListener, which stores the
        // ID only when the code is 0.
        new Thread(() -> {
            HeytapPushManager.register(context, config.getOppoAppKey(), config.getOppoAppSecret(), callbackListener);
        }).start();
    }

    private void initVivo(Context context) {
        try {
            // A VivoPushException from initialize is only printed, and turnOnPush is still
            // attempted afterwards.
            PushClient.getInstance(context).initialize();
        } catch (VivoPushException e) {
            e.printStackTrace();
        }

        PushClient.getInstance(context).turnOnPush(state -> {
            String stateText = "initVivo | state = " + state;
            // State 0 is the success case: only then is the current reg ID read and stored, and an
            // empty ID is dropped by setToken.
            if (state == 0) {
                String regId = PushClient.getInstance(context).getRegId();
                String regIdText = "initVivo | onSuccess ---> regId = " + regId;
                TokenManager.getInstance().setToken(regId);
            }
        });
    }

    private void initXiaomi(Context context, PushConfig config) {
        // Registration and the token read happen only in the main process, so other processes of
        // the app that reach this do nothing for this channel.
        if (isMainProcess(context)) {
            MiPushClient.registerPush(context, config.getXiaomiAppId(), config.getXiaomiAppKey());
            // The reg ID is read immediately after registerPush; an empty result is ignored by
            // setToken.
            String regId = MiPushClient.getRegId(context);
            String logText = "initXiaomi | regId = " + regId;
            TokenManager.getInstance().setToken(regId);
        }
    }

    private void initHms(Context context, PushConfig config) {
        String appIdText = "initHMS | appId = " + config.getHmsAppId();
        try {
            // Requests the token for the configured app ID with the HCM scope; an ApiException is
            // printed and the stored token is left as it was.
            String token = HmsInstanceId.getInstance(context)
                    .getToken(config.getHmsAppId(), "HCM");
            TokenManager.getInstance().setToken(token);
            String tokenText = "initHMS | token = " + token;
        } catch (ApiException e) {
            e.printStackTrace();
            String errorText = "initHMS | error = " + e.getMessage();
        }
    }

    /**
     * Returns true only when a running-process entry matches both this process's pid and the
     * application's default process name; a process with any other name gives false.
     */
    private boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        String mainProcessName = context.getApplicationInfo().processName;
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
