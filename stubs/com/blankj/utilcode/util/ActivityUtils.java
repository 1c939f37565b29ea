// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.ActivityUtils (com.blankj:utilcodex):
// finishAllActivities().
package com.blankj.utilcode.util;

import android.app.Activity;

import java.util.List;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static void finishAllActivities() {
        List<Activity> activities = Utils.getActivityList();
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }
}
