/*
 * Shows a list of cities, each a CityName pairing an int id with a name, as one text view per row.
 * Data comes either as a ready list or as parallel name and id arrays, and each addData call
 * replaces what was shown.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;

import java.util.ArrayList;
import java.util.List;

public class CityAhListAdapter extends BaseAdapter {

	private List<CityName> mData = new ArrayList<CityName>();
	private LayoutInflater mInflater;

	public CityAhListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addData(List<CityName> data) {
		mData.clear();
		mData.addAll(data);

		this.notifyDataSetChanged();
	}

	public void addData(String[] name, int[] id) {
		addData(toCityNameList(name, id));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public CityName getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retval = null;

		if (convertView == null) {
			retval = mInflater.inflate(R.layout.ciytah_list_item, parent, false);
		} else {
			retval = convertView;
		}

		CityName item = getItem(position);
		TextView textView = (TextView) retval.findViewById(R.id.item_text);

		// A TextView with marquee ellipsizing scrolls only while selected, so each bound row's
		// text is marked selected.
		textView.setSelected(true);
		textView.setText(item.name);

		return retval;
	}

	/**
	 * Pairs name[i] with id[i] up to name.length: {"A","B"} with {3,5} gives (3,A) and (5,B).
	 * Extra ids are ignored, and fewer ids than names throws ArrayIndexOutOfBoundsException.
	 */
	static List<CityName> toCityNameList(String[] name, int[] id) {
		List<CityName> list = new ArrayList<CityName>(name.length);
		for (int i = 0; i < name.length; i++) {
			CityName cn = new CityName();
			cn.id = id[i];
			cn.name = name[i];
			list.add(cn);
		}

		return list;
	}

	public static class CityName {
		public int id;
		public String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
