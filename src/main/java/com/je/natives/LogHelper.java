/*
 * Thin wrappers over android.util.Log: logD and logE under one fixed tag, d under the caller's
 * tag.
 */
package com.je.natives;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "JeNatives";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
