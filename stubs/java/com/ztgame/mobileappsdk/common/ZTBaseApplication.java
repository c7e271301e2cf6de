// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The game's application: counts the activities started and not yet stopped, and keeps the
 * resumed one for ActivityUtils.getTopActivity().
 */
public class ZTBaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static ZTBaseApplication instance;
    private int appCount;
    private Activity topActivity;

    public static ZTBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public int getAppCount() {
        return appCount;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        appCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        appCount--;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
