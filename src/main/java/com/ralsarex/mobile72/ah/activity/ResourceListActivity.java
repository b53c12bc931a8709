/*
 * Shows a subject's resource library as two paged, pull-to-refresh lists (uploads and downloads)
 * in a ViewPager, plus a keyword search list that replaces them while search mode is on. Every
 * fetch goes through mTaskManager.getResourcesList and pushes the tab it serves onto the asked
 * queue; onUpdate later pops that queue to pick which adapter receives the reply, or falls back to
 * the current tab when the queue is empty. Each MyListAdapter keeps its own next-page counter. The
 * shared isDataAppend flag, set by the last pull gesture, decides whether a reply replaces the
 * rows or is appended to them. InitViewPager must run before any fetch, because it builds the
 * adapters and loads the grade and version filter.
 */
package com.ralsarex.mobile72.ah.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolListActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ResourceConditionClass;
import com.ralsarex.mobile72.ah.data.shequ.CommonRet;
import com.ralsarex.mobile72.ah.data.shequ.Resource;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.ah.utils.UIUtilities;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 资源库列表页面
 * 
 */
public class ResourceListActivity extends SchoolListActivity {
	
	// 切换标签对应的checked值
	private static final int UPLOADLISTCHECKED = 1;
	/**
	 * These tab codes also go to the server as the list-type argument of getResourcesList. They
	 * are then matched in onUpdate and onSucced to route a reply.
	 */
	private static final int DOWNLOADLISTCHECKED = 2;
	private static final int SEARCHLISTCHECKED = 3;
	/**
	 * Tab that is current; onUpdate uses it only when asked is empty, and the search requests send
	 * it as their list type.
	 */
	private int checked = UPLOADLISTCHECKED;
	/** The list of each request still waiting, oldest first; the answers come back in that order. */
	private LinkedList<Integer> asked = new LinkedList<Integer>();
	
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioBtn1;
	private RadioButton mRadioBtn2;

	// 上传列表的adapter
	MyListAdapter uploadListAdapter;
	// 上传列表的listview
	PullToRefreshListView uploadListView;
	// 下载列表的adapter
	MyListAdapter downloadListAdapter;
	// 下载列表的listview
	PullToRefreshListView downloadListView;
	// 搜索列表的adapter
	MyListAdapter searchListAdapter;
	// 搜索列表的listview
	PullToRefreshListView searchListView;

	/**
	 * Pages the ViewPager shows: the upload and download lists normally, or the single search list
	 * after a search.
	 */
	private List<View> listViews;
	private MyPagerAdapter adapter;
	/**
	 * One flag shared by all three lists: false when the last gesture was a pull-down (replace
	 * rows), true for a pull-up (append rows). Whatever value it holds when a reply arrives is
	 * used.
	 */
	private boolean isDataAppend;

	private LinearLayout topRadioLayout; // 上部按钮操作区域
	private RelativeLayout topSearchLayout; // 上部搜索操作区域
	private Button searchBtn;
	private EditText searchEdit;
	private ResourceConditionClass mResourceConditionClass;
	/**
	 * Section index from the launching intent; every request and the detail screen get it plus
	 * one.
	 */
	private int type_id;
	private String subject;
	private String searchWord; // 搜索内容
	private boolean search;

	/** 开始转圈对话框 */
	private ProgressDialog mStartProgressDialog;

	// 0小学一年级 1小学二年级 2小学三年级 3小学四年级 4小学五年级 5小学六年级 6初中一年级 7初中二年级 8初中三年级 9高中一年级 10高中二年级 11高中三年级 12小学
	// 13初中 14高中
	private String[] gradeClass = new String[] { "小学一年级", "小学二年级", "小学三年级",
			"小学四年级", "小学五年级", "小学六年级", "初中一年级", "初中二年级", "初中三年级", "高中一年级",
			"高中二年级", "高中三年级", "小学", "初中", "高中" };

