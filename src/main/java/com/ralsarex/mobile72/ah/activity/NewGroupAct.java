/*
 * Shows a list of groups, one row per group, where each row's buttons depend on the group's role
 * value: a join request, a disabled waiting or "added" label, or accept and refuse buttons.
 * onCreate attaches an adapter that shares the mGroups list and then calls getGroup, whose
 * AuditGroupListTask result replaces the rows in place. Accepting or refusing calls auditGroup; on
 * success it fetches the groups again with GetGroupTask, stores them through
 * mDataSource.insertContact and only then calls getGroup to reload the list. Requesting to join
 * calls addGroup, which only shows a toast and does not reload the list.
 */
package com.ralsarex.mobile72.ah.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.activity.base.SearchEditText;
import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.data.clazzwork.ContactGroup;
import com.ralsarex.mobile72.ah.data.utils.CharacterParser;
import com.ralsarex.mobile72.ah.task.clazzwork.AddGroupTask;
import com.ralsarex.mobile72.ah.task.clazzwork.AuditGroupListTask;
import com.ralsarex.mobile72.ah.task.clazzwork.AuditGroupMemberTask;
import com.ralsarex.mobile72.ah.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewGroupAct extends SchoolActivity {

	protected TextView mEmpty;
	private PullToRefreshListView mListView;

	private SearchEditText mSearchEditText;

	private AuditGroupListTask auditGroupListTask;
	private AuditGroupMemberTask auditGroupMemberTask;
	private AddGroupTask addGroupTask;

	private CharacterParser characterParser;
	private int mScreenWidth;

	private ChatFriendsDataAdapter mAdapter;
	/**
	 * This is the adapter's backing list. setGroups clears and refills this same instance,
	 * so the field must not be reassigned after the adapter is built.
	 */
	private List<ContactGroup> mGroups = new ArrayList<ContactGroup>();

	private ImageButton title_btn_left;
	private TextView title_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_pull_load_list_search_group_layout);
		View view = View.inflate(this,
				R.layout.base_pull_load_list_search_group_layout, null);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		getIntent().getStringExtra("username");
		title_name.setText("新的群组");

		mEmpty = (TextView) findViewById(android.R.id.empty);

		mListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		// With pull-to-refresh turned off, the list changes only when getGroup runs: once at
		// creation and again after a successful audit and group refresh.
		mListView.setPullToRefreshEnabled(false);
		DisplayMetrics dm = new DisplayMetrics();
		characterParser = CharacterParser.getInstance();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		LinearLayout ll_search = (LinearLayout) this
				.findViewById(R.id.ll_search);
		ll_search.setVisibility(View.GONE);

		mSearchEditText = (SearchEditText) findViewById(R.id.filter_search);
		mSearchEditText.setVisibility(View.GONE);
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The adapter is set on the list inside PullToRefreshListView, not on the wrapper view
		// itself.
		mAdapter = new ChatFriendsDataAdapter(mGroups);
		mListView.getRefreshableView().setAdapter(mAdapter);

		// onResume does not reload, so returning to this screen keeps the rows from the last
		// successful load.
		getGroup();

	}

	/**
	 * Sends an empty Bundle as the request; the result goes straight into the adapter with no
	 * filtering or sorting.
	 */
	private void getGroup() {
		final Bundle bundle = new Bundle();
		this.auditGroupListTask = new AuditGroupListTask(bundle) {

			@Override
			protected void onSucceed(CommonRet<List<ContactGroup>> result) {
				// Both branches do the same thing: a null or empty list clears every row, because
				// setGroups clears before it checks for null.
				if (result.list == null || result.list.size() == 0) {
					mAdapter.setGroups(result.list);
				} else {
					mAdapter.setGroups(result.list);
				}

			}

			@Override
			protected void onFailed(Exception e) {
				// On failure the rows from the previous load stay on screen.
				Toast.makeText(NewGroupAct.this, "获取失败", Toast.LENGTH_SHORT)
						.show();
			}
		};
		auditGroupListTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The only callers pass the row's group id, an empty user_id, and state "1" for accept or "2"
	 * for refuse.
	 */
	private void auditGroup(String group_id, String user_id, String state) {
		this.auditGroupMemberTask = new AuditGroupMemberTask(
				RequestUtils.creatAuditGroupMemberParms(group_id, user_id,
						state)) {

			@Override
			protected void onFailed(Exception e) {
				Toast.makeText(NewGroupAct.this.getApplicationContext(),
						"审核失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(Result result) {
				// Refresh the locally stored groups, then reload the list
				GetGroupTask mGroupTask = new GetGroupTask(
						RequestUtils.createGetGroupParams("",
								String.valueOf(0), "")) {

					@Override
					protected void onFailed(Exception e) {
					}

					@Override
					protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> data) {
						// Storing the fresh groups before getGroup runs means the local store is
						// updated before the list reloads. If this refresh fails, its onFailed is
						// empty: there is no reload and no toast, even though the audit itself
						// succeeded.
						mDataSource.insertContact(getAccountName(), data.list);
					getGroup();
					Toast.makeText(NewGroupAct.this.getApplicationContext(),
							"审核成功", Toast.LENGTH_SHORT).show();
				}
			};
			mGroupTask.execute();
		}
	};
		auditGroupMemberTask.execute();
}

	/**
	 * On success the row keeps its join button until the list is next reloaded, so the request can
	 * be sent again.
	 */
	private void addGroup(String group_id) {
		this.addGroupTask = new AddGroupTask(RequestUtils.createAddGroupParams(
				group_id)) {

			@Override
			protected void onSucceed(Result result) {
				Toast.makeText(NewGroupAct.this, "申请发送成功", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			protected void onFailed(Exception e) {
				Toast.makeText(NewGroupAct.this, "申请发送失败", Toast.LENGTH_SHORT)
						.show();

			}
		};
		addGroupTask.execute();

	}

	class EntityHolder {
		ImageView avatarView;
		TextView nameView;
	}

	class LabelHolder {
		TextView nameView;
		TextView numView;

	}

	/**
	 * Reads and writes the list it was given, which is the activity's mGroups instance, so
	 * setGroups changes what the activity holds.
	 */
	class ChatFriendsDataAdapter extends BaseAdapter {
		private List<ContactGroup> groups;
		private HorizontalScrollView hSView_tmp = null;

		private ChatFriendsDataAdapter(List<ContactGroup> groups) {
			this.groups = groups;

		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {

			return groups.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused, but each call builds a new ViewHolder, looks the
			// views up again and replaces the view's tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.contact_address_item, parent, false);
			}
			final ViewHolder holder = new ViewHolder();
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.friend_name);
			final ContactGroup data = (ContactGroup) getItem(position);
			// Writes the literal text "null" into the shared ContactGroup, so the change stays in
			// the list item and not only in the label.
			if (data.name == null) {
				data.name = "null";
			}
			holder.tvContent.setText("群组(" + data.name+")邀请");
			holder.tvContent.setTextColor(Color.rgb(84, 148, 28));

			holder.btOne = (Button) convertView
					.findViewById(R.id.onebt);
			holder.btTwo = (Button) convertView
					.findViewById(R.id.twobt);
			holder.btThree = (Button) convertView
					.findViewById(R.id.threebt);

			holder.oneBt = (LinearLayout) convertView
					.findViewById(R.id.ll_onebt);
			holder.twoBt = (LinearLayout) convertView
					.findViewById(R.id.ll_towbt);

			holder.data = data;

			convertView.setTag(holder);
			holder.data = data;

			// Buttons shown depend on the user's role in the group
			switch (data.role) {
			case -2:
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);
				holder.btOne.setText("申请加入");
				holder.btOne.setEnabled(true);
				// holder is a final local made in this call, so the listener sends the id of the
				// group bound here. For example, a row with id 42 calls addGroup("42").
				holder.btOne.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						addGroup(String.valueOf(holder.data.id));
					}
				});
				break;
			case -1:
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);
				holder.btOne.setText("等待验证");
				// A click listener left on a recycled view by an earlier -2 row stays attached,
				// but a disabled button does not deliver clicks.
				holder.btOne.setEnabled(false);

				break;
			case 0:
				holder.oneBt.setVisibility(View.GONE);
				holder.twoBt.setVisibility(View.VISIBLE);
				holder.btTwo.setText("同意");
				holder.btTwo.setEnabled(true);
				holder.btThree.setText("拒绝");
				holder.btThree.setEnabled(true);
				// For a role-0 row with id 15, accept calls auditGroup("15", "", "1") and refuse
				// calls auditGroup("15", "", "2").
				holder.btTwo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						auditGroup(String.valueOf(holder.data.id), "", "1");

					}
				});
				holder.btThree.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						auditGroup(String.valueOf(holder.data.id), "", "2");

					}
				});

				break;

			case 1000:
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);
				holder.btOne.setText("已添加");
				holder.btOne.setEnabled(false);
				break;
			case 2000:
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);
				holder.btOne.setText("已添加");
				holder.btOne.setEnabled(false);
				break;
			case 3000:
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);
				holder.btOne.setText("已添加");
				holder.btOne.setEnabled(false);
				break;
			default:
				holder.oneBt.setVisibility(View.GONE);
				holder.twoBt.setVisibility(View.GONE);
				break;

			}

			return convertView;
		}

		/**
		 * The list is cleared first, so a null argument leaves no rows. addAll then copies the
		 * elements into the same instance, keeping it shared with the activity.
		 */
		public void setGroups(List<ContactGroup> groups) {
			this.groups.clear();
			if (groups != null) {
				this.groups.addAll(groups);
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Holds one row's views and the ContactGroup bound to that row; getView stores it as the row
	 * view's tag.
	 */
	class ViewHolder {
		public TextView tvContent;
		public View content;
		public View action;
		public Button btOne;
		public Button btTwo;
		public Button btThree;
		public LinearLayout oneBt;
		public LinearLayout twoBt;
		public HorizontalScrollView hSView;
		public ContactGroup data;
	}

	private OnClickListener mOnClickTitleLeft = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};
}
