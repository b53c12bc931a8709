/*
 * Shows the account's contact groups in an expandable list and lets the user pick a contact,
 * either to open a chat or to forward a given text. When the activity is created, loadGroupList
 * fetches groups over the network, stores the full result through mDataSource, keeps only groups
 * of type 0 and hands them to the adapter, which expands the first group. LoadContacts is a second
 * path that reads groups back from mDataSource and switches between the progress, list and empty
 * views. A child tap checks the forward text from the arguments: with text, it confirms, sends
 * through the chat service and writes a local message row; without text, it opens the chat screen.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.NewChatActivity;
import com.ralsarex.mobile72.ah.activity.utils.AlertUtil;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.im.bean.SendAction;
import com.ralsarex.mobile72.ah.im.provider.Ws;
import com.ralsarex.mobile72.ah.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天用通讯录用
 *
 */
public class ChatContactFragment extends SchoolFragment {

	private PullToRefreshExpandableListView mListView;
	private ChatContactPersonAdapter mAdapter;
	/**
	 * The adapter keeps this same list object and refills it in place, so the fragment and the
	 * adapter always see the same groups.
	 */
	private List<ClazzWorkContactGroup> mGroups = new ArrayList<ClazzWorkContactGroup>();

	protected TextView mEmpty;
	protected View mProgressBar;
	/**
	 * Static, so every instance shares it. onChildClick sets it to the tapped contact's id, and
	 * saveMessage reads it when a forward is confirmed.
	 */
	private static long mBuddyId;
	protected SchoolApp mApp;

	private String mForwardContent;

	/**
	 * onCreate reads the forward text from getArguments() without a null check, so instances must
	 * come from here; a plain constructor would leave the arguments null.
	 */
	public static ChatContactFragment newInstance(String forwardContent) {
		ChatContactFragment fragment = new ChatContactFragment();
		// The content is kept in the arguments, so each instance forwards its own, also after
		// the system recreates it.
		Bundle args = new Bundle();
		args.putString("reward_content", forwardContent);
		fragment.setArguments(args);
		return fragment;
	}