	/** The stored grade's name; no grade stored ("-1") asks for every grade. */
	private String gradeName() {
		// Throws NumberFormatException if the stored grade is not numeric. Example: "3" gives
		// gradeClass[2], "小学三年级"; "-1" or "0" gives the empty string.
		int grade = Integer.parseInt(mResourceConditionClass.getSelectedGrade());
		return grade > 0 ? gradeClass[grade - 1] : "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: InitRadioButton binds the tab and search views that InitViewPager and
		// changeCheckStatus then use. InitViewPager also sends the first upload request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_list_main);
		setRightButton(R.string.search, mOnRightClck);

		InitRadioButton();
		InitViewPager();
		changeCheckStatus(0);
		showProgressDialog();
	}

	/**
	 * 初始化上部选择栏（切换标签）
	 */
	private void InitRadioButton() {
		topRadioLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		topSearchLayout = (RelativeLayout) findViewById(R.id.linearLayout2);
		// Starts outside search mode, showing the tab bar and hiding the search bar.
		showWhich(false);
		mRadioGroup = (RadioGroup) findViewById(R.id.res_list_tab_rg);
		mRadioBtn1 = (RadioButton) findViewById(R.id.res_list_tab1);
		mRadioBtn2 = (RadioButton) findViewById(R.id.res_list_tab2);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						changeCheckStatus(checkedId);
					}
				});
		mRadioBtn1.setOnClickListener(mOnClickListener);
		mRadioBtn2.setOnClickListener(mOnClickListener);
		searchEdit = (EditText) findViewById(R.id.res_search_edit);
		searchBtn = (Button) findViewById(R.id.res_search_btn);
		searchBtn.setOnClickListener(new SearchListener());
	}

	private void showWhich(boolean search) {
		if (search) {
			topRadioLayout.setVisibility(View.GONE);
			topSearchLayout.setVisibility(View.VISIBLE);
		} else {
			topRadioLayout.setVisibility(View.VISIBLE);
			topSearchLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化中部内容（按类型显示不同资源列表）
	 */
	private void InitViewPager() {
		Bundle extras = getIntent().getExtras();
		// Without extras the activity finishes and builds no lists, so the list fields stay null.
		if (extras == null) {
			L.e(this, "extras is null");
			finish();
		} else {
			// A missing "from_section" defaults to 0, which is sent as section 1.
			type_id = extras.getInt("from_section", 0);
			subject = extras.getString("subject");
			setTitle(subject);
			mResourceConditionClass = getDataSource().getResourceConditionClass(getAccountName());
			// When no filter is stored for this account, "-1" for grade and version makes
			// gradeName return "" and sends the version as "-1".
			if (mResourceConditionClass == null) {
				mResourceConditionClass = new ResourceConditionClass();
				mResourceConditionClass.setSelectedGrade("-1");
				mResourceConditionClass.setSelectedVersion("-1");
			}
			LayoutInflater mInflater = getLayoutInflater();
			mEmpty = (TextView) mInflater.inflate(R.layout.base_pull_load_list_layout, null).findViewById(android.R.id.empty);
			// Each list view comes from its own inflation so that each has its own parent, which
			// MyPagerAdapter detaches before adding it to the pager.
			uploadListView = (PullToRefreshListView) mInflater.inflate(R.layout.base_pull_load_list_layout, null).findViewById(R.id.base_pull_list);
			downloadListView = (PullToRefreshListView) mInflater.inflate(R.layout.base_pull_load_list_layout, null).findViewById(R.id.base_pull_list);
			mProgressBar = mInflater.inflate(R.layout.base_pull_load_list_layout, null).findViewById(R.id.progress_container);
			uploadListView.setMode(PullToRefreshBase.Mode.BOTH);
			downloadListView.setMode(PullToRefreshBase.Mode.BOTH);
			List<Resource> uploadList = new ArrayList<Resource>();
			List<Resource> downloadList = new ArrayList<Resource>();

			uploadListAdapter = new MyListAdapter(uploadList);
			downloadListAdapter = new MyListAdapter(downloadList);
			uploadListView.setAdapter(uploadListAdapter);
			downloadListView.setAdapter(downloadListAdapter);
			uploadListView.setOnRefreshListener(mUploadOnRefreshListener);
			downloadListView.setOnRefreshListener(mDownOnRefreshListener);
			MyListOnItemClickListener listener = new MyListOnItemClickListener();
			uploadListView.setOnItemClickListener(listener);
			downloadListView.setOnItemClickListener(listener);

			mViewPager = (ViewPager) findViewById(R.id.vPager);
			listViews = new ArrayList<View>();
			listViews.add(uploadListView);
			listViews.add(downloadListView);

			adapter = new MyPagerAdapter(listViews);
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(0);
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页卡切换监听
			// The upload adapter is still empty here, so this always sends the page-1 request for
			// the upload tab.
			doGetUploadList(false);
		}
	}

	// 改变checked状态值并修改两个按钮的颜色状态（0为第一个标签，1为第二个标签）
	private void changeCheckStatus(int checkedId) {
		// 0 and 1 are page positions. Any other value selects the upload tab but leaves both
		// button backgrounds as they were.
		switch (checkedId) {
		case 0:
			checked = UPLOADLISTCHECKED;
			mRadioBtn1.setBackgroundResource(R.drawable.res_radio_bg_press);
			mRadioBtn2.setBackgroundResource(R.drawable.res_radio_bg_normal);
			break;
		case 1:
			checked = DOWNLOADLISTCHECKED;
			mRadioBtn1.setBackgroundResource(R.drawable.res_radio_bg_normal);
			mRadioBtn2.setBackgroundResource(R.drawable.res_radio_bg_press);
			break;
		default:
			checked = UPLOADLISTCHECKED;
			break;
		}
	}

	/**
	 * The reply goes to the list that sent the request, whichever is shown when it arrives. On
	 * failure only the wait dialog is closed, and the list keeps its old rows.
	 */
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// 56: 获取资源列表的任务
		if (what == 56) {
			// Polling takes the oldest pending tab, so replies are matched to requests in the
			// order the requests were sent. With nothing queued, the current tab is used.
			int tab = asked.isEmpty() ? checked : asked.poll();
			// 暂停下拉刷新的动画
			switch (tab) {
			case UPLOADLISTCHECKED:
				uploadListView.onRefreshComplete();
				break;
			case DOWNLOADLISTCHECKED:
				downloadListView.onRefreshComplete();
				break;
			case SEARCHLISTCHECKED:
				searchListView.onRefreshComplete();
				break;
			}
			// The pull-refresh animation was already stopped above, whether or not the request
			// succeeded.
			if (!successed) {
				onRequestFail(data);
				L.e(this, "onRequestFail");
				mStartProgressDialog.dismiss();
			} else {
				onSucced(data, tab);
			}
		}
	}

	/**
	 * 成功获取资源列表
	 */
	private void onSucced(BaseData data, int tab) {
		L.d(this, "onSucced");
		// Unchecked cast: a code-56 success reply is taken to carry a list of Resource.
		CommonRet<List<Resource>> result = (CommonRet<List<Resource>>) data;
		mStartProgressDialog.dismiss();

		// The reply goes into the tab chosen in onUpdate. A code with no case of its own is
		// treated as the upload tab.
		switch (tab) {
		case UPLOADLISTCHECKED:
			// With isDataAppend false the rows are replaced and paging restarts at page 1. With
			// true, the new rows follow the old ones.
			uploadListAdapter.add(result.getObj(), isDataAppend);
			if (uploadListAdapter.isEmpty()) {
				UIUtilities.showToast(this, R.string.no_res_data2, false);
			}
			break;
		case DOWNLOADLISTCHECKED:
			downloadListAdapter.add(result.getObj(), isDataAppend);
			if (downloadListAdapter.isEmpty()) {
				UIUtilities.showToast(this, R.string.no_res_data2, false);
			}
			break;
		case SEARCHLISTCHECKED:
			searchListAdapter.add(result.getObj(), isDataAppend);
			if (searchListAdapter.isEmpty()) {
				UIUtilities.showToast(this, R.string.no_res_data2, false);
			}
			break;
		default:
			uploadListAdapter.add(result.getObj(), isDataAppend);
			if (uploadListAdapter.isEmpty()) {
				UIUtilities.showToast(this, R.string.no_res_data2, false);
			}
			break;
		}

	}

	/**
	 * 显示等待框
	 */
	private void showProgressDialog() {
		// Only the stored dialog is dismissed, so the one it held is closed first.
		if (mStartProgressDialog != null) {
			// Dismissing the previous dialog before storing a new one keeps two dialogs from
			// stacking.
			mStartProgressDialog.dismiss();
		}
		mStartProgressDialog = ProgressDialogUtils.showProgressDialog(this,
				null, "加载中...", true);
		// Not cancelable, so the dialog stays open until a reply to a code-56 request dismisses
		// it.
		mStartProgressDialog.setCancelable(false);
	}

	/**
	 * 获取上传资源列表,条件筛选
	 */
	private void doGetUploadList(boolean pullRefresh) {
		// Outside a pull-down this fetches only while the list is empty, so returning to an upload
		// tab that is already loaded sends no request.
		if (uploadListAdapter.isEmpty() || pullRefresh) {
			// The tab is queued before the request so the reply, even an immediate one, finds its
			// entry in onUpdate.
			asked.add(UPLOADLISTCHECKED);
			mTaskManager.getResourcesList(
					type_id + 1,
					subject,
					UPLOADLISTCHECKED,
					"",
					gradeName(),
					mResourceConditionClass.getSelectedVersion(), 1);
		}
	}

	/**
	 * 获取更多上传资源列表,条件筛选
	 */
	private void doGetMoreUploadList() {
		asked.add(UPLOADLISTCHECKED);
		// Asks for the adapter's next page; with page 1 already loaded and non-empty, that is page
		// 2.
		mTaskManager.getResourcesList(
				type_id + 1,
				subject,
				UPLOADLISTCHECKED,
				"",
				gradeName(),
				mResourceConditionClass.getSelectedVersion(),
				uploadListAdapter.getNextPage());
	}

	/**
	 * 获取下载资源列表,条件筛选
	 */
	private void doGetDownList(boolean pullRefresh) {
		if (downloadListAdapter.isEmpty() || pullRefresh) {
			asked.add(DOWNLOADLISTCHECKED);
			mTaskManager.getResourcesList(
					type_id + 1,
					subject,
					DOWNLOADLISTCHECKED,
					"",
					gradeName(),
					mResourceConditionClass.getSelectedVersion(), 1);
		}
	}

	/**
	 * 获取更多下载资源列表,条件筛选
	 */
	private void doGetMoreDownList() {
		asked.add(DOWNLOADLISTCHECKED);
		mTaskManager.getResourcesList(
				type_id + 1,
				subject,
				DOWNLOADLISTCHECKED,
				"",
				gradeName(),
				mResourceConditionClass.getSelectedVersion(),
				downloadListAdapter.getNextPage());
	}

	/**
	 * 搜索资源列表
	 */
	private void doGetSearchList(boolean pullRefresh, String keyword) {
		if (searchListAdapter.isEmpty() || pullRefresh) {
			asked.add(SEARCHLISTCHECKED);
			// Sends checked rather than a fixed tag; SearchListener sets it to SEARCHLISTCHECKED
			// before the first search request.
			mTaskManager.getResourcesList(
					type_id + 1,
					subject,
					checked,
					keyword,
					gradeName(),
					mResourceConditionClass.getSelectedVersion(), 1);
		}
	}

	/**
	 * 搜索更多资源列表
	 */
	private void doGetMoreSearchList(String keyword) {
		asked.add(SEARCHLISTCHECKED);
		mTaskManager.getResourcesList(
				type_id + 1,
				subject,
				checked,
				keyword,
				gradeName(),
				mResourceConditionClass.getSelectedVersion(),
				searchListAdapter.getNextPage());
	}

	class MyListAdapter extends BaseAdapter {

		private List<Resource> data;
		/**
		 * Next page to ask for: reset to 1 on replace and raised by one for each reply that
		 * brought rows.
		 */
		private int page = 1;

		public MyListAdapter(List<Resource> data) {
			this.data = data;
		}

		@Override
		public boolean isEmpty() {
			// A null list also counts as empty, which makes the do-get methods send their page-1
			// request.
			if (data == null || data.size() <= 0) {
				return true;
			}
			return false;
		}

		public void clear() {
			data.clear();
			notifyDataSetChanged();
		}

		/**
		 * Example: replace with 20 rows gives page 2; appending 20 more gives page 3; an empty
		 * append leaves page at 3, so the same page is asked for again next time.
		 */
		public void add(List<Resource> items, boolean append) {
			if (!append) {
				data.clear();
				page = 1;
			}
			data.addAll(items);
			if (items.size() > 0) {
				page++;
			}
			notifyDataSetChanged();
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
			// The res_id returned here arrives as the id argument of
			// MyListOnItemClickListener.onItemClick.
			return data.get(position).res_id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so every branch below sets the icon again, and
			// no recycled row keeps the previous row's icon.
			if (convertView == null) {
				convertView = LayoutInflater.from(ResourceListActivity.this)
						.inflate(R.layout.resource_list_item, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.file_title);
			TextView extension = (TextView) convertView.findViewById(R.id.file_extension);
			title.setText(data.get(position).res_name);
			// 按文件扩展名设置图标
			if (data.get(position).res_type.equals(".doc")) {
				extension.setBackgroundResource(R.drawable.res_info_ext_doc);
			} else if (data.get(position).res_type.equals(".ppt")) {
				extension.setBackgroundResource(R.drawable.res_info_ext_ppt);
			} else if (data.get(position).res_type.equals(".pdf")) {
				extension.setBackgroundResource(R.drawable.res_info_ext_pdf);
			} else if (data.get(position).res_type.equals(".rar")) {
				extension.setBackgroundResource(R.drawable.res_info_ext_rar);
			} else if (data.get(position).res_type.equals(".xls")) {
				extension.setBackgroundResource(R.drawable.res_info_ext_xls);
			} else if (data.get(position).res_type.equals(".zip")) {
				extension.setBackgroundResource(R.drawable.res_info_ext_zip);
			} else if (data.get(position).res_type.equals(".swf")) {
				extension.setBackgroundResource(R.drawable.res_info_ext_swf);
			} else {
				extension.setBackgroundResource(R.drawable.res_info_ext_deault);
			}

			return convertView;
		}

	}

	class MyListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ResourceListActivity.this, ResourceInfoActivity.class);
			// id is the row's res_id from MyListAdapter.getItemId, which the detail screen
			// receives as "id".
			intent.putExtra("id", id);
			intent.putExtra("selection", type_id + 1);
			startActivity(intent);

		}

	}

	/**
	 * 右上角搜索/取消搜索按钮监听事件
	 */
	private View.OnClickListener mOnRightClck = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancelling a search rebuilds everything through InitViewPager. That means new empty
			// upload and download adapters, a re-read filter, a new pager adapter and a fresh
			// page-1 upload request.
			if (search) {
				// 取消搜索
				search = false;
				setRightText(R.string.search);
				InitViewPager();
				changeCheckStatus(0);
			} else {
				// 搜索
				search = true;
				// Entering search mode only swaps the top bar; the lists change when the search
				// button is pressed.
				setRightText(R.string.usearch);
			}
			showWhich(search);
		}
	};

	/**
	 * 标签按钮监听事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int checkedId = v.getId();
			switch (checkedId) {
			case R.id.res_list_tab1:
				changeCheckStatus(0);
				// Changing the page also fires MyOnPageChangeListener.onPageSelected, which loads
				// that tab if its list is empty.
				mViewPager.setCurrentItem(0);
				break;
			case R.id.res_list_tab2:
				changeCheckStatus(1);
				mViewPager.setCurrentItem(1);
				break;
			}
		}
	};

	// 第一个tab的数据刷新与追加
	private PullToRefreshBase.OnRefreshListener2<ListView> mUploadOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The flag is set before the request so onSucced, which reads it when the reply
			// arrives, clears the old rows.
			isDataAppend = false;
			doGetUploadList(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isDataAppend = true;
			doGetMoreUploadList();
		}
	};

	// 第二个tab的数据刷新与追加
	private PullToRefreshBase.OnRefreshListener2<ListView> mDownOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isDataAppend = false;
			doGetDownList(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isDataAppend = true;
			doGetMoreDownList();
		}
	};

	// 搜索列表的数据刷新与追加
	private PullToRefreshBase.OnRefreshListener2<ListView> mSearchOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isDataAppend = false;
			// Reuses the keyword of the last search, not the current text of the edit box.
			doGetSearchList(true, searchWord);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isDataAppend = true;
			doGetMoreSearchList(searchWord);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			changeCheckStatus(position);
			// In search mode the pager has one page, so position 0 is the only page that can be
			// selected.
			if (position == 0) {
				doGetUploadList(false);
			} else {
				// The wait dialog shows only when the download tab has nothing yet, which is the
				// same case in which doGetDownList sends a request.
				if (downloadListAdapter.isEmpty()) {
					showProgressDialog();
				}
				doGetDownList(false);
			}
		}

	}

	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			// The list is kept by reference, not copied. SearchListener builds a new list and a
			// new adapter, and does not change this one.
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The view is detached from any previous parent before it is added, because a view can
			// have only one parent.
			Log.d("instantiateItem", container + " " + position);
			try {
				// 由于mListViews有可能读到同一个view,所以先进性异常处理
				if (mListViews.get(position).getParent() == null)
					((ViewPager) container).addView(mListViews.get(position), 0);
				else {
					((ViewGroup) (mListViews.get(position).getParent()))
							.removeView(mListViews.get(position));
					((ViewPager) container).addView(mListViews.get(position), 0);
				}
			} catch (Exception e) {
				Log.d("parent=", mListViews.get(position).getParent() + "");
				e.printStackTrace();
			}

			// Returns the page view itself as its key, so isViewFromObject can compare by
			// identity.
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Saves no state, so nothing is restored on recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	class SearchListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only a non-empty keyword starts a search; it is kept in searchWord for later
			// refreshes and paging.
			searchWord = searchEdit.getText().toString();
			if (searchWord != null && searchWord.length() > 0) {
				// Each search builds a new list view and adapter, so earlier results are discarded
				// and paging starts at page 1.
				View view = getLayoutInflater().inflate(
						R.layout.base_pull_load_list_layout, null);
				// Points the base-class empty-text and progress views at this search layout's own
				// views.
				mEmpty = (TextView) view.findViewById(android.R.id.empty);
				searchListView = (PullToRefreshListView) view.findViewById(R.id.base_pull_list);
				mProgressBar = view.findViewById(R.id.progress_container);
				List<Resource> searchList = new ArrayList<Resource>();
				searchListAdapter = new MyListAdapter(searchList);
				searchListView.setAdapter(searchListAdapter);
				searchListView.setMode(PullToRefreshBase.Mode.BOTH);
				searchListView.setOnRefreshListener(mSearchOnRefreshListener);
				// `checked` is set before the request, which sends it as the search's tag.
				checked = SEARCHLISTCHECKED;
				showProgressBar(true);
				// The new adapter is empty, so this always sends the page-1 search request, queued
				// as SEARCHLISTCHECKED.
				doGetSearchList(false, searchWord);
				MyListOnItemClickListener listener = new MyListOnItemClickListener();
				searchListView.setOnItemClickListener(listener);
				listViews = new ArrayList<View>();
				listViews.add(searchListView);
				adapter = new MyPagerAdapter(listViews);
				// Replacing the pager adapter makes the search list the only page until search is
				// cancelled.
				mViewPager.setAdapter(adapter);
			} else {
				Toast.makeText(ResourceListActivity.this, "请输入搜索条件！", Toast.LENGTH_SHORT).show();
			}

		}

	}
}
