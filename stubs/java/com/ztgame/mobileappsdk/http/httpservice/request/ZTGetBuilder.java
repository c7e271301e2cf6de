// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.http.httpservice.request;

import com.ztgame.mobileappsdk.http.httpservice.ZTHttpService;
import com.ztgame.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** A GET whose params are the query. */
public class ZTGetBuilder {
    private HttpUrl.Builder url;

    public ZTGetBuilder url(String url) {
        this.url = HttpUrl.parse(url).newBuilder();
        return this;
    }

    public ZTGetBuilder addParams(String name, String value) {
        url.addQueryParameter(name, value);
        return this;
    }

    public void enqueue(ZTDefaultAsynCallback callback) {
        ZTHttpService.enqueue(new Request.Builder().url(url.build()).build(), callback);
    }
}
