/*
 * Shows a grid of subject entries for one resource section and opens ResourceListActivity for the
 * tapped subject. The section is chosen by an index passed in the launch intent. onCreate sets the
 * title and background from that index, and sends the user to ResourceSettingActivity if no grade
 * and version are stored. Each time the screen resumes, onResumeFragments reads the stored grade
 * and refills the grid through toList and MainGridAdapter.loadItems. The section index is kept in
 * a static field that every grid cell's click handler reads, so it holds the value from the most
 * recently created instance.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.ResourceConditionClass;

import java.util.ArrayList;
import java.util.List;

public class ResourceMainActivity extends SchoolActivity {
	/**
	 * Extra key used both for the incoming section index and for the index forwarded to
	 * ResourceListActivity.
	 */
	private static final String FROM_SECTION = "from_section";
	/**
	 * Title strings indexed by section; onCreate indexes this array directly, so any index outside
	 * 0 to 4 throws.
	 */
	private static final int[] RESOURCE_FROM = new int[] { R.string.question_bank,
			R.string.week_practice, R.string.day_practice,
			R.string.auto_learn, R.string.selection_test };
	private static final int[] ITEMS = new int[] {
		R.string.res_yw, R.string.res_sx, R.string.res_yy, R.string.res_wl,
		R.string.res_hx, R.string.res_sw, R.string.res_zz, R.string.res_ls,
		R.string.res_dl, R.string.res_pd, R.string.res_wz,R.string.res_lz
	};
	
	/**
	 * Static, so it is shared by every instance of this screen; the cell click handlers read it
	 * when tapped, not when the cell is built.
	 */
	private static int from;
	private LinearLayout backgroundLayout;
	private GridView mGridView;
	private MainGridAdapter mAdapter;
	
	// 选择的年级
	private int grade = -1;
	/**
	 * Makes the first resume load the grid even when the stored grade equals the one held; it is
	 * cleared only after a grade above 0 is loaded.
	 */
	private boolean firstLoad = true;
	/**
	 * Title right button opens the settings screen without finishing this one, so a changed grade
	 * is picked up in onResumeFragments on return.
	 */
	private View.OnClickListener mOnRightClck = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(ResourceMainActivity.this,ResourceSettingActivity.class));
		}
	};

	public static class MainGridItem {
		public final int textResid;

		public MainGridItem(int textResid) {
			super();
			this.textResid = textResid;
		}
		
	}

	/**
	 * Builds the launch intent; fromSectionId becomes the static section index, so it must stay
	 * within the five RESOURCE_FROM entries.
	 */
	public static Intent getIntent(Context from, int fromSectionId) {
		Intent intent = new Intent(from, ResourceMainActivity.class);
		intent.putExtra(FROM_SECTION, fromSectionId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_main);
		
		// Defaults to section 0 when the extra is absent.
		from = getIntent().getIntExtra(FROM_SECTION, 0);

		setTitle(RESOURCE_FROM[from]);

		backgroundLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		showBackground(from);
		
		//如果没有设置 年级 跳转到设置界面
		ResourceConditionClass mResourceCondition = getDataSource().getResourceConditionClass(getAccountName());
		// Settings count as missing when there is no stored record, the grade parses to -1, or the
		// version is null or empty; the grid is still set up below, so it fills once the user
		// returns with a grade.
		if(mResourceCondition == null || 
				Integer.parseInt(mResourceCondition.getSelectedGrade())==-1 ||
				mResourceCondition.getSelectedVersion()==null||
				"".equals(mResourceCondition.getSelectedVersion())){
			//如果没有设置 年级 跳转到设置界面
			Intent i = new Intent(getApplicationContext(),ResourceSettingActivity.class);
			startActivity(i);
		}
		mGridView = (GridView) findViewById(R.id.main_gridview);
		mAdapter = new MainGridAdapter(this);
		mGridView.setAdapter(mAdapter);

		setRightButton(R.string.setting,mOnRightClck);
	}

	/**
	 * Every grade gets res_yw and res_sx first, then the switch appends more; grade 8 yields eight
	 * items (res_yw, res_sx, res_yy, res_wl, res_sw, res_ls, res_dl, res_pd), while an unlisted
	 * grade such as 1 yields only the first two.
	 */
	public static List<MainGridItem> toList(int grade){
		List<MainGridItem> list = new ArrayList<MainGridItem>(grade);
		list.add(new MainGridItem(R.string.res_yw));
		list.add(new MainGridItem(R.string.res_sx));
		switch (grade) {
			//三年级 四年级 五年级 六年级   物理   物理   物理    物理
			case 3:
			case 4:
			case 5:
			case 6:
			case 13:
				list.add(new MainGridItem(R.string.res_yy));
				break;
			//七年级
			case 7:
				list.add(new MainGridItem(R.string.res_yy));
				list.add(new MainGridItem(R.string.res_sw));
				list.add(new MainGridItem(R.string.res_ls));
				list.add(new MainGridItem(R.string.res_dl));
				list.add(new MainGridItem(R.string.res_pd));
				break;
			//八年級
			case 8:
				list.add(new MainGridItem(R.string.res_yy));
				list.add(new MainGridItem(R.string.res_wl));
				list.add(new MainGridItem(R.string.res_sw));
				list.add(new MainGridItem(R.string.res_ls));
				list.add(new MainGridItem(R.string.res_dl));
				list.add(new MainGridItem(R.string.res_pd));
				break;
			//九年级
			case 9:
			case 14:
				list.add(new MainGridItem(R.string.res_yy));
				list.add(new MainGridItem(R.string.res_wl));
				list.add(new MainGridItem(R.string.res_hx));
				list.add(new MainGridItem(R.string.res_sw));
				list.add(new MainGridItem(R.string.res_ls));
				list.add(new MainGridItem(R.string.res_dl));
				list.add(new MainGridItem(R.string.res_pd));
				break;
			//高一
			case 10:	
				list.add(new MainGridItem(R.string.res_yy));
				list.add(new MainGridItem(R.string.res_wl));
				list.add(new MainGridItem(R.string.res_hx));
				list.add(new MainGridItem(R.string.res_sw));
				list.add(new MainGridItem(R.string.res_ls));
				list.add(new MainGridItem(R.string.res_dl));
				list.add(new MainGridItem(R.string.res_zz));
				break;
			//高二  高三    高二物理类   高三物理类
			case 11:
			case 12:
			case 15:
				list.add(new MainGridItem(R.string.res_yy));
				list.add(new MainGridItem(R.string.res_wl));
				list.add(new MainGridItem(R.string.res_hx));
				list.add(new MainGridItem(R.string.res_sw));
				list.add(new MainGridItem(R.string.res_ls));
				list.add(new MainGridItem(R.string.res_dl));
				list.add(new MainGridItem(R.string.res_zz));
				list.add(new MainGridItem(R.string.res_wz));
				list.add(new MainGridItem(R.string.res_lz));
				break;
		}
		
		return list;
	}
	
	@Override
	protected void onResumeFragments() {
		// Runs on every resume, including the return from ResourceSettingActivity, so a grade
		// changed there rebuilds the grid.
		ResourceConditionClass mResourceCondition = getDataSource().getResourceConditionClass(getAccountName());
		if(mResourceCondition != null){
			int storedGrade = Integer.parseInt( mResourceCondition.getSelectedGrade());
			// Reloads only on the first pass or when the stored grade differs from the one shown;
			// a stored grade of 0 or below leaves the grid, grade and firstLoad unchanged, so the
			// next resume tries again.
			if(firstLoad || storedGrade!= grade){
				if(storedGrade > 0){
					getAdapter().loadItems(toList(storedGrade));
					grade = storedGrade;
					firstLoad = false;
				}
			}
		}
		super.onResumeFragments();
	}

	public MainGridAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Holds the current subject list and renders each entry as a text cell whose tap opens
	 * ResourceListActivity.
	 */
	public class MainGridAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private List<MainGridItem> data = new ArrayList<MainGridItem>();

		public MainGridAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);

		}

		/**
		 * Replaces the whole list rather than appending, so repeated loads never stack duplicates.
		 */
		public void loadItems(List<MainGridItem> items) {
			data.clear();
			data.addAll(items);
			notifyDataSetChanged();
		}

		public void addItem(MainGridItem item) {
			data.add(item);
			notifyDataSetChanged();
		}

		public void clearItems() {
			data.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public MainGridItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given; the text and click listener are both reset
			// below, so a recycled cell never keeps an older subject.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.resource_main_grid_item, parent, false);
			}
			MainGridItem item = getItem(position);
			TextView textView = (TextView) convertView
					.findViewById(R.id.grid_item_text);
			final int textId = item.textResid;
			textView.setText(textId);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the section index and the subject's localized text as extras, so the
					// receiving screen gets the display string, not the resource id.
					Intent i = new Intent(ResourceMainActivity.this,
							ResourceListActivity.class);
					i.putExtra(FROM_SECTION, from);
					i.putExtra("subject", getResources().getString(textId));
					startActivity(i);
				}
			});

			return convertView;
		}
		
	}

	/**
	 * Picks one of five backgrounds by section index and falls back to the first for any other
	 * value.
	 */
	void showBackground(int from) {
		switch (from) {
		case 0:
			backgroundLayout.setBackgroundResource(R.drawable.res_main_bg1);
			break;
		case 1:
			backgroundLayout.setBackgroundResource(R.drawable.res_main_bg2);
			break;
		case 2:
			backgroundLayout.setBackgroundResource(R.drawable.res_main_bg3);
			break;
		case 3:
			backgroundLayout.setBackgroundResource(R.drawable.res_main_bg4);
			break;
		case 4:
			backgroundLayout.setBackgroundResource(R.drawable.res_main_bg5);
			break;
		default:
			backgroundLayout.setBackgroundResource(R.drawable.res_main_bg1);
			break;
		}
	}


}
