// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.sharesdk;

public class GAShareType {
    public static final int GAShareTypeImage = 2;
    /** 6: BaseSharePlatformSelector.createShareGridView adds the Feedback cell for it. */
    public static final int GAShareTypeScreenshot = 6;
}
