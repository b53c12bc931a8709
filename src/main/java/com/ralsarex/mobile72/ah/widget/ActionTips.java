/*
 * Shows a word-wrapped black text tip in a PopupWindow next to an anchor view. makeText builds the
 * tip and sets its text. show() only queues a message for a handler on the instance's own
 * HandlerThread. That handler polls every 100 ms until the anchor reports a nonzero window
 * position. It then calls showPop, which runs preShow to configure the window, measures the text
 * and picks a screen position. A touch outside dismisses the window, and the dismiss listener
 * quits the handler thread, so showing is meant to happen once per instance.
 */
package com.ralsarex.mobile72.ah.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;

/**
 * Popup text tip placed next to an anchor view. show() posts the request to a HandlerThread that
 * each instance starts for itself and quits when the tip is dismissed.
 */
public class ActionTips {
    /**
     * Message code handled by TipsTextHandler; it is also reused for the delayed retry.
     */
    private static final int WHAT_SHOW = 1;

    protected final PopupWindow window;
    protected final View anchor;
    private Drawable background = null;
    protected final WindowManager windowManager;
    private Context mContext;
    private TextView mContentView;
    private HandlerThread mHandlerThread;
    private TipsTextHandler mHandler;

    public ActionTips(Context context, View anchor) {
        this.anchor = anchor;

        mContext = context;

        this.window = new PopupWindow(mContext);

        // ACTION_OUTSIDE only arrives because preShow makes the window outside-touchable.
        // Returning false for other events lets them reach the tip normally.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    window.dismiss();
                    handled = true;
                }

                return handled;
            }

        });

        windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        mContentView = new TextView(mContext);
        mContentView.setBackgroundResource(R.drawable.tishi_dwon);
        mContentView.setTextColor(Color.BLACK);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mContentView.setSingleLine(false);
        mContentView.setGravity(Gravity.CENTER);

        window.setContentView(mContentView);

        // Started in the constructor so that the looper exists when the handler is created on the
        // next line.
        mHandlerThread = new HandlerThread("FloatTextToast");
        mHandlerThread.start();

        mHandler = new TipsTextHandler(mHandlerThread.getLooper());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Ends the looper thread that was started in the constructor, so no further show
                // messages are processed.
                mHandlerThread.quit();
            }
        });
    }

    public void showPop() {
        preShow();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        mContentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootWidth = mContentView.getMeasuredWidth();
        int rootHeight = mContentView.getMeasuredHeight();

        windowManager.getDefaultDisplay().getWidth();

        // Places the tip's right edge at the anchor's horizontal centre; for example, anchor left
        // 100 and width 80 with tip width 60 gives 100-60+40=80, so the tip spans 80 to 140.
        int xPos = anchorRect.left - rootWidth
                + (anchor.getMeasuredWidth() / 2);
        int yPos = anchorRect.top - rootHeight;
        // When there is not enough room above the anchor, the tip goes just below it instead; for
        // example, top 50 with tip height 70 uses anchorRect.bottom.
        if (rootHeight > anchorRect.top) {
            yPos = anchorRect.bottom;
        }

        // The extra 10 pixels move the tip downward in both the above and below placements.
        window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos,
                yPos + 10);
    }

    /**
     * Sets wrap-content size, touch handling and focus again on every showing. When no background
     * was given, an empty BitmapDrawable is used.
     */
    protected void preShow() {
        if (mContentView == null)
            throw new IllegalStateException("需要为弹窗设置布局");

        if (background == null) {
            window.setBackgroundDrawable(new BitmapDrawable());
        } else {
            window.setBackgroundDrawable(background);
        }

        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        window.setTouchable(true);

        window.setFocusable(true);

        window.setOutsideTouchable(true);

        window.setContentView(mContentView);
    }

    /**
     * Only sets the text; the caller still has to call show() to display the tip.
     */
    public static ActionTips makeText(Context context, View targetView,
            String text) {
        ActionTips tips = new ActionTips(context, targetView);
        TextView contentView = tips.mContentView;
        contentView.setText(text);
        return tips;
    }

    /**
     * Returns at once; the tip appears later, from the handler thread, after the anchor has a
     * position.
     */
    public void show() {
        mHandler.sendEmptyMessage(WHAT_SHOW);
    }

    private class TipsTextHandler extends Handler {

        public TipsTextHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_SHOW:
                showInHandler();
                break;

            default:
                break;
            }
        }

    }

    /**
     * A position of (0,0) is read as "not yet laid out" by showInHandler.
     */
    private int[] getTargetViewPos() {
        int pos[] = new int[2];
        anchor.getLocationInWindow(pos);

        return pos;
    }

    // Retries until the anchor has been laid out in its window
    private void showInHandler() {
        // Reschedules itself every 100 ms while both coordinates are zero, with no cap on
        // attempts.
        int pos[] = getTargetViewPos();
        if (pos[0] == 0 && pos[1] == 0) {
            mHandler.sendEmptyMessageDelayed(WHAT_SHOW, 100);
        } else {
            showPop();
        }
    }

}
