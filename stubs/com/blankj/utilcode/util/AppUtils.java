// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.AppUtils (com.blankj:utilcodex):
// relaunchApp starts the app's launcher activity in a cleared task, then optionally ends the process.
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.Intent;

public final class AppUtils {
    private AppUtils() {
    }

    public static void relaunchApp(boolean isKillProcess) {
        Application app = Utils.getApp();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
        if (!isKillProcess) return;
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
