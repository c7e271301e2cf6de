/*
 * A process-wide singleton that routes share requests to popup selectors. Ordinary types open a
 * share selector at once and pass the chosen platform to MShareSDK. The screenshot type instead
 * registers a screenshot listener. When a shot is taken in the same activity, that listener builds
 * new share params around the image file and opens a separate screenshot selector. Each selector
 * clears its own field from its dismiss listener, so the next request builds a fresh one.
 * shotShareParams carries the latest shot from the screenshot callback to the click listener.
 * onDestroy releases both selectors and unregisters the listener.
 */
package com.evvenia.gup.sharesdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTBaseApplication;
import com.ztgame.mobileappsdk.log.GiantSDKLog;
import com.ztgame.mobileappsdk.sharesdk.GAShareParams;
import com.ztgame.mobileappsdk.sharesdk.GAShareType;
import com.ztgame.mobileappsdk.utils.ActivityUtils;

import java.io.File;

public final class ShareUIDelegate {
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static ShareUIDelegate instance;
    private BaseSharePlatformSelector mSharePlatformSelector;
    private BaseSharePlatformSelector mShotPlatformSelector;
    /**
     * Overwritten on every accepted screenshot. The click listener always reads the latest value.
     */
    private GAShareParams shotShareParams;

    public static ShareUIDelegate getInstance() {
        if (instance == null) {
            synchronized (ShareUIDelegate.class) {
                if (instance == null) {
                    instance = new ShareUIDelegate();
                }
            }
        }
        return instance;
    }


    public void shareWithUI(final Activity activity, final GAShareParams shareParams, final int type) {
        // Nothing is shown now for screenshots. A selector appears only later, from the screenshot
        // callback.
        if (GAShareType.GAShareTypeScreenshot == type) {
            shareSystemScreenCapture(activity, shareParams);
        } else {
            shareUI(activity, shareParams, type, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    // Grid items are ShareTarget objects. The target's name selects the platform
                    // passed to doShare.
                    BaseSharePlatformSelector.ShareTarget target = (BaseSharePlatformSelector.ShareTarget) adapterView.getItemAtPosition(position);
                    MShareSDK.getInstance().doShare(activity, target.name, shareParams, type);
                    // Dismissing runs this selector's dismiss listener, which releases it and
                    // nulls the field.
                    if (mSharePlatformSelector != null) {
                        mSharePlatformSelector.dismiss();
                    }
                }
            });
        }

    }

    public void shareSystemScreenCapture(final Activity activity, final GAShareParams shareParams) {
        // When user info has "shotscreen" equal to "1", no screenshot listener is registered.
        if (!TextUtils.isEmpty(IZTLibBase.getUserInfo().get("shotscreen"))) {
            if ("1".equals(IZTLibBase.getUserInfo().get("shotscreen"))) {
                return;
            }
        }
        ScreenShot.getInstance().register(activity, new ScreenShot.CallbackListener() {
            @Override
            public void onShot(final String filePath) {

                // Shots are ignored when getAppCount reports zero or less, or when the top
                // activity is not the one passed at registration.
                if (ZTBaseApplication.getInstance().getAppCount() <= 0) {
                    return;
                }
                if (!ActivityUtils.getTopActivity().equals(activity)) {
                    return;
                }
                // New params for each shot: the media is the screenshot file, and title, target
                // URL and text are copied from the params given at registration.
                shotShareParams = new GAShareParams();
                shotShareParams.setObjMedia(new File(filePath));
                shotShareParams.setTitle(shareParams.getTitle());
                shotShareParams.setTargetUrl(shareParams.getTargetUrl());
                shotShareParams.setText(shareParams.getText());


                shareUI(activity, shotShareParams, GAShareType.GAShareTypeScreenshot, itemClickListener);


            }
        });
    }

    /**
     * Shared click listener for the screenshot selector. It reads shotShareParams at click time.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
            final BaseSharePlatformSelector.ShareTarget shareTarget = (BaseSharePlatformSelector.ShareTarget) adapterView.getItemAtPosition(position);
            // type 0 is the feedback entry
            if (shareTarget.type == 0) {
                // The dialog opens on whatever activity is on top at click time. Every other
                // target is instead handed, by name, to a MergeBitmapTask along with the
                // screenshot params.
                new FeedBackDialog(ActivityUtils.getTopActivity(), shotShareParams).show();
            } else {
                GiantSDKLog.getInstance().d("onItemClick-" + shareTarget.name);
                new MergeBitmapTask(shareTarget.name, shotShareParams).execute();
            }
            if (mShotPlatformSelector != null) {
                mShotPlatformSelector.dismiss();
            }

        }
    };

    /**
     * Any throwable is printed and swallowed, so a failure leaves no selector shown. The listener
     * is set on every call, so a reused selector acts for the newest activity and params.
     */
    private void shareUI(final Activity activity, final GAShareParams shareParams, final int type, AdapterView.OnItemClickListener itemClickListener) {
        try {

            if (GAShareType.GAShareTypeScreenshot == type) {
                if (mShotPlatformSelector == null) {
                    // Anchored to the activity's decor view. Its dismiss listener releases the
                    // selector and clears the field, so the next screenshot builds a new selector
                    // with a new window.
                    mShotPlatformSelector = new PopWrapSharePlatformSelector(activity, activity.getWindow().getDecorView(),
                            new BaseSharePlatformSelector.OnShareSelectorDismissListener() {
                                @Override
                                public void onDismiss() {
                                    if (mShotPlatformSelector != null) {
                                        mShotPlatformSelector.release();
                                        mShotPlatformSelector = null;
                                    }
                                }
                            }, type);
                }
                mShotPlatformSelector.setmItemClickListener(itemClickListener);
                mShotPlatformSelector.show();
            } else {
                if (mSharePlatformSelector == null) {
                    mSharePlatformSelector = new PopWrapSharePlatformSelector(activity, activity.getWindow().getDecorView(),
                            new BaseSharePlatformSelector.OnShareSelectorDismissListener() {
                                @Override
                                public void onDismiss() {
                                    if (mSharePlatformSelector != null) {
                                        mSharePlatformSelector.release();
                                        mSharePlatformSelector = null;
                                    }
                                }
                            }, type);
                }
                mSharePlatformSelector.setmItemClickListener(itemClickListener);
                mSharePlatformSelector.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Releases both selectors and stops screenshot detection. A later screenshot share must
     * register again through shareSystemScreenCapture.
     */
    public void onDestroy() {
        if (mShotPlatformSelector != null) {
            mShotPlatformSelector.release();
            mShotPlatformSelector = null;
        }
        if (mSharePlatformSelector != null) {
            mSharePlatformSelector.release();
            mSharePlatformSelector = null;
        }
        ScreenShot.getInstance().unregister();
    }
}
