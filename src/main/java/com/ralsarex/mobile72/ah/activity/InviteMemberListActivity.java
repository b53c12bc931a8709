/*
 * Shows the users who can be invited to one group and lets each row be acted on. onCreate reads
 * the group id from the launching intent, binds an adapter over mMembers and calls
 * loadInvitableMembers, whose result refills that same list. Each row's buttons depend on the
 * member's type code: invite, accept or reject, or a disabled state label. Invite and audit
 * actions run their own network tasks and, on success, call loadInvitableMembers again so the rows
 * show the server's current state.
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
import com.ralsarex.mobile72.ah.task.clazzwork.AuditGroupMemberTask;
import com.ralsarex.mobile72.ah.task.clazzwork.InviteGroupTask;
import com.ralsarex.mobile72.ah.task.clazzwork.InviteMemberListTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可邀请成员列表
 */
public class InviteMemberListActivity extends SchoolActivity {
	
	private PullToRefreshListView mListView;
	protected TextView mEmpty;
	protected View mProgressBar;
	private ChatFriendsDataAdapter mAdapter;
	/**
	 * Shared with mAdapter as its backing list; only setIMFriendsDatas changes its contents after
	 * onCreate.
	 */
	private List<ClazzWorkContact> mMembers = new ArrayList<ClazzWorkContact>();
	private InviteMemberListTask inviteMemberListTask;
	private InviteGroupTask inviteGroupTask;
	private SearchEditText mSearchEditText;
	private int mScreentWidth;
	 /**
	  * Group id as a decimal string taken from the buddyid extra; every task in this class is sent
	  * with it.
	  */
	 private String group_id;
    private CharacterParser characterParser;
	/**
	 * Builds the launch intent; onCreate reads only buddyid back, as the group id, while role is
	 * put in but not read in this class.
	 */
	public static Intent getIntent(Context context,int role,long buddyid) {
		Intent intent=new Intent(context, InviteMemberListActivity.class);
		intent.putExtra("role", role);
		intent.putExtra("buddyid", buddyid);
		return intent;
	}
	
  private AuditGroupMemberTask auditGroupMemberTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = SchoolApp.getInstance();

		View view = View.inflate(this, R.layout.base_pull_load_list_search_group_layout, null);
		setContentView(R.layout.base_pull_load_list_search_group_layout);
		
		TextView title = (TextView) findViewById(R.id.title_name);
		// A missing buddyid extra falls back to 0, so group_id becomes "0"; for example buddyid 42
		// gives "42".
		this.group_id= String.valueOf(getIntent().getLongExtra("buddyid", 0));
		title.setVisibility(View.VISIBLE);
		title.setText("可邀请的成员列表");
		mEmpty = (TextView) findViewById(android.R.id.empty);
		mListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		// Pull-to-refresh is turned off, so the list only reloads through loadInvitableMembers.
		mListView.setPullToRefreshEnabled(false);

		mProgressBar = findViewById(R.id.progress_container);
		DisplayMetrics dm = new DisplayMetrics();
        characterParser = CharacterParser.getInstance();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		mScreentWidth=dm.widthPixels;
		
		LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
		// The search row and its field are both hidden, so the list is never filtered by typed
		// text.
		ll_search.setVisibility(View.GONE);
		
