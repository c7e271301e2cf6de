package com.evvenia.gup.sharesdk.controller;

/**
 * One share platform configured for this game.
 */
public class MPlatform {
    private final MPlatformValue mPlatformValue;

    public MPlatform(MPlatformValue platformValue) {
        mPlatformValue = platformValue;
    }

    public MPlatformValue getmPlatformValue() {
        return mPlatformValue;
    }

    public static class MPlatformValue {
        private final int mId;
        private final String mName;
        private final String mAppID_Share;
        private final String mMShotSharingSwitch;

        public MPlatformValue(int id, String name, String appIdShare, String shotSharingSwitch) {
            mId = id;
            mName = name;
            mAppID_Share = appIdShare;
            mMShotSharingSwitch = shotSharingSwitch;
        }

        public int getmId() {
            return mId;
        }

        public String getmName() {
            return mName;
        }

        /**
         * Empty when the game has no share registration on this platform.
         */
        public String getmAppID_Share() {
            return mAppID_Share;
        }

        /**
         * "1" leaves the platform out of the screenshot picker.
         */
        public String getmMShotSharingSwitch() {
            return mMShotSharingSwitch;
        }
    }
}
