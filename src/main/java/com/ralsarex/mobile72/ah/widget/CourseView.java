/*
 * Displays one course row: an index, a time and a name, plus top, bottom and in-row dividers.
 * onFinishInflate looks up these six children by id, so the setters only work after inflation has
 * finished. Callers set the three texts and switch each divider on or off separately.
 */
package com.ralsarex.mobile72.ah.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;

public class CourseView extends LinearLayout {

    private View mTopDivView;
    private View mBottomDivView;
    private View mCourseDivView;

    private TextView mIndexView;
    private TextView mTimeView;
    private TextView mNameView;

    public CourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTopDivView = findViewById(R.id.course_top_diver_image);
        mBottomDivView = findViewById(R.id.course_bottom_diver_image);
        mCourseDivView = findViewById(R.id.course_h_diver_image);
        mIndexView = (TextView) findViewById(R.id.course_index_text);
        mTimeView = (TextView) findViewById(R.id.course_time_text);
        mNameView = (TextView) findViewById(R.id.course_name_text);
    }

    /**
     * GONE removes the divider from layout, so hiding it also removes its space; the same holds
     * for the other two dividers.
     */
    public void showTopDivider(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mTopDivView.setVisibility(visibility);
    }

    public void showBottomDivider(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mBottomDivView.setVisibility(visibility);
    }

    public void showCourseDivider(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mCourseDivView.setVisibility(visibility);
    }

    /**
     * Passes text to its TextView unchanged; setTime and setName work the same way for their own
     * views.
     */
    public void setIndex(String index) {
        mIndexView.setText(index);
    }

    public void setTime(String time) {
        mTimeView.setText(time);
    }

    public void setName(String name) {
        mNameView.setText(name);
    }
}
