// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.utils;

import android.app.Activity;

import com.ztgame.mobileappsdk.common.ZTBaseApplication;

public class ActivityUtils {
    /** The resumed activity, as the application tracks it. */
    public static Activity getTopActivity() {
        return ZTBaseApplication.getInstance().getTopActivity();
    }
}
