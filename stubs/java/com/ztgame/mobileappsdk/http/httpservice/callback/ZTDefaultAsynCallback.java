// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.http.httpservice.callback;

import com.ztgame.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.ztgame.mobileappsdk.log.GiantSDKLog;

/** Runs on the main thread; the two failures are logged unless overridden. */
public abstract class ZTDefaultAsynCallback {
    private static final String TAG = "ZTHttpService";

    public abstract void onSuccess(ZTHttpBaseBean baseBean);

    public void onServerFailure(int code, String response) {
        GiantSDKLog.getInstance().i(TAG, "server failure " + code + ": " + response);
    }

    public void onNetFailure(Throwable throwable) {
        GiantSDKLog.getInstance().i(TAG, "net failure: " + throwable);
    }
}
