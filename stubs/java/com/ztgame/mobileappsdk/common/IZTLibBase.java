// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
// The SDK core is a sign-in service; this plain stand-in signs nobody in, its login only fills getUserInfo().
package com.ztgame.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.ztgame.mobileappsdk.utils.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

public class IZTLibBase {
    /** The channel this build is published on. */
    private static final int CHANNEL_ID = 1;
    private static final IZTLibBase instance = new IZTLibBase();
    private static final Map<String, String> userInfo = new HashMap<String, String>();

    public static IZTLibBase getInstance() {
        return instance;
    }

    /** What the SDK's login fills in (game_id, accid, shotscreen, ...). */
    public static Map<String, String> getUserInfo() {
        return userInfo;
    }

    public Context getContext() {
        return ZTBaseApplication.getInstance();
    }

    public Activity getActivity() {
        return ActivityUtils.getTopActivity();
    }

    public boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getPlatform() {
        return CHANNEL_ID;
    }
}
