// Stand-in for AndroidUtilCode's ActivityUtils under its R8-shortened name
// com.blankj.utilcode.util.a: a() = finishAllActivities().
package com.blankj.utilcode.util;

import android.app.Activity;

import java.util.List;

public final class a {
    private a() {
    }

    public static void a() {
        List<Activity> activities = Utils.getActivityList();
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }
}
