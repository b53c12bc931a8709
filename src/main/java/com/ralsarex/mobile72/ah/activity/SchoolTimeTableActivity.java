/*
 * Shows a class's timetable for one selected day, and lets the user step a day back or forward
 * with the arrow images or a horizontal fling, or return to the current day through the title
 * click. mCalendar holds the selected date. Each navigation changes it, refreshes the date and
 * week labels in updateView, then calls doGet, which disables the arrows, shows the spinner and
 * asks the task manager for that day's table. The reply comes back asynchronously through
 * onUpdate, which either fills the table view or shows the empty or failure state and re-enables
 * the arrows. The arrows' enabled state doubles as the "request in flight" flag that the title
 * click and the fling handler check.
 */
package com.ralsarex.mobile72.ah.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.SchoolTableResult;
import com.ralsarex.mobile72.ah.utils.DateUtils;
import com.ralsarex.mobile72.ah.utils.UIUtilities;
import com.ralsarex.mobile72.ah.widget.SchoolTimeTableView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SchoolTimeTableActivity extends SchoolActivity {

  private View mPreCourseView;

  private View mNextCourseView;

  private TextView mDateView;

  private TextView mWeekView;

  private SchoolTimeTableView mSchoolTimeTableView;

  private Calendar mCalendar;

  /**
   * Keys 1 and 2 map to the localized am and pm labels. It is filled once in onCreate and passed
   * with every course list to setCourses.
   */
  private Map<Integer, String> mTagMap = new HashMap<Integer, String>();

  private View mTableContainer;

  /**
   * A container holding both the spinner (progress_bar) and the empty-state view (empty); doGet
   * and onSucced switch those children individually.
   */
  private View mProgressBar;

  private GestureDetector gestureDetector;

  private View.OnClickListener mPreClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      onPre();
    }
  };

  private View.OnClickListener mNextClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      onNext();
    }
  };

  private View.OnClickListener mTodayClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Ignored while a request is in flight, as the disabled arrows are.
      if (mPreCourseView.isEnabled()) {
        onToday();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.school_time_table);
    setTitle(R.string.school_time_table, mTodayClick);
    mPreCourseView = findViewById(R.id.course_pre_image);
    mPreCourseView.setOnClickListener(mPreClick);
    mNextCourseView = findViewById(R.id.course_next_image);
    mNextCourseView.setOnClickListener(mNextClick);
    mDateView = (TextView) findViewById(R.id.course_date_text);
    mWeekView = (TextView) findViewById(R.id.course_week_text);
    mSchoolTimeTableView = (SchoolTimeTableView) findViewById(R.id.school_time_table);
    mTableContainer = findViewById(R.id.school_time_table_container);
    mProgressBar = findViewById(R.id.container);

    // The listener reads mPreCourseView, so it relies on the view lookups above having run before
    // any touch arrives.
    gestureDetector = new GestureDetector(new SlideGestureDetector());
    mSchoolTimeTableView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
      }
    });

    // The calendar must exist before updateView, because the labels are formatted from it; the
    // first doGet then loads the current day.
    mCalendar = Calendar.getInstance();
    mTagMap.put(1, getString(R.string.am));
    mTagMap.put(2, getString(R.string.pm));
    updateView();
    doGet();
  }

  private void updateView() {
    mDateView.setText(DateUtils.getSchoolTimeDateShowFormat(mCalendar));
    mWeekView.setText(DateUtils.getSchoolTimeWeekFormat(this, mCalendar));
  }

  private void onPre() {
    // add on DAY_OF_YEAR carries across month and year boundaries, so stepping back from 1 January
    // lands on 31 December of the previous year.
    mCalendar.add(Calendar.DAY_OF_YEAR, -1);
    updateView();
    doGet();
  }

  private void onNext() {
    mCalendar.add(Calendar.DAY_OF_YEAR, 1);
    updateView();
    doGet();
  }

  private void onToday() {
    // A fresh instance resets to the current moment, discarding whatever day had been navigated
    // to.
    mCalendar = Calendar.getInstance();
    updateView();
    doGet();
  }

  private void doGet() {
    // The arrows stay disabled until onSucced or failed re-enables them, which blocks overlapping
    // requests from taps, flings and the title.
    mPreCourseView.setEnabled(false);
    mNextCourseView.setEnabled(false);
    mTableContainer.setVisibility(View.GONE);
    mProgressBar.setVisibility(View.VISIBLE);
    mProgressBar.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    mProgressBar.findViewById(R.id.empty).setVisibility(View.GONE);
    // The request is keyed by the account's class id and the date string from DateUtils; its
    // result is delivered later to onUpdate.
    getTaskManager().getSchoolTimeTable(getAccount().getClassId(), DateUtils.getSchoolTimeDateFormat(mCalendar));
  }

  @Override
  public void onUpdate(int what, BaseData data, boolean successed) {
    // 53: school time table request
    if (what == 53) {
      if (!successed) {
        onRequestFail(data);
        failed();
      } else {
        onSucced(data);
      }
    }
  }

  private void onSucced(BaseData data) {
    mPreCourseView.setEnabled(true);
    mNextCourseView.setEnabled(true);
    SchoolTableResult result = (SchoolTableResult) data;
    mProgressBar.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    // With zero courses the table stays hidden from doGet, and inside the container the spinner is
    // swapped for the empty view.
    if (result.getCount() == 0) {
      mProgressBar.findViewById(R.id.empty).setVisibility(View.VISIBLE);
    } else {
        mProgressBar.setVisibility(View.GONE);
        mTableContainer.setVisibility(View.VISIBLE);
        mSchoolTimeTableView.setCourses(mTagMap, result.getCourses());
    }
  }

  private void failed() {
    mPreCourseView.setEnabled(true);
    mNextCourseView.setEnabled(true);
    // Hiding the whole container removes the empty view as well, and the table is still GONE from
    // doGet, so after a failure only the toast reports the outcome.
    mProgressBar.setVisibility(View.GONE);
    UIUtilities.showToast(this, R.string.get_school_time_table_fail);
  }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the window passes through the detector before normal dispatch, so a fling
        // is recognised anywhere on the screen, not only over the table.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return false;
    }

    class SlideGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!mPreCourseView.isEnabled()) {
                return false;
            }
            // A fling needs more than 100 px of horizontal travel and more than 200 px/s
            // horizontal speed. For example, a finger moving from x=400 to x=250 (150 px
            // leftwards) goes to the next day, and the mirror motion goes to the previous day;
            // vertical movement is ignored.
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
                onNext();
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
                onPre();
            } else {
                return false;
            }
            return true;
        }
    }
}
