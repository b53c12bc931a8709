/*
 * Keeps two calendars: mConfirmed, changed only by OK, and mCalendar, the working copy that show
 * resets from mConfirmed and that the step buttons replace. Each step clones mCalendar, moves the
 * clone and keeps it only if it passes the notAfterNow check, and then updateDisplay writes the
 * month and year into the two text views.
 */
package com.ralsarex.mobile72.ah.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;

import java.util.Calendar;

/**
 * Picks a year and month with plus/minus buttons (layout dialog_monthpicker). It starts at the
 * current month; OK hands the chosen month (day 1) to the DateWatcher, cancel drops the change
 * and the next show starts from the last confirmed month. With notAfterNow the plus buttons
 * stop at the current month.
 */
public class MonthPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface DateWatcher {
        public void onDateChanged(Calendar c);
    }

    private final boolean mNotAfterNow;

    private DateWatcher mDateWatcher;

    /** The last confirmed month. */
    private Calendar mConfirmed;

    /** The month being picked. */
    private Calendar mCalendar;

    private TextView mMonthView;

    private TextView mYearView;

    public MonthPickerDialog(Context context, boolean notAfterNow) {
        super(context);
        mNotAfterNow = notAfterNow;
        mConfirmed = Calendar.getInstance();
        // Day 1 exists in every month, so adding months never has to clamp the day.
        mConfirmed.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar = (Calendar) mConfirmed.clone();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_monthpicker, null);
        mMonthView = (TextView) view.findViewById(R.id.month_display);
        mYearView = (TextView) view.findViewById(R.id.year_display);
        view.findViewById(R.id.month_plus).setOnClickListener(new StepListener(Calendar.MONTH, 1));
        view.findViewById(R.id.month_minus).setOnClickListener(new StepListener(Calendar.MONTH, -1));
        view.findViewById(R.id.year_plus).setOnClickListener(new StepListener(Calendar.YEAR, 1));
        view.findViewById(R.id.year_minus).setOnClickListener(new StepListener(Calendar.YEAR, -1));
        setView(view);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
        updateDisplay();
    }

    public void setDateWatcher(DateWatcher watcher) {
        mDateWatcher = watcher;
    }

    @Override
    public void show() {
        mCalendar = (Calendar) mConfirmed.clone();
        updateDisplay();
        super.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK is handled here; the cancel button closes the dialog without touching
        // mConfirmed.
        if (which == BUTTON_POSITIVE) {
            mConfirmed = (Calendar) mCalendar.clone();
            // A clone is handed over so that the watcher can change its copy without moving
            // mConfirmed.
            mDateWatcher.onDateChanged((Calendar) mConfirmed.clone());
        }
    }

    private void updateDisplay() {
        // Calendar.MONTH counts from 0, so January shows as 1 and December as 12.
        mMonthView.setText(String.valueOf(mCalendar.get(Calendar.MONTH) + 1));
        mYearView.setText(String.valueOf(mCalendar.get(Calendar.YEAR)));
    }

    private class StepListener implements View.OnClickListener {

        private final int mField;

        private final int mAmount;

        StepListener(int field, int amount) {
            mField = field;
            mAmount = amount;
        }

        @Override
        public void onClick(View v) {
            Calendar next = (Calendar) mCalendar.clone();
            // add carries over into the year, for example December 2023 plus one month gives
            // January 2024, while a year step keeps the month.
            next.add(mField, mAmount);
            // The working month is on day 1, which is never later than now in the current month,
            // so the current month passes while any later month fails; for example, in March 2024
            // a year step from June 2023 to June 2024 is refused.
            if (mNotAfterNow && next.after(Calendar.getInstance())) {
                return;
            }
            mCalendar = next;
            updateDisplay();
        }
    }
}
