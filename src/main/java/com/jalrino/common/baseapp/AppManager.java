package com.jalrino.common.baseapp;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the running activities, for finishing screens by class and leaving the app.
 * BaseActivity adds itself in onCreate and removes itself in onDestroy; the top of the stack
 * is the most recently created activity that is still alive.
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<>();
    private static volatile AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    public static AppManager getInstance() {
        return getAppManager();
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * The activity on top of the stack, or null when none is registered.
     */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public Activity getTopActivity() {
        return currentActivity();
    }

    public synchronized void finishCurrentActivity() {
        finishActivity(currentActivity());
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every registered instance of cls.
     */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized void finishAllActivity() {
        List<Activity> all = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : all) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public synchronized boolean isActivityExist(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes the activities above the newest instance of cls, so that instance comes to the
     * front. Does nothing when no instance of cls is registered.
     */
    public synchronized void returnToActivity(Class<?> cls) {
        if (!isActivityExist(cls)) {
            return;
        }
        while (!activityStack.isEmpty()) {
            Activity top = activityStack.peek();
            if (top.getClass().equals(cls)) {
                break;
            }
            finishActivity(top);
        }
    }

    /**
     * Finishes all activities; unless isBackground is set the process is ended as well.
     */
    public void exitApp(Context context, boolean isBackground) {
        finishAllActivity();
        if (!isBackground) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