		mSearchEditText=(SearchEditText) findViewById(R.id.filter_search);
        mSearchEditText.setVisibility(View.GONE);
		mSearchEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {						
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s){
			}
		});		

		// The adapter holds mMembers itself, not a copy, so setIMFriendsDatas refills mMembers in
		// place.
		mAdapter = new ChatFriendsDataAdapter(mMembers);
		mListView.getRefreshableView().setAdapter(mAdapter);
		loadInvitableMembers(this.group_id);   
	}
	
	/**
	 * auditState is "1" from the accept button and "2" from the reject button. On success the list
	 * reloads so the row shows its new state.
	 */
	private void auditFriend(final String group_id,String user_id, final String auditState)
	   {
		   // Sends group, user and auditState; group_id is final so onSucceed can reload that same
		   // group.
		   auditGroupMemberTask =new AuditGroupMemberTask(RequestUtils.creatAuditGroupMemberParms(group_id, user_id, auditState)){

			@Override
			protected void onFailed(Exception e) {
				Toast.makeText(InviteMemberListActivity.this.getApplicationContext(), "审核失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(Result result) {
				loadInvitableMembers(group_id);
				Toast.makeText(InviteMemberListActivity.this.getApplicationContext(), "审核成功", Toast.LENGTH_SHORT).show();
			}
			   
		   };
		   auditGroupMemberTask.execute();
	   }
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Invites one user to the group; on success the list reloads so that user's row takes its
	 * state from the server, and on failure only a toast is shown.
	 */
	private void inviteGroup(final String group_id,String user_id){
	  inviteGroupTask=new InviteGroupTask(RequestUtils.createInviteGroupParams(group_id, user_id)){
		@Override
		protected void onFailed(Exception e) {
			super.onFailed(e);
			Toast.makeText(InviteMemberListActivity.this.getApplication(), "邀请失败", Toast.LENGTH_SHORT).show();
		}
		@Override
		protected void onSucceed(Result result) {
			super.onSucceed(result);
			loadInvitableMembers(group_id);
			Toast.makeText(InviteMemberListActivity.this.getApplication(), "邀请成功", Toast.LENGTH_SHORT).show();
		}
	  };
	  inviteGroupTask.execute();
	}

	/**
	 * Fetches the invitable users for group_id and shows a progress dialog until either callback
	 * hides it.
	 */
	private void loadInvitableMembers(String group_id) {
		inviteMemberListTask = new InviteMemberListTask(RequestUtils.createInviteMemberParams(group_id)) {
			@Override
			protected void onFailed(Exception e) {
				AlertUtil.hideProcess();
				Toast.makeText(InviteMemberListActivity.this,"获取能够邀请的用户列表发送失败",Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(GroupMemberList result) {
				AlertUtil.hideProcess();
				if (result!=null) {
					// An empty or null result only shows a toast and leaves the previous rows in
					// place, since the adapter is not cleared in that case.
					if (result.list!=null&&result.list.size()!=0) {
						mAdapter.setIMFriendsDatas(result.list);
					} else {
						Toast.makeText(InviteMemberListActivity.this,"没有用户",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(InviteMemberListActivity.this,"没有用户",Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The task is started before the dialog is shown; both onFailed and onSucceed call
		// hideProcess.
		inviteMemberListTask.execute();
		AlertUtil.showProcess(this,"","");
	}
	
	/**
	 * Per-row view references plus the bound member, whose userid the click listeners read when
	 * pressed.
	 */
	class ViewHolder {
		public Button btOne;
		public Button btTwo;
		public Button btThree;
		public TextView tvContent;
		public View action;
		public View content; 
		public ClazzWorkContact data;
        public HorizontalScrollView hSView;
        public LinearLayout oneBt;
        public LinearLayout twoBt; 
	}
	
	class LabelHolder {
		TextView nameView;
		TextView numView;
	}

	class EntityHolder {
		ImageView avatarView;
		TextView nameView;
	}
	/** Below is Adapter */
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
			// Row ids are the member's id field, not the list position.
			return members.get(position).id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, but a new ViewHolder is built and every view is
			// looked up and rebound on each call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_address_item, parent, false);
			}
			
			final ViewHolder holder = new ViewHolder();
			holder.tvContent=(TextView) convertView.findViewById(R.id.friend_name);
			final ClazzWorkContact data = (ClazzWorkContact) getItem(position);
			holder.tvContent.setText(data.getname());	 			
			holder.btOne=(Button) convertView.findViewById(R.id.onebt);
			holder.btTwo=(Button) convertView.findViewById(R.id.twobt);
			holder.btThree=(Button) convertView.findViewById(R.id.threebt);	
			holder.oneBt=(LinearLayout) convertView.findViewById(R.id.ll_onebt);	
			holder.twoBt=(LinearLayout) convertView.findViewById(R.id.ll_towbt);		
			convertView.setTag(holder);
			holder.data = data; 
			// Type codes: -2 shows the accept and reject pair, -1 a disabled waiting label, 0 an
			// enabled invite button, 1000, 2000 and 3000 a disabled added label, and any other
			// value hides both button containers.
			switch (data.type) {
			case -2:
				holder.oneBt.setVisibility(View.GONE);
				holder.twoBt.setVisibility(View.VISIBLE);	
				holder.btTwo.setText("同意邀请");
				holder.btTwo.setEnabled(true);
				holder.btThree.setText("拒绝邀请");	
				holder.btThree.setEnabled(true);	
				holder.btTwo.setOnClickListener(new View.OnClickListener(){
               	 @Override
						public void onClick(View v) {
					     // Accept sends auditState "1" and reject sends "2"; group_id here is the
					     // activity's field, already a String.
					     auditFriend(String.valueOf(group_id),String.valueOf(holder.data.userid), "1");
						}
               });
				holder.btThree.setOnClickListener(new View.OnClickListener(){
                	 @Override
						public void onClick(View v) {
						     auditFriend(String.valueOf(group_id),String.valueOf(holder.data.userid), "2");
						}
                });
				
			break;
			case -1:
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);	
				holder.btOne.setText("等待验证");	
				// Disabling the button also stops a listener left over from a recycled invite row
				// from firing.
				holder.btOne.setEnabled(false);				
				break;
			case 0:
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);	
				holder.btOne.setText("邀请加入");
				holder.btOne.setEnabled(true);
				holder.btOne.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Sends the userid of the member bound when this row was drawn.
						inviteGroup(String.valueOf(group_id),String.valueOf(holder.data.userid));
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
			// With both containers gone, an unknown type shows no button at all.
			default:
				holder.oneBt.setVisibility(View.GONE);
				holder.twoBt.setVisibility(View.GONE);				
				break;
			}		 				
			return convertView;
		}

		/**
		 * Replaces the rows in place; clear runs first, so passing the adapter's own list would
		 * leave it empty, and notifyDataSetChanged then redraws the list.
		 */
		public void setIMFriendsDatas(List<ClazzWorkContact> members) {
			this.members.clear();
			this.members.addAll(members);
			this.notifyDataSetChanged();
		}
	}
}
