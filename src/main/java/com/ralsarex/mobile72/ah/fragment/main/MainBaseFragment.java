/*
 * Shows a grid of icon-and-label cells that subclasses fill with items and respond to when tapped.
 * The grid layout is inflated and the GridView is found once the view exists. The adapter is
 * built, and this fragment registered as click listener, only in onActivityCreated, so subclasses
 * must call super there before loading items. Items come from rows of string and drawable resource
 * IDs through toList, and a cell's badge number appears only when positive. onResume compares the
 * current skin theme with the stored theme and redraws the cells when it has changed.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class MainBaseFragment extends SchoolFragment implements AdapterView.OnItemClickListener {

	private GridView mGridView;
	private MainGridAdapter mAdapter;
	
	/**
	 * A grid cell: fixed text and image resource IDs plus a mutable badge number. The two-argument
	 * constructor passes -1, so the field's default of 0 never takes effect and such items start
	 * with the badge hidden.
	 */
	public static class MainGridItem {
		
		public MainGridItem(int textResid, int imageResid) {
			this(textResid, imageResid, -1);
		}

		public MainGridItem(int textResid, int imageResid, int number) {
			this.imageResid = imageResid;
			this.textResid = textResid;
			this.number = number;
		}
		
		final public int imageResid;
		final public int textResid;
		public int number = 0;
	}
	
	/**
	 * Each row needs at least two entries: index 0 is the string ID and index 1 the drawable ID.
	 * Extra columns are ignored, and a shorter row throws ArrayIndexOutOfBoundsException. An empty
	 * array gives an empty list, and every item starts with badge -1.
	 */
	public static List<MainGridItem> toList(int[][] arr) {
		List<MainGridItem> list = new ArrayList<MainGridItem>(arr.length);
		for(int i = 0; i < arr.length; ++i) {
			list.add(new MainGridItem(arr[i][0], arr[i][1]));
		}
		return list;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_gridview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGridView = (GridView) view.findViewById(R.id.main_gridview);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here rather than in onViewCreated, so getAdapter() returns null until this
		// lifecycle step has run.
		mAdapter = new MainGridAdapter(getActivity());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}
	
	public MainGridAdapter getAdapter() {
		return mAdapter;
	}
	
	public class MainGridAdapter extends BaseAdapter {
		private List<MainGridItem> data = new ArrayList<MainGridItem>();
		private LayoutInflater layoutInflater;

		public MainGridAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the whole list with a copy of the given items, then redraws; later changes to
		 * the caller's list do not reach the grid.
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
			// The position doubles as the id, so an item's id changes whenever earlier items are
			// added or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when the grid offers no recycled cell; otherwise the passed view is
			// refilled below.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.fragment_main_grid_item, parent, false);
			}
			
			// The skin background goes on the first and last cells, and also on the second-to-last
			// cell when there are more than six items. With 9 items that is positions 0, 7 and 8;
			// with 5 items only 0 and 4.
			int num = data.size();
			if(position == 0 || position == num - 1 || 
					(position == num - 2 && num > 6)) {
				SkinManager.SetViewBackground(convertView, R.id.main_grid_item_bg);
			}

			MainGridItem item = getItem(position);

			// Text
			TextView textView = (TextView) convertView
					.findViewById(R.id.grid_item_text);
			int textId = item.textResid;
			textView.setText(textId);

			// Image
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.grid_item_image);
			imageView.setImageResource(item.imageResid);

			// Number
			TextView numberView = (TextView) convertView
					.findViewById(R.id.grid_item_number);
			int number = item.number;
			// Zero and the default -1 both hide the badge, and GONE also frees its space in the
			// cell.
			if (number > 0) {
				numberView.setText(String.valueOf(number));
				numberView.setVisibility(View.VISIBLE);
			} else {
				numberView.setVisibility(View.GONE);
			}

			return convertView;
		}
		
		/**
		 * Out-of-range positions are ignored. This does not call notifyDataSetChanged, so the
		 * caller must trigger a redraw for the new badge to show.
		 */
		public void setnum(int position,int num)
		{
			if (position >= 0 && position < getCount()) {
				getItem(position).number = num;
			}
		}
	}
	
	/**
	 * Does nothing here; subclasses override it and map positions to actions.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws only when the skin changed since the last resume, so getView reapplies the
		// skinned backgrounds.
		int currenttheme = SkinManager.getCurrentTheme();
		if(theme != currenttheme)
		{
			theme = currenttheme;
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		} 
		
	}
	
	/* 安装升级提醒标识 */
    protected boolean isFirstInitApp() {
        // Reads a flag stored under the current versionCode as a string key (versionCode 12 gives
        // key "12") in the "xxt_ah" preferences. The result is true when that key is absent or the
        // package lookup fails.
        boolean guide_flag = true;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            String version = String.valueOf(packageInfo.versionCode);
            SharedPreferences sharePrefs = getActivity().getSharedPreferences("xxt_ah", Context.MODE_PRIVATE);
            guide_flag = sharePrefs.getBoolean(version, true);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return guide_flag;

    }
    
}
