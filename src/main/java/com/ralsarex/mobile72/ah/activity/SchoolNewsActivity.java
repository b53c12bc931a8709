/*
 * Lists school news for the account, showing the locally cached copy first and then refreshing it
 * from the network. Pull-down and the first load request the newest page, and pull-up requests the
 * page after the adapter's smallest id. Results return through onUpdate under codes 48 and 49.
 * Each successful result is written to the local store by SaveTask, and only after that write
 * succeeds does LoadTask reread the store and refill the adapter, so the list reflects the
 * database rather than the raw response.
 */
package com.ralsarex.mobile72.ah.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolListActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListSchoolNewResult;
import com.ralsarex.mobile72.ah.data.SchoolNews;
import com.ralsarex.mobile72.ah.data.adapter.NewsListAdapter;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;

import java.util.List;

public class SchoolNewsActivity extends SchoolListActivity {
	private LoadTask mLoadTask;
	private SaveTask mSaveTask;
	private NewsListAdapter mAdapter;
	private FirstLoadTask mFirstLoadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_reporter_station);
		setTitle(R.string.school_reporter_station);
		setEmpty(R.string.no_school_news);

		// Both pull directions go to mPullRefreshListener, but pull-up becomes available only
		// after a full page of 25 sets the mode to BOTH.
		mList.setOnRefreshListener(mPullRefreshListener);

		mAdapter = new NewsListAdapter(this);
		mList.setAdapter(mAdapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SchoolNews news = (SchoolNews) parent.getAdapter().getItem(position);
				startActivity(SchoolNewsDetailActivity.getIntent(SchoolNewsActivity.this, news, news.getId()));
			}
			
		});
		
		// Starts the cache read; the network sync is started afterwards, from
		// FirstLoadTask.onPostExecute.
		firstLoad();
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mPullRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			syncFromNetwork();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			syncMoreFromNetwork();
		}
	};

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Code 48 is handled as the newest-page result and code 49 as the load-more result; other
		// codes are ignored.
		if (what == 48) {
			onSyncEnd();
			if (!successed) {
				L.e(this, "onRequestFail");
				onRequestFail(data);
				// After a failed refresh, the empty view depends only on whether cached rows are
				// already shown.
				showEmpty(mAdapter.isEmpty());
			} else {
				onSyncSucced(data);
			}
		} else if (what == 49) {
			mList.onRefreshComplete();
			if (!successed) {
				L.e(this, "onRequestMoreFail");
				onRequestFail(data);
			} else {
				onSyncMoreSucced(data);
			}
		}
	}


	private void firstLoad() {
		L.d(this, "firstLoad");
		// An earlier read that is still running is cancelled, and its isCancelled check in
		// onPostExecute keeps stale results out of the adapter.
		if (mFirstLoadTask != null
				&& mFirstLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			mFirstLoadTask.cancel(true);
		}
		mFirstLoadTask = new FirstLoadTask();
		mFirstLoadTask.execute();
	}

	private class FirstLoadTask extends
			AsyncTask<Void, Void, List<SchoolNews>> {
		@Override
		protected List<SchoolNews> doInBackground(Void... params) {
			return getDataSource().getSchoolNews(getAccountName());
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(List<SchoolNews> result) {
			if (!isCancelled()) {
				mList.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mAdapter.add(result, false);
				// isShouldSync starts the network sync as a side effect; the empty view is decided
				// here only when no sync began, otherwise onUpdate decides it after the response.
				if (!isShouldSync()) {
					showEmpty(mAdapter.isEmpty());
				}
			}
		}
	}

	private boolean isShouldSync() {
		boolean synced = false;
		if (isNetworkAvailable() && shouldSync()) {
			syncFromNetwork();
			synced = true;
		}
		return synced;
	}

	/**
	 * Always true, so a sync starts whenever the network is available.
	 */
	private boolean shouldSync() {
		return true;
	}

	private void syncFromNetwork() {
		L.d(this, "syncFromNetwork");
		showProgressIfNeed();
		getTaskManager().getSchoolNewsList(getAccount().getUserId(), getAccount().getClassId());
	}

	/**
	 * The spinner replaces the list only when nothing is shown yet; with cached rows, the
	 * pull-to-refresh indicator is the only feedback.
	 */
	private void showProgressIfNeed() {
		if (mAdapter.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends the pull indicator, hides any spinner shown by showProgressIfNeed or FirstLoadTask, and
	 * makes sure the list is visible.
	 */
	private void onSyncEnd() {
		if (mList.getVisibility() != View.VISIBLE) {
			mList.setVisibility(View.VISIBLE);
		}
		mList.onRefreshComplete();
		if (mProgressBar.getVisibility() != View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}
		if (mList.getVisibility() != View.VISIBLE) {
			mList.setVisibility(View.VISIBLE);
		}
	}

	private void onSyncSucced(BaseData data) {
		L.d(this, "onSyncSucced");
		ListSchoolNewResult result = (ListSchoolNewResult) data;
		if (result.getSchoolNews() != null) {
			// A page of exactly 25 rows means more may exist, so pull-up is enabled; for example,
			// 25 rows switch the mode to BOTH, while 10 rows leave the mode as it was.
			if (result.getCount() == 25) {
				mList.setMode(PullToRefreshBase.Mode.BOTH);
			}
			saveToLocal(result.getSchoolNews(), false);
		}
	}

	private void syncMoreFromNetwork() {
		L.d(this, "syncFromNetwork");
		// The adapter's smallest id is sent as the paging point for the next page.
		getTaskManager().getSchoolNewsListMore(getAccount()
					.getUserId(), getAccount().getClassId(),
				mAdapter.getMinId());

	}

	private void onSyncMoreSucced(BaseData data) {
		L.d(this, "onSyncMoreSucced");
		ListSchoolNewResult result = (ListSchoolNewResult) data;
		if (result.getCount() > 0 && result.getSchoolNews() != null) {
			saveToLocal(result.getSchoolNews(), true);
		}
		// A short page ends paging; 12 rows, or 0, switch back to pull-down only.
		if (result.getCount() < 25) {
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * append is false for refresh results and true for load-more results; a newer save cancels an
	 * unfinished older one.
	 */
	private void saveToLocal(List<SchoolNews> data, boolean append) {
		L.d(this, "saveToLocal");
		if (mSaveTask != null && mSaveTask.getStatus() != AsyncTask.Status.FINISHED) {
			mSaveTask.cancel(true);
		}
		mSaveTask = new SaveTask(data, append);
		mSaveTask.execute();
	}

	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		private List<SchoolNews> mData;
		private boolean mAppend;

		public SaveTask(List<SchoolNews> data, boolean append) {
			mData = data;
			mAppend = append;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getDataSource().insertSchoolNews(
					getAccountName(), mData, mAppend);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The store is reread only when the insert reports success; a cancelled task never
			// reaches onPostExecute, so it triggers no reload.
			if (result) {
				loadFromLocal();
			}
		}
	}

	private void loadFromLocal() {
		L.d(this, "loadFromLocal");
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadTask.cancel(true);
		}
		mLoadTask = new LoadTask();
		mLoadTask.execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<SchoolNews>> {
		@Override
		protected List<SchoolNews> doInBackground(Void... params) {
			return getDataSource().getSchoolNews(getAccountName());
		}

		@Override
		protected void onPostExecute(List<SchoolNews> result) {
			if (!isCancelled()) {
				mAdapter.add(result, false);
				showEmpty(mAdapter.isEmpty());
			}
		}
	}
}
