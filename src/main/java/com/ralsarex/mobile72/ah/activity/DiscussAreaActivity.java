package com.ralsarex.mobile72.ah.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolListActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.Discuss;
import com.ralsarex.mobile72.ah.data.ListDiscussResult;
import com.ralsarex.mobile72.ah.data.adapter.DiscussListAdapter;
import com.ralsarex.mobile72.ah.task.network.GetDiscussListTask;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;

import java.util.List;

/**
 * The class's discussion area, newest post first. Stored posts show first, then page 1 is synced
 * from the network; every result is saved to the local store and the list is reread from there
 * (DiscussListAdapter.add replaces its rows). The right button writes a new post.
 */
public class DiscussAreaActivity extends SchoolListActivity {
	/** TaskManager.getDiscusses and getDiscussesMore ask for pages of this size. */
	private static final int PAGE_SIZE = 25;
	private static final int REQUEST_DETAIL = 1;
	private static final int REQUEST_WRITE = 2;

	private DiscussListAdapter mAdapter;
	private long mClassId;
	private FirstLoadTask mFirstLoadTask;
	private SaveTask mSaveTask;
	private LoadTask mLoadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_area);
		setTitle(R.string.discuss_area);
		setEmpty(R.string.no_discuss);
		mClassId = getAccount().getClassId();

		mList.setOnRefreshListener(mPullRefreshListener);
		mAdapter = new DiscussListAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Discuss discuss = (Discuss) parent.getAdapter().getItem(position);
				startActivityForResult(DiscussDetailActivity.getIntent(DiscussAreaActivity.this,
						discuss, discuss.getId()), REQUEST_DETAIL);
			}
		});
		setRightButton(R.string.new_discuss, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// forwardId 0: a new post, not a forward.
				startActivityForResult(WriteDiscussActivity.getIntent(DiscussAreaActivity.this, 0, mClassId),
						REQUEST_WRITE);
			}
		});

		firstLoad();
	}

	/**
	 * After a new post, and after a post was read (it may have been commented on or forwarded
	 * there), page 1 is synced again so the new post and the counts show.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL
				|| (requestCode == REQUEST_WRITE && resultCode == RESULT_OK)) {
			if (isNetworkAvailable()) {
				syncFromNetwork();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getTaskManager().stopTask(GetDiscussListTask.class);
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
		// 32: first page, 33: the next page.
		if (what == 32) {
			onSyncEnd();
			if (!successed) {
				onRequestFail(data);
				showEmpty(mAdapter.isEmpty());
			} else {
				onSyncSucced(data);
			}
		} else if (what == 33) {
			mList.onRefreshComplete();
			if (!successed) {
				onRequestFail(data);
			} else {
				onSyncMoreSucced(data);
			}
		}
	}

	private void firstLoad() {
		if (mFirstLoadTask != null && mFirstLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			mFirstLoadTask.cancel(true);
		}
		mFirstLoadTask = new FirstLoadTask();
		mFirstLoadTask.execute();
	}

	private class FirstLoadTask extends AsyncTask<Void, Void, List<Discuss>> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}

		@Override
		protected List<Discuss> doInBackground(Void... params) {
			return getDataSource().getDiscusses(getAccountName(), mClassId);
		}

		@Override
		protected void onPostExecute(List<Discuss> result) {
			if (!isCancelled()) {
				mList.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mAdapter.add(result);
				if (isNetworkAvailable()) {
					syncFromNetwork();
				} else {
					showEmpty(mAdapter.isEmpty());
				}
			}
		}
	}

	private void syncFromNetwork() {
		L.d(this, "syncFromNetwork");
		// The progress view replaces the list only while nothing is shown.
		if (mAdapter.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
		}
		getTaskManager().getDiscusses(mClassId);
	}

	private void syncMoreFromNetwork() {
		L.d(this, "syncMoreFromNetwork");
		// The id of the last (oldest) post shown is the cursor of the next page.
		getTaskManager().getDiscussesMore(mClassId, mAdapter.getMinId());
	}

	private void onSyncEnd() {
		mList.onRefreshComplete();
		mProgressBar.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
	}

	private void onSyncSucced(BaseData data) {
		ListDiscussResult result = (ListDiscussResult) data;
		// A full page means there may be more: pull-up is on; a shorter one turns it off.
		mList.setMode(result.getCount() == PAGE_SIZE ? PullToRefreshBase.Mode.BOTH
				: PullToRefreshBase.Mode.PULL_FROM_START);
		saveToLocal(result.getDiscusses(), false);
	}

	private void onSyncMoreSucced(BaseData data) {
		ListDiscussResult result = (ListDiscussResult) data;
		if (result.getCount() > 0) {
			saveToLocal(result.getDiscusses(), true);
		}
		if (result.getCount() < PAGE_SIZE) {
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	private void saveToLocal(List<Discuss> data, boolean append) {
		if (mSaveTask != null && mSaveTask.getStatus() != AsyncTask.Status.FINISHED) {
			mSaveTask.cancel(true);
		}
		mSaveTask = new SaveTask(data, append);
		mSaveTask.execute();
	}

	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		private List<Discuss> mData;
		private boolean mAppend;

		public SaveTask(List<Discuss> data, boolean append) {
			mData = data;
			mAppend = append;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getDataSource().insertDiscusses(getAccountName(), mClassId, mData, mAppend);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				loadFromLocal();
			}
		}
	}

	private void loadFromLocal() {
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadTask.cancel(true);
		}
		mLoadTask = new LoadTask();
		mLoadTask.execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<Discuss>> {
		@Override
		protected List<Discuss> doInBackground(Void... params) {
			return getDataSource().getDiscusses(getAccountName(), mClassId);
		}

		@Override
		protected void onPostExecute(List<Discuss> result) {
			if (!isCancelled()) {
				mAdapter.add(result);
				showEmpty(mAdapter.isEmpty());
			}
		}
	}
}
