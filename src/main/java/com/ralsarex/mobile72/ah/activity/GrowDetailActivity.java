/*
 * Shows one "成长专栏" item as a row of swipeable tabs, one CommonUIFragment page per MMSInfo returned
 * for the id passed to start(). onCreate finds the views, sizes the tab indicator, wires the tab
 * and pager listeners, then hides everything behind a progress view and sends the query. The
 * answer comes back through onUpdate; on success LoadTask hands the list, on the main thread, to
 * initNavigationHSV, which builds one radio button per item, and to the pager adapter, then endSyn
 * shows the tabs and pager. The radio group and the ViewPager keep each other in step, and
 * currentIndicatorLeft carries the indicator position from one tab change to the next.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListMMSInfo;
import com.ralsarex.mobile72.ah.data.MMSInfo;
import com.ralsarex.mobile72.ah.fragment.main.CommonUIFragment;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class GrowDetailActivity extends SchoolActivity {

	public static final String ARGUMENTS_NAME = "args";
	private ViewPager mViewPager;
	private View mProgress;// 加载进度

	private TabFragmentPagerAdapter mAdapter;

	private String m_id;// 彩信的id
	private static String MMS_ID = "mms_id";

	/**
	 * Start x of the next indicator slide. It is set to the chosen button's left edge after each
	 * animation, so the next slide begins where the last one ended; setFillAfter keeps the image
	 * drawn there in between.
	 */
	private int currentIndicatorLeft = 0;// 顶部图片下标的距离左边的距离

	private ImageView iv_nav_indicator, iv_nav_left, iv_nav_right;
	private SyncHorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	private RelativeLayout rl_nav, rl_tab;
	private LayoutInflater mInflater;
	/**
	 * Set in initView to a third of the screen width, for example 1080 / 3 = 360 px. It sizes both
	 * the indicator image and every tab button, so three tabs fill the screen.
	 */
	private int indicatorWidth;

	/**
	 * The id travels under MMS_ID and onCreate reads it back unchanged; a null id is passed on to
	 * the query as is.
	 */
	public static void start(Context context, String m_id) {
		Intent intent = new Intent(context, GrowDetailActivity.class);
		intent.putExtra(MMS_ID, m_id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grow_up_detail);
		m_id = getIntent().getStringExtra(MMS_ID);
		init();
		initView();
		setListener();
		queryGrowDetail();
	}

	private void init() {
		// 标题资源初始化
		((TextView) findViewById(R.id.topic_title)).setText("成长专栏");
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GrowDetailActivity.this.finish();
			}
		});

		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		rl_tab = (RelativeLayout) findViewById(R.id.rl_tab);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
		mProgress = findViewById(R.id.progress_container);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);

	}

	/**
	 * Needs the views found by init. mInflater and mAdapter are created here and must exist before
	 * LoadTask delivers its list.
	 */
	private void initView() {
		// 顶部图片下标初始化
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 单个ITEM的宽度=屏幕总宽度的1/3
		indicatorWidth = dm.widthPixels / 3;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);
		mHsv.setNavAndArrows(rl_nav, iv_nav_left, iv_nav_right, this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A swipe selects the matching tab by clicking its button. Clicking a radio button
				// that is already checked does not change the check, so the checked listener's own
				// setCurrentItem call does not start the cycle again. The child-count guard skips
				// pages that have no tab.
				if (rg_nav_content != null
						&& rg_nav_content.getChildCount() > position) {
					((RadioButton) rg_nav_content.getChildAt(position))
							.performClick();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		rg_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// ivNavIndicator水平位移动画
						if (rg_nav_content.getChildAt(checkId) != null) {
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft,
									((RadioButton) rg_nav_content
											.getChildAt(checkId)).getLeft(), 0f,
									0f);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							animation.setFillAfter(true);
							iv_nav_indicator.startAnimation(animation);
							mViewPager.setCurrentItem(checkId);
							currentIndicatorLeft = ((RadioButton) rg_nav_content
									.getChildAt(checkId)).getLeft();
							// The selected tab is kept in the third visible slot. With 360 px
							// tabs, tab 3 scrolls to 1080 - 720 = 360. Tabs 0 and 1 scroll to the
							// start; only then can there be fewer than three tabs.
							mHsv.smoothScrollTo(
									checkId > 1 ? ((RadioButton) rg_nav_content
											.getChildAt(checkId)).getLeft()
											- ((RadioButton) rg_nav_content
													.getChildAt(2)).getLeft()
											: 0, 0);
						}
					}
				});
	}

	/**
	 * 查询成长专栏详情
	 */
	private void queryGrowDetail() {
		showProgressIfNeed();
		// Returns at once; the result arrives later in onUpdate under request code 77.
		mTaskManager.queryGrowDetail(m_id);
	}

	/**
	 * 加载进度
	 */
	private void showProgressIfNeed() {
		rl_tab.setVisibility(View.GONE);
		mViewPager.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载结束
	 */
	private void endSyn() {
		mProgress.setVisibility(View.GONE);
		rl_tab.setVisibility(View.VISIBLE);
		mViewPager.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Only code 77 is handled here. On failure the spinner is hidden, but the tab row and
		// pager stay hidden because endSyn is not called.
		if (what == 77) {
			if (!successed) {
				L.e(this, "onRequestFail");
				onRequestFail(data);
				mProgress.setVisibility(View.GONE);
			} else {
				onSyncSucced(data);
			}
		}
	}

	/**
	 * 请求成功 更新adapter
	 * 
	 * @param data
	 */
	private void onSyncSucced(BaseData data) {
		L.d(this, "onSyncSucced");
		// A null result only hides the spinner, so the screen is left blank under the title bar.
		ListMMSInfo result = (ListMMSInfo) data;
		if (result != null) {
			new LoadTask(result.getMmslist()).execute();
		} else {
			mProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Serves one page per MMSInfo from its own copy of the list; the page count is the size of
	 * that copy.
	 */
	private class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<MMSInfo> mmsList = new ArrayList<MMSInfo>();

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Copies the given list instead of keeping it, so later changes to the caller's list do
		 * not change the page count.
		 */
		public void setFragmentData(List<MMSInfo> list) {
			mmsList.clear();
			mmsList.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			CommonUIFragment ft = new CommonUIFragment();
			Bundle b = new Bundle();
			// Each page gets its item under ARGUMENTS_NAME and from_action 0;
			// GrowUpFavDetailActivity passes 1 to the same fragment.
			b.putSerializable(ARGUMENTS_NAME, mmsList.get(position));
			b.putInt("from_action", 0);
			ft.setArguments(b);
			return ft;
		}

		@Override
		public int getCount() {
			return mmsList.size();
		}
	}

	private void initNavigationHSV(List<MMSInfo> result) {
		// Old buttons are removed first so a reload does not add a second set. Each button's id is
		// its index, which onCheckedChanged relies on to find the child and the page.
		rg_nav_content.removeAllViews();
		for (int i = 0; i < result.size(); i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			rb.setId(i);
			rb.setText(result.get(i).getTitle());
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
		}
		// Clicking the first button checks it, which fires onCheckedChanged: the indicator moves
		// to tab 0 and the pager is set to page 0. An empty list leaves no tab selected.
		if (rg_nav_content.getChildCount() > 0) {
			rg_nav_content.getChildAt(0).performClick();
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, List<MMSInfo>> {

		private List<MMSInfo> mmslist;

		public LoadTask(List<MMSInfo> mmslist) {
			this.mmslist = mmslist;
		}

		@Override
		protected List<MMSInfo> doInBackground(Void... params) {
			// The only background work is replacing a null list with an empty one, so
			// onPostExecute and the adapter never receive null.
			return mmslist == null ? new ArrayList<MMSInfo>() : mmslist;
		}

		@Override
		protected void onPostExecute(List<MMSInfo> result) {
			// Runs on the main thread. The tabs are built before the adapter is filled, and endSyn
			// then shows both the tab row and the pager.
			initNavigationHSV(result);
			mAdapter.setFragmentData(result);
			endSyn();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

}
