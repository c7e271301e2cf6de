// Stand-in for the AMap SDK (a device plus a map server), which is not in this tree: written from its callers,
// it hands on to Android's own location services.
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {
    private static boolean privacyShown;

    /** Records that the privacy notice contains the SDK and was shown. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static boolean isPrivacyShown() {
        return privacyShown;
    }
}
