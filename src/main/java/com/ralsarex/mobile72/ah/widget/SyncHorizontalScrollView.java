package com.ralsarex.mobile72.ah.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * Horizontal tab strip that shows a left arrow while tabs are hidden to the left and a right
 * arrow while tabs are hidden to the right.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private View mNavLayout;

    private ImageView mLeftArrow;

    private ImageView mRightArrow;

    private int mWindowWidth;

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * navLayout is the scrolled content (the tab row); the activity gives the screen width used
     * until the strip has been laid out.
     */
    public void setNavAndArrows(View navLayout, ImageView leftArrow, ImageView rightArrow, Activity activity) {
        mNavLayout = navLayout;
        mLeftArrow = leftArrow;
        mRightArrow = rightArrow;
        mWindowWidth = activity.getResources().getDisplayMetrics().widthPixels;
        updateArrows(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateArrows(l);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateArrows(getScrollX());
    }

    private void updateArrows(int scrollX) {
        if (mNavLayout == null) {
            return;
        }
        int visibleWidth = getWidth() > 0 ? getWidth() : mWindowWidth;
        int contentWidth = mNavLayout.getWidth();
        mLeftArrow.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
        mRightArrow.setVisibility(scrollX + visibleWidth < contentWidth ? View.VISIBLE : View.GONE);
    }
}
