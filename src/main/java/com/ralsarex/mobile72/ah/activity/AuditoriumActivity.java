/*
 * Lists lectures with pull-to-refresh paging. The first page comes from the local database when it
 * has rows, and otherwise from the network. Requests go through mTaskManager.getAuditorium(pages,
 * page_size), and replies return to onUpdate with code 78. onSucced either saves page 1 through
 * SaveTask, which then hands it to LoadTask, or goes straight to LoadTask, which appends the rows
 * to mList on the UI thread. The static pages counter and the saveAction flag carry state between
 * these steps.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.Auditorium;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListAuditorium;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @className：AuditoriumActivity 
 * @description:名师大讲堂列表
 */
public class AuditoriumActivity extends SchoolActivity implements
		AdapterView.OnItemClickListener {

	private LayoutInflater mInflater;

	PullToRefreshListView mListView;
	private FrameLayout listlayout;
	private TextView emptyView, title;
	private View mProgressBar;

	private AuditoriumAdapter mAdapter;
	private List<Auditorium> mList = new ArrayList<Auditorium>();

	/**
	 * A reply with fewer rows than this is treated as the last page.
	 */
	private static final int page_size = 25;
	/**
	 * Static, so it keeps its value across instances; onCreate and pull-down both reset it to 1.
	 */
	private static int pages = 1;

	LoadTask mLoadTask;
	SaveTask mSaveTask;
	private boolean saveAction;// 用于区分是否需要在存储本地

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AuditoriumActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auditorium);
		init();
		pages = 1;
		List<Auditorium> mSourceData = mDataSource.getAuditoriumList();
		Log.i("AuditoriumActivity", "mSourceData.size()  ==  "+mSourceData.size());
		// Cached rows are shown with saving off so they are not inserted again; an empty cache
		// triggers a network load whose first page is saved.
		if (mSourceData.size() > 0) {
			Log.d("AuditoriumActivity","load data from local");
			setSaveAction(false);// 本地已存，切莫需要重存
			onSucced(mSourceData);
		} else {
			// 不存在本地，请求网络，并保存至本地数据库
			setSaveAction(true);
			getAuditorium();
		}

	}

	private void init() {
		mInflater = LayoutInflater.from(this);
		// 返回
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText("名师大讲堂");

		mListView = (PullToRefreshListView) findViewById(R.id.pull_list);
		listlayout = (FrameLayout) findViewById(R.id.list_container);
		emptyView = (TextView) findViewById(R.id.empty);
		mProgressBar = findViewById(R.id.progress_container);
		// Both pull directions are enabled until a short page, an empty reply or a failure leaves
		// only pull-down.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Restart at page 1 with pull-up on again and mark for saving, so the fresh first
				// page is written to the database again.
				mList.clear();
				mAdapter.notifyDataSetChanged();
				pages = 1;
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				setSaveAction(true);
				getAuditorium();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getAuditoriumMore();
			}
		});
		mListView.setOnItemClickListener(this);
		mAdapter = new AuditoriumAdapter();
		mListView.setAdapter(mAdapter);

	}

	/** 获取讲堂数据 */
	private void getAuditorium() {
		showProgressIfNeed();
		mTaskManager.getAuditorium(pages, page_size);
	}

	/** 获取更多列表数据 */
	private void getAuditoriumMore() {
		// Skips the progress view because rows are already showing during pull-up.
		mTaskManager.getAuditorium(pages, page_size);
	}

	private void showProgressIfNeed() {
		// The list is hidden only when nothing is displayed, so a request on a filled list keeps
		// its rows visible.
		if (mAdapter.isEmpty()) {
			listlayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs for every reply, success or not, to restore the list and stop any refresh animation.
	 */
	private void endSyn() {
		mProgressBar.setVisibility(View.GONE);
		listlayout.setVisibility(View.VISIBLE);

		if (mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Either way, pull-up is switched off and only pull-down refresh is left, until it starts over.
	 */
	private void showEmpty(boolean show) {
		mListView.setVisibility(show ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
		// Only reply code 78 is handled; any other code leaves the screen unchanged.
		case 78:
			endSyn();
			if (!successed) {
				// On failure the empty view appears only if no rows are shown.
				showEmpty(mAdapter.isEmpty());
				L.e(this, "onRequestFail");
				onRequestFail(data);
				return;
			}
			ListAuditorium listau = (ListAuditorium) data;
			onSucced(listau.getAuditoriumList());
			break;
		}
	}

	private void onSucced(List<Auditorium> aulist) {
		if (aulist.size() > 0) {
			// Only page 1 with saving on goes through the database first. SaveTask shows the rows
			// only when the insert returns true, so a false result leaves the list unchanged.
			if (pages == 1&&getSaveAction()) {
				mSaveData(aulist);
			}else{
				mLoadData(aulist);
			}
			// A full page of 25 rows moves pages to 2 for the next pull-up; a page of 10 switches
			// pull-up off. The counter changes at once, before the rows are appended.
			if (aulist.size() >= page_size) {
				pages++;
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			// An empty reply shows the empty view only when the list is also empty.
			showEmpty(mAdapter.isEmpty());
		}
	}

	private void mSaveData(List<Auditorium> aulist) {
		L.d(this, "mSaveData to local");
		// Cancelling the unfinished earlier task keeps its onPostExecute from running, so only the
		// newest batch is handled.
		if (mSaveTask != null && mSaveTask.getStatus() != AsyncTask.Status.FINISHED) {
			mSaveTask.cancel(true);
		}
		mSaveTask = new SaveTask(aulist);
		mSaveTask.execute();
	}

	private void mLoadData(List<Auditorium> aulist) {
		L.d(this, "mLoadData");
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadTask.cancel(true);
		}
		mLoadTask = new LoadTask(aulist);
		mLoadTask.execute();
	}

	private class AuditoriumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Auditorium getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.growlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.grow_item_title);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.grow_item_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.setData(getItem(position));
			return convertView;
		}
	}

	private class ViewHolder {
		TextView title;
		TextView time;

		public void setData(Auditorium au) {
			title.setText(au.getTitle());
			time.setHint(au.getTime());
		}
	}

	/**
	 * doInBackground just returns the list; the append runs in onPostExecute, so mList is changed
	 * only on the UI thread.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<Auditorium>> {
		List<Auditorium> aulist;

		public LoadTask(List<Auditorium> aulist) {
			this.aulist = aulist;
		}

		@Override
		protected void onPostExecute(List<Auditorium> result) {
			mList.addAll(result);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<Auditorium> doInBackground(Void... arg0) {
			return aulist;
		}
	}

	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		List<Auditorium> aulist;

		public SaveTask(List<Auditorium> aulist) {
			this.aulist = aulist;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				mLoadData(aulist);
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return mDataSource.insertAuditoriumAction(aulist);
		}
	}

	private void setSaveAction(boolean flag) {
		saveAction = flag;
	}

	private boolean getSaveAction() {
		return saveAction;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Click positions include the pull-to-refresh header views. For example, with one header a
		// tap at position 3 maps to item 2.
		int n = mListView.getRefreshableView().getHeaderViewsCount();
		Auditorium au = mAdapter.getItem(position - n);
		AuditoriumProActivity.start(this, au);
	}

}
