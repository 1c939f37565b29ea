/*
 * Keeps crash evidence across process deaths in one private SharedPreferences file. In the main
 * process, install registers activity lifecycle callbacks that store the latest screen event both
 * in a shared volatile field and on disk, and at startup it moves the previous run's last event
 * into its own key. recordFatalReport runs while a Java exception is being handled and writes a
 * snapshot synchronously; it includes that last event and a bounded stack trace.
 * buildDiagnosticsReport later joins the snapshot, the previous run's last event and, on Android
 * 11 and newer, the system's process exit records into one text.
 */
package com.jalrino.talk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.chatloading.FrameMetricsMonitor;
import com.jalrino.talk.ui.chatloading.LoadDiagnostics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 崩溃诊断信息：记录最近的页面事件，保存 Java 异常快照，
 * 并在 Android 11+ 上读取进程退出历史。
 */
public final class CrashDiagnostics {

    /** 诊断信息使用的 SharedPreferences 名称。 */
    private static final String PREFS_NAME       = "mina_diagnostics";
    /**
     * Holds a single snapshot, so each recordFatalReport call overwrites the one before it.
     */
    private static final String KEY_FATAL_REPORT = "fatal_report";
    /**
     * Written only by install at startup, with whatever last_screen held when the previous process
     * ended.
     */
    private static final String KEY_PREV_SCREEN  = "previous_screen";
    private static final String KEY_LAST_SCREEN  = "last_screen";

    /** 进程级共享的最后屏幕状态：SharedPreferences 负责跨冷启动保留。 */
    private static volatile String lastScreen = "Application startup";

    private CrashDiagnostics() { }

    static String getLastScreen() { return lastScreen; }

    /*package*/ static String setLastScreen(String lastScreen) {
        // The field is volatile, so an event stored here by a main-thread lifecycle callback is
        // visible to another thread that crashes and reads it in recordFatalReport.
        CrashDiagnostics.lastScreen = lastScreen;
        return lastScreen;
    }

