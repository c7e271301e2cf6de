/*
 * Sends user feedback with an attached image as a multipart POST, looks up or creates a cache
 * subdirectory for screenshots, and requests exception settings through a GET. Both network calls
 * are queued and hand their outcome to the caller's callback rather than returning it. Before the
 * upload, an image larger than 1 MiB is recompressed and written back over the same file.
 */
package com.evvenia.gup.sharesdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTConsts;
import com.ztgame.mobileappsdk.common.ZTDeviceInfo;
import com.ztgame.mobileappsdk.http.httpservice.ZTHttpService;
import com.ztgame.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.ztgame.mobileappsdk.http.httpservice.request.ZTPostFormBuilder;
import com.ztgame.mobileappsdk.log.GiantSDKLog;
import com.ztgame.mobileappsdk.utils.ImageUtils;

import java.io.File;

public final class NetHelper {

    /**
     * Size limit in bytes for the upload image: 1024 * 1024 = 1,048,576.
     */
    private static final long IMAGE_MAX = 1024 * 1024;


    public final static void feedback(String content, File img, String feedback_type, ZTDefaultAsynCallback mZTDefaultAsynCallback) {


        // A 2 MB file exceeds the limit, so it is decoded, quality-compressed toward 1,048,576
        // bytes and saved as JPEG over the caller's file. Files at or under the limit are sent
        // unchanged.
        if (img.length() > IMAGE_MAX) {
            Bitmap bitmap = ImageUtils.compressByQuality(ImageUtils.getBitmap(img), IMAGE_MAX, true);
            ImageUtils.save(bitmap, img, Bitmap.CompressFormat.JPEG, true);
        }
        ZTPostFormBuilder postFormBuilder = ZTHttpService.postForm()
                .url(ZTConsts.Config.CONFIG_SDK_APIS_URL + "/sdk-plugins/api/feedback")
                .addParams("game_id", IZTLibBase.getUserInfo().get("game_id") == null ? "" : IZTLibBase.getUserInfo().get("game_id"))
                .addParams("channel_id", IZTLibBase.getInstance().getPlatform() + "")
                .addParams("feedback_type", feedback_type)
                .addParams("content", content)
                .addParams("openid", !TextUtils.isEmpty(IZTLibBase.getUserInfo().get("accid")) ? IZTLibBase.getUserInfo().get("accid") : "")
                .addParams("imei", ZTDeviceInfo.getInstance().getDeviceId())
                .addFile("file", img);
        // Queues the request and returns at once. Success or failure arrives later on the given
        // callback.
        postFormBuilder.enqueue(mZTDefaultAsynCallback);
    }

    public static final String FEEDBACKDIR = "shotdir";

    /**
     * Returns "<external cache dir>/shotdir", creating it on first use. It returns null when
     * mkdirs fails, or when any throwable occurs, such as a null external cache directory. The
     * throwable is logged at debug level.
     */
    public static String getSaveDirectory(Context context) {
        try {
            String path = context.getExternalCacheDir().getPath() + "/" + FEEDBACKDIR;
            File dir = new File(path);
            if (dir.exists()) {
                return path;
            } else if (dir.mkdirs()) {
                return path;
            } else {
                return null;
            }
        } catch (Throwable ex) {
            GiantSDKLog.getInstance().d("FeedBackDialog", "RecordService -- getSaveDirectory: exception " + ex.getMessage());
        }
        return null;
    }

    /**
     * Sends exceptions_type and platform as query parameters to the exception endpoint, with the
     * response delivered to the callback.
     */
    public final static void getDevicesShotFileDir(String exceptons_type, String platform, ZTDefaultAsynCallback mZTDefaultAsynCallback) {
        ZTHttpService.get()
                .url(ZTConsts.Config.CONFIG_SDK_APIS_URL + "/sdk-plugins/api/exception")
                .addParams("exceptions_type", exceptons_type)
                .addParams("platform", platform)
                .enqueue(mZTDefaultAsynCallback);
    }


}
