/*
 * Loads the share platforms from a JSON array in the app's assets and wraps each object's id,
 * name, share app id and screenshot switch in an MPlatform, keeping file order. The assets come
 * from the context that IZTLibBase holds, so that must be set before the first call.
 */
package com.evvenia.gup.sharesdk.controller;

import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.log.GiantSDKLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the platforms configured for this game from the assets.
 */
public final class MPlatformReflect {
    public static final String PLATFORM_FILE = "evvenia_shareplugin_platforms.json";

    /**
     * Returns null when the file cannot be read or parsed.
     */
    public static MPlatform[] getPlatformList() {
        try (InputStream is = IZTLibBase.getInstance().getContext().getAssets().open(PLATFORM_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole file is buffered before decoding, so multi-byte UTF-8 characters cannot be
            // split across reads.
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            MPlatform[] platforms = new MPlatform[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // getInt and getString throw when id or name is absent, which fails the whole
                // list; optString gives "" for the two optional fields.
                platforms[i] = new MPlatform(new MPlatform.MPlatformValue(item.getInt("id"), item.getString("name"),
                        item.optString("appIdShare"), item.optString("shotSharingSwitch")));
            }
            return platforms;
        } catch (Exception e) {
            // Any failure, from a missing asset to bad JSON, ends in null rather than a partial
            // list.
            GiantSDKLog.getInstance().d("MPlatformReflect", "getPlatformList: " + e.getMessage());
            return null;
        }
    }
}
