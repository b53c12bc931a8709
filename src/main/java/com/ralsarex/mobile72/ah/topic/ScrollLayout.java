/*
 * Keeps one page index, mCurScreen, and turns touches into horizontal scrolling: drags move the
 * view directly within the page range, and on release a fling or the nearest page picks the
 * target, which the Scroller animates to through computeScroll. onLayout lines the visible
 * children up left to right and restores the current page's scroll; setToScreen and each snap
 * report the page to the listener.
 */
package com.ralsarex.mobile72.ah.topic;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: every child is one screen wide and the children sit side by side. A swipe
 * moves to the neighbouring page (or back), setToScreen jumps to a page at once, and the
 * PageListener hears the page each move ends on.
 */
public class ScrollLayout extends ViewGroup {

    /**
     * Called with the page index after setToScreen and after each snap at the end of a touch, even
     * when the page did not change.
     */
    public interface PageListener {
        public void page(int page);
    }

    /**
     * Page count shared between the topic screen and its pages.
     */
    public static class Configure {

        /**
         * Static, so one count is shared by every screen in the process until init sets it back to
         * zero.
         */
        public static int countPages = 0;

        /**
         * Starts a screen with no pages counted.
         */
        public static void init(Activity activity) {
            countPages = 0;
        }
    }

    /** A fling faster than this (px/s) turns the page even when moved less than half a page. */
    private static final int SNAP_VELOCITY = 600;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    private Scroller mScroller;

    private VelocityTracker mVelocityTracker;

    private int mCurScreen = 0;

    private int mTouchState = TOUCH_STATE_REST;

    private int mTouchSlop;

    private float mLastMotionX;

    private PageListener mPageListener;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
    }

    /**
     * Each child is measured with this layout's own specs, so with an exact width every page is as
     * wide as the layout, which the page math of index times getWidth relies on.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
        // The scroll is reset only when no animation runs, so a relayout during a snap does not
        // cut it short; with no children mCurScreen stays as it was.
        if (mScroller.isFinished()) {
            // Pages may have been removed since the last layout.
            if (count > 0) {
                mCurScreen = clampScreen(mCurScreen);
            }
            scrollTo(mCurScreen * getWidth(), 0);
        }
    }

    /**
     * Shows the page at once, without animation.
     */
    public void setToScreen(int whichScreen) {
        whichScreen = clampScreen(whichScreen);
        mScroller.forceFinished(true);
        mCurScreen = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);
        notifyPage();
    }

    private void snapToScreen(int whichScreen) {
        whichScreen = clampScreen(whichScreen);
        int delta = whichScreen * getWidth() - getScrollX();
        if (delta != 0) {
            // The animation takes two milliseconds per pixel: moving one 480 px page lasts 960 ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        }
        mCurScreen = whichScreen;
        invalidate();
        notifyPage();
    }

    private void snapToDestination() {
        int screenWidth = getWidth();
        // Rounds to the nearest page: with width 480, scrollX 700 gives (700+240)/480 = 1 and
        // scrollX 730 gives 970/480 = 2.
        snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
    }

    private int clampScreen(int whichScreen) {
        return Math.max(0, Math.min(whichScreen, getChildCount() - 1));
    }

    private void notifyPage() {
        if (mPageListener != null) {
            mPageListener.page(mCurScreen);
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller still runs, each draw moves to its next position and asks for another
        // frame, which drives the snap animation.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
            return true;
        }
        float x = ev.getX();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = x;
            // A touch that lands during a snap animation is taken at once, so onTouchEvent can
            // stop the animation.
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            break;
        case MotionEvent.ACTION_MOVE:
            // mLastMotionX is not updated here, so the slop is measured from the down point and
            // the first drag step in onTouchEvent covers the whole distance moved so far.
            if (Math.abs(mLastMotionX - x) > mTouchSlop) {
                mTouchState = TOUCH_STATE_SCROLLING;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouchState = TOUCH_STATE_REST;
            break;
        }
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger moves left, which scrolls toward later pages; the target
            // stays between 0 and the last page's start, e.g. 3 pages of 480 px allow 0 to 960.
            int deltaX = (int) (mLastMotionX - x);
            mLastMotionX = x;
            int maxScroll = (getChildCount() - 1) * getWidth();
            int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
            scrollTo(target, 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Velocity in pixels per second; positive means the finger moved right, which goes
            // back a page unless already on the first.
            mVelocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) mVelocityTracker.getXVelocity();
            if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                snapToScreen(mCurScreen - 1);
            } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                snapToScreen(mCurScreen + 1);
            } else {
                // A slow release, or a fling beyond the first or last page, settles on whichever
                // page is nearest.
                snapToDestination();
            }
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            mTouchState = TOUCH_STATE_REST;
            break;
        }
        return true;
    }
}
