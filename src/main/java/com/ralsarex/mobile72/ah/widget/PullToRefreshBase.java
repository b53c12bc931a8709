package com.ralsarex.mobile72.ah.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;

/**
 * Vertical wrapper holding a header (pull_to_refresh_header_vertical), the refreshable view and a
 * footer built from the same layout. Pulling the content down while it shows its first row opens
 * the header; releasing past the threshold starts a refresh. With Mode.BOTH, pulling up while the
 * last row is shown does the same with the footer ("more"). setRefreshing() starts a refresh from
 * code. The refresh stays on until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static enum Mode {
        /** Pull down at the start and pull up at the end. */
        BOTH,
        /** Pull down at the start only. */
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        /** Called for a refresh from either end. */
        public void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** A pull is halved on screen, so the content follows the finger at half speed. */
    private static final float FRICTION = 2.0f;

    private static final int PULL_THRESHOLD_DP = 60;

    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_START = 1;
    private static final int DIRECTION_END = 2;

    private T mRefreshableView;

    private LoadingLayout mHeader;

    private LoadingLayout mFooter;

    private Mode mMode = Mode.PULL_FROM_START;

    private boolean mPullToRefreshEnabled = true;

    private boolean mRefreshing = false;

    private OnRefreshListener<T> mOnRefreshListener;

    private OnRefreshListener2<T> mOnRefreshListener2;

    private int mTouchSlop;

    private int mPullThreshold;

    private float mInitialY;

    private boolean mIsBeingDragged = false;

    private int mPullDirection = DIRECTION_NONE;

    private int mPullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

        mHeader = new LoadingLayout(context, false);
        addView(mHeader.mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        // The inner view is built from the same attributes as the wrapper (so list attributes set
        // in XML reach it), but the wrapper keeps the id and the visibility.
        mRefreshableView.setVisibility(View.VISIBLE);
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        mFooter = new LoadingLayout(context, true);
        addView(mFooter.mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mHeader.hide();
        mFooter.hide();
    }

    /**
     * Builds the wrapped view; it gets android.R.id.list (or another own id) so that it does not
     * share the wrapper's id.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content shows its first row, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content shows its last row, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setPullToRefreshEnabled(boolean enable) {
        mPullToRefreshEnabled = enable;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows the header in its refreshing state and calls the listener as a pull down would
     * (onRefresh or onPullDownToRefresh). Does nothing while a refresh is already on.
     */
    public final void setRefreshing() {
        if (!mRefreshing) {
            startRefresh(DIRECTION_START);
        }
    }

    /**
     * Ends the refresh: header and footer close and pulling works again.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mIsBeingDragged = false;
        mPullDirection = DIRECTION_NONE;
        mHeader.hide();
        mFooter.hide();
    }

    private void startRefresh(int direction) {
        mRefreshing = true;
        mIsBeingDragged = false;
        mPullDirection = DIRECTION_NONE;
        if (direction == DIRECTION_START) {
            mFooter.hide();
            mHeader.showRefreshing();
        } else {
            mHeader.hide();
            mFooter.showRefreshing();
        }
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (direction == DIRECTION_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private boolean isPullAllowed() {
        return mPullToRefreshEnabled && !mRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullAllowed()) {
            mIsBeingDragged = false;
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mInitialY = event.getY();
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            checkDragStart(event);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        }
        return mIsBeingDragged;
    }

    /**
     * Starts a drag once the finger has moved past the touch slop towards an end the content
     * has reached.
     */
    private void checkDragStart(MotionEvent event) {
        if (mIsBeingDragged) {
            return;
        }
        float dy = event.getY() - mInitialY;
        if (dy > mTouchSlop && isReadyForPullStart()) {
            mIsBeingDragged = true;
            mPullDirection = DIRECTION_START;
            mInitialY = event.getY();
        } else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
            mIsBeingDragged = true;
            mPullDirection = DIRECTION_END;
            mInitialY = event.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullAllowed()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mInitialY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            checkDragStart(event);
            if (mIsBeingDragged) {
                float dy = (event.getY() - mInitialY) / FRICTION;
                mPullDistance = (int) Math.max(0, mPullDirection == DIRECTION_START ? dy : -dy);
                LoadingLayout layout = mPullDirection == DIRECTION_START ? mHeader : mFooter;
                layout.showPulled(mPullDistance, mPullDistance >= mPullThreshold);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                int direction = mPullDirection;
                mPullDirection = DIRECTION_NONE;
                if (event.getAction() == MotionEvent.ACTION_UP && mPullDistance >= mPullThreshold) {
                    startRefresh(direction);
                } else {
                    mHeader.hide();
                    mFooter.hide();
                }
                mPullDistance = 0;
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * First/last row checks shared by the list and grid variants.
     */
    static boolean isAbsListViewAtStart(AbsListView view) {
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        return view.getFirstVisiblePosition() == 0
                && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    static boolean isAbsListViewAtEnd(AbsListView view) {
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        int last = view.getCount() - 1;
        View lastChild = view.getChildAt(view.getChildCount() - 1);
        return view.getLastVisiblePosition() >= last
                && lastChild.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    /**
     * The header or footer: arrow, spinner and label of pull_to_refresh_header_vertical.
     */
    private static class LoadingLayout {

        final View mView;

        private final ImageView mImage;

        private final View mProgress;

        private final TextView mText;

        private final boolean mFromBottom;

        LoadingLayout(Context context, boolean fromBottom) {
            mFromBottom = fromBottom;
            mView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, null);
            mImage = (ImageView) mView.findViewById(R.id.pull_to_refresh_image);
            mProgress = mView.findViewById(R.id.pull_to_refresh_progress);
            mText = (TextView) mView.findViewById(R.id.pull_to_refresh_text);
        }

        void hide() {
            setHeight(0);
            mView.setVisibility(View.GONE);
        }

        void showPulled(int height, boolean releaseToRefresh) {
            mView.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            // The arrow points along the pull and turns round once a release would refresh.
            boolean pointDown = mFromBottom ? releaseToRefresh : !releaseToRefresh;
            mImage.setRotation(pointDown ? 0 : 180);
            if (releaseToRefresh) {
                mText.setText(mFromBottom ? R.string.pull_to_refresh_from_bottom_release_label
                        : R.string.pull_to_refresh_release_label);
            } else {
                mText.setText(mFromBottom ? R.string.pull_to_refresh_from_bottom_pull_label
                        : R.string.pull_to_refresh_pull_label);
            }
            setHeight(height);
        }

        void showRefreshing() {
            mView.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
            mText.setText(mFromBottom ? R.string.pull_to_refresh_from_bottom_refreshing_label
                    : R.string.pull_to_refresh_refreshing_label);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        private void setHeight(int height) {
            ViewGroup.LayoutParams params = mView.getLayoutParams();
            params.height = height;
            mView.setLayoutParams(params);
        }
    }
}
