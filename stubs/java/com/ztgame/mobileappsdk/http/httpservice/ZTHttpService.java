// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
// Requests go out for real through OkHttp.
package com.ztgame.mobileappsdk.http.httpservice;

import android.os.Handler;
import android.os.Looper;

import com.ztgame.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.ztgame.mobileappsdk.http.httpservice.request.ZTGetBuilder;
import com.ztgame.mobileappsdk.http.httpservice.request.ZTPostFormBuilder;
import com.ztgame.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ZTHttpService {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ZTPostFormBuilder postForm() {
        return new ZTPostFormBuilder();
    }

    public static ZTGetBuilder get() {
        return new ZTGetBuilder();
    }

    /**
     * Sends the request; the callback runs on the main thread: below 500 onSuccess with the status
     * and the body, 5xx onServerFailure, an I/O error onNetFailure.
     */
    public static void enqueue(Request request, final ZTDefaultAsynCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNetFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 500) {
                            callback.onServerFailure(code, body);
                        } else {
                            ZTHttpBaseBean bean = new ZTHttpBaseBean();
                            bean.errorCode = code;
                            bean.rawResponse = body;
                            callback.onSuccess(bean);
                        }
                    }
                });
            }
        });
    }
}
