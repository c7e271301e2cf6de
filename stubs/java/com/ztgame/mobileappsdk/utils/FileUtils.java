// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public interface OnReplaceListener {
        /** Whether an existing destination is replaced. */
        boolean onReplace();
    }

    /**
     * Copies src to dest. An existing dest stays when the listener answers false; a null listener
     * replaces it. Returns whether dest holds a copy of src.
     */
    public static boolean copyFile(File src, File dest, OnReplaceListener listener) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        if (dest.exists()) {
            if (listener != null && !listener.onReplace()) {
                return true;
            }
            dest.delete();
        }
        dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
