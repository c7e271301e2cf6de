/*
 * Presents share targets in a PopupWindow shown at the bottom of the anchor view, with a title row
 * (centered text plus a close icon) above a platform grid that the base class supplies. The window
 * is built lazily on the first show and reused afterwards. Whenever it closes, whether through the
 * close icon, an outside touch or dismiss(), the base class dismiss listener is told. For the
 * screenshot type, each show posts a 7-second auto-dismiss and dismiss() cancels it. release()
 * closes the window and drops its references.
 */
package com.evvenia.gup.sharesdk.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.sharesdk.GAShareType;
import com.ztgame.mobileappsdk.utils.DipUtils;
import com.ztgame.mobileappsdk.utils.LanguageUtils;

public class PopWrapSharePlatformSelector extends BaseSharePlatformSelector {
    /**
     * Null until the first show, and null again after release.
     */
    protected PopupWindow mShareWindow;
    protected View mAnchorView;
    /**
     * Stored here as well as passed to the base class. It chooses the title text and whether
     * auto-dismiss applies.
     */
    protected int type;

    /**
     * Auto-dismiss task for screenshot sharing. The null check covers a window that was released
     * before the delay ran out.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShareWindow != null) {
                dismiss();
            }
        }
    };


    /**
     * The item click listener may be null. ShareUIDelegate sets it afterwards through
     * setmItemClickListener.
     */
    public PopWrapSharePlatformSelector(Activity context, View anchorView, OnShareSelectorDismissListener listener, int type, AdapterView.OnItemClickListener itemClickListener) {
        super(context, listener, itemClickListener, type);
        mAnchorView = anchorView;
        this.type = type;
    }


    /**
     * Builds the selector with no item click listener. The two assignments repeat what the chained
     * constructor already did.
     */
    public PopWrapSharePlatformSelector(Activity context, View anchorView, OnShareSelectorDismissListener listener, int type) {
        this(context, anchorView, listener, type, null);
        mAnchorView = anchorView;
        this.type = type;
    }

    /**
     * Shows the share select PopupWindow at the bottom of the anchor view.
     * For screenshot sharing it is dismissed automatically after a delay.
     */
    @Override
    public void show() {
        LanguageUtils.updateLanguage(mContext);
        createShareWindowIfNeed();

        // A second show while the window is visible does not reposition it, but the screenshot
        // auto-dismiss below is still posted again.
        if (!mShareWindow.isShowing()) {
            mShareWindow.showAtLocation(mAnchorView, Gravity.BOTTOM, 0, 0);
        }
        if (GAShareType.GAShareTypeScreenshot == type) {
            // 7 * 1000 = 7000 ms after showing. The posted runnable is tied to the content view.
            mShareWindow.getContentView().postDelayed(mRunnable, 7 * 1000);
        }

    }

    /**
     * hides the share select PopupWindow
     */
    @Override
    public void dismiss() {

        LanguageUtils.updateLanguage(mContext);
        // removeCallbacks clears every pending post of mRunnable, including those queued by
        // repeated shows. Without it, a stale timer could close a later showing early.
        if (GAShareType.GAShareTypeScreenshot == type && mShareWindow != null) {
            mShareWindow.getContentView().removeCallbacks(mRunnable);
        }
        if (mShareWindow != null) {
            // Triggers the OnDismissListener set in createShareWindowIfNeed, which forwards to the
            // base dismiss listener.
            mShareWindow.dismiss();
        }
    }


    @Override
    public void release() {
        // Dismissing first cancels the pending auto-dismiss while the window still exists, and
        // only then is the reference dropped.
        dismiss();
        mShareWindow = null;
        super.release();
        mAnchorView = null;
    }

    /**
     * Builds the share PopupWindow (title, close button and platform grid)
     * the first time it is needed.
     */
    protected void createShareWindowIfNeed() {
        // Once built, the window is reused, so the title chosen from type is fixed for the life of
        // this selector.
        if (mShareWindow != null) {
            return;
        }
        Activity context = getContext();
        final AdapterView.OnItemClickListener itemClickListener = getItemClickListener();
        // populate the grid view with different share sources
        GridView gridView = createShareGridView(context, itemClickListener, type);
        TextView textView = new TextView(context);
        if (GAShareType.GAShareTypeScreenshot == type) {
            textView.setText(ResourceUtil.getStringIdForSDKLanguage(context, "evvenia_shareplugin_share_screenshot_to_friends"));
        } else {
            textView.setText(ResourceUtil.getStringIdForSDKLanguage(context, "evvenia_shareplugin_share_to_friends"));
        }
        // The single-argument setTextSize uses scaled pixels, so this is 14sp.
        textView.setTextSize(14);
        textView.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(context, "evvenia_shareplugin_color_title")));

        final ImageView delImageView = new ImageView(context);
        delImageView.setImageResource(ResourceUtil.getDrawableId(context, "evvenia_shareplugin_close"));
        delImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


        RelativeLayout titleLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(linearlayoutParams);


        // Title and close icon share one RelativeLayout row. The text is centered over the full
        // width, while the 25dp icon is pinned to the right edge and may overlap long titles.
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        textView.setLayoutParams(titleTextParams);
        textView.setPadding(0, DipUtils.dip2px(20, context), 0, DipUtils.dip2px(10, context));


        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(DipUtils.dip2px(25, context),
                DipUtils.dip2px(25, context));
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        delImageView.setLayoutParams(closeButtonParams);
        delImageView.setPadding(0, DipUtils.dip2px(5, context), DipUtils.dip2px(5, context), 0);


        titleLayout.addView(textView);
        titleLayout.addView(delImageView);


        // creates LinearLayout to include grid view and title

        LinearLayout outerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        outerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        outerLayout.setLayoutParams(layoutParams);
        // 10dp bottom padding below the grid. The title has 20dp top and 10dp bottom padding of
        // its own.
        outerLayout.setPadding(0, 0, 0, DipUtils.dip2px(10, context));
        outerLayout.addView(titleLayout);
        outerLayout.addView(gridView);


        // Full width, height wrapping the content, and focusable. Together with the background
        // drawable and setOutsideTouchable(true), this lets a touch outside the window dismiss it.
        mShareWindow = new PopupWindow(outerLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mShareWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "evvenia_shareplugin_color_shareboard_bg"))));
        mShareWindow.setOutsideTouchable(true);
        mShareWindow.setAnimationStyle(ResourceUtil.getStyleId(context, "evvenia_shareplugin_shareboard_animation"));
        // The listener is fetched on each dismissal, so a listener changed after creation is still
        // honored. A null listener is skipped.
        mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (getDismissListener() != null) {
                    getDismissListener().onDismiss();
                }
            }
        });
        // Goes through dismiss() rather than closing the window directly, so the screenshot timer
        // is also cancelled.
        delImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
