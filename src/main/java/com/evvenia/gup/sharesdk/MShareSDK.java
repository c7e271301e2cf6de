/*
 * Turns a share request into an Android send intent for one platform named in the asset config and
 * starts it through a system chooser titled with that platform's name. doShare looks the name up
 * with findPlatform, which rereads the list from MPlatformReflect on every call, then fills either
 * an image stream or a text body depending on the share type.
 */
package com.evvenia.gup.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.ztgame.mobileappsdk.log.GiantSDKLog;
import com.ztgame.mobileappsdk.sharesdk.GAShareParams;
import com.ztgame.mobileappsdk.sharesdk.GAShareType;

/**
 * Hands a share to a configured platform as an Android share started from the activity. The
 * platforms' own apps and SDKs take it from there.
 */
public final class MShareSDK {
    private static final String TAG = "MShareSDK";
    /**
     * Created eagerly and holds no state, so every caller shares the one instance.
     */
    private static final MShareSDK instance = new MShareSDK();

    public static MShareSDK getInstance() {
        return instance;
    }

    /**
     * Image and screenshot types send the media file, other types the title, text and target URL.
     * An unknown platform name is logged and starts nothing.
     */
    public void doShare(Activity activity, String platName, GAShareParams shareParams, int type) {
        // Null covers both an unknown name and a config that could not be read.
        MPlatform.MPlatformValue platform = findPlatform(platName);
        if (platform == null) {
            GiantSDKLog.getInstance().d(TAG, "doShare: unknown platform " + platName);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (GAShareType.GAShareTypeImage == type || GAShareType.GAShareTypeScreenshot == type) {
            intent.setType("image/*");
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // the provider with this authority declares.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".shareprovider", shareParams.getFile()));
            // Without the read grant the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, shareParams.getTitle());
            // A null or empty text becomes "" and the URL is appended on its own line: text "hi"
            // with URL "u" gives "hi\nu", empty text gives "u", and neither gives "".
            String text = TextUtils.isEmpty(shareParams.getText()) ? "" : shareParams.getText();
            if (!TextUtils.isEmpty(shareParams.getTargetUrl())) {
                text = TextUtils.isEmpty(text) ? shareParams.getTargetUrl() : text + "\n" + shareParams.getTargetUrl();
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        GiantSDKLog.getInstance().d(TAG, "doShare: " + platName + ", type " + type);
        activity.startActivity(Intent.createChooser(intent, platform.getmName()));
    }

    private static MPlatform.MPlatformValue findPlatform(String platName) {
        // A null list skips the loop, so an unreadable config makes every name unknown.
        MPlatform[] platforms = MPlatformReflect.getPlatformList();
        if (platforms != null) {
            for (MPlatform platform : platforms) {
                // The match is exact and case-sensitive, and with duplicate names the first entry
                // in file order wins.
                if (platform.getmPlatformValue().getmName().equals(platName)) {
                    return platform.getmPlatformValue();
                }
            }
        }
        return null;
    }
}
