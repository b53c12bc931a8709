/*
 * Shows the user's favourite MMS items as a paged pull-to-refresh list and opens the detail screen
 * for a tapped item. Requests go through mTaskManager.getGrowFavList, and answers come back
 * through onUpdate with what code 81. Opening or resuming the screen, or pulling down, clears the
 * list and asks for page 1. Pulling up asks for the page held in pages. A full page of 25 moves
 * pages on by one, and a shorter page switches pull-up off. New items are appended to mList by a
 * LoadTask on the main thread, and FavAdapter reads mList.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListMMSInfo;
import com.ralsarex.mobile72.ah.data.MMSInfo;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GrowUpFavListActivity extends SchoolActivity implements AdapterView.OnItemClickListener {
	private FavAdapter mAdapter;
	private List<MMSInfo> mList = new ArrayList<MMSInfo>();
	/**
	 * Static, so every instance of this activity shares it and it survives between openings;
	 * getMMSFav puts it back to 1 before each first-page request.
	 */
	private static int pages = 1;
	/**
	 * A page with fewer items than this is taken as the last one.
	 */
	private static final int page_size = 25;

	private LayoutInflater mInflater;
	PullToRefreshListView mListView;
	LoadTask mLoadTask;
	private View mProgressBar;
	private FrameLayout listlayout;
	private TextView emptyView;
	private TextView title;

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, GrowUpFavListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grow_up_fav);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 each time the screen comes to the foreground, such as on return from
		// the detail screen.
		getMMSFav();
	}

	private void init() {
		mInflater = LayoutInflater.from(this);
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("无忧彩信收藏");
		mListView = (PullToRefreshListView) findViewById(R.id.pull_list);
		listlayout = (FrameLayout) findViewById(R.id.list_container);
		emptyView = (TextView) findViewById(R.id.empty);
		mProgressBar = findViewById(R.id.progress_container);

		// BOTH turns on pull-down to reload and pull-up for the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMMSFav();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMMSFavMore();
			}

		});
		mListView.setOnItemClickListener(this);
		mAdapter = new FavAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 获取无忧彩信,第一次打开
	 */
	private void getMMSFav() {
		// Runs before the clear, so the progress view appears only if the list was already empty;
		// on a pull-down reload the list's own refresh indicator stays instead.
		showProgressIfNeed();
		mList.clear();
		mAdapter.notifyDataSetChanged();
		pages = 1;
		// A reload starts over: the list shown and pull-up on again, until its answer says otherwise.
		showEmpty(false);
		// Must come after showEmpty, which always sets PULL_FROM_START.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mTaskManager.getGrowFavList(pages, page_size);
	}

	/**
	 * 上拉加载
	 */
	private void getMMSFavMore() {
		// Uses pages as advanced by the last full page. After a short page pull-up is switched
		// off, so this is not reached again until a reload.
		mTaskManager.getGrowFavList(pages, page_size);
	}

	private void showProgressIfNeed() {
		if (mAdapter.isEmpty()) {
			listlayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private void endSyn() {
		mProgressBar.setVisibility(View.GONE);
		listlayout.setVisibility(View.VISIBLE);
		if (mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}
	}

	private void showEmpty(boolean show) {
		mListView.setVisibility(show ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		// Pull-up is turned off even when the empty view is hidden, so callers that want it back
		// must set BOTH afterwards.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Answers with any other what code are ignored.
		if (what == 81) {
			
			// Runs before the success check, so the progress view and refresh indicator are
			// cleared on failure too.
			endSyn();
			if (!successed) {
			// After a failed request, items already on screen stay and the empty view shows only
			// when there are none.
			showEmpty(mAdapter.isEmpty());

				L.e(this,"onRequestFail");
				onRequestFail(data);
				return;
			}
			ListMMSInfo result = (ListMMSInfo) data;
			onSucced(result.getMmslist());
		}

	}

	private void onSucced(List<MMSInfo> mmsList) {

		if (mmsList.size() > 0) {

			mLoadData(mmsList);

			// With page_size 25, an answer of 25 items on page 1 moves pages to 2 for the next
			// pull-up, while an answer of 10 items switches pull-up off and leaves pages at 1.
			if (mmsList.size() >= page_size) {
				pages++;
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

		} else {
			// An empty first page shows the empty view; an empty later page keeps the items, and
			// showEmpty still switches pull-up off.
			showEmpty(mAdapter.isEmpty());
		}
	}

	private void mLoadData(List<MMSInfo> mmsList) {
		L.d(this,"mLoadData");
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			// A cancelled AsyncTask skips onPostExecute, so the batch of the task still running is
			// never appended.
			mLoadTask.cancel(true);
		}
		mLoadTask = new LoadTask(mmsList);
		mLoadTask.execute();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		int n = mListView.getRefreshableView().getHeaderViewsCount();
		// The position counts the list's header views, so with one header a tap at position 1 maps
		// to item 0.
		MMSInfo ms = mAdapter.getItem(position - n);

		GrowUpFavDetailActivity.start(this,ms);

	}

	private class LoadTask extends AsyncTask<Void, Void, List<MMSInfo>> {
		List<MMSInfo> mmsList;

		public LoadTask(List<MMSInfo> mmsList) {
			this.mmsList = mmsList;
		}

		@Override
		protected void onPostExecute(List<MMSInfo> result) {

			// onPostExecute runs on the main thread, so mList changes on the same thread the
			// adapter reads it from.
			mList.addAll(result);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<MMSInfo> doInBackground(Void... params) {
			return mmsList;
		}
	}

	private class FavAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public MMSInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(GrowUpFavListActivity.this.getBaseContext()).inflate(R.layout.growlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.grow_item_title);
				viewHolder.time = (TextView) convertView.findViewById(R.id.grow_item_time);
				convertView.setTag(viewHolder);
			} else {
				// A recycled row already carries its ViewHolder from the inflate branch, so no
				// view lookups are repeated.
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.setData(getItem(position));
			return convertView;
		}

	}

	private class ViewHolder {
		TextView title;
		TextView time;

		public void setData(MMSInfo ms) {
			title.setText(ms.getSubtitle());
			time.setHint(ms.getTime());
		}
	}

}
