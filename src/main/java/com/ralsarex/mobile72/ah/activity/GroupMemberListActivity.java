/*
 * Shows the members of one group and lets the viewer approve or reject applicants or remove
 * members. onCreate reads the viewer's role and the group id from the intent, binds an adapter
 * over the empty mMembers list, then calls loadMember to fetch the list from the server. The audit
 * and remove actions each send a request and call loadMember again when it succeeds, so the rows
 * are rebuilt from fresh server data. The adapter picks each row's buttons from two things: the
 * member's role code and the viewer's own role.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.activity.base.SearchEditText;
import com.ralsarex.mobile72.ah.activity.utils.AlertUtil;
import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.data.clazzwork.GroupMemberList;
import com.ralsarex.mobile72.ah.data.utils.CharacterParser;
import com.ralsarex.mobile72.ah.fragment.main.ChatContactTabOnlyOneFragment;
import com.ralsarex.mobile72.ah.task.clazzwork.AuditGroupMemberTask;
import com.ralsarex.mobile72.ah.task.clazzwork.GroupMemberListTask;
import com.ralsarex.mobile72.ah.task.clazzwork.QuiteGroupTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

//成员列表
public class GroupMemberListActivity extends SchoolActivity {

	/**
	 * The adapter holds this same list object, and only setIMFriendsDatas changes its contents.
	 */
	private List<ClazzWorkContact> mMembers = new ArrayList<ClazzWorkContact>();
	private CharacterParser characterParser;
	private ChatFriendsDataAdapter mAdapter;
	private AuditGroupMemberTask auditGroupMemberTask;
	private SearchEditText mSearchEditText;
	/**
	 * Group id taken from the "buddyid" extra; it is the group id sent in the load, audit and
	 * remove requests.
	 */
	private long mBuddyId;
	private int mScreentWidth;
	private GroupMemberListTask groupMemberListTask;
	private PullToRefreshListView mListView;
	protected View mProgressBar;
	protected TextView mEmpty;
	/**
	 * Viewer's role from the intent; 1000 enables the remove button on role-3000 rows and makes
	 * loadMember send flag "1".
	 */
	private int role;
	private String group_id;
	QuiteGroupTask quitGroupTask;

	/**
	 * Builds the intent that onCreate reads; the keys "role" and "buddyid" must match the
	 * getInt/getLong calls there, and GroupSetActivity passes its own role and group id.
	 */
	public static Intent getIntent(Context from,int role,long buddyid) {
		Intent intent = new Intent(from, GroupMemberListActivity.class);
		intent.putExtra("role", role);	
		intent.putExtra("buddyid", buddyid);	
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 拿到传递过来的“role”就是人员状态
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, role and mBuddyId keep their default of 0.
			role = extras.getInt("role");
			mBuddyId = extras.getLong("buddyid");
		} else {
			finish();
		}
		mApp = SchoolApp.getInstance();
		View view = View.inflate(this, R.layout.base_pull_load_list_search_group_layout, null);
		setContentView(R.layout.base_pull_load_list_search_group_layout);
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setVisibility(View.VISIBLE);
		title.setText("成员列表");
		mEmpty = (TextView) findViewById(android.R.id.empty);
		mListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		// Pull-to-refresh is off, so the list changes only when loadMember succeeds.
		mListView.setPullToRefreshEnabled(false);
		mProgressBar = findViewById(R.id.progress_container);
		DisplayMetrics dm = new DisplayMetrics();
		characterParser = CharacterParser.getInstance();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreentWidth = dm.widthPixels;
		LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
		// The search row is hidden and its text watcher does nothing.
		ll_search.setVisibility(View.GONE);
		mSearchEditText = (SearchEditText) findViewById(R.id.filter_search);
		mSearchEditText.setVisibility(View.GONE);
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The adapter is attached before loading, so the list starts empty and fills in when
		// onSucceed calls setIMFriendsDatas.
		mAdapter = new ChatFriendsDataAdapter(mMembers);
		mListView.getRefreshableView().setAdapter(mAdapter);
		// role is sent as text, e.g. 1000 becomes "1000", which loadMember turns into flag "1".
		loadMember(String.valueOf(mBuddyId), String.valueOf(role));
	}
	
	/**
	 * auditState "1" approves and "2" rejects, as the two row buttons pass; a failure only shows a
	 * toast and leaves the rows unchanged.
	 */
	private void auditFriend(String group_id,String user_id,String auditState){
		auditGroupMemberTask=new AuditGroupMemberTask(RequestUtils.creatAuditGroupMemberParms(group_id, user_id, auditState)) {
							
			@Override
			protected void onFailed(Exception e) {
				Toast.makeText(getApplicationContext(), "审核失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(Result result) {
				// Reloading makes the audited row show its new role code instead of the
				// approve/reject pair.
				loadMember(String.valueOf(mBuddyId), String.valueOf(role));
				Toast.makeText(getApplicationContext(), "审核成功", Toast.LENGTH_SHORT).show();
			}
			
		};
		auditGroupMemberTask.execute();
	}

	/**
	 * The request takes a flag, not the role code: "1" for viewer role 1000 and "0" for every
	 * other value. The progress dialog is shown right after execute() and hidden when the request
	 * ends.
	 */
	private void loadMember(String id, String roleStr) {
		// For example, a viewer with role 3000 sends "0", the same as any role except 1000.
		if (roleStr.equals("1000")) {
			roleStr = "1";
		} else {
			roleStr = "0";
		}
		groupMemberListTask = new GroupMemberListTask(RequestUtils.createGroupMemberListParams(id, roleStr)) {
			protected void onFailed(Exception e) {
				super.onFailed(e);
				AlertUtil.hideProcess();
			};

			protected void onSucceed(GroupMemberList result) {
				super.onSucceed(result);
				AlertUtil.hideProcess();
				// A null result and an empty list both show the "no users" toast;
				// setIMFriendsDatas is not called, so the rows already shown stay in place.
				if (result != null) {
					if (result.list != null && result.list.size() != 0) {
						mAdapter.setIMFriendsDatas(result.list);
					} else {
						Toast.makeText(GroupMemberListActivity.this, "没有用户", Toast.LENGTH_SHORT).show();

					}
				} else {
					Toast.makeText(GroupMemberListActivity.this, "没有用户", Toast.LENGTH_SHORT).show();
				}
			};
		};
		groupMemberListTask.execute();
		AlertUtil.showProcess(this, "", "");
	}

	/**
	 * Unlike the quit in GroupSetActivity, this passes the member's user id. groupId is reused for
	 * the reload, and callers pass mBuddyId for it.
	 */
	private void kickMember(final String groupId, String user_id) {
		quitGroupTask = new QuiteGroupTask(RequestUtils.creatQuitGroupParams(groupId, user_id)) {
			@Override
			protected void onFailed(Exception e) {
				Toast.makeText(getApplicationContext(), "移除失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(Result result) {
				// groupId is the group id the caller passed, so the reload fetches the same group
				// after the member is removed.
				loadMember(groupId, String.valueOf(role));
				Toast.makeText(getApplicationContext(), "移除成功", Toast.LENGTH_SHORT).show();
			}
		};
		quitGroupTask.execute();
	}
	
	/**
	 * 班级联系人
	 */
	private ChatContactTabOnlyOneFragment getChatContactTabFragment() {
		// Reuses a fragment already registered under the class-name tag; otherwise it creates a
		// new one from role and mBuddyId and returns it without adding it to the manager.
		ChatContactTabOnlyOneFragment chatContactTabFragment = (ChatContactTabOnlyOneFragment) getSupportFragmentManager().findFragmentByTag(ChatContactTabOnlyOneFragment.class.getName());
		if (chatContactTabFragment == null) {
			chatContactTabFragment = ChatContactTabOnlyOneFragment.newInstance(role, mBuddyId);
		}
		return chatContactTabFragment;
	}

	/**
	 * Adapter over the activity's mMembers list, held by reference, so setIMFriendsDatas also
	 * replaces the contents of mMembers. Each row shows a name plus either approve/reject buttons
	 * or a single status/action button, chosen by the member's role code.
	 */
	class ChatFriendsDataAdapter extends BaseAdapter {

		private HorizontalScrollView hSView_tmp = null;
		private List<ClazzWorkContact> members;

		private ChatFriendsDataAdapter(List<ClazzWorkContact> members) {
			this.members = members;
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the member's id field, not the position.
			return members.get(position).id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are recycled, but a new holder is built on every call and replaces the old
			// tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_address_item, parent, false);
			}
			// Every switch branch below sets the visibility of both button containers, so a
			// recycled row never keeps the previous member's layout.
			final ViewHolder holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.friend_name);
			final ClazzWorkContact data = (ClazzWorkContact) getItem(position);
			holder.tvContent.setText(data.getname());
			holder.btOne = (Button) convertView.findViewById(R.id.onebt);
			holder.btTwo = (Button) convertView.findViewById(R.id.twobt);
			holder.btThree = (Button) convertView.findViewById(R.id.threebt);
			holder.oneBt = (LinearLayout) convertView.findViewById(R.id.ll_onebt);
			holder.twoBt = (LinearLayout) convertView.findViewById(R.id.ll_towbt);
			holder.data = data;
			convertView.setTag(holder);
			holder.data = data;
			// 根据role设置里面按钮文字 然后设置可点击或不可点击
			switch (data.role) {
			case -2:
				holder.oneBt.setVisibility(View.GONE);
				holder.twoBt.setVisibility(View.VISIBLE);
				holder.btTwo.setText("同意");
				holder.btTwo.setEnabled(true);
				holder.btThree.setText("拒绝");
				holder.btThree.setEnabled(true);
				// 同意成员申请
				holder.btTwo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener reads holder.data, which is this row's member because the
						// holder is new on each getView call.
						auditFriend(String.valueOf(mBuddyId), String.valueOf(holder.data.userid), "1");
					}
				});
				//拒绝申请
				holder.btThree.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						auditFriend(String.valueOf(mBuddyId), String.valueOf(holder.data.userid), "2");
					}
				});
				break;
			case -1:
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);
				holder.btOne.setText("等待验证");
				holder.btOne.setEnabled(false);
				break;
			case 1000:
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);
				holder.btOne.setText("创建人");
				holder.btOne.setEnabled(false);
				break;
			case 3000:
				// 管理员登陆
				if (role == 1000) {
					holder.oneBt.setVisibility(View.VISIBLE);
					holder.twoBt.setVisibility(View.GONE);
					holder.btOne.setText("移除");
					holder.btOne.setEnabled(true);
					holder.btOne.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							kickMember(String.valueOf(mBuddyId), String.valueOf(holder.data.userid));
						}
					});
				} else {
					// 成员登陆
					holder.oneBt.setVisibility(View.VISIBLE);
					holder.twoBt.setVisibility(View.GONE);
					holder.btOne.setText("成员");
					// The empty listener replaces any remove listener left on a recycled button,
					// and the button is disabled as well.
					holder.btOne.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
					holder.btOne.setEnabled(false);
				}

				break;
			default:
				// Unknown role codes hide both button containers, leaving only the name.
				holder.oneBt.setVisibility(View.GONE);
				holder.twoBt.setVisibility(View.GONE);
				break;
			}
			return convertView;
		}

		/**
		 * Copies into the existing list instead of keeping the argument, so the adapter's list and
		 * mMembers remain the same object.
		 */
		public void setIMFriendsDatas(List<ClazzWorkContact> members) {
			this.members.clear();
			this.members.addAll(members);
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		public View content, action;
		public Button btOne, btTwo, btThree;
		public TextView tvContent;
		public HorizontalScrollView hSView;
		public LinearLayout oneBt;
		public LinearLayout twoBt;
		public ClazzWorkContact data;
	}

	class LabelHolder {

		TextView nameView;

		TextView numView;
	}

	class EntityHolder {

		ImageView avatarView;

		TextView nameView;
	}

}
