// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.common;

import android.provider.Settings;

public class ZTDeviceInfo {
    private static final ZTDeviceInfo instance = new ZTDeviceInfo();

    public static ZTDeviceInfo getInstance() {
        return instance;
    }

    /** The device's ANDROID_ID. */
    public String getDeviceId() {
        return Settings.Secure.getString(IZTLibBase.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
