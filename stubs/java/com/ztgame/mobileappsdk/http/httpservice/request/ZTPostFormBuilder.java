// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.http.httpservice.request;

import com.ztgame.mobileappsdk.http.httpservice.ZTHttpService;
import com.ztgame.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A multipart form POST. */
public class ZTPostFormBuilder {
    private String url;
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public ZTPostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public ZTPostFormBuilder addParams(String name, String value) {
        body.addFormDataPart(name, value);
        return this;
    }

    public ZTPostFormBuilder addFile(String name, File file) {
        body.addFormDataPart(name, file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
        return this;
    }

    public void enqueue(ZTDefaultAsynCallback callback) {
        ZTHttpService.enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }
}
