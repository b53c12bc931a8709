/*
 * Shows two expandable groups, grade and textbook edition, for picking a resource condition for
 * one account, and saves each pick through DataSource. Group captions show the current choice: the
 * constructor fills them from the stored condition, and onChildClickListener rewrites them after a
 * pick. The public listeners only work once the caller registers them on the list.
 * onGroupClickListener and expandOnlySelectedGroup keep at most one group open. The expand and
 * collapse listeners keep isOpen in step, and isOpen picks each group's arrow icon.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.ResourceConditionClass;
import com.ralsarex.mobile72.ah.datasource.DataSource;

public class ResourceSettingListAdapter extends BaseExpandableListAdapter {

	private DataSource mDataSource;

	private String mAccountName;

	private ImageView mArrow;

	private LayoutInflater mInflater;

	private Context context;

	/**
	 * Group captions, rewritten in place as the stored or chosen value changes.
	 */
	private String[] listgroups = { "所处年级:未选择", "教材版本:未选择" };

	/**
	 * Row 0 holds the grades and row 1 the editions. A stored grade is the 1-based index into row
	 * 0.
	 */
	private String[][] listchilds = { { "小学一年级", "小学二年级", "小学三年级",
			"小学四年级", "小学五年级", "小学六年级", "初中一年级", "初中二年级", "初中三年级",
			"高中一年级", "高中二年级", "高中三年级", "小学", "初中", "高中" },
			{ "人教版", "沪教版", "苏教版", "北师版" } };
	/**
	 * One open flag per group, read by getGroupView for the arrow.
	 */
	private boolean isOpen[] = new boolean[listgroups.length];

	boolean isLastRow = false;

	private ResourceConditionClass mResourceCondition;

	private TextView mtxtCaption;

	private ExpandableListView mExpandableListView;

	/**
	 * Index of the group opened through expandOnlySelectedGroup, or -1 when none is open.
	 */
	private int mLastSelectedGroup = -1;

	class EntityHolder {
		TextView txtChild;
	}

	public ResourceSettingListAdapter(Context context, DataSource datasource,
			String accountname, ExpandableListView expandableListView) {
		this.context = context;
		this.mDataSource = datasource;
		this.mAccountName = accountname;
		this.mExpandableListView = expandableListView;
		mInflater = LayoutInflater.from(context);
		// With no stored condition a new empty one is used and both captions keep their unselected
		// text.
		mResourceCondition = mDataSource.getResourceConditionClass(mAccountName);
		if (mResourceCondition == null) {
			mResourceCondition = new ResourceConditionClass();
		} else {
			// The stored grade must be a numeric string, or parseInt throws. A value of "3" maps
			// to child index 2, 小学三年级.
			if (Integer.parseInt(mResourceCondition.getSelectedGrade()) == -1) {
				listgroups[0] = "所处年级:未选择";
			} else {
				listgroups[0] = "所处年级:"
						+ getChild(0,
								Integer.parseInt(mResourceCondition
										.getSelectedGrade()) - 1).toString();
			}
			// A null or empty edition counts as not chosen.
			if (mResourceCondition.getSelectedVersion() == null
					|| "".equals(mResourceCondition.getSelectedVersion())) {
				listgroups[1] = "教材版本:未选择";
			} else {
				listgroups[1] = "教材版本:"
						+ mResourceCondition.getSelectedVersion();
			}
		}
	}

	/**
	 * Returning true stops the list from toggling the group itself, so expandOnlySelectedGroup alone
	 * decides.
	 */
	public ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override 
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			expandOnlySelectedGroup(groupPosition);
			return true;
		}
	};

	/**
	 * Keeps isOpen false after a collapse so the group's arrow points down.
	 */
	public ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

		@Override
		public void onGroupCollapse(int groupPosition) {
			isOpen[groupPosition] = false;
		}
	};

	/**
	 * Keeps isOpen true after an expansion so the group's arrow points up.
	 */
	public ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			isOpen[groupPosition] = true;
		}
	};

	/**
	 * With nothing open, expands the group. Clicking the open group again collapses it and resets
	 * the index to -1. Otherwise it switches, so with group 0 open a click on 1 collapses 0,
	 * expands 1 and stores 1.
	 */
	private void expandOnlySelectedGroup(int groupPosition) {
		if (mLastSelectedGroup == -1) {
			mExpandableListView.expandGroup(groupPosition);
			mLastSelectedGroup = groupPosition;
		} else {
			if (mLastSelectedGroup == groupPosition) {
				mExpandableListView.collapseGroup(mLastSelectedGroup);
				mLastSelectedGroup = -1;
			} else {
				mExpandableListView.collapseGroup(mLastSelectedGroup);
				mExpandableListView.expandGroup(groupPosition);
				mLastSelectedGroup = groupPosition;
			}
		}

	}

	public ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The condition is re-read so the field not being changed can be written back
			// unchanged.
			mResourceCondition = mDataSource
					.getResourceConditionClass(mAccountName);
			if (mResourceCondition == null) {
				mResourceCondition = new ResourceConditionClass();
			}
			if (groupPosition == 0) {
				listgroups[0] = "所处年级:"
						+ ResourceSettingListAdapter.this.getChild(
								groupPosition, childPosition).toString();
				// Arguments are account, edition, grade. A grade pick saves childPosition + 1 and
				// keeps the edition, with null written as "".
				mDataSource.insertResourceCondition(
						mAccountName,
						(mResourceCondition.getSelectedVersion() == null ? ""
								: mResourceCondition.getSelectedVersion()),
						String.valueOf(childPosition + 1));
			} else {
				listgroups[1] = "教材版本:"
						+ ResourceSettingListAdapter.this.getChild(
								groupPosition, childPosition).toString();
				// An edition pick saves the edition text and keeps the grade, with null written as
				// "-1".
				mDataSource.insertResourceCondition(
						mAccountName,
						ResourceSettingListAdapter.this.getChild(groupPosition,
								childPosition).toString(),
						(mResourceCondition.getSelectedGrade() == null ? "-1"
								: mResourceCondition.getSelectedGrade()));
			}
			ResourceSettingListAdapter.this.getGroupView(groupPosition, true,
					null, parent);
			// The clicked child's group is the one opened last, so this collapses it.
			expandOnlySelectedGroup(groupPosition);
			// Redraws the groups so the rewritten caption shows.
			ResourceSettingListAdapter.this.notifyDataSetChanged();
			return false;
		}
	};

	public Object getChild(int groupPosition, int childPosition) {
		return listchilds[groupPosition][childPosition];
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		EntityHolder holder = null;
		// A recycled view whose tag is not an EntityHolder is replaced with a fresh one.
		if (convertView == null || !(convertView.getTag() instanceof EntityHolder)) {
			convertView = mInflater.inflate(
					R.layout.resource_setting_child_items, parent, false);
			holder = new EntityHolder();
			holder.txtChild = (TextView) convertView.findViewById(R.id.txt_res_child);
			convertView.setTag(holder);
		} else {
			holder = (EntityHolder) convertView.getTag();
		}
		holder.txtChild.setText(getChild(groupPosition, childPosition)
				.toString());
		holder.txtChild.setTextColor(context.getResources().getColor(
				R.color.black));
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return listchilds[groupPosition].length;
	}

	public Object getGroup(int groupPosition) {
		return listgroups[groupPosition];
	}

	public int getGroupCount() {
		return listgroups.length;
	}

	public long getGroupId(int groupPosition) {
		return listgroups.length;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.resource_setting_group_items,
					parent, false);
		}
		// These fields are overwritten on each call and hold the most recently bound group's
		// views.
		mtxtCaption = (TextView) convertView.findViewById(R.id.txt_res_caption);
		mtxtCaption.setText(getGroup(groupPosition).toString());
		mArrow = (ImageView) convertView.findViewById(R.id.res_arrow_down);
		// The arrow follows isOpen, which the expand and collapse listeners maintain, rather than
		// the isExpanded argument.
		if (isOpen[groupPosition]) {
			mArrow.setImageDrawable(context.getResources().getDrawable(
					R.drawable.sms_month_arrow_up));
		} else {
			mArrow.setImageDrawable(context.getResources().getDrawable(
					R.drawable.sms_month_arrow));
		}

		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
