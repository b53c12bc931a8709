/*
 * Base dialog fragment that hands subclasses the application singleton and its task manager. It
 * forwards dialog, inflater and cursor calls to the hosting activity, which must be a
 * BaseActivity. Both fields are set when the fragment is constructed.
 */
package com.ralsarex.mobile72.ah.fragment.dialog;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;

import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.base.BaseActivity;
import com.ralsarex.mobile72.ah.task.TaskManager;

public class SchoolDialogFragment extends DialogFragment {

	protected SchoolApp mSchoolApp = SchoolApp.getInstance();
	/**
	 * Field initializers run in declaration order, so mSchoolApp is already set when this line
	 * reads it.
	 */
	protected TaskManager mTaskManager = mSchoolApp.getTaskManager();

	protected <T extends SchoolDialogFragment> void dismissDialog(Class<T> clss) {
		getBaseActivity().dismissDialog(clss);
	}

	protected LayoutInflater getInflater() {
		return LayoutInflater.from(getBaseActivity());
	}

	protected BaseActivity getBaseActivity() {
		// Before the fragment is attached getActivity returns null, so every forwarding helper
		// here would fail; a host that is not a BaseActivity throws ClassCastException.
		return (BaseActivity) getActivity();
	}

	protected <T extends DialogFragment> void showDialog(Class<T> clss) {
		getBaseActivity().showDialog(clss);
	}

	protected <T extends DialogFragment> void showDialog(Class<T> clss, Bundle args) {
		getBaseActivity().showDialog(clss, args);
	}

	protected void startManagingCursor(Cursor cursor) {
		getBaseActivity().startManagingCursor(cursor);
	}

}
