// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    public static Bitmap getBitmap(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** The bitmap as a JPEG of the highest quality that fits in maxByteSize. */
    public static Bitmap compressByQuality(Bitmap src, long maxByteSize, boolean recycle) {
        byte[] bytes = jpeg(src, 100);
        if (bytes.length > maxByteSize) {
            // the highest quality below 100 that fits; quality 0 when none does
            bytes = jpeg(src, 0);
            int low = 0;
            int high = 99;
            while (low < high) {
                int quality = (low + high + 1) / 2;
                byte[] candidate = jpeg(src, quality);
                if (candidate.length <= maxByteSize) {
                    low = quality;
                    bytes = candidate;
                } else {
                    high = quality - 1;
                }
            }
        }
        if (recycle && !src.isRecycled()) {
            src.recycle();
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static byte[] jpeg(Bitmap src, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, boolean recycle) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return src.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (recycle && !src.isRecycled()) {
                src.recycle();
            }
        }
    }

    public static Bitmap scale(Bitmap src, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }

    /** A box blur of the given radius, done in Java (RenderScript is not used). */
    public static Bitmap renderScriptBlur(Bitmap src, float radius, boolean recycle) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, w, h, (int) radius, 1, w);
        blurLines(pixels, h, w, (int) radius, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        if (recycle && !src.isRecycled()) {
            src.recycle();
        }
        return out;
    }

    /** Averages each of count lines of len pixels (step apart; lines lineStep apart) over 2r+1. */
    private static void blurLines(int[] px, int len, int count, int r, int step, int lineStep) {
        int[][] sums = new int[4][len + 1];
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int c = px[base + i * step];
                for (int ch = 0; ch < 4; ch++) {
                    sums[ch][i + 1] = sums[ch][i] + ((c >>> (ch * 8)) & 0xff);
                }
            }
            for (int i = 0; i < len; i++) {
                int from = Math.max(0, i - r);
                int to = Math.min(len - 1, i + r);
                int c = 0;
                for (int ch = 0; ch < 4; ch++) {
                    c |= ((sums[ch][to + 1] - sums[ch][from]) / (to - from + 1)) << (ch * 8);
                }
                px[base + i * step] = c;
            }
        }
    }
}
