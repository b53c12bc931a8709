/*
 * Backs an expandable list of contact groups where SMS recipients are picked by check state.
 * setSmsContactGroups fills mGroups. The row views read each group's and contact's selected flag,
 * and clicks write those flags back onto the same SmsContactGroup and SmsContact objects, then
 * call notifyDataSetChanged so the rows rebind. Only contacts whose isOrdered is true can be
 * selected by a click; the others are drawn in a different color and have no click handler. In
 * MULTI mode contacts toggle independently and whole groups can be checked, while in RADIO mode
 * mCheckedContact holds the single pick. getSelectedContactIds reads the result out as ids.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.SmsContact;
import com.ralsarex.mobile72.ah.data.SmsContactGroup;

import java.util.ArrayList;
import java.util.List;

public class SmsContactListAdapter extends BaseExpandableListAdapter {

	/**
	 * RADIO keeps at most one contact selected through mCheckedContact and hides the group check
	 * boxes, while MULTI toggles each contact on its own.
	 */
	public static enum ChooseMode {
		RADIO, MULTI
	}

	/**
	 * ONLY_GROUP makes getChildrenCount report 0, so groups never expand to contacts, while All
	 * lists every contact.
	 */
	public static enum ShowMode {
		ONLY_GROUP, All
	}

	/**
	 * Both this view and mCheckBoxAll are written by showSelectedCount without a null check, so
	 * they must be non-null before any selection happens.
	 */
	private TextView mSelectedNums; // 显示已选择人数
	private List<SmsContactGroup> mGroups = new ArrayList<SmsContactGroup>();

	private Context mContext;
	private LayoutInflater mInflater;
	private ShowMode mShowMode;
	private ChooseMode mChooseMode;
	private boolean mCanChooseGroup;
	/**
	 * Set only by the RADIO branch of onChildCheckBoxClick, so MULTI clicks and selectAllContact
	 * never change it.
	 */
	private SmsContact mCheckedContact;
	private OnContactSelectedChangedListener mListener;
	private CheckBox mCheckBoxAll;
	private boolean checkAll;

	public SmsContactListAdapter(Context context, ShowMode showMode, CheckBox checkBoxAll,
			TextView selectedNums) {
		// Defaults to MULTI choosing with group choosing enabled.
		this(context, showMode, ChooseMode.MULTI, true, checkBoxAll, selectedNums);
	}

	public SmsContactListAdapter(Context context, ShowMode showMode,
			ChooseMode chooseMode, boolean canChooseGroup, CheckBox checkBoxAll,
			TextView selectedNums) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mShowMode = showMode;
		mChooseMode = chooseMode;
		mCanChooseGroup = canChooseGroup;
		mCheckBoxAll = checkBoxAll;
		checkAll = false;
		mSelectedNums = selectedNums;
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made through it show only after the
	 * next notifyDataSetChanged.
	 */
	public List<SmsContactGroup> getSmsContactGroups() {
		return mGroups;
	}

	public void setShowMode(ShowMode showMode) {
		mShowMode = showMode;
		notifyDataSetChanged();
	}

	public void setChooseMode(ChooseMode chooseMode) {
		mChooseMode = chooseMode;
		notifyDataSetChanged();
	}

	public int getSendMode() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return mGroups.isEmpty();
	}

	/**
	 * In RADIO mode this returns the one checked id or an empty string. In MULTI mode it joins, in
	 * group order, the ids of contacts that are both ordered and selected; for selected ids 5 and
	 * 9 it returns "5,9", and it returns an empty string when none are selected.
	 */
	public String getSelectedContactIds() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		if (mChooseMode == ChooseMode.RADIO) {
			if (mCheckedContact != null) {
				sb.append(mCheckedContact.getId());
			}
		} else if (mChooseMode == ChooseMode.MULTI) {
			for (SmsContactGroup group: mGroups) {
				for (SmsContact contact: group.getContact()) {
					if (contact.isOrdered() && contact.isSelected()) {
						// The first flag puts a comma only between ids, never before the first
						// one.
						if (first) {
							first = false;
						} else {
							sb.append(",");
						}
						sb.append(contact.getId());
					}
				}
			}
		}

		return sb.toString();
	}

	/**
	 * addAll copies the element references, so later edits to the caller's list do not reach the
	 * adapter, but selection flags set here are seen by the caller's objects.
	 */
	public void setSmsContactGroups(List<SmsContactGroup> groups) {
		mGroups.clear();
		mGroups.addAll(groups);

		notifyDataSetChanged();
	}

	public void setOnContactSelectedChangedListener(
			OnContactSelectedChangedListener listener) {
		mListener = listener;
	}

	// 全选，反选
	public void selectAllContact(boolean selected) {
		int groupNum = mGroups.size();
		int num = 0;
		for (int i = 0; i < groupNum; i++) {
			SmsContactGroup group = mGroups.get(i);
			// The group flag is set on every group, while below only ordered contacts change and
			// unordered ones keep their flag.
			group.setSelected(selected);
			for (SmsContact item : mGroups.get(i).getContact()) {
				if (item.isOrdered()) {
					num++;
					item.setSelected(selected);
				}
			}
		}
		// The count label is refreshed before the list redraws.
		showSelectedCount();
		checkAll = selected;
		this.notifyDataSetChanged();
	}

	// 组中全选
	public void selectGroupContact(boolean selected, int groupPosition) {
		// groupPosition must be within mGroups.
		SmsContactGroup group = mGroups.get(groupPosition);
		// This flag, not the children's state, is what the group check box shows in getGroupView.
		group.setSelected(selected);
		for (SmsContact item : mGroups.get(groupPosition).getContact()) {
			if (item.isOrdered()) {
				item.setSelected(selected);
			}
		}
		showSelectedCount();
		this.notifyDataSetChanged();
	}

	// 是否全部选择
	private boolean isSelectedAll() {
		// Returns true for an empty list or when no contact is ordered.
		int groupNum = mGroups.size();
		for (int i = 0; i < groupNum; i++) {
			List<SmsContact> contacts = mGroups.get(i).getContact();
			for (int j = 0; j < contacts.size(); j++) {
				SmsContact item = contacts.get(j);
				if (item.isOrdered() && !item.isSelected()) {
					return false;
				}
			}
		}
		return true;
	}

	// 刷新已选人数显示
	private void showSelectedCount() {
		// Counts every contact whose selected flag is set, whether ordered or not, over all
		// groups.
		int groupNum = mGroups.size();
		int num = 0;
		for (int i = 0; i < groupNum; i++) {
			for (SmsContact item : mGroups.get(i).getContact()) {
				if (item.isSelected()) {
					num++;
				}
			}
		}
		mCheckBoxAll.setText("  全选（ " + num + "人 ）");
		mSelectedNums.setText("已选择: " + num + "人");
	}

	// 组中已选人数/总人数
	private String groupSelectedCountText(int groupPosition) {
		int num = 0;
		for (SmsContact item : mGroups.get(groupPosition).getContact()) {
			if (item.isSelected()) {
				num++;
			}
		}
		// For 2 selected out of 5 contacts this yields "2/5", where the total includes unordered
		// contacts.
		return num + "/"+ mGroups.get(groupPosition).getContact().size();
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 in ONLY_GROUP mode or when the group's contact list is null, and the list size
		// otherwise.
		return mShowMode == ShowMode.ONLY_GROUP ? 0 : (mGroups.get(groupPosition).getContact() != null) ? mGroups
				.get(groupPosition).getContact().size()
				: 0;
	}

	@Override
	public SmsContactGroup getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public SmsContact getChild(int groupPosition, int childPosition) {
		return mGroups.get(groupPosition).getContact().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so ids are not kept across data
		// changes; child ids repeat across groups.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Is All of Selected
	 */
	public boolean isGroupSelectedAll(int groupPosition) {
		// Goes through getChildrenCount, so it returns true in ONLY_GROUP mode or for an empty
		// group without checking any contact.
		int count = getChildrenCount(groupPosition);

		for (int i = 0; i < count; i++) {
			SmsContact contact = getChild(groupPosition, i);
			if (contact.isOrdered() && !contact.isSelected()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Is All Contact in the Group is no order
	 */
	public boolean isAllNoOrder(int groupPosition) {
		// Also returns true in ONLY_GROUP mode, because getChildrenCount reports 0 there.
		int count = getChildrenCount(groupPosition);
		for (int i = 0; i < count; i++) {
			SmsContact contact = getChild(groupPosition, i);
			if (contact.isOrdered()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Changes only ordered contacts. It leaves the group flag and count label alone and does not
	 * notify, and it changes nothing in ONLY_GROUP mode.
	 */
	private void chooseGroup(int groupPosition, boolean choose) {
		int count = getChildrenCount(groupPosition);

		for (int i = 0; i < count; i++) {
			SmsContact contact = getChild(groupPosition, i);
			if (contact.isOrdered()) {
				contact.setSelected(choose);
			}
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sms_contact_group_item,
					parent, false);
		}

		final SmsContactGroup item = getGroup(groupPosition);

		TextView nameView = (TextView) convertView
				.findViewById(R.id.group_name);
		TextView choose_number = (TextView) convertView
				.findViewById(R.id.choose_number);
		
		nameView.setText(item.getName());

		CheckBox ck = (CheckBox) convertView.findViewById(R.id.check_box);

		final int group = groupPosition;
		String num = groupSelectedCountText(groupPosition);

		choose_number.setText("选择   " + num + " 人");
		if (mChooseMode == ChooseMode.MULTI) {
			// A new listener replaces the old one on each bind, so the captured item and group
			// always match the row now shown.
			ck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The listener gets the new state, computed from the group flag before
					// selectGroupContact flips it.
					if (mListener != null) {
						mListener.onContactGroupSelectedChanged(
								!item.isSelected(), group);
					}
					selectGroupContact(!item.isSelected(), group);
					showSelectedCount();
				}

			});
			// The box follows the group flag, not its children. It is set, and shown again after
			// RADIO hid it, on every bind because rows are reused.
			ck.setVisibility(View.VISIBLE);
			if (item.isSelected()) {
				ck.setChecked(true);
			} else {
				ck.setChecked(false);
			}
		} else if (mChooseMode == ChooseMode.RADIO) {
			ck.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Flips the ordered contacts to the opposite of the group flag, but leaves the group flag
	 * itself unchanged.
	 */
	private void onGroupCheckBoxClick(int groupPosition, SmsContactGroup item) {
		chooseGroup(groupPosition, !item.isSelected());
		notifyDataSetChanged();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sms_contact_item2,
					parent, false);
		}

		final SmsContact item = getChild(groupPosition, childPosition);
		TextView nameView = (TextView) convertView.findViewById(R.id.contact_name);
		TextView phoneView = (TextView) convertView.findViewById(R.id.contact_phone);

		nameView.setText(item.getName());
		// The phone goes into the hint, so it shows only while the view's text is empty.
		phoneView.setHint("TEL:" + (item.getTelphone()));

		TextView orderDescView = (TextView) convertView
				.findViewById(R.id.contact_order_desc);
		orderDescView.setText(item.getOrderDes());

		CheckBox ck = (CheckBox) convertView.findViewById(R.id.check_box);
		// Only ordered contacts get a click handler, and the handler is set on the whole row
		// rather than on the box.
		if (item.isOrdered()) {
			ck.setChecked(item.isSelected());
			
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.sms_contact_order));

			convertView .setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onChildCheckBoxClick(item);
					showSelectedCount();
				}
			});
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.sms_contact_no_order));
			// The handler is cleared because a reused row may still carry one from an ordered
			// contact, and the box is forced unchecked whatever the contact's flag says.
			convertView.setOnClickListener(null);
			ck.setChecked(false);
		}

		return convertView;
	}

	/**
	 * In RADIO mode, clicking the checked contact clears the pick. Clicking another contact
	 * unchecks the old one first; with A checked, clicking B leaves A false, B true and
	 * mCheckedContact set to B. This branch does not refresh the count label, so the caller does
	 * it.
	 */
	private void onChildCheckBoxClick(SmsContact item) {
		if (mChooseMode == ChooseMode.MULTI) {
			item.setSelected(!item.isSelected());

			showSelectedCount();

			notifyDataSetChanged();
		} else if (mChooseMode == ChooseMode.RADIO) {
			if (item.isSelected()) {
				item.setSelected(false);
				mCheckedContact = null;
				notifyDataSetChanged();
			} else {
				if (mCheckedContact != null) {
					mCheckedContact.setSelected(false);
				}
				item.setSelected(true);
				mCheckedContact = item;
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Called from the group box click with the new state and the group position, before any flags
	 * change.
	 */
	public interface OnContactSelectedChangedListener {
		public void onContactGroupSelectedChanged(boolean isSelected,
				int groupPosition);
	}

}
