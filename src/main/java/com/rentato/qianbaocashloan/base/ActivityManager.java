/*
 * Keeps one process-wide stack of activities, so a screen can register itself, leave without being
 * finished, or have every registered screen finished at once. The single instance is created
 * lazily inside the synchronized getter.
 */
package com.rentato.qianbaocashloan.base;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理
 */
public class ActivityManager {

    private static ActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getScreenManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * There is no duplicate check: pushing the same activity twice leaves two entries, and
     * popActivity removes only the first one.
     */
    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移出栈（不 finish）；不在栈中时不做任何事
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * finish 栈中所有界面并清空
     */
    public void popAllActivity() {
        // Each entry is popped before it is finished, so the stack ends empty even when null or
        // already-finishing entries are skipped.
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
