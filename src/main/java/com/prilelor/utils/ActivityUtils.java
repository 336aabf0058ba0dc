/*
 * Keeps one shared list of activities so callers can finish all of them or all but one. The
 * constructor creates the list, and the static instance runs that constructor when the class
 * loads, so the static methods find the list ready.
 */
package com.prilelor.utils;

import android.app.Activity;

import java.util.ArrayList;

//Activity管理工具
public class ActivityUtils {
    public static ActivityUtils instance = new ActivityUtils();
    public static ArrayList<Activity> activities;
    public ActivityUtils() {
        activities = new ArrayList<Activity>();
    }
    //添加Activity
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }
    //销毁其余Activity
    public static void finishOthers(Activity except) {
        for (Activity activity : activities) {
            // The check compares references, so only that exact activity stays open.
            if (activity == except) continue;
            activity.finish();
        }
    }
    //销毁所有Activity
    public static void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }
    //移除Activity
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
    //获取实例
    public static synchronized ActivityUtils getInstance() {
        return instance;
    }
}
