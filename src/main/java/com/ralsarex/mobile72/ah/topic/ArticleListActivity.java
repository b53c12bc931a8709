/*
 * Shows a paged, pull-to-refresh list of one topic's articles, filtered by city. onCreate builds
 * the list and the city popup, then initData shows the cached first page or requests one through
 * mTaskManager. Replies with code 73 go to onSyncSucced and saveToLocal, which update showLst and
 * allArticles, cache the first default-city page, and call getlist. getlist runs getlistTask,
 * which copies showLst into the adapter, advances the page counter after a full page, and sets the
 * pull mode. The shared field action must be set before doGetList, because both saveToLocal and
 * getlistTask branch on it. Choosing a city filters allArticles locally without a request.
 */
package com.ralsarex.mobile72.ah.topic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.BaseActivity;
import com.ralsarex.mobile72.ah.activity.utils.CleanUtil;
import com.ralsarex.mobile72.ah.data.Article;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListArticle;
import com.ralsarex.mobile72.ah.data.ListTopInfo;
import com.ralsarex.mobile72.ah.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.data.adapter.CityAhListAdapter;
import com.ralsarex.mobile72.ah.utils.CacheUtil;
import com.ralsarex.mobile72.ah.utils.Chmobileutil;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.ListPopupWindow;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists one topic's articles, filtered by city. allArticles holds the articles loaded for the default city,
 * and showLst holds what the current request or filter produced.
 */
