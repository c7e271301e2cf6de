/*
 * Watches MediaStore's external images for screenshots and hands each new one to a listener on the
 * main thread. register() records the start second and installs an observer whose changes trigger
 * reportNewShots, which queries images added since then, newest first, and reports paths
 * containing "screenshot" in any case. The reported set is never cleared, so a path reported once
 * is not reported again, even after a later register(). unregister() detaches the observer; a
 * change already queued is dropped.
 */
package com.evvenia.gup.sharesdk.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Watches MediaStore's external images and reports, on the main thread, each image added after
 * register() whose path names a screenshot, once, until unregister().
 */
public final class ScreenShot {
    private static final ScreenShot instance = new ScreenShot();
    private ContentResolver resolver;
    private ContentObserver observer;
    /**
     * Kept in seconds to compare with DATE_ADDED, which MediaStore stores in seconds since the
     * epoch.
     */
    private long startSeconds;
    private final Set<String> reported = new HashSet<String>();

    public interface CallbackListener {
        void onShot(String filePath);
    }

    public static ScreenShot getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier registration.
     */
    public void register(Activity activity, final CallbackListener listener) {
        // Unregistering first keeps at most one observer live, so the old listener gets no further
        // shots.
        unregister();
        resolver = activity.getContentResolver();
        startSeconds = System.currentTimeMillis() / 1000;
        // A handler on the main looper makes onChange, and so the listener, run on the main
        // thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // a change already on its way when unregister() ran is dropped
                if (observer == this) {
                    reportNewShots(listener);
                }
            }
        };
        // With descendants notified, a change on any single image URI under the collection also
        // triggers the observer.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    private void reportNewShots(CallbackListener listener) {
        // Rows added in the same second as register() still match, because the comparison is >=.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.DATE_ADDED + " >= ?", new String[]{String.valueOf(startSeconds)},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Lowercasing first lets "Pictures/Screenshots/Screenshot_2.jpg" match; add()
                // returns false for a path already reported, so repeated change events never
                // report it twice.
                if (path != null && path.toLowerCase(Locale.ROOT).contains("screenshot") && reported.add(path)) {
                    listener.onShot(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    public void unregister() {
        // A null observer means nothing is registered, so a second unregister() does nothing.
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
            resolver = null;
        }
    }
}
