/*
 * Builds the list of share targets offered in a platform picker and turns it into a GridView of
 * icon-and-title cells. The constructor reads the screen size and the platform list from
 * MPlatformReflect, filters that list, and stores ShareTarget entries in shareTargets.
 * createShareGridView later adds a Feedback entry for screenshot shares and binds the list to an
 * adapter. Subclasses implement show and dismiss, and reach the activity and listeners through the
 * getters. After release, getContext and both listener getters return null.
 */
package com.evvenia.gup.sharesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.log.GiantSDKLog;
import com.ztgame.mobileappsdk.sharesdk.GAShareType;
import com.ztgame.mobileappsdk.utils.DipUtils;

import java.util.ArrayList;

public abstract class BaseSharePlatformSelector {
    protected Activity mContext;
    private OnShareSelectorDismissListener mDismissListener;
    private AdapterView.OnItemClickListener mItemClickListener;
    /**
     * Pixel size of the default display, read once in the constructor. createShareGridView
     * compares the grid width against screenwidth, so a rotation after construction does not
     * change this value.
     */
    protected int screenwidth, screenheight;
    private static final String TAG = "GiantSDKShareUI";
    private static final String CLASSTAG = "BaseSharePlatformSelector";

    /**
     * Drops the activity and listener references. shareTargets and the screen sizes keep their
     * values.
     */
    public void release() {
        mContext = null;
        mDismissListener = null;
        mItemClickListener = null;
    }

    /**
     * One grid cell. type is the platform id, and titleId and iconId are resource ids resolved
     * through the SDK context when the target is built.
     */
    public static class ShareTarget {
        public int type;
        public String name;
        public int titleId;
        public int iconId;

