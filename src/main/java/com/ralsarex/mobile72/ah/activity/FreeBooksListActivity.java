/*
 * Shows three tabbed, pull-to-refresh lists of free books in a ViewPager, one page per category,
 * and opens a book's path with an ACTION_VIEW intent when its read button is tapped and its list
 * is readable. Page swipes and tab clicks both go through changeCheckStatus to restyle the radio
 * buttons and set checked. The doGet methods fetch a tab's first page only when its list is empty
 * or the user pulls down. Each request pushes its tab onto the asked queue before calling
 * mTaskManager, and onUpdate pops that queue to pick which list finishes refreshing and which
 * adapter onSucced fills. Pull gestures set the shared isDataAppend flag that tells an adapter
 * whether to replace or append, while each adapter keeps its own next-page counter.
 */
package com.ralsarex.mobile72.ah.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolListActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.Book;
import com.ralsarex.mobile72.ah.data.ListBook;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.ah.utils.UIUtilities;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends SchoolListActivity, which supplies mTaskManager, mEmpty, mProgressBar and onRequestFail,
 * and delivers request results through the overridden onUpdate.
 */
public class FreeBooksListActivity extends SchoolListActivity {
	/**
	 * Tab codes kept in checked and in the asked queue; changeCheckStatus maps pager positions 0,
	 * 1 and 2 to codes 1, 2 and 3, matching the xx, cz and gz lists.
	 */
	private static final int XIAOXUECHECKED = 1;
	private static final int CHUZHONGCHECKED = 2;
	private static final int GAOZHONGCHECKED = 3;

	private MyPagerAdapter adapter;
	private ProgressDialog mStartProgressDialog;
	private int type_id;
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioBtn1;
	private RadioButton mRadioBtn2;
	private RadioButton mRadioBtn3;
	/**
	 * Pages of the ViewPager in position order: xx, cz, gz.
	 */
	private List<View> listViews;

	/**
	 * One list per tab; each comes from its own inflation of the same layout, so it keeps that
	 * inflated root as parent until MyPagerAdapter moves it.
	 */
	PullToRefreshListView xxListView;
	PullToRefreshListView czListView;
	PullToRefreshListView gzListView;
	MyListAdapter xxListAdapter;
	MyListAdapter czListAdapter;
	MyListAdapter gzListAdapter;

	/** 是否追加数据（上拉加载更多） */
	private boolean isDataAppend;

	/** 当前是哪个TAB */
	private int checked = XIAOXUECHECKED;

	/** The tab of each request still waiting, oldest first; the answers come back in that order. */
	private LinkedList<Integer> asked = new LinkedList<Integer>();

	// / 每页25条数据大小
	private static final int PAGE_SIZE = 25;

