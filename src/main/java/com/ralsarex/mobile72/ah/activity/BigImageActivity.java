/*
 * Zoom and pan work on one Matrix: the touch listener copies the fit-center matrix on the first
 * touch, passes every event to the ScaleGestureDetector, and moves the matrix itself for
 * one-finger drags. mScale tracks the total zoom against that base matrix, clamped to 1 to 4; at 1
 * the matrix is reset to the base, and drags move the image only above 1, so an unzoomed image
 * stays where the layout put it. Touches before the image has loaded are not taken.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.L;

/**
 * Shows one web image (the intent's data) as large as the screen allows. Two fingers zoom it,
 * one finger moves it; the ok button or back closes the screen.
 */
public class BigImageActivity extends SchoolActivity {
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 4.0f;

    private ImageView mImageView;
    private ScaleGestureDetector mScaleDetector;
    /** The fit-center matrix the image was first shown with; zooming starts from it. */
    private Matrix mBaseMatrix;
    private Matrix mMatrix = new Matrix();
    /**
     * Zoom relative to mBaseMatrix, kept between MIN_SCALE and MAX_SCALE.
     */
    private float mScale = 1.0f;
    /**
     * Last position of the moving finger in view coordinates; each move pans by the difference.
     */
    private float mLastX;
    private float mLastY;

    public static Intent getViewIntent(Context from, Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri, from, BigImageActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_image);
        Uri uri = getIntent().getData();
        // Without a uri there is no image to show, so the screen closes at once.
        if (uri == null) {
            L.e(this, "no image uri");
            finish();
            return;
        }
        mImageView = (ImageView) findViewById(R.id.zoomable_image);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mScaleDetector = new ScaleGestureDetector(this, mScaleListener);
        mImageView.setOnTouchListener(mOnTouchListener);
        ImageUtils.displayWebImage1(uri.toString(), mImageView);
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // For example, at mScale 3.5 a factor of 1.5 would give 5.25, which is clamped to 4,
            // so the factor applied becomes 4 / 3.5, about 1.14, and the matrix lands exactly on
            // the maximum.
            float scale = Math.max(MIN_SCALE, Math.min(mScale * factor, MAX_SCALE));
            factor = scale / mScale;
            mScale = scale;
            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            // Back at the minimum, the matrix returns to the base, dropping any pan and focus
            // drift; mBaseMatrix is set by then because scale events only come from the touch
            // listener.
            if (mScale == MIN_SCALE) {
                mMatrix.set(mBaseMatrix);
            }
            mImageView.setImageMatrix(mMatrix);
            return true;
        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mImageView.getDrawable() == null) {
                // Before the drawable exists the view does not take the gesture, and no base
                // matrix is copied from an empty view.
                return false;
            }
            // The layout shows the image fit-center; the first touch takes over that matrix so
            // zooming starts from what is on screen.
            if (mBaseMatrix == null) {
                mBaseMatrix = new Matrix(mImageView.getImageMatrix());
                mMatrix.set(mBaseMatrix);
                mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                mImageView.setImageMatrix(mMatrix);
            }
            // The detector sees every event first, so isInProgress below is current for this
            // event.
            mScaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag moves the image only with one finger, outside a pinch and while zoomed
                // in.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && mScale > MIN_SCALE) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mImageView.setImageMatrix(mMatrix);
                }
                // The position is updated even when nothing moved, so the next drag does not jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on moving from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            }
            return true;
        }
    };
}
