/*
 * Application base that publishes itself as a static singleton, caches the display size, tracks
 * the activities registered by BaseActivity and sets up a CrashHandler. The static getters return
 * null or 0 until onCreate has run. debugMode switches every Logger level and DatabaseUtils.debug
 * together and initialises the crash handler if that has not happened yet. Low memory finishes
 * every tracked activity, and so does termination.
 */
package org.tormevel.base;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

import org.tormevel.base.database.DatabaseUtils;
import org.tormevel.base.exception.CrashHandler;
import org.tormevel.base.utils.Logger;

public abstract class BaseApplication extends Application {

    private static BaseApplication INSTANCE;
    /**
     * These are the pixel sizes read once in onCreate, and nothing here refreshes them after later
     * configuration changes.
     */
    private static int screenWidth, screenHeight;
    public CrashHandler mCrashHandler;
    private ArrayList<Activity> mActivities;

    public static BaseApplication getApplication() {
        return INSTANCE;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * mActivities is only created in onCreate, so calling this earlier throws
     * NullPointerException.
     */
    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * app debug模式设置，true：打印日志 false：不打印相关日志
     */
    public void debugMode(boolean isDebug) {
        Logger.debugEnabled = isDebug;
        Logger.verboseEnabled = isDebug;
        Logger.infoEnabled = isDebug;
        Logger.warnEnabled = isDebug;
        Logger.errorEnabled = isDebug;
        DatabaseUtils.debug = isDebug;
        // This uses the same lazy guard as onCreate, so init runs only on the first of the two
        // paths to reach it.
        if (mCrashHandler == null) {
            mCrashHandler = CrashHandler.getInstance();
            mCrashHandler.init(getApplicationContext());
        }
        mCrashHandler.setDebug(isDebug);
    }

    /**
     * 退出程序
     */
    public void exitApp() {
        finishAllActivity();
    }

    /**
     * finish所有Activity
     */
    public void finishAllActivity() {
        // Finishing does not remove entries here. Each activity removes itself later through
        // removeActivity when it is destroyed.
        for (int i = 0; i < mActivities.size(); i++) {
            if (null != mActivities.get(i)) {
                mActivities.get(i).finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        mActivities = new ArrayList<>();
        if (mCrashHandler == null) {
            mCrashHandler = CrashHandler.getInstance();
            mCrashHandler.init(getApplicationContext());
        }
        Logger.d("进入应用");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        exitApp();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, never on production
        // devices.
        exitApp();
    }

}
