// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.common;

public class ZTConsts {
    public static class Config {
        /** The SDK API server; the system property ztgame.sdk.apis.url points it elsewhere (README). */
        public static final String CONFIG_SDK_APIS_URL =
                System.getProperty("ztgame.sdk.apis.url", "https://apis.sdk.gamestudio.example");
    }
}