    /** 仅在主进程中注册；其他进程直接返回。 */
    public static void install(Application app) {
        // Compares the package name with the current process name. Secondary processes get no
        // callbacks and leave the stored screens alone.
        if (!app.getPackageName().equals(AppApplication.resolveProcessName(app))) return;

        SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Both puts go into one editor and last_screen is read before it is overwritten. The
        // previous run's final event therefore moves to previous_screen, and last_screen restarts
        // as the in-memory value, which is initially "Application startup".
        prefs.edit()
                .putString(KEY_PREV_SCREEN, prefs.getString(KEY_LAST_SCREEN, "未记录"))
                .putString(KEY_LAST_SCREEN, lastScreen)
                .apply();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Produces values such as "MainActivity / resumed". Memory is updated first, then an
            // asynchronous disk write is queued with apply.
            private void recordScreen(Activity activity, String action) {
                setLastScreen(activity.getClass().getSimpleName() + " / " + action);
                prefs.edit().putString(KEY_LAST_SCREEN, getLastScreen()).apply();
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                recordScreen(activity, "created");
                // Frame monitoring starts here for each created activity and is stopped in
                // onActivityDestroyed, so the two calls stay paired per activity.
                FrameMetricsMonitor.startMonitoring(activity);
            }

            @Override public void onActivityStarted(Activity activity) { }

            @Override public void onActivityResumed(Activity activity) {
                recordScreen(activity, "resumed");
            }

            @Override public void onActivityPaused(Activity activity) {
                recordScreen(activity, "paused");
            }

            @Override public void onActivityStopped(Activity activity) { }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) {
                FrameMetricsMonitor.stopMonitoring(activity);
                // isChangingConfigurations is true when the activity is torn down only to be
                // rebuilt, for example on rotation; that case is recorded as "recreated" instead
                // of "destroyed".
                recordScreen(activity, activity.isChangingConfigurations() ? "recreated" : "destroyed");
            }
        });
    }

    /**
     * 同步保存 Java 异常快照。
     */
    public static void recordFatalReport(Context context, Thread thread, Throwable throwable) {
        try {
            // The snapshot contains the time, build labels, process name and pid, the crashing
            // thread's name ("?" when thread is null), the last screen event, the formatted
            // throwable, and the load and media reports.
            String report = "时间：" + formatTimestamp(System.currentTimeMillis())
                    + "\n版本：" + "1.0.12"
                    + " (" + 113 + ") / " + "prod"
                    + "\n进程：" + AppApplication.resolveProcessName(context)
                    + " / pid=" + android.os.Process.myPid()
                    + "\n线程：" + (thread == null ? "?" : thread.getName())
                    + "\n最近页面事件：" + lastScreen
                    + "\n" + ThrowableFormatter.formatThrowable(throwable)
                    + "\n" + LoadDiagnostics.buildReport()
                    + "\n" + MediaDiagnostics.getReport(context);
            // commit writes synchronously and returns whether it succeeded, so the snapshot is on
            // disk before this method returns; apply would only queue the write.
            boolean saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putString(KEY_FATAL_REPORT, report).commit();
            if (!saved) {
                System.err.println("FIRA_CRASH diagnostic persistence failed");
            }
        } catch (Throwable ignored) {
            // 崩溃过程中的记录不能成为第二个异常源。
        }
    }

    /** 构造诊断报告；Android 11 以下注明不支持系统进程退出记录。 */
    public static String buildDiagnosticsReport(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String fatal = prefs.getString(KEY_FATAL_REPORT, "");
        if (fatal.isEmpty()) {
            // When this file has no snapshot, crash text kept in another preferences file is used
            // instead. If both are empty, the report states that no Java stack was saved.
            fatal = context.getSharedPreferences("bug_recovery_silent_info", Context.MODE_PRIVATE)
                    .getString("crash_bugtext", "");
        }
        StringBuilder report = new StringBuilder(fatal.isEmpty()
                ? "没有保存的 Java 异常栈。\n" : fatal + "\n");
        report.append("\n上次进程最近页面事件：")
                .append(prefs.getString(KEY_PREV_SCREEN, "未记录")).append('\n');
        // ApplicationExitInfo exists only from API 30 (Android R), so older systems get an
        // explanatory line instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            appendExitHistory(context, report);
        } else {
            report.append("当前系统不支持进程退出记录（需要 Android 11 或以上）。\n");
        }
        return report.append('\n')
                .append(LoadDiagnostics.buildReport()).append('\n')
                .append(MediaDiagnostics.getReport(context))
                .toString();
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private static void appendExitHistory(Context context, StringBuilder report) {
        report.append("\n系统进程退出记录（不代表每条都是闪退）：\n");
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A pid of 0 requests records for all of the package's processes, and 5 caps the
            // count. The call is made only when the service lookup returned non-null.
            List<ApplicationExitInfo> records = am == null ? null
                    : am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 5);
            if (records == null || records.isEmpty()) {
                report.append("系统未提供退出记录。\n");
                return;
            }
            for (ApplicationExitInfo record : records) {
                report.append(formatTimestamp(record.getTimestamp()))
                        .append(" / ").append(record.getProcessName())
                        .append(" / reason=").append(record.getReason())
                        .append(" (").append(describeExitReason(record.getReason())).append(")")
                        .append(" / status=").append(record.getStatus())
                        .append(" / PSS=").append(record.getPss()).append("KB")
                        .append(" / RSS=").append(record.getRss()).append("KB")
                        .append('\n');
                CharSequence detail = record.getDescription();
                if (detail != null) {
                    // Each description is cut to at most 2048 characters, so one long record
                    // cannot swell the report.
                    report.append(detail, 0, Math.min(detail.length(), 2048)).append('\n');
                }
            }
        } catch (RuntimeException e) {
            // Only the exception's class name is appended; any record lines already written stay
            // in the report.
            report.append("读取退出记录失败：")
                    .append(e.getClass().getSimpleName()).append('\n');
        }
    }

    private static String formatTimestamp(long epochMillis) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe.
        // Locale.ROOT keeps the digits stable, and Z appends the zone offset, such as +0800.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.ROOT)
                .format(new Date(epochMillis));
    }

    private static String describeExitReason(int reason) {
        // Unlisted codes get a generic label, but the caller still prints the numeric reason
        // beside it.
        switch (reason) {
            case ApplicationExitInfo.REASON_ANR: return "无响应 ANR";
            case ApplicationExitInfo.REASON_CRASH: return "Java 崩溃";
            case ApplicationExitInfo.REASON_CRASH_NATIVE: return "原生崩溃";
            case ApplicationExitInfo.REASON_EXIT_SELF: return "自行退出";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE: return "初始化失败";
            case ApplicationExitInfo.REASON_LOW_MEMORY: return "系统内存不足";
            case ApplicationExitInfo.REASON_SIGNALED: return "收到终止信号";
            case ApplicationExitInfo.REASON_USER_REQUESTED: return "用户或系统请求退出";
            case ApplicationExitInfo.REASON_USER_STOPPED: return "用户停止";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE: return "资源使用超限";
            default: return "其他原因，保留原始原因码";
        }
    }
}
