/*
 * Base list fragment that inflates a pull-to-refresh list layout and keeps its list, empty-text
 * and progress views so subclasses can switch between them.
 */
package com.ralsarex.mobile72.ah.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

public class SchoolListFragment extends SchoolFragment {

	protected PullToRefreshListView mList;
	protected TextView mEmpty;
	protected View mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_pull_load_list_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// By the time onViewCreated runs, getView() already returns the inflated view, so the
		// inherited findViewById can find these children.
		mEmpty = (TextView) findViewById(android.R.id.empty);
		mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		mProgressBar = findViewById(R.id.progress_container);
	}

	public PullToRefreshListView getList() {
		return mList;
	}

	/**
	 * This and the show methods below use the fields set in onViewCreated, so calling them before
	 * that point throws a NullPointerException.
	 */
	public void setEmpty(int resId) {
		mEmpty.setText(resId);
	}

	public void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showList(boolean show) {
		mList.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