	public interface ClickDelegate {
		public void onClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = SchoolApp.getInstance();
		mForwardContent = getArguments().getString("reward_content");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.base_pull_load_expandablelist_layout, container,
				false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mEmpty = (TextView) view.findViewById(android.R.id.empty);
		mListView = (PullToRefreshExpandableListView) view
				.findViewById(R.id.base_pull_list);
		mProgressBar = view.findViewById(R.id.progress_container);
		// Turns off the built-in arrow because getGroupView draws its own indicator image.
		mListView.getRefreshableView().setGroupIndicator(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run after onViewCreated, because the list view is looked up there. The shared
		// mGroups list is passed by reference.
		mAdapter = new ChatContactPersonAdapter(mGroups);
		mListView.setOnRefreshListener(mOnRefreshListener);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setOnChildClickListener(
				mOnChildItemClickListener);
		mListView.getRefreshableView().setGroupIndicator(null);
		loadGroupList();
		mListView.setPullToRefreshEnabled(false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public PullToRefreshExpandableListView getList() {
		return mListView;
	}

	public void setEmpty(int resId) {
		mEmpty.setText(resId);
	}

	public void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showList(boolean show) {
		mListView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void showProgressIfNeed() {
		// Does nothing before the adapter exists or while it has groups. Only an empty list
		// switches to the progress-only state.
		if (mAdapter != null && mAdapter.isEmpty()) {
			showList(false);
			showProgressBar(true);
			showEmpty(false);
		}
	}
	/**
	 * 取消刷新
	 */
	public void onSyncEnd(){
		// Needs mAdapter, so it must not run before onActivityCreated. The empty view shows only
		// when the adapter has no groups.
		showList(true);
		showProgressBar(false);
		showEmpty(mAdapter.isEmpty());
		mListView.onRefreshComplete();
	}

	private PullToRefreshBase.OnRefreshListener<ExpandableListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			syncSmsContact();
		}
	};

	/**
	 * Only switches to the progress state when the list is empty; it does not load anything
	 * itself.
	 */
	private void syncSmsContact() {
		showProgressIfNeed();
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
	}

	private void syncContactsSucced(BaseData result) {
		// Passes false, so an empty result ends in onSyncEnd rather than another sync attempt.
		loadLocalContacts(false);

	}

	private void loadLocalContacts(boolean firstload) {
		L.d(this, "loadLocalContacts");
		new LoadContacts(firstload).execute();
	}

	/**
	 * Reads groups from local storage off the main thread and applies them in onPostExecute.
	 * Unlike loadGroupList, it does not filter by type. The Integer parameters are ignored.
	 */
	private class LoadContacts extends
			AsyncTask<Integer, Void, List<ClazzWorkContactGroup>> {

		boolean firstload = true;

		public LoadContacts(boolean firstload) {
			this.firstload = firstload;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressIfNeed();
		}

		@Override
		protected List<ClazzWorkContactGroup> doInBackground(Integer... params) {
			return mDataSource.getContactGroups(getAccount().getAccountName(),
					false);
		}

		@Override
		protected void onPostExecute(List<ClazzWorkContactGroup> result) {
			mAdapter.setIMContactGroups(result);
			// Only a first load that comes back empty starts the refresh indicator and a sync.
			// Every other result, including a non-empty first load, ends the sync state.
			if (firstload && mAdapter.isEmpty()) {
				mListView.setRefreshing();
				syncSmsContact();
			} else {
				onSyncEnd();
			}
		}
	};

	/**
	 * Stored as the row's tag so recycled child rows skip the findViewById lookups.
	 */
	class EntityHolder {
		TextView nameView;
		ImageView avatarView;
	}

	class LabelHolder {
		TextView nameView;
		TextView numView;
	}

	/**
	 * Group positions index the shared list, and children come from each group's group_members.
	 */
	class ChatContactPersonAdapter extends BaseExpandableListAdapter {

		private List<ClazzWorkContactGroup> mGroups;

		ChatContactPersonAdapter(List<ClazzWorkContactGroup> groups) {
			mGroups = groups;
		}

		@Override
		public int getGroupCount() {
			return mGroups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<ClazzWorkContact> contacts = mGroups.get(groupPosition).group_members;
			// A group whose group_members is null counts as having no children, so getChildView is
			// never asked for one.
			return contacts == null ? 0 : contacts.size();
		}

		@Override
		public ClazzWorkContactGroup getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}

		@Override
		public ClazzWorkContact getChild(int groupPosition, int childPosition) {
			List<ClazzWorkContact> contacts = mGroups.get(groupPosition).group_members;
			return contacts == null ? null : contacts.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Every group has id 0, and hasStableIds returns false, so the list does not rely on
			// ids to track rows.
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			List<ClazzWorkContact> contacts = mGroups.get(groupPosition).group_members;
			return contacts == null ? 0 : contacts.get(childPosition).id;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.chat_contact_list_person_group_item, parent,
						false);
			}
			ImageView groupIndicator = (ImageView) convertView
					.findViewById(R.id.group_indicator);
			// The arrow points down when the group is collapsed and up when it is expanded.
			if (!isExpanded) {
				groupIndicator
						.setBackgroundResource(R.drawable.contact_group_down);
			} else {
				groupIndicator.setBackgroundResource(R.drawable.contact_group_up);
			}
			ClazzWorkContactGroup group = getGroup(groupPosition);
			TextView nameView = (TextView) convertView
					.findViewById(R.id.group_name);
			// The count comes from group_members_count, not from the list size. For example,
			// "Class A" with a count of 30 shows "Class A（成员30人）".
			nameView.setText(group.group_name + "（成员"
					+ group.group_members_count + "人）");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final ClazzWorkContact contact = getChild(groupPosition,
					childPosition);
			EntityHolder holder = null;
			// Re-inflates when there is no view, or when the recycled view's tag is not an
			// EntityHolder.
			if (null == convertView
					|| !(convertView.getTag() instanceof EntityHolder)) {
				convertView = getActivity()
						.getLayoutInflater()
						.inflate(
								R.layout.chat_contact_list_person_child_item,
								parent, false);
				holder = new EntityHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name_text);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.avatar_image);
				convertView.setTag(holder);
			} else {
				holder = (EntityHolder) convertView.getTag();
			}
			holder.nameView.setText(contact.getname());
			ImageUtils.displayAvatar(contact.id, holder.avatarView,
					contact.type);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Copies the given groups into the adapter's own list, so the caller's list is not kept.
		 * groups must not be null, because addAll would throw.
		 */
		public void setIMContactGroups(List<ClazzWorkContactGroup> groups) {
			mGroups.clear();
			mGroups.addAll(groups);
			notifyDataSetChanged();

			int count = mListView.getRefreshableView().getCount();
			// Only position 0 is expanded, and only when the list view reports at least one row.
			// All other groups stay collapsed.
			for (int i = 0; i < count; i++) {
				if (i == 0) {
					mListView.getRefreshableView().expandGroup(i);
				}
			}
		}

	}

	/**
	 * Stores the groups in the background and then reloads them from local storage. doInBackground
	 * always returns true, so the reload always follows unless the insert throws.
	 */
	private class SaveContactTask extends AsyncTask<Void, Void, Boolean> {

		private List<ClazzWorkContactGroup> groups;

		SaveContactTask(List<ClazzWorkContactGroup> groups) {
			this.groups = groups;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			mDataSource.insertContact(getAccount().getAccountName(), groups);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				loadLocalContacts(false);
			}

		}
	}

	/**
	 * The request parameters are two empty strings around "0". The progress dialog is shown after
	 * the task starts, and both onSucceed and onFailed hide it.
	 */
	public void loadGroupList() {
		GetGroupTask getGroupTask = new GetGroupTask(
				RequestUtils.createGetGroupParams("", String.valueOf(0), "")) {
			@Override
			protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> data) {
				AlertUtil.hideProcess();
				// 把数据存入数据库
				mDataSource.insertContact(getAccountName(), data.list);
				// This local list shadows the field of the same name. The adapter copies it into
				// the shared list.
				List<ClazzWorkContactGroup> mGroups = new ArrayList<ClazzWorkContactGroup>();
				for (ClazzWorkContactGroup item : data.list) {
					if (item.type == 0) {
						mGroups.add(item);
					}
				}
				// On failure, nothing here runs, so the list keeps whatever it showed before.
				mAdapter.setIMContactGroups(mGroups);
			}

			@Override
			protected void onFailed(Exception e) {
				AlertUtil.hideProcess();
			}
		};
		getGroupTask.execute();
		AlertUtil.showProcess(getActivity(), "", "");
	}

	// 点击联系人跳入聊天窗口
	private ExpandableListView.OnChildClickListener mOnChildItemClickListener = new ExpandableListView.OnChildClickListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, final int childPosition, long id) {
			final ClazzWorkContact contact = (ClazzWorkContact) parent
					.getExpandableListAdapter().getChild(groupPosition,
							childPosition);

			// Saved before either branch, because the confirm callback's saveMessage reads it from
			// the field rather than from contact.
			mBuddyId = contact.id;
			// A non-empty forward content puts the list in forward mode, where a tap asks to
			// confirm sending that text to the contact. An empty one opens a chat with the contact
			// and finishes the host activity.
			if (!TextUtils.isEmpty(mForwardContent)) {
				new AlertDialog.Builder(getActivity()).setTitle("确定转发:")
						.setMessage(contact.getname())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The send is passed as a Runnable to callWhenServiceConnected.
								// saveMessage runs right after this call returns, without waiting
								// for the send. A RemoteException is only printed.
								mApp.callWhenServiceConnected(new Runnable() {
									@Override
									public void run() {
										try {
											mApp.getChatService()
													.send(SendAction
															.sendText(contact.id,
																	mForwardContent));
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
								});
								saveMessage(mForwardContent);
							}})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			} else {
				// In chat mode, the host activity is finished after the chat screen opens.
				Intent intent = NewChatActivity.getIntent(getActivity(),
						contact.id);
				startActivity(intent);
				getActivity().finish();
			}
			// Returning true marks the click as consumed.
			return true;

		}
	};

	/**
	 * Builds an outgoing text row for the message table. is_inbound 0 marks it as sent by this
	 * account, and sent_time is the current time in milliseconds.
	 */
	private void saveMessage(String message) {
		ContentValues cv = new ContentValues();
		cv.put("buddy_id", mBuddyId);
		cv.put("sender_id", getAccount().getimId());
		cv.put("body", message);
		cv.put("is_inbound", 0); // 1,来自对方的消息
		cv.put("type", 1);
		cv.put("sent_time", System.currentTimeMillis());
		cv.put("account_name", getAccountName());
		cv.put("chat_type", 0);
		// Records 0 when the chat service reports ready at save time, and -1 otherwise, whether or
		// not the queued send has run yet.
		cv.put("outbound_status",
				mApp.chatServiceReady() ? 0 : -1);

		getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
	}

	public ViewControllDelegate viewControllDelegate = new ViewControllDelegate() {
		@Override
		public void onClick() {
		}
	};

	public interface ViewControllDelegate {
		public void onClick();
	}

}
