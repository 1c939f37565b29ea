// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.Utils (com.blankj:utilcodex): the
// application and its live activities, for the other utilcode stand-ins. The application comes from
// ActivityThread.currentApplication(); activities are followed from the first use on, and the ones
// created before that are read from the ActivityThread, as utilcode itself does as a fallback.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class Utils {
    private static Application app;
    private static final LinkedHashSet<Activity> ACTIVITIES = new LinkedHashSet<>();

    private Utils() {
    }

    static synchronized Application getApp() {
        if (app != null) return app;
        try {
            Object current = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            app = (Application) current;
        } catch (Exception e) {
            throw new IllegalStateException("No application available", e);
        }
        if (app == null) throw new IllegalStateException("No application available");
        for (Activity activity : activitiesFromThread()) {
            if (!activity.isFinishing() && !activity.isDestroyed()) ACTIVITIES.add(activity);
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (Utils.class) {
                    ACTIVITIES.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The most recently resumed activity goes to the end, so it counts as the top one.
                synchronized (Utils.class) {
                    ACTIVITIES.remove(activity);
                    ACTIVITIES.add(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (Utils.class) {
                    ACTIVITIES.remove(activity);
                }
            }
        });
        return app;
    }

    /** Live activities, oldest first. */
    static synchronized List<Activity> getActivityList() {
        getApp();
        List<Activity> list = new ArrayList<>();
        for (Activity activity : ACTIVITIES) {
            if (!activity.isFinishing() && !activity.isDestroyed()) list.add(activity);
        }
        return list;
    }

    static Activity getTopActivity() {
        List<Activity> list = getActivityList();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static List<Activity> activitiesFromThread() {
        List<Activity> list = new ArrayList<>();
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object records = activitiesField.get(thread);
            if (!(records instanceof Map)) return list;
            for (Object record : ((Map<?, ?>) records).values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Object activity = activityField.get(record);
                if (activity instanceof Activity) list.add((Activity) activity);
            }
        } catch (Exception ignored) {
            // No record of earlier activities; only those created from now on are known.
        }
        return list;
    }
}