public class ArticleListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView topic_title;
	private ListTopInfo.TopInfo topic;
	private ArticleListviewAdapter adapter;
	public static final int DEFAULT_PAGE_SIZE = 10;
	/**
	 * Choosing DEFAULT_CITY shows all of allArticles unfiltered. It shares the value 10 with
	 * DEFAULT_PAGE_SIZE only by chance.
	 */
	public static final int DEFAULT_CITY = 10;
	public static final int LISTVIEW_ACTION_INIT = 1;
	public static final int LISTVIEW_ACTION_REFRESH = 2;
	public static final int LISTVIEW_ACTION_MORE = 3;
	protected PullToRefreshListView mList;
	/**
	 * This is the kind of load in progress. It is set by onCreate and the pull listener before
	 * doGetList and read after the reply arrives.
	 */
	private int action = LISTVIEW_ACTION_INIT;
	protected View mProgressBar;
	protected TextView mEmpty;
	/**
	 * This is the next page to request for DEFAULT_CITY, while page_other tracks any other city.
	 * Both start at 1 and are reset to 1 by INIT and REFRESH loads.
	 */
	private int page = 1;
	private int page_other = 1;
	private int city_no = DEFAULT_CITY;

	private getlistTask getmoretask;

	private getlistTask refreshTask;

	private LinearLayout city_spinner;

	private ImageView arrow_view;

	private TextView city_show;

	/** 城市列表弹出框 */
	private ListPopupWindow mPopWindow;
	private Animation mRotateUpAnima;
	private Animation mRotateDownAnima;

	private CityAhListAdapter mAdapter;

	List<Article> allArticles = new ArrayList<Article>();
	List<Article> showLst = new ArrayList<Article>();

	/**
	 * This maps each city to the pull mode last set for it, so refreshList can restore whether
	 * pull-up paging is still allowed. A city that has no entry gets BOTH.
	 */
	private Map<Integer, PullToRefreshBase.Mode> pullMap = new HashMap<Integer, PullToRefreshBase.Mode>();

	private PopupWindow.OnDismissListener mOnDismiss = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			arrow_view.startAnimation(mRotateDownAnima);
		}
	};

	private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The popup is closed first, then the list is filtered locally by the chosen city's
			// id; no network request is made.
			updateWidget(mAdapter.getItem(position));
			city_no = mAdapter.getItem(position).getId();
			refreshList(city_no);
		}
	};

	private void updateWidget(CityAhListAdapter.CityName cn) {
		city_show.setText(cn.name);
		mPopWindow.dismiss();
	}

	private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			showPopupWindow();
		}
	};

	private void showPopupWindow() {
		// With no cities loaded, a tap does nothing and the arrow does not rotate.
		if (mAdapter.getCount() > 0) {
			arrow_view.startAnimation(mRotateUpAnima);
			mPopWindow.show();
		}
	}

	public static void start(Context context, ListTopInfo.TopInfo topic) {
		Intent intent = new Intent(context, ArticleListActivity.class);
		intent.putExtra("topic", topic);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articlelistactivity);
		topic_title = (TextView) findViewById(R.id.topic_title);
		topic = (ListTopInfo.TopInfo) getIntent().getSerializableExtra("topic");
		topic_title.setText(topic.getTitle());
		adapter = new ArticleListviewAdapter(this, null);
		mEmpty = (TextView) findViewById(android.R.id.empty);
		mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mProgressBar = findViewById(R.id.progress_container);
		mList.setAdapter(adapter);
		mList.setOnRefreshListener(mOnRefreshListener);
		mList.setOnItemClickListener(this);
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		city_spinner = (LinearLayout) findViewById(R.id.city_spinner);
		city_show = (TextView) findViewById(R.id.city_show);
		arrow_view = (ImageView) findViewById(R.id.arrow_down);
		city_show.setOnClickListener(mOnClick);
		mRotateUpAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_up);
		mRotateDownAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_down);
		mPopWindow = new ListPopupWindow(this);
		mPopWindow.setModal(true);
		mPopWindow.setAnchorView(city_show);
		mPopWindow.setOnDismissListener(mOnDismiss);
		int popupHeight = (int) getResources().getDimension(
				R.dimen.popup_window_width);
		mPopWindow.setContentWidth(100);
		mPopWindow.setContextHeight(popupHeight);
		mPopWindow.setVerticalOffset(6);
		mPopWindow.setOnItemClickListener(mOnItemClick);
		mAdapter = new CityAhListAdapter(this);
		mPopWindow.setAdapter(mAdapter);

		String[] cityName = getResources().getStringArray(R.array.city_name);
		int[] cityId = getResources().getIntArray(R.array.city_nameId);

		// City names and ids come from two resource arrays that are handed to the adapter
		// together. The adapter's getItem later supplies the id that is used as city_no.
		mAdapter.addData(cityName, cityId);

		action = LISTVIEW_ACTION_INIT;
		initData();
	}

	public void initData() {
		String key = "cache" + topic.getId();
		// The cache key is per topic, so for example topic "5" uses "cache5". A missing cache
		// entry goes straight to the network.
		if (!CacheUtil.isExistDataCache(this, key)) {
			doGetList();
		} else {
			// A non-empty cache is shown through getlist without any network call. An empty cached
			// list still triggers a request.
			showLst = (List<Article>) CacheUtil.readObject(this, key);
			allArticles.clear();
			allArticles.addAll(showLst);
			if (showLst.size() < 1) {
				doGetList();
			} else {
				getlist();
			}
		}
	}

	private void refreshList(int city) {

		// DEFAULT_CITY restores everything loaded so far. Any other city keeps only the articles
		// whose getCity_id matches, so it can show only what the default list has already loaded.
		if (city == DEFAULT_CITY) {
			showLst.clear();
			showLst.addAll(allArticles);
		} else {
			showLst.clear();
			for (int i = 0; i < allArticles.size(); i++) {
				Article art = allArticles.get(i);
				if (art.getCity_id() == city) {
					showLst.add(art);
				}
				// Recomputed on every pass, so the final value reflects all matches. For example,
				// 23 matches give ceil(2.3)+1 = 4. If allArticles is empty, the loop does not run and
				// page_other is unchanged.
				page_other = (int) Math.ceil(showLst.size()
						/ (double) DEFAULT_PAGE_SIZE) + 1;
			}
		}
		adapter.clear();
		adapter.addAll(showLst);
		adapter.notifyDataSetChanged();
		// The saved mode is restored so a city whose last page came back short keeps pull-up
		// disabled. For example, with PULL_FROM_START stored, only pull-down stays active.
		if (pullMap.containsKey(city_no)) {
			if (pullMap.get(city_no) != null) {
				mList.setMode(pullMap.get(city_no));
			} else {
				mList.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} else {
			mList.setMode(PullToRefreshBase.Mode.BOTH);
		}

	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads from page 1 through doGetList. Pull-up requests the page after the
			// last full one.
			action = LISTVIEW_ACTION_REFRESH;
			doGetList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			action = LISTVIEW_ACTION_MORE;
			doGetList();
		}
	};

	private void doGetList() {
		showProgressBar(true);
		// INIT and REFRESH reset the counter for the current city to 1. MORE keeps the counter,
		// which getlistTask advanced after the previous full page.
		switch (action) {
		case LISTVIEW_ACTION_INIT:
			if (city_no == DEFAULT_CITY) {
				page = 1;
			} else {
				page_other = 1;
			}
			break;
		case LISTVIEW_ACTION_REFRESH:
			if (city_no == DEFAULT_CITY) {
				page = 1;
			} else {
				page_other = 1;
			}
			break;
		}
		// Without a network connection, the refresh animation is ended here, because no reply will
		// arrive through onUpdate to end it.
		if (Chmobileutil.checkNet(this)) {
			if (city_no == DEFAULT_CITY) {
				mTaskManager.getArticleList(Integer.parseInt(topic.getId()),
						city_no, page, DEFAULT_PAGE_SIZE);
			} else {
				mTaskManager.getArticleList(Integer.parseInt(topic.getId()),
						city_no, page_other, DEFAULT_PAGE_SIZE);
			}
		} else {
			Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
			showProgressBar(false);
			mList.onRefreshComplete();
		}
	}

	public void getlist() {
		// INIT cancels both tasks and always starts a new one. REFRESH starts only if the previous
		// refresh has finished, and it cancels a pending load-more. MORE starts only if the
		// previous load-more has finished, so a repeated pull-up while one is running is dropped.
		if (action == LISTVIEW_ACTION_INIT) {
			CleanUtil.cancelTask(refreshTask);
			CleanUtil.cancelTask(getmoretask);
			refreshTask = new getlistTask();
			refreshTask.execute();

		} else if (action == LISTVIEW_ACTION_REFRESH) {
			if (CleanUtil.isAsynctaskFinished(refreshTask)) {
				CleanUtil.cancelTask(getmoretask);
				refreshTask = new getlistTask();
				refreshTask.execute();

			}

		} else if (action == LISTVIEW_ACTION_MORE) {
			if (CleanUtil.isAsynctaskFinished(getmoretask)) {
				getmoretask = new getlistTask();
				getmoretask.execute();

			}
		}
	}

	public class getlistTask extends AsyncTask<Void, Void, List<Article>> {

		RemoteErrorData errorData = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar(true);
		}

		@Override
		protected List<Article> doInBackground(Void... params) {

			// The showLst field itself is returned. After saveToLocal it holds only the page just
			// received.
			return showLst;
		}

		@Override
		protected void onPostExecute(List<Article> result) {
			super.onPostExecute(result);
			if (errorData != null) {
				onRequestFail(errorData);
			}
			boolean nomore = false;
			switch (action) {
			case LISTVIEW_ACTION_INIT:
				if (result != null) {
					adapter.clear();
					adapter.addAll(result);
					adapter.notifyDataSetChanged();
					// A page with fewer than DEFAULT_PAGE_SIZE items means there is no more. For
					// example, 7 items give nomore = true, while 10 give false.
					nomore = result.size() < DEFAULT_PAGE_SIZE
							|| result.size() < 1;
				}
				break;
			case LISTVIEW_ACTION_REFRESH:
				if (result != null) {
					adapter.clear();
					adapter.addAll(result);
					adapter.notifyDataSetChanged();
					nomore = result.size() < DEFAULT_PAGE_SIZE
							|| result.size() < 1;
				}
				break;
			case LISTVIEW_ACTION_MORE:
				if (result != null) {
					// MORE appends the new page to the rows already in the adapter, while INIT and
					// REFRESH replace them.
					adapter.addAll(result);
					adapter.notifyDataSetChanged();
					nomore = result.size() < DEFAULT_PAGE_SIZE
							|| result.size() < 1;
				}
				break;
			}
			// The counter advances only after a full page. For example, page 1 returning 10 items
			// sets page to 2, and the next pull-up requests page 2.
			if (!nomore) {
				if (city_no == DEFAULT_CITY) {
					page = page + 1;
				} else {
					page_other = page_other + 1;
				}
			}
			mList.onRefreshComplete();
			// The mode is stored per city so that refreshList can restore it after the user
			// switches cities.
			if (nomore) {
				mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				pullMap.put(city_no, PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mList.setMode(PullToRefreshBase.Mode.BOTH);
				pullMap.put(city_no, PullToRefreshBase.Mode.BOTH);
			}
			showProgressBar(false);

		}

		@Override
		protected void onCancelled() {
			showProgressBar(false);
			super.onCancelled();
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// The progress bar is hidden for any reply code, but only code 73 is handled.
		showProgressBar(false);
		switch (what) {
		case 73:
			if (!successed) {
				L.e(this, "onRequestFail");
				mList.onRefreshComplete();
				onRequestFail(data);
			} else {
				onSyncSucced(data);
			}
			break;
		}
	}

	private void onSyncSucced(BaseData data) {
		L.d(this, "onSyncSucced");
		ListArticle result = (ListArticle) data;
		// An empty reply ends the refresh but leaves showLst, the adapter and the pull mode as
		// they were.
		if (result.getArtList().size() > 0) {
			saveToLocal(result.getArtList());
		} else {
			mList.onRefreshComplete();
		}
		showProgressBar(false);
	}

	public void saveToLocal(List<Article> list) {
		L.d(this, "saveToLocal");
		String key = "cache" + topic.getId();
		// showLst is replaced by the page just received, whatever the action. getlistTask then
		// shows it or appends it.
		showLst.clear();
		showLst.addAll(list);
		// Filtered cities never change allArticles, so switching back to DEFAULT_CITY still shows the full
		// list.
		switch (action) {
		case LISTVIEW_ACTION_INIT:
			allArticles.clear();
			allArticles.addAll(list);
			break;
		case LISTVIEW_ACTION_REFRESH:
			if (city_no == DEFAULT_CITY) {
				allArticles.clear();
				allArticles.addAll(list);
			}
			break;
		case LISTVIEW_ACTION_MORE:
			if (city_no == DEFAULT_CITY) {
				allArticles.addAll(list);
			}
			break;

		}
		// The page counter has not yet advanced for this reply, because getlist runs after. So
		// only the response to a page-1 request for DEFAULT_CITY is cached, and a page-2 load-more
		// is not.
		if (page == 1 && list != null && city_no == DEFAULT_CITY) {
			CacheUtil.saveObject(this, list, key);
		}
		getlist();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include the list's header rows. For example, with one header, position 1 maps
		// to adapter item 0.
		int n = mList.getRefreshableView().getHeaderViewsCount();
		Article article = adapter.getItem(position - n);
		ArticleActivity.start(this, article);
	}

	public class ArticleListviewAdapter extends ArrayAdapter<Article> {
		public ArticleListviewAdapter(Context ctx, List<Article> l) {
			super(ctx, l);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row keeps its ViewHolder as the view tag, so findViewById runs only when a row
			// is first inflated and recycled rows reuse the same holder.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.articlelist_item,
						parent, false);

				viewHolder.sub_title = (TextView) convertView
						.findViewById(R.id.sub_title);
				viewHolder.sub_time = (TextView) convertView
						.findViewById(R.id.sub_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Article a = getItem(position);
			viewHolder.sub_title.setText(a.getInfo_title());
			viewHolder.sub_time.setText(a.getTime());
			return convertView;
		}

		private class ViewHolder {
			public TextView sub_title;
			public TextView sub_time;
		}

	}

	public void setEmpty(int resId) {
		mEmpty.setText(resId);
	}

	/**
	 * Both getlistTask and the network callbacks call this, so whichever finishes last decides
	 * whether the bar is visible.
	 */
	public void showProgressBar(boolean flag) {
		mProgressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void showList(boolean flag) {
		mList.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void showEmpty(boolean flag) {
		mEmpty.setVisibility(flag ? View.VISIBLE : View.GONE);
	}
}
