/*
 * Shows the user's subscribed topics as pages of two-column grids, up to six tiles per page,
 * followed by an add tile, and lets the user open, add or unsubscribe topics. onCreate fills data
 * from the cache, seeding the cache from a default JSON resource on first run. refresh then splits
 * data into pagedata and builds one GridView per page inside the ScrollLayout, keeping the dot
 * indicator in step. Tapping a tile opens its article list and the add tile opens
 * TopicListActivity, whose OK result reloads the cache and rebuilds the pages. A long-press delete
 * removes the topic from data, rebuilds the pages and writes the cache back.
 */
package com.ralsarex.mobile72.ah.topic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.LoginActivity;
import com.ralsarex.mobile72.ah.activity.MainActivity;
import com.ralsarex.mobile72.ah.activity.base.BaseActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListTopInfo;
import com.ralsarex.mobile72.ah.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.utils.CacheUtil;
import com.ralsarex.mobile72.ah.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopicActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final int REQUESTCODE_TOPICLIST = 1;
	public static final int REQUESTCODE_SET = 3;
	private static final int MENU_ITEM_DELETE = 1;
	private ScrollLayout scrolllayout;
	private MainIndexDotView indexdotview;
	LinearLayout.LayoutParams param;
	private ArrayList<GridView> gridViews = new ArrayList<GridView>();
	private LinearLayout linearLayout_add;
	private int currentpage = 0;
	static final int PAGE_SIZE = 6;
	/**
	 * One list per page, each holding up to PAGE_SIZE topics; the last page also ends with a null
	 * entry, which the grid draws as the add tile.
	 */
	ArrayList<ArrayList<ListTopInfo.TopInfo>> pagedata = new ArrayList<ArrayList<ListTopInfo.TopInfo>>();
	/**
	 * The subscribed topics in display order; this is the list read from and saved to the topic
	 * cache.
	 */
	List<ListTopInfo.TopInfo> data = new ArrayList<ListTopInfo.TopInfo>();

	private TextView btn_profile;
	private static int pic_type;
	protected final SchoolApp mSchoolApp = SchoolApp.getInstance();

	/**
	 * picType goes into a static field that onClick reads, so it stays in effect for later
	 * instances until start is called again.
	 */
	public static void start(Context aContext, int picType) {
		pic_type = picType;
		aContext.startActivity(new Intent(aContext, TopicActivity.class));
	}

	private static Boolean isExit = false;
	private static Boolean hasTask = false;

	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	private void sendToMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
	}

	private boolean isEverLogined() {
		Account account = getAccountManager().getAccount();
		if (account != null) {
			return true;
		}
		return false;
	}

	private void sendToLoginActivity() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ScrollLayout.Configure.init(this);
		init();
		loaddata();
		refresh();
	}

	private void loaddata() {
		data.clear();
		@SuppressWarnings("unchecked")
		List<ListTopInfo.TopInfo> tpinfo = null;
		// Reads the cached list when one exists; otherwise parses the default topic JSON resource
		// and caches it, so later launches take the cached copy. A null result from either path
		// leaves data empty.
		if (CacheUtil.isExistDataCache(this, TopicConfig.CACHEKEY_TOPIC)) {

			tpinfo = (List<ListTopInfo.TopInfo>) CacheUtil.readObject(this, TopicConfig.CACHEKEY_TOPIC);
		} else {
			tpinfo = TopicConfig
					.gettopicinfolist(getResources().getString(R.string.topicdefault));
			CacheUtil.saveObject(this, tpinfo, TopicConfig.CACHEKEY_TOPIC);
		}
		if (tpinfo != null && tpinfo.size() > 0) {
			data.addAll(tpinfo);
		}
		actionBroadcast(data);
	}

	/**
	 * Returns as soon as any topic has the featured title; only when none has it does a dialog
	 * offer to open TopicListActivity, whose result onActivityResult handles.
	 */
	private void actionBroadcast(List<ListTopInfo.TopInfo> tpinfo) {
		for (ListTopInfo.TopInfo t : tpinfo) {
			if (t.getTitle() != null && "精彩活动".equals(t.getTitle())) {
				return;
			}
		}

		new AlertDialog.Builder(TopicActivity.this).setTitle("温馨提示框").setMessage("“精彩活动”上线了，点击“确定”添加。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(TopicActivity.this, TopicListActivity.class),
								REQUESTCODE_TOPICLIST);
					}
				}).show();

	}

	@SuppressLint("NewApi")
	private void init() {
		setContentView(R.layout.topicactivity);
		// 初始化页面
		scrolllayout = (ScrollLayout) this.findViewById(R.id.scroll_layout);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		param.setMargins(20, 20, 20, 10);
		this.indexdotview = (MainIndexDotView) this.findViewById(R.id.mainIndexDotView);
		// Tapping a dot jumps straight to that page; scrolling reports back through the page
		// listener set in setupview.
		indexdotview.setOnDotClickListListener(new MainIndexDotView.OnDotClickListListener() {
			@Override
			public void onClick(int position) {
				scrolllayout.setToScreen(position);
			}
		});
		RelativeLayout home_topbar = (RelativeLayout) findViewById(R.id.home_topbar);
		home_topbar.setOnClickListener(this);
		btn_profile = (TextView) findViewById(R.id.btn_profile);
		btn_profile.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.home_topbar:
		case R.id.btn_profile:
			// A pic_type of 0 goes to the login screen before closing; any other value just closes
			// this screen.
			if (pic_type == 0) {
				LoginActivity.start(TopicActivity.this, -1);
				finish();
			} else {
				finish();
			}

			break;
		case R.id.linearLayout_add:
			startActivityForResult(new Intent(TopicActivity.this, TopicListActivity.class), REQUESTCODE_TOPICLIST);
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdate(int what, BaseData result, boolean succeeded) {
		// A what of 1 is treated as the login result: success moves to MainActivity and failure to
		// LoginActivity, each after dismissing the logging-in dialog and before finishing.
		if (what == 1) {
			if (succeeded) {
				onLoginSucceed();
			} else {
				loginFailed(result);
			}
		}
	}

	private void onLoginSucceed() {
		L.d(this, "onLoginSucceed");
		dismissDialog(LoginingDialog.class);
		sendToMainActivity();
		finish();
	}

	private void loginFailed(BaseData result) {
		L.e(this, "loginFailed");
		dismissDialog(LoginingDialog.class);
		sendToLoginActivity();
		finish();
	}

	private void refresh() {
		// Both the list and the container are emptied first because createPageView appends each
		// grid and reads it back by page index, so gridViews.get(i) must be the grid just made for
		// page i.
		gridViews.clear();
		scrolllayout.removeAllViews();
		preparedata();
		setupview();

	}

	private void setupview() {
		for (int i = 0; i < ScrollLayout.Configure.countPages; i++) {
			LinearLayout layout = createPageView(i);
			scrolllayout.addView(layout);
		}
		indexdotview.setpagesize(ScrollLayout.Configure.countPages);

		// Keeps the selected page in range after a delete shrinks the page count: at page index 2
		// of three pages, a delete that leaves two pages moves it to index 1.
		if (currentpage >= ScrollLayout.Configure.countPages) {
			currentpage = ScrollLayout.Configure.countPages - 1;
		}
		indexdotview.setpage(currentpage);
		scrolllayout.setPageListener(new ScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				setCurPage(page);
			}
		});
	}

	private void preparedata() {

		// The page count is ceil(size / 6): 8 topics give 2 pages, 12 give 2, and 0 give 0.
		ScrollLayout.Configure.countPages = (int) (Math.ceil(data.size() / (float) PAGE_SIZE));
		for (ArrayList<ListTopInfo.TopInfo> a : pagedata) {
			a.clear();
		}
		pagedata.clear();
		for (int k = 0; k < ScrollLayout.Configure.countPages; k++) {
			pagedata.add(new ArrayList<ListTopInfo.TopInfo>());
			for (int i = k * PAGE_SIZE; i < ((k + 1) * PAGE_SIZE > data.size() ? data.size() : (k + 1) * PAGE_SIZE); i++) {
				pagedata.get(k).add(data.get(i));
			}
		}
		// Adds the null add tile to the last page if it has room, or else opens a new page holding
		// only the tile. With 8 topics the second page holds 2 topics plus the tile; with 12
		// topics, or with none, a page holding only the tile is added, so there is always at least
		// one page.
		if (ScrollLayout.Configure.countPages > 0 && pagedata.get(ScrollLayout.Configure.countPages - 1).size() < PAGE_SIZE) {
			pagedata.get(ScrollLayout.Configure.countPages - 1).add(null);
		} else {
			ScrollLayout.Configure.countPages += 1;
			pagedata.add(new ArrayList<ListTopInfo.TopInfo>());
			pagedata.get(ScrollLayout.Configure.countPages - 1).add(null);

		}
	}

	private LinearLayout createPageView(int i) {
		LinearLayout layout = new LinearLayout(this);
		GridView gridView = new GridView(this);
		// This page index is read back as the parent's tag in onItemClick, and as the tag of the
		// item view's parent in the context-menu handlers.
		gridView.setTag(i); // 俩层的Tag
		TopicGridviewAdapter adapter = new TopicGridviewAdapter(this, pagedata.get(i), gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(10);
		gridView.setVerticalSpacing(10);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViews.add(gridView);
		layout.addView(gridViews.get(i), param);
		registerForContextMenu(gridView);
		return layout;
	}

	public void setCurPage(int page) {
		this.currentpage = page;
		indexdotview.setpage(page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// parent is the page's grid and view the cell, whose tag the adapter sets to its position on
		// the page. A null item is the add tile.
		int i = (Integer) parent.getTag(); // pagecn
		int j = (Integer) view.getTag(); // gridview index
		// Page i and cell j index pagedata directly, so the null add tile is found here as well.
		ListTopInfo.TopInfo item = pagedata.get(i).get(j);
		if (item != null) {
			ArticleListActivity.start(TopicActivity.this, item);
		} else {
			startActivityForResult(new Intent(TopicActivity.this, TopicListActivity.class), REQUESTCODE_TOPICLIST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_TOPICLIST:
				loaddata();
				refresh();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (final Exception e) {
			return;
		}

		// The item view's parent is the page grid, whose tag is the page index; no menu is built
		// for the add tile.
		int i = (Integer) ((View) info.targetView.getParent()).getTag(); // pagecn
		int j = (Integer) info.targetView.getTag(); // gridview index
		ListTopInfo.TopInfo item = pagedata.get(i).get(j);
		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
			menu.add(0, MENU_ITEM_DELETE, 0, "取消订阅");
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (final ClassCastException e) {
			return false;
		}

		int pageindex = (Integer) ((View) info.targetView.getParent()).getTag(); // pagecn
		int gridviewindex = (Integer) info.targetView.getTag(); // gridview index
		// Maps page and cell back to a position in data: page 1, cell 2 gives 1 * 6 + 2 = 8. The
		// add tile sits at index data.size(), so it fails the bound check.
		int selectedindex = pageindex * PAGE_SIZE + gridviewindex;
		if (selectedindex < data.size()) { // 不为空
			switch (item.getItemId()) {
			case MENU_ITEM_DELETE: {
				// Removes the topic from data, rebuilds the pages from it, then saves the
				// shortened list so the cache matches what is shown.
				data.remove(selectedindex);
				refresh();
				CacheUtil.saveObject(TopicActivity.this, data, TopicConfig.CACHEKEY_TOPIC);
				return true;
			}
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		tExit.cancel();
		super.onDestroy();
	}

	public static class LoginingDialog extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.logining);
		}

		@Override
		protected void onCancel() {
			// Cancelling the logging-in dialog stops every task the task manager is running.
			mTaskManager.stopAll();
		}
	}
}
