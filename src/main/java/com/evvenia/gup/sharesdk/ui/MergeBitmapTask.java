/*
 * Turns a screenshot into a framed share image off the main thread, then shares it. doInBackground
 * copies the shared file into the save directory, decodes it, and builds a new bitmap. That bitmap
 * holds a blurred full-size copy as background, a logo at the top left, a QR image at the bottom
 * right, and a shrunken screenshot in a white shadowed frame. onPostExecute, on the main thread,
 * writes that bitmap as JPEG over the copied file's path, points shareParams at it, and hands it
 * to MShareSDK for platName as an image share. Any failure means no share, and the error is only
 * printed or logged.
 */
package com.evvenia.gup.sharesdk.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.log.GiantSDKLog;
import com.ztgame.mobileappsdk.sharesdk.GAShareParams;
import com.ztgame.mobileappsdk.sharesdk.GAShareType;
import com.ztgame.mobileappsdk.utils.FileUtils;
import com.ztgame.mobileappsdk.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MergeBitmapTask extends AsyncTask<String, Void, Bitmap> {
    private String platName;
    /**
     * onPostExecute replaces this object's media with the merged file, so the caller's params
     * point at the new image afterwards.
     */
    private GAShareParams shareParams;

    public MergeBitmapTask(String platName, GAShareParams shareParams) {
        this.platName = platName;
        this.shareParams = shareParams;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            // This is the same path that onPostExecute later overwrites with the merged JPEG.
            File file = new File(NetHelper.getSaveDirectory(IZTLibBase.getInstance().getContext()) + "/" + shareParams.getFile().getName());
            FileUtils.copyFile(shareParams.getFile(), file, null);
            // The SDK's orientation flag picks the landscape or portrait constants in mergeBitmap.
            return mergeBitmap(ImageUtils.getBitmap(file), IZTLibBase.getInstance().getContext(), IZTLibBase.getInstance().isLandscape());
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Any failure in doInBackground returns null, which ends the task without sharing.
        if (null == bitmap) {
            return;
        }
        try {
            File file = new File(NetHelper.getSaveDirectory(IZTLibBase.getInstance().getActivity()) + "/" + shareParams.getFile().getName());
            ImageUtils.save(bitmap, file, Bitmap.CompressFormat.JPEG, true);
            shareParams.setObjMedia(file);
            // Always shared as an image type, whatever type the original request had.
            MShareSDK.getInstance().doShare(IZTLibBase.getInstance().getActivity(), platName, shareParams, GAShareType.GAShareTypeImage);
        } catch (Throwable t) {
            GiantSDKLog.getInstance().d("MergeBitmapTask", "MergeBitmapTask -- MergeBitmapTask: exception " + t.getMessage());
        }
    }

    /**
     * The output has the blurred bitmap's size and config. Take a 1920x1080 landscape image as the
     * worked example. The border is 32, the logo 260x313, the QR image 274x313 with 17.28 margins,
     * and the screenshot 1248x702.
     */
    private static Bitmap mergeBitmap(Bitmap backgroundBitmap, Context context, boolean isHorizontal) {
        // blurred copy of the screenshot is used as the canvas background
        Bitmap bg = ImageUtils.renderScriptBlur(backgroundBitmap, 24, false);
        int ww = bg.getWidth();
        int wh = bg.getHeight();

        // sizes are fractions of the image height, the screenshot uses width and height
        float scale_border = 0.03f;
        float scale_qr_right = 0.016f;
        float scale_qr_bottom;
        float scale_logo_h;
        float logoWidthHeightRatio;
        float scale_qr_h;
        float qrWidthHeightRatio;
        float scale_screenshot;

        if (isHorizontal) {
            scale_qr_bottom = 0.016f;
            scale_logo_h = 0.29f;
            logoWidthHeightRatio = 0.833f;
            scale_qr_h = 0.29f;
            qrWidthHeightRatio = 0.878f;
            scale_screenshot = 0.65f;
        } else {
            scale_qr_bottom = 0.015f;
            scale_logo_h = 0.13f;
            logoWidthHeightRatio = 2.245f;
            scale_qr_h = 0.15f;
            qrWidthHeightRatio = 0.888f;
            scale_screenshot = 0.6f;
            scale_border = 0.016f;
            scale_qr_right = 0.03f;
        }

        // Casts truncate, so 0.03 × 1080 = 32.4 gives a border of 32.
        int border = (int) (scale_border * wh);
        int logo_h = (int) (scale_logo_h * wh);
        int logo_w = (int) (logo_h * logoWidthHeightRatio);
        float qr_bottom = scale_qr_bottom * wh;
        float qr_right = scale_qr_right * wh;
        int qr_h = (int) (scale_qr_h * wh);
        int qr_w = (int) (qr_h * qrWidthHeightRatio);
        int screenshot_w = (int) (ww * scale_screenshot);
        int screenshot_h = (int) (wh * scale_screenshot);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        // The gray shadow of radius 10 is drawn around the white frame rectangle.
        p.setShadowLayer(10, 0, 0, Color.GRAY);

        // Drawing order matters. The background goes first, then logo and QR, then the frame, and
        // the screenshot last so it covers the frame's inside.
        Bitmap target = Bitmap.createBitmap(ww, wh, bg.getConfig());
        Canvas canvas = new Canvas(target);
        Matrix m = new Matrix();
        canvas.drawBitmap(bg, m, null);
        if (isHorizontal) {
            int doubleBorder = border * 2;
            // centers the framed screenshot in the space between logo and QR code
            int offset = (int) ((ww - logo_w - qr_w - screenshot_w - qr_right - doubleBorder) / 2.0f);
            Bitmap logo_bitmap = ImageUtils.scale(getImageFromAssetsFile(context, "giant_shareplugin_screenshot_logo_l.png"), logo_w, logo_h);
            canvas.drawBitmap(logo_bitmap, 0f, 0f, null);

            Bitmap qr_bitmap = ImageUtils.scale(getImageFromAssetsFile(context, "giant_shareplugin_screenshot_qr_l.png"), qr_w, qr_h);
            // Anchored by its right and bottom margins. With the landscape numbers, x = 1920 − 274
            // − 17.28 = 1628.72 and y = 1080 − 313 − 17.28 = 749.72.
            canvas.drawBitmap(qr_bitmap, ww - qr_w - qr_right, wh - qr_h - qr_bottom, null);

            // 1080 high gives top 189, so the frame spans 157 to 923 vertically and 288 to 1600
            // horizontally.
            int top = (wh - screenshot_h) / 2;
            // The frame reaches one border beyond the screenshot on every side.
            canvas.drawRect(logo_w + offset, top - border, logo_w + screenshot_w + doubleBorder + offset, top + screenshot_h + border, p);

            Bitmap screenshot_bitmap = ImageUtils.scale(backgroundBitmap, screenshot_w, screenshot_h);
            // Drawn at x = 260 + 32 + 28 = 320, so it ends at 1568, one border inside the frame's
            // right edge at 1600.
            canvas.drawBitmap(screenshot_bitmap, logo_w + border + offset, top, null);
        } else {
            int doubleBorder = border * 2;
            // centers the framed screenshot in the space between logo and QR code
            int offset = (int) ((wh - logo_h - qr_h - screenshot_h - qr_bottom - doubleBorder) / 2.0f);
            Bitmap logo_bitmap = ImageUtils.scale(getImageFromAssetsFile(context, "giant_shareplugin_screenshot_logo_p.png"), logo_w, logo_h);
            canvas.drawBitmap(logo_bitmap, 0f, 0f, null);

            Bitmap qr_bitmap = ImageUtils.scale(getImageFromAssetsFile(context, "giant_shareplugin_screenshot_qr_p.png"), qr_w, qr_h);
            canvas.drawBitmap(qr_bitmap, ww - qr_w - qr_right, wh - qr_h - qr_bottom, null);

            // Horizontally centered. With 1080 wide, left is 216 and the frame spans 186 to 894
            // across and 320 to 1532 down. The screenshot then starts at y = 249 + 30 + 71 = 350.
            int left = (ww - screenshot_w) / 2;
            canvas.drawRect(left - border, logo_h + offset, left + screenshot_w + border, logo_h + screenshot_h + doubleBorder + offset, p);

            Bitmap screenshot_bitmap = ImageUtils.scale(backgroundBitmap, screenshot_w, screenshot_h);
            canvas.drawBitmap(screenshot_bitmap, left, logo_h + border + offset, null);
        }

        return target;
    }

    /**
     * Returns null when the asset cannot be opened or read, and the IOException is only printed.
     */
    private static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }
}
