/*
 * Runs the class switcher in a SchoolActivity title bar: tapping the title opens a modal list of
 * the account's classes anchored at the arrow. Picking a different class writes its id and name
 * into the account, retitles the activity and notifies the listener. The arrow rotates up when the
 * list is shown and down on every dismissal. The activity layout must already contain the
 * title_name and title_arrow views, since the constructor looks them up by id. The class list is
 * filled once, at construction.
 */
package com.ralsarex.mobile72.ah.activity.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.adapter.UserClassListAdapter;
import com.ralsarex.mobile72.ah.widget.ListPopupWindow;

public class ClassPopupWindow {

	public interface OnClassChangedListener {

		public void onClassChanged();
	}

	private SchoolActivity       mActivity;
	private View                 mTitleView;
	private View                 mTitleArrowView;
	private UserClassListAdapter mClassAdapter;
	private ListPopupWindow      mPopupWin;
	private Animation            mRotateUpAnima;
	private Animation            mRotateDownAnima;
	private OnClassChangedListener mListener;

	public static ClassPopupWindow install(
			SchoolActivity activity,
			OnClassChangedListener listener) {

		ClassPopupWindow pw = new ClassPopupWindow(activity);
		// The listener may be set after construction because it is read only when an item is
		// picked.
		pw.setOnClassChangedListener(listener);
		return pw;
	}

	private ClassPopupWindow(SchoolActivity activity) {

		mActivity = activity;
		mTitleView = mActivity.findViewById(R.id.title_name);
		mTitleArrowView = mActivity.findViewById(R.id.title_arrow);
		mActivity.setTitle(activity.getAccount().getClassName());

		mRotateUpAnima = AnimationUtils.loadAnimation(mActivity, R.anim.arrow_up);
		mRotateDownAnima = AnimationUtils.loadAnimation(mActivity, R.anim.arrow_down);

		mPopupWin = new ListPopupWindow(mActivity);
		mPopupWin.setModal(true);
		mPopupWin.setVerticalOffset(6);
		mPopupWin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            // mClassAdapter is assigned further down the constructor; this is fine because
	            // clicks can only arrive after the popup is shown.
	            UserClassListAdapter.UserClass item = mClassAdapter.getItem(position);
	            switchClass(item);
            }
		});
		mPopupWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
            public void onDismiss() {
	           // Fires for every dismissal, including outside taps and the dismiss calls in
	           // switchClass, so switchClass never animates the arrow itself.
	           mTitleArrowView.startAnimation(mRotateDownAnima);
            }
		});

		mClassAdapter = new UserClassListAdapter(mActivity);
		// Teacher is checked before parent; an account that is neither leaves the adapter empty,
		// and showPopupWindow then returns early.
		if (mActivity.isTeacher()) {
            mClassAdapter.addData(mActivity.getAccount().getTeacherClass());
    	} else if (mActivity.isParent()) {
            mClassAdapter.addData(mActivity.getAccount().getParentClass());
    	}
		mPopupWin.setAdapter(mClassAdapter);
		mPopupWin.setAnchorView(mTitleArrowView);
		int width = (int) mActivity.getResources().getDimension(R.dimen.popup_window_width);
		mPopupWin.setContentWidth(width);
		// Centers the popup under the arrow: a width of 200 px gives an offset of -100, shifting
		// it left by half its width.
		mPopupWin.setHorizontalOffset(-width / 2);

		mTitleView.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				showPopupWindow();
			}
		});
	}

	private void showPopupWindow() {
		if (mClassAdapter.isEmpty()) {
			return;
		}

		mTitleArrowView.startAnimation(mRotateUpAnima);
		mPopupWin.show();
	}

	private void switchClass(UserClassListAdapter.UserClass item) {
		// Choosing the current class only closes the list and leaves the account and the listener
		// untouched.
		if (item.id == mActivity.getAccount().getClassId()) {
			// it has no effect when switching to the same class
			mPopupWin.dismiss();
		} else {
			// The account is updated before the listener runs, so onClassChanged sees the new
			// class id and name.
			mActivity.getAccount().setClassId(item.id);
			mActivity.getAccount().setClassName(item.name);
			mActivity.setTitle(item.name);
			mPopupWin.dismiss();

			if (mListener != null) {
				mListener.onClassChanged();
			}
		}
	}
	
	public void setOnClassChangedListener(OnClassChangedListener listener) {
		mListener = listener;
	}
}
