/*
 * Draws a two-state switch from three drawables and flips it on tap. onMeasure asks for the
 * frame's own size, onDraw paints bottom, frame and knob in that order from mSwitchOn, and a touch
 * ends in performClick, which flips the state, redraws and then notifies the OnChangeListener.
 */
package com.ralsarex.mobile72.ah.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralsarex.mobile72.ah.R;

/**
 * On/off switch: a frame with the knob at the left (off) or at the right (on, over the coloured
 * bottom). A tap flips it and calls the OnChangeListener; setSwitchOn only changes the state
 * shown and calls no listener.
 */
public class SwitchButton extends View {

    public interface OnChangeListener {
        public void onChange(SwitchButton sb, boolean state);
    }

    private static final int DEFAULT_WIDTH_DP = 60;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private boolean mSwitchOn = false;

    private OnChangeListener mListener;

    private Drawable mFrame;

    private Drawable mBottom;

    private Drawable mKnob;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFrame = context.getResources().getDrawable(R.drawable.switch_frame);
        mBottom = context.getResources().getDrawable(R.drawable.switch_bottom);
        mKnob = context.getResources().getDrawable(R.drawable.switch_btn_pressed);
        setClickable(true);
    }

    public void setSwitchOn(boolean on) {
        mSwitchOn = on;
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // A frame without intrinsic size falls back to 60x30 dp; at density 2.0 that asks for
        // 120x60 px, which resolveSize then fits to the parent's limits.
        int width = mFrame.getIntrinsicWidth() > 0 ? mFrame.getIntrinsicWidth() : (int) (DEFAULT_WIDTH_DP * density);
        int height = mFrame.getIntrinsicHeight() > 0 ? mFrame.getIntrinsicHeight() : (int) (DEFAULT_HEIGHT_DP * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The bottom is painted only when on and before the frame, so the frame covers it.
        if (mSwitchOn) {
            mBottom.setBounds(0, 0, width, height);
            mBottom.draw(canvas);
        }
        mFrame.setBounds(0, 0, width, height);
        mFrame.draw(canvas);
        // The knob is a square capped at half the width: 120x60 gives 60 px, placed at left 0 when
        // off or 60 when on.
        int knobWidth = Math.min(height, width / 2);
        int left = mSwitchOn ? width - knobWidth : 0;
        mKnob.setBounds(left, 0, left + knobWidth, height);
        mKnob.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so the UP arrives; any UP counts as a tap, wherever the finger
        // was lifted.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        mSwitchOn = !mSwitchOn;
        invalidate();
        // super.performClick runs any click listener after the flip and before the
        // OnChangeListener.
        super.performClick();
        if (mListener != null) {
            mListener.onChange(this, mSwitchOn);
        }
        return true;
    }
}