        public ShareTarget(int type, String name) {
            this.type = type;
            this.name = name;
            // Types with no case here (6, 9, 11 to 13, 17 to 20, negatives, and anything above 21)
            // leave titleId and iconId at 0. getView then uses those ids inside its try block, so
            // a failure there is only logged.
            switch (type) {
                case 0:
                    // Type 0 is the entry that createShareGridView appends for screenshot shares.
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_feedback"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_feedback"));
                    break;
                case 1:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_wx"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_wechat"));
                    break;
                case 2:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_wxline"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_wxcircle"));
                    break;
                case 3:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_qq"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_qq"));
                    break;
                case 4:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_qqzone"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_qzone"));
                    break;
                case 5:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_weibo"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_weibo"));
                    break;
                case 7:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_facebook"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_facebook"));
                    break;
                case 8:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_line"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_line"));
                    break;
                case 10:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_twitter"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_twitter"));
                    break;
                case 21:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_fanbook"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_fanbook"));
                    break;
                case 14:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_douyin"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_douyin"));
                    break;
                case 15:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_douyinim"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_douyinim"));
                    break;
                case 16:
                    init(ResourceUtil.getStringIdForSDKLanguage(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_string_login_douyindaily"), ResourceUtil.getDrawableId(IZTLibBase.getInstance().getContext(), "evvenia_shareplugin_douyindaily"));
                    break;
            }
        }

        private void init(int titleId, int iconId) {
            this.titleId = titleId;
            this.iconId = iconId;
        }
    }

    /**
     * Starts empty, so it is still empty if the constructor returns early on a null platform list.
     * Otherwise the constructor replaces it with a fresh list.
     */
    private ArrayList<ShareTarget> shareTargets = new ArrayList<>();

    public interface OnShareSelectorDismissListener {
        public void onDismiss();
    }

    /**
     * Fills shareTargets in platform-list order, and the platform id becomes the ShareTarget type.
     * dismissListener and itemClickListener are only stored here. The grid takes its listener from
     * createShareGridView's own argument.
     */
    public BaseSharePlatformSelector(Activity context, OnShareSelectorDismissListener dismissListener, AdapterView.OnItemClickListener itemClickListener, int shareType) {
        // Read before the null check, so screenwidth and screenheight are set even when no targets
        // are built.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        screenheight = dm.heightPixels;
        screenwidth = dm.widthPixels;
        mContext = context;
        mDismissListener = dismissListener;
        mItemClickListener = itemClickListener;

        MPlatform[] platforms = MPlatformReflect.getPlatformList();
        if (platforms == null) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":" + "BaseSharePlatformSelector -- arrayList null");
            return;
        }
        int len = platforms.length;
        shareTargets = new ArrayList<>();
        // Any exception ends the loop. Targets added before it are kept, and the error is only
        // logged.
        try {
            for (int i = 0; i < len; i++) {
                MPlatform platform = platforms[i];
                // Only the exact value "1" skips a platform, and only for screenshot shares. Any
                // other value, empty or null, keeps it.
                if (GAShareType.GAShareTypeScreenshot == shareType
                        && !TextUtils.isEmpty(platform.getmPlatformValue().getmMShotSharingSwitch())
                        && "1".equals(platform.getmPlatformValue().getmMShotSharingSwitch())) {
                    continue;
                }
                // A platform needs a non-empty share app id to be listed at all, whatever the
                // share type.
                if (!TextUtils.isEmpty(platform.getmPlatformValue().getmAppID_Share())) {
                    Log.d(TAG, CLASSTAG + ": " + Build.MODEL);
                    // QQ (3) and QZone (4) are not offered on this device model
                    if ("V1824BA".equals(Build.MODEL)
                            && (platform.getmPlatformValue().getmId() == 3
                            || platform.getmPlatformValue().getmId() == 4)) {
                        continue;
                    }
                    shareTargets.add(new ShareTarget(
                            platform.getmPlatformValue().getmId(),
                            platform.getmPlatformValue().getmName()));
                }

            }
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":" + "BaseSharePlatformSelector exception " + e.getMessage());
        }
    }

    /**
     * With the screenshot share type a Feedback entry is appended to shareTargets, and each such
     * call appends another one. Grid positions follow shareTargets order.
     */
    protected GridView createShareGridView(final Context context, AdapterView.OnItemClickListener itemClickListener, int sharePlatformType) {
        GridView gridview = new GridView(context);
        if (GAShareType.GAShareTypeScreenshot == sharePlatformType) {
            shareTargets.add(new ShareTarget(0, "Feedback"));
        }
        // The adapter is backed by shareTargets itself, so grid position n is shareTargets element
        // n. That is the position the item click listener receives.
        ArrayAdapter<ShareTarget> adapter = new ArrayAdapter<ShareTarget>(
                context, 0, shareTargets) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new cell is inflated on every call, and convertView is not reused.
                View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil.getLayoutId(context, "evvenia_shareplugin_socialize_shareboard_item"), parent, false);
                // Clears the item layout's own background, leaving the pressed and selected look
                // to the grid selector set below.
                view.setBackgroundDrawable(null);
                //加载自定义视图
                ImageView iv = view.findViewById(ResourceUtil.getId(context, "evvenia_shareplugin_shareboard_image"));
                TextView titleTv = view.findViewById(ResourceUtil.getId(context, "evvenia_shareplugin_shareboard_pltform_name"));
                // A title id of 0 or a missing view ends up in the catch. The cell is still
                // returned, with whatever was set before the failure.
                try {
                    ShareTarget platform = getItem(position);
                    iv.setImageResource(platform.iconId);
                    titleTv.setText(platform.titleId);
                } catch (Exception e) {
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":" + "createShareGridView exception " + e.getMessage());
                }
                return view;
            }

        };

        gridview.setNumColumns(GridView.AUTO_FIT);
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        int columnCount;
        // smallestScreenWidthDp is the same in both orientations, so the column count is too.
        // Above 400 dp there is one column per full 100 dp: 600 gives 6 and 401 gives 4. At 400 or
        // less the count is fixed at 4.
        int sw = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (sw > 400) {
            columnCount = sw / 100;
        } else {
            columnCount = 4;
        }
        // Columns split the smallest width after dip2px conversion. For example, 360 dp converted
        // to 1080 px, with 4 columns, gives 270 px per column.
        int columnWidth = (DipUtils.dip2px(sw, context)) / columnCount;
        gridview.setColumnWidth(columnWidth);
        // One column width per target. For example, 5 targets of 270px give 1350, which exceeds
        // a 1080px screen width and becomes MATCH_PARENT.
        int width = columnWidth * shareTargets.size();
        // A grid that fits keeps the exact width of its cells. A wider one is capped at the
        // parent's width, and AUTO_FIT wraps the cells onto more rows.
        if (width > screenwidth) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        gridview.setLayoutParams(new ViewGroup.LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT));

        gridview.setSelector(ResourceUtil.getDrawableId(context, "evvenia_shareplugin_shareboard_item_background"));
        gridview.setAdapter(adapter);
        // The listener passed in handles taps, not mItemClickListener.
        gridview.setOnItemClickListener(itemClickListener);

        return gridview;
    }

    /**
     * Subclasses decide how the picker appears. They can reach the dismiss listener through
     * getDismissListener.
     */
    public abstract void show();

    public abstract void dismiss();

    public Activity getContext() {
        return mContext;
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    /**
     * Changes only what getItemClickListener returns. A grid already created keeps the listener it
     * was given.
     */
    public void setmItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public OnShareSelectorDismissListener getDismissListener() {
        return mDismissListener;
    }
}