	/**
	 * Tab clicks restyle the buttons and move the pager; moving to a different page also fires
	 * onPageSelected, which restyles again and loads that page's list if it is empty.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int checkedId = v.getId();
			switch (checkedId) {
			case R.id.fb_list_tab1:
				changeCheckStatus(0);
				mViewPager.setCurrentItem(0);
				break;
			case R.id.fb_list_tab2:
				changeCheckStatus(1);
				mViewPager.setCurrentItem(1);
				break;
			case R.id.fb_list_tab3:
				changeCheckStatus(2);
				mViewPager.setCurrentItem(3);
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// InitRadioButton must run before changeCheckStatus, which styles the buttons it finds;
		// InitViewPager already queues the first list's request, and the dialog shown last is
		// closed by onUpdate when that answer arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freebook_list);
		setTitle("图书免费读");
		
		InitRadioButton();
		InitViewPager();
		changeCheckStatus(0);

		showProgressDialog();
	}

	/**
	 * 初始化导航条
	 */
	private void InitRadioButton() {
		mRadioGroup = (RadioGroup) findViewById(R.id.fb_list_tab_rg);
		mRadioBtn1 = (RadioButton) findViewById(R.id.fb_list_tab1);
		mRadioBtn2 = (RadioButton) findViewById(R.id.fb_list_tab2);
		mRadioBtn3 = (RadioButton) findViewById(R.id.fb_list_tab3);

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						changeCheckStatus(checkedId);
					}
				});

		// Clicks go to mOnClickListener, which keeps the pager in step with the tapped button.
		mRadioBtn1.setOnClickListener(mOnClickListener);
		mRadioBtn2.setOnClickListener(mOnClickListener);
		mRadioBtn3.setOnClickListener(mOnClickListener);
	}

	/**
	 * 初始化分页顺序
	 */
	private void InitViewPager() {
		LayoutInflater mInflater = getLayoutInflater();
		// Each inflate call builds a new tree, so the empty view, the three lists and the progress
		// container are separate instances, none of them part of this activity's layout yet.
		mEmpty = (TextView) mInflater.inflate(R.layout.base_pull_load_list_layout, null)
				.findViewById(android.R.id.empty);
		xxListView = (PullToRefreshListView) mInflater.inflate(
				R.layout.base_pull_load_list_layout, null).findViewById(
				R.id.base_pull_list);
		czListView = (PullToRefreshListView) mInflater.inflate(
				R.layout.base_pull_load_list_layout, null).findViewById(
				R.id.base_pull_list);
		gzListView = (PullToRefreshListView) mInflater.inflate(
				R.layout.base_pull_load_list_layout, null).findViewById(
				R.id.base_pull_list);
		mProgressBar = mInflater.inflate(R.layout.base_pull_load_list_layout,
				null).findViewById(R.id.progress_container);
		
		// BOTH enables pull down, which reloads page 1, and pull up, which loads the next page,
		// routed to the listeners set below.
		xxListView.setMode(PullToRefreshBase.Mode.BOTH);
		czListView.setMode(PullToRefreshBase.Mode.BOTH);
		gzListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Each adapter owns its backing list, its page counter and its readable flag.
		List<Book> xxList = new ArrayList<Book>();
		List<Book> czList = new ArrayList<Book>();
		List<Book> gzList = new ArrayList<Book>();

		xxListAdapter = new MyListAdapter(xxList);
		czListAdapter = new MyListAdapter(czList);
		gzListAdapter = new MyListAdapter(gzList);
		xxListView.setAdapter(xxListAdapter);
		czListView.setAdapter(czListAdapter);
		gzListView.setAdapter(gzListAdapter);
		xxListView.setOnRefreshListener(xxOnRefreshListener);
		czListView.setOnRefreshListener(czOnRefreshListener);
		gzListView.setOnRefreshListener(gzOnRefreshListener);
		xxListView.setClickable(false);
		xxListView.setFocusable(false);
		czListView.setClickable(false);
		czListView.setFocusable(false);
		gzListView.setClickable(false);
		gzListView.setFocusable(false);
		
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		listViews.add(xxListView);
		listViews.add(czListView);
		listViews.add(gzListView);

		adapter = new MyPagerAdapter(listViews);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		// The page listener is set after setCurrentItem(0), so position 0 is loaded by the
		// explicit doGetXXList call below rather than by onPageSelected.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		doGetXXList(false);
	}

	/**
	 * 改变导航条显示状态
	 * 
	 */
	private void changeCheckStatus(final int checkedId) {
		// Takes a pager position 0 to 2; any other value falls back to the first tab. Sets
		// checked, which onUpdate uses when no request is pending, and gives the chosen button its
		// _p drawable and the others their _n drawable.
		switch (checkedId) {
		case 0:
			checked = XIAOXUECHECKED;
			mRadioBtn1.setBackgroundResource(R.drawable.fb_xx_p);
			mRadioBtn2.setBackgroundResource(R.drawable.fb_cz_n);
			mRadioBtn3.setBackgroundResource(R.drawable.fb_gz_n);
			break;
		case 1:
			checked = CHUZHONGCHECKED;
			mRadioBtn1.setBackgroundResource(R.drawable.fb_xx_n);
			mRadioBtn2.setBackgroundResource(R.drawable.fb_cz_p);
			mRadioBtn3.setBackgroundResource(R.drawable.fb_gz_n);
			break;
		case 2:
			checked = GAOZHONGCHECKED;
			mRadioBtn1.setBackgroundResource(R.drawable.fb_xx_n);
			mRadioBtn2.setBackgroundResource(R.drawable.fb_cz_n);
			mRadioBtn3.setBackgroundResource(R.drawable.fb_gz_p);
			break;
		default:
			checked = XIAOXUECHECKED;
			mRadioBtn1.setBackgroundResource(R.drawable.fb_xx_p);
			mRadioBtn2.setBackgroundResource(R.drawable.fb_cz_n);
			mRadioBtn3.setBackgroundResource(R.drawable.fb_gz_n);
			break;
		}
	}

	@Override
	public void onUpdate(final int what, final BaseData data,
			final boolean successed) {
		// Only responses with this code are handled. The dialog is dismissed and the pull-refresh
		// of the tab that asked is completed whether the request succeeded or failed.
		if (what == 85) {
			mStartProgressDialog.dismiss();
			// Answers are matched to requests by order: after a first-tab load and a second-tab
			// pull-down, asked holds [1, 2], so the first answer goes to the first list. With
			// nothing pending, the visible tab is used.
			int tab = asked.isEmpty() ? checked : asked.poll();
			switch (tab) {
			case XIAOXUECHECKED:
				xxListView.onRefreshComplete();
				break;
			case CHUZHONGCHECKED:
				czListView.onRefreshComplete();
				break;
			case GAOZHONGCHECKED:
				gzListView.onRefreshComplete();
				break;

			default:
				break;
			}
			// On failure no adapter is touched, so the tab keeps its rows and page counter.
			if (!successed) {
				onRequestFail(data);
				L.e(this, "onRequestFail");
			} else {
				onSucced(data, tab);
			}
		}
	}

	/**
	 * 接收数据
	 */
	private void onSucced(final BaseData data, final int tab) {
		L.d(this, "onSucced");
		// The cast assumes every answer with this code is a ListBook.
		ListBook result = (ListBook) data;
		switch (tab) {
		case XIAOXUECHECKED:
			// An isReadable value of 0 makes the list readable and any other value locks it; the
			// flag covers every row of the tab until its next answer. isDataAppend is whatever the
			// last pull gesture on any tab left it as, false before any pull.
			xxListAdapter.setRead(result.getIsReadable() != 0 ? false : true);
			xxListAdapter.add(result.getbList(), isDataAppend);
			// The toast appears when the tab ends with no rows, e.g. a replace that returned an
			// empty list.
			if (xxListAdapter.isEmpty()) {
				UIUtilities.showToast(this, R.string.no_res_data2, false);
			}
			break;
		case CHUZHONGCHECKED:
			czListAdapter.setRead(result.getIsReadable() != 0 ? false : true);
			czListAdapter.add(result.getbList(), isDataAppend);
			if (czListAdapter.isEmpty()) {
				UIUtilities.showToast(this, R.string.no_res_data2, false);
			}
			break;
		case GAOZHONGCHECKED:
			gzListAdapter.setRead(result.getIsReadable() != 0 ? false : true);
			gzListAdapter.add(result.getbList(), isDataAppend);
			if (gzListAdapter.isEmpty()) {
				UIUtilities.showToast(this, R.string.no_res_data2, false);
			}
			break;

		default:
			// Unknown tab codes fill the first list, matching the fallback in changeCheckStatus.
			xxListAdapter.setRead(result.getIsReadable() != 0 ? false : true);
			xxListAdapter.add(result.getbList(), isDataAppend);
			if (xxListAdapter.isEmpty()) {
				UIUtilities.showToast(this, R.string.no_res_data2, false);
			}
			break;
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Positions 1 and 2 show the dialog only when they have no rows, since only then does
			// a request go out; position 0 is loaded without a dialog.
			changeCheckStatus(position);
			if (position == 0) {
				doGetXXList(false);
			} else if (position == 1) {
				if (czListAdapter.isEmpty()) {
					showProgressDialog();
				}
				doGetCZList(false);
			} else {
				if (gzListAdapter.isEmpty()) {
					showProgressDialog();
				}
				doGetGZList(false);
			}
		}

	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		// The dialog is not cancelable, so only the dismiss in onUpdate closes it. Each call
		// replaces the stored reference, closing the dialog it held.
		if (mStartProgressDialog != null) {
			mStartProgressDialog.dismiss();
		}
		mStartProgressDialog = ProgressDialogUtils.showProgressDialog(this,
				null, "加载中...", true);
		mStartProgressDialog.setCancelable(false);
	}

	/**
	 * 小学拉动监听器
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> xxOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull down replaces the list with page 1 even when rows exist.
			isDataAppend = false;
			doGetXXList(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull up appends the page the adapter expects next.
			isDataAppend = true;
			doGetMoreXXList();
		}
	};

	/**
	 * 请求小学免费读刷新<br>
	 * 当数据为空或者用户手动执行刷新
	 * 
	 * @param doLoad
	 *            是否手动执行刷新
	 */
	private void doGetXXList(final boolean doLoad) {

		// Without doLoad, a tab that already has rows sends nothing, so swiping back to it reuses
		// its rows.
		if (xxListAdapter.isEmpty() || doLoad) {
			// The tab is queued before the request so that onUpdate can pair the answer with it.
			asked.add(XIAOXUECHECKED);
			mTaskManager.getFreeBookList(1, PAGE_SIZE, "小学");
		}
	}

	private void doGetMoreXXList() {
		asked.add(XIAOXUECHECKED);
		// getNextPage returns 2 after a first page that had rows; see MyListAdapter.add.
		mTaskManager.getFreeBookList(xxListAdapter.getNextPage(), PAGE_SIZE, "小学");
	}

	/**
	 * 初中拉动监听器
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> czOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			isDataAppend = false;
			doGetCZList(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isDataAppend = true;
			doGetMoreCZList();
		}
	};

	/**
	 * 请求初中免费读刷新<br>
	 * @param doLoad
	 *            是否手动执行刷新
	 */
	private void doGetCZList(final boolean doLoad) {

		if (czListAdapter.isEmpty() || doLoad) {
			asked.add(CHUZHONGCHECKED);
			mTaskManager.getFreeBookList(1, PAGE_SIZE, "初中");
		}
	}

	private void doGetMoreCZList() {
		asked.add(CHUZHONGCHECKED);
		mTaskManager.getFreeBookList(czListAdapter.getNextPage(), PAGE_SIZE, "初中");
	}

	/**
	 * 高中拉动监听器
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> gzOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			isDataAppend = false;
			doGetGZList(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isDataAppend = true;
			doGetMoreGZList();
		}
	};

	/**
	 * 请求高中免费读刷新<br>
	 * @param doLoad
	 *            是否手动执行刷新
	 */
	private void doGetGZList(final boolean doLoad) {

		if (gzListAdapter.isEmpty() || doLoad) {
			asked.add(GAOZHONGCHECKED);
			mTaskManager.getFreeBookList(1, PAGE_SIZE, "高中");
		}
	}

	private void doGetMoreGZList() {
		asked.add(GAOZHONGCHECKED);
		mTaskManager.getFreeBookList(gzListAdapter.getNextPage(), PAGE_SIZE, "高中");
	}

	/**
	 * Serves the three prebuilt list views; each view doubles as its page key, which
	 * isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Detaches the page's view but keeps it in mListViews for reuse.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			Log.d("instantiateItem", arg0 + " " + arg1);
			try {
				// ViewGroup.addView throws if the child already has a parent, so a view still held
				// by its inflated root or by an earlier container is removed from it first.
				if (mListViews.get(arg1).getParent() == null) {
					((ViewPager) arg0).addView(mListViews.get(arg1), 0);
				} else {
					((ViewGroup) mListViews.get(arg1).getParent())
							.removeView(mListViews.get(arg1));

					((ViewPager) arg0).addView(mListViews.get(arg1), 0);
				}
			} catch (Exception e) {
				Log.d("parent=", "" + mListViews.get(arg1).getParent());
				e.printStackTrace();
			}

			// Returns the view even if attaching it failed.
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Nothing is saved, so restoreState has nothing to read.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * 图书列表Adapter
	 **/
	class MyListAdapter extends BaseAdapter {
		/**
		 * Rows of one tab, the page number to request next, and whether this tab's books may be
		 * opened.
		 */
		private List<Book> data;
		private int page = 1;
		private boolean isRead;

		public MyListAdapter(List<Book> data) {
			this.data = data;
		}

		/**
		 * Drives both the fetch rule in the doGet methods and the no-data toast in onSucced.
		 */
		@Override
		public boolean isEmpty() {
			return this.data == null || data.size() <= 0;
		}

		public void clear() {
			this.data.clear();
			this.notifyDataSetChanged();
		}
		
		public void setRead(boolean isRead){
			this.isRead = isRead;
		}
		
		public boolean isRead() {
			return isRead;
		}

		/**
		 * The parameter shadows the field: this.data is the adapter's list, data the incoming
		 * page. Worked: a replace with 25 books sets page to 1 then 2; an append of 25 makes it 3;
		 * an append of 0 leaves 3, so the next pull up asks for page 3 again.
		 */
		public void add(List<Book> data, boolean isDataAppend) {
			if (!isDataAppend) {
				this.data.clear();
				page = 1;
			}
			this.data.addAll(data);
			if (data.size() > 0) {
				page++;
			}
			this.notifyDataSetChanged();
		}

		public int getNextPage() {
			return page;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the book's own id as the row id.
			return data.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; the holder stored in the
			// tag saves the lookups on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(FreeBooksListActivity.this)
						.inflate(R.layout.freebook_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.fb_bookName);
				holder.author = (TextView) convertView
						.findViewById(R.id.fb_bookAuthor);
				holder.publishing = (TextView) convertView
						.findViewById(R.id.fb_bookPublishing);
				holder.readBtn = (ImageView) convertView
						.findViewById(R.id.fb_readBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rebinding every time matters because a recycled row still holds the previous book's
			// click listener.
			holder.setData((Book)getItem(position), isRead());
			return convertView;
		}

	}

	/**
	 * Caches one row's views; as an inner class it can call the activity's getString and
	 * startActivity.
	 */
	class ViewHolder {

		TextView name;
		TextView author;
		TextView publishing;
		ImageView readBtn;

		/**
		 * The click listener captures this book and the readable flag as they are at bind time.
		 */
		public void setData(final Book b, final boolean readable) {
			name.setText(getString(R.string.fb_name, b.getbName()));
			author.setHint(getString(R.string.fb_author, b.getbAuthor()));
			publishing.setHint(getString(R.string.fb_publishing,
					b.getbPulishing()));
			readBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A book with no path ignores the tap; with a path, a locked tab shows a
					// toast, otherwise the path is parsed as a URI and handed to whatever activity
					// handles ACTION_VIEW for it.
					if (b.getbPath() != null && !"".equals(b.getbPath())) {
						if (!readable) {
							Toast.makeText(getBaseContext(), "抱歉~ 此图书对该用户不开放！",
									Toast.LENGTH_SHORT).show();
						} else {
							Uri uri = Uri.parse(b.getbPath());
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}
					}
				}

			});
		}
	}
}
