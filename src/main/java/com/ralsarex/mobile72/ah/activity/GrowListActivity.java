/*
 * Lists the "成长专栏" items for the current city and one month, and opens GrowDetailActivity with the
 * id of a tapped row. The month starts as the current one; the month picker and a pull-down both
 * call queryGrowList, which sends the city number and mMonth. The reply comes back through
 * onUpdate under code 76 and replaces the whole list through the adapter. The title bar's button
 * opens the favourites list.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListMMS;
import com.ralsarex.mobile72.ah.data.MMS;
import com.ralsarex.mobile72.ah.utils.DateUtils;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.MonthPickerDialog;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GrowListActivity extends SchoolActivity {

	PullToRefreshListView mListView;
	private GrowListAdapter mAdapter;
	/**
	 * The adapter reads this list and only addData writes it, always replacing its whole contents.
	 */
	private List<MMS> mmsList = new ArrayList<MMS>();
	private TextView monthView;
	private TextView emptyView;
	private MonthPickerDialog mDialog;
	private FrameLayout listlayout;
	private View mProgressBar;
	private Button titlebar_refresh;
	/**
	 * The month in request format. It starts at the current month and is only changed by the
	 * picker when the formatted value differs.
	 */
	private String mMonth;

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, GrowListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grow_list);
		init();
		queryGrowList();
	}

	private void init() {
		// 标题资源初始化
		((TextView) findViewById(R.id.topic_title)).setText("成长专栏");
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GrowListActivity.this.finish();
			}
		});
		titlebar_refresh = (Button) findViewById(R.id.titlebar_refresh);
		// This title-bar button opens GrowUpFavListActivity; it does not reload the list.
		titlebar_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GrowUpFavListActivity.start(GrowListActivity.this);
			}
		});

		mMonth = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
		listlayout = (FrameLayout) findViewById(R.id.list_container);
		emptyView = (TextView) findViewById(R.id.empty);
		mProgressBar = findViewById(R.id.progress_container);
		mListView = (PullToRefreshListView) findViewById(R.id.pull_list);
		// Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		monthView = (TextView) findViewById(R.id.grow_month);
		monthView.setText(DateUtils.getSmsMonthShowFormat(Calendar
				.getInstance()));
		monthView.setOnClickListener(mOnClickMonth);

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						queryGrowList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		mAdapter = new GrowListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClickListener);

		mDialog = new MonthPickerDialog(this, true);
		mDialog.setDateWatcher(new MonthPickerDialog.DateWatcher() {

			@Override
			public void onDateChanged(Calendar c) {
				String m = DateUtils.getSmsMonthRequestFormat(c);
				// Comparing the request-format strings means picking the month already shown sends
				// no new query.
				if (!m.equals(mMonth)) {
					mMonth = m;
					onMonthChanged(c);
				}
			}
		});
	}

	private void onMonthChanged(Calendar c) {
		monthView.setText(DateUtils.getSmsMonthShowFormat(c));
		queryGrowList();
	}

	private View.OnClickListener mOnClickMonth = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDialog.show();
		}
	};

	/**
	 * The city number comes from Consts.CITY_POSITION. The reply arrives later in onUpdate under
	 * code 76.
	 */
	private void queryGrowList() {
		showProgressIfNeed();
		mTaskManager.queryGrowList(Consts.CityTable.toCityNo(Consts.CITY_POSITION),
				mMonth);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// onSyncEnd runs on both paths, so the spinner is hidden and any pull-to-refresh is closed
		// whether the request worked or not.
		if (what == 76) {
			onSyncEnd();
			if (!successed) {
				// A failed request keeps whatever rows were already loaded; the empty text shows
				// only when there are none.
				showEmpty(mAdapter.isEmpty());
				L.e(this, "onRequestFail");
				onRequestFail(data);
			} else {
				onSucced(data);
			}
		}
	}

	private void onSucced(BaseData data) {
		L.d(this, "onSucced");
		ListMMS lmms = (ListMMS) data;
		// An empty result hides the list and empties the adapter of the previous month's items.
		if (lmms.getMmslist().size() < 1) {
			showEmpty(true);
			mAdapter.addData(lmms.getMmslist());
		} else {
			showEmpty(false);
			mAdapter.addData(lmms.getMmslist());
		}

	}

	/**
	 * The spinner replaces the list only when nothing is loaded yet. A pull-down or month change
	 * over existing rows keeps the old rows visible until the reply replaces them.
	 */
	private void showProgressIfNeed() {
		if (mAdapter.isEmpty()) {
			listlayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private void showEmpty(boolean show) {
		mListView.setVisibility(show ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void onSyncEnd() {
		mProgressBar.setVisibility(View.GONE);
		listlayout.setVisibility(View.VISIBLE);
		// onRefreshComplete is only needed when the query came from a pull-down.
		if (mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is read through the clicked list's own adapter, whose positions match the
			// click position even when the list adds header views.
			MMS ms = (MMS) parent.getAdapter().getItem(position);
			GrowDetailActivity.start(GrowListActivity.this, ms.getId());
		}

	};

	private class GrowListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mmsList.size();
		}

		/**
		 * Replaces the contents rather than appending, so each reply shows only its own month's
		 * items.
		 */
		public void addData(List<MMS> lst) {
			mmsList.clear();
			mmsList.addAll(lst);
			notifyDataSetChanged();
		}

		@Override
		public MMS getItem(int position) {
			return mmsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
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
			Log.w("GrowListAdapter", "position= " + position);
			viewHolder.setData(getItem(position));
			return convertView;
		}
	}

	private class ViewHolder {
		TextView title;
		TextView time;

		public void setData(MMS ms) {
			title.setText(ms.getTitle());
			// The time is set as a hint, so it shows in the hint colour while the view's text
			// stays empty.
			time.setHint(ms.getTime());
		}
	}
}
