/*
 * Shows a list of classes by name. ParentClass and TeacherClass arrays are first converted into a
 * shared UserClass record, then replace the list through addData. Only the name field is
 * displayed.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.ParentClass;
import com.ralsarex.mobile72.ah.data.TeacherClass;

import java.util.ArrayList;
import java.util.List;

public class UserClassListAdapter extends BaseAdapter {

	/**
	 * childname is filled only when converting from ParentClass; TeacherClass entries leave it
	 * null.
	 */
	public static class UserClass {
		public long id;
		public String name;
		public String  childname;
	}
	
	private List<UserClass> mData = new ArrayList<UserClass>();
	private LayoutInflater mInflater;
	
	public UserClassListAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
	}
	
	/**
	 * Replaces, rather than appends to, the current rows.
	 */
	public void addData(List<UserClass> data) {
		mData.clear();
		mData.addAll(data);
		
		this.notifyDataSetChanged();
	}
	
	public void addData(ParentClass [] array) {
		addData(toUserClassList(array));
	}
	
	public void addData(TeacherClass [] array) {
		addData(toUserClassList(array));
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public UserClass getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.class_list_item, parent, false);
		}
		
		UserClass item = getItem(position);
		TextView tv = (TextView) convertView.findViewById(R.id.item_text);
		tv.setSelected(true);
		tv.setText(item.name);
		
		return convertView;
	}
	
	/**
	 * The array must be non-null; an empty array gives an empty list, which is presized to the
	 * array length.
	 */
	static List<UserClass> toUserClassList(ParentClass [] array) {
		List<UserClass> list = new ArrayList<UserClass>(array.length);
		for (int i = 0; i < array.length; i++) {
			UserClass uc = new UserClass();
			uc.id = array[i].getClassId();
			uc.name = array[i].getClassName();
			uc.childname = array[i].getChildName();
			list.add(uc);
		}
		return list;
	}
	
	/**
	 * Takes id and name from getId and getName, unlike the ParentClass version, which uses
	 * getClassId and getClassName.
	 */
	static List<UserClass> toUserClassList(TeacherClass [] array) {
		List<UserClass> list = new ArrayList<UserClass>(array.length);
		for (int i = 0; i < array.length; i++) {
			UserClass uc = new UserClass();
			uc.id = array[i].getId();
			uc.name = array[i].getName();
			list.add(uc);
		}
		return list;
	}

}
