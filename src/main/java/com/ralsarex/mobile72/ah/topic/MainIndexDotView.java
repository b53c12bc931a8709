/*
 * Draws a horizontal row of tappable dots, one per page. The current page is shown larger, with
 * its 1-based number in white. setpagesize rebuilds every child TextView in the normal style, and
 * setpage restyles them around one selected index. A tap on a dot reports its index, taken from
 * the view tag, to the registered OnDotClickListListener.
 */
package com.ralsarex.mobile72.ah.topic;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;

public class MainIndexDotView extends LinearLayout {
	LinearLayout.LayoutParams param;
	/**
	 * By default the view has three dots with the first one selected; init applies these defaults
	 * in both constructors.
	 */
	private int size = 3;
	private int page = 0;
	private OnDotClickListListener mOnDotClickListListener;

	public MainIndexDotView(Context context) {
		super(context);
		init();
	}

	public MainIndexDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins are raw pixel values, 16 on the left and 4 above and below, and they are
		// shared by every dot.
		param.setMargins(16, 4, 0, 4);

		setpagesize(size);
		setpage(page);
	}

	public void setpagesize(int size) {
		this.size = size;
		removeAllViews();
		setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < size; i++) {
			TextView tView = new TextView(getContext());
			tView.setTextSize(4.0f);
			tView.setGravity(Gravity.CENTER);
			tView.setBackgroundResource(R.drawable.home_page_dot_normal);
			// The tag stores the dot's index, which the click listener reads back and passes on.
			tView.setTag(i);
			tView.setOnClickListener(onClickListener);
			addView(tView, param);
		}
		// When the row shrinks below the current page, the selection moves to the last dot. For
		// example, page 4 with a new size of 3 becomes page 2. When it still fits, the rebuilt
		// dots all show the normal style until setpage is called again.
		if (page >= size) {
			page = size - 1;
			setpage(page);
		}

	}

	public void setpage(int page) {
		// An index that is out of range is ignored and the current page stays unchanged.
		if (page < 0 || page >= size) {
			return;
		}
		this.page = page;
		for (int i = 0; i < size; i++) {
			TextView tView = (TextView) getChildAt(i);
			if (i == page) {
				tView.setBackgroundResource(R.drawable.home_page_dot_select);
				tView.setTextSize(10.0f);
				tView.setTextColor(Color.WHITE);
				// The number shown is 1-based, so page 0 shows "1".
				tView.setText(String.valueOf(i + 1));
			} else {
				tView.setTextSize(4.0f);
				tView.setBackgroundResource(R.drawable.home_page_dot_normal);
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer tag = (Integer) v.getTag();
			// A tap is ignored when no listener is set.
			if (mOnDotClickListListener != null && tag != null) {
				mOnDotClickListListener.onClick(tag);
			}

		}
	};

	public interface OnDotClickListListener {
		public void onClick(int position);
	}

	public OnDotClickListListener getOnDotClickListListener() {
		return mOnDotClickListListener;
	}

	public void setOnDotClickListListener(
			OnDotClickListListener mOnDotClickListListener) {
		this.mOnDotClickListListener = mOnDotClickListListener;
	}
}
