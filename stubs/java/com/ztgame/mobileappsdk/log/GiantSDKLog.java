// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.log;

import android.util.Log;

public class GiantSDKLog {
    private static final String TAG = "GiantSDK";
    private static final GiantSDKLog instance = new GiantSDKLog();

    public static GiantSDKLog getInstance() {
        return instance;
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
