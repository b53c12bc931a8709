/*
 * Searches for groups by the text in the search field and lists them, with each row's buttons
 * picked by the group's role value. The title bar's right button dispatches on the type field, and
 * at its initial value of 0 it runs the search. Row buttons either send a join request or answer
 * an invitation. Both of those requests rerun the same search on success, so the list refills
 * through the adapter's setGroups. Each network action builds a new task with anonymous success
 * and failure callbacks, stores it in a field and executes it.
 */
package com.ralsarex.mobile72.ah.activity;

import android.os.Bundle;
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
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.data.clazzwork.ContactGroup;
import com.ralsarex.mobile72.ah.data.clazzwork.GroupMemberList;
import com.ralsarex.mobile72.ah.task.clazzwork.AddGroupTask;
import com.ralsarex.mobile72.ah.task.clazzwork.AuditGroupListTask;
import com.ralsarex.mobile72.ah.task.clazzwork.AuditGroupMemberTask;
import com.ralsarex.mobile72.ah.task.clazzwork.DissolveGroupTask;
import com.ralsarex.mobile72.ah.task.clazzwork.InviteGroupTask;
import com.ralsarex.mobile72.ah.task.clazzwork.InviteMemberListTask;
import com.ralsarex.mobile72.ah.task.clazzwork.QuiteGroupTask;
import com.ralsarex.mobile72.ah.task.clazzwork.SelectGroupTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewSearchGroup extends SchoolActivity{
	protected SchoolApp mApp;
	
	/**
	 * Set by searchGroup to the trimmed search text. A later rerun reads the field again rather
	 * than reusing this value.
	 */
	private String searchStr;
	protected TextView mEmpty;
	private PullToRefreshListView mListView;
	private TextView title_btn_right;
	private SearchEditText searchText;
	/**
	 * The adapter is given this same list instance, and setGroups refills it in place, so
	 * mGroups always mirrors what the list shows.
	 */
	private List<ContactGroup> mGroups = new ArrayList<ContactGroup>();
	private ChatFriendsDataAdapter mAdapter;
	/**
	 * 0:输入号码搜索
	 * 1:解散群组
	 * 2:选群
	 * 3:申请加入群
	 * 4:群主审核发送到服务器
	 * 5:退群
	 * 6:获取所有被邀请的群组列表
	 * 7:获取能够被邀请的好友列表
	 */
	int type = 0;
	/**
	 * Each field holds only the most recent task of its kind. Every action creates a new instance
	 * and overwrites the previous reference.
	 */
	private SelectGroupTask selectGroupTask;
	private AddGroupTask addGroupTask;
	private InviteGroupTask inviteGroupTask;
	private InviteMemberListTask inviteMemberListTask;
	private QuiteGroupTask quitGroupTask;
	private DissolveGroupTask dissolveGroupTask;
	private AuditGroupListTask auditGroupListTask;
	private AuditGroupMemberTask auditGroupMemberTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = SchoolApp.getInstance();
		setContentView(R.layout.base_search_group_layout);
		// The title bar's right-hand text acts as the search button. Its click handler below
		// decides which request to send.
		title_btn_right = (TextView) findViewById(R.id.title_btn_right_text);
		title_btn_right.setText("搜索");
		title_btn_right.setVisibility(View.VISIBLE);
		searchText = (SearchEditText) findViewById(R.id.filter_search);
		mEmpty = (TextView) findViewById(android.R.id.empty);
		mListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);

		mAdapter = new ChatFriendsDataAdapter(mGroups);
		// The adapter goes on getRefreshableView(), the inner list that the pull-to-refresh widget
		// wraps, not on the widget itself.
		mListView.getRefreshableView().setAdapter(mAdapter);
		setTitle("搜索群组");
		
		title_btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				 // Each branch ends in return, so exactly one request kind runs per click. A type
				 // value outside 0 to 7 falls through every check and the click does nothing.
				 if(type==0){
					 searchGroup();
					 return;
				 }
				 //解散群组
				 if(type==1){
					 String id="2000000014";
					 dissolveGroupTask = new DissolveGroupTask(RequestUtils.creatDissolveGroupParams(id)) {

							@Override
							protected void onFailed(Exception ex) {
								Toast.makeText(NewSearchGroup.this, "解散失败", Toast.LENGTH_SHORT).show();
								
							}

							@Override
							protected void onSucceed(Result result) {
								Toast.makeText(NewSearchGroup.this, "解散成功", Toast.LENGTH_SHORT).show();
								
								
							}
						};
						dissolveGroupTask.execute();
					return;
				 }
				 //选群
				 if(type==2){
					 return;
				 }
				 //申请加入群组
				 if(type==3){
					 String group_id="2000000015";
					 addGroupTask = new AddGroupTask(RequestUtils.createAddGroupParams(group_id)) {

							@Override
							protected void onFailed(Exception ex) {
								Toast.makeText(NewSearchGroup.this, "申请发送失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							protected void onSucceed(Result result) {
								
								
								Toast.makeText(NewSearchGroup.this, "申请发送成功", Toast.LENGTH_SHORT).show();
							}
						};
						addGroupTask.execute();
					 return;
				 }
				 //群主审核
				 if(type==4){
					 	String group_id="2000000015";
						String user_id="1234";
						String state="1";
					 auditGroupMemberTask = new AuditGroupMemberTask(RequestUtils.creatAuditGroupMemberParms(group_id, user_id, state)) {

							@Override
							protected void onFailed(Exception ex) {
								Toast.makeText(NewSearchGroup.this, "审核发送失败", Toast.LENGTH_SHORT).show();
								
							}

							@Override
							protected void onSucceed(Result result) {
								Toast.makeText(NewSearchGroup.this, "审核发送成功", Toast.LENGTH_SHORT).show();
								
							}
						};
						auditGroupMemberTask.execute();
					 return;
				 }
				 //退群
				 if(type==5){
					 	String group_id="2000000015";
						String user_id="";
					 quitGroupTask = new QuiteGroupTask(RequestUtils.creatQuitGroupParams(group_id, user_id)) {

							@Override
							protected void onFailed(Exception ex) {
								Toast.makeText(NewSearchGroup.this, "退群发送失败", Toast.LENGTH_SHORT).show();
								
							}

							@Override
							protected void onSucceed(Result result) {
								Toast.makeText(NewSearchGroup.this, "退群发送成功", Toast.LENGTH_SHORT).show();
								
								
							}
						};
						quitGroupTask.execute();
					 return;
				 }
				 //获取所有群组被邀请列表
				if(type==6){
					Bundle bundle=new Bundle();
					auditGroupListTask = new AuditGroupListTask(bundle) {

						@Override
						protected void onFailed(Exception ex) {
							Toast.makeText(NewSearchGroup.this, "获取被邀请的群组列表发送失败", Toast.LENGTH_SHORT).show();
							
						}

						protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
							
							
						}
					};
					auditGroupListTask.execute();
					return;
				}
				//获取能够被邀请好友列表
				if(type==7){
					String group_id="2000000015";
					inviteMemberListTask=new InviteMemberListTask(RequestUtils.createInviteMemberParams(group_id)) {
						
						@Override
						protected void onSucceed(GroupMemberList result) {
							
						}
						
						@Override
						protected void onFailed(Exception ex) {
							Toast.makeText(NewSearchGroup.this, "获取能够邀请的用户列表发送失败", Toast.LENGTH_SHORT).show();
						}
					};
					inviteMemberListTask.execute();
					return;
				}
			}
		});
	}
	
	
	
	/**
	 * Sends a join request for the row's group id. On success it reruns searchGroup so the row is
	 * redrawn from the server's current role. On failure it only shows a toast and the list stays
	 * as it was.
	 */
	private void addGroup(String group_id){
		 
		addGroupTask = new AddGroupTask(RequestUtils.createAddGroupParams(group_id)) {

			@Override
			protected void onFailed(Exception ex) {
				Toast.makeText(NewSearchGroup.this, "申请发送失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(Result result) {
				
				
				searchGroup();
				Toast.makeText(NewSearchGroup.this, "申请发送成功", Toast.LENGTH_SHORT).show();
			}
		};
		addGroupTask.execute();
		
	}
	
	/**
	 * Answers an invitation as NewGroupAct does (1 accepts, 2 refuses); on success the search runs
	 * again, so the row shows the new state.
	 */
	private void auditGroup(String group_id, String state){
		auditGroupMemberTask = new AuditGroupMemberTask(RequestUtils.creatAuditGroupMemberParms(group_id, "", state)) {

			@Override
			protected void onFailed(Exception ex) {
				Toast.makeText(NewSearchGroup.this, "审核失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(Result result) {
				searchGroup();
				Toast.makeText(NewSearchGroup.this, "审核成功", Toast.LENGTH_SHORT).show();
			}
		};
		auditGroupMemberTask.execute();
	}

	/**
	 * An input of only spaces trims to "" and gets the prompt toast, with no request and no
	 * progress dialog. Any other text starts the search task, and its callbacks replace the list.
	 */
	private void searchGroup(){
		searchStr = searchText.getText().toString().trim();
		if(searchStr.equals("")){
			Toast.makeText(NewSearchGroup.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}else{
				selectGroupTask = new SelectGroupTask(RequestUtils.createSearchGroupParams(searchStr)) {
					
					@Override
					protected void onSucceed(CommonRet<List<ContactGroup>> result) {
						// A null result leaves the list unchanged. An empty result clears the
						// previous rows and shows a toast.
						if(result!=null){
							if(result.list==null || result.list.size()==0){
								mAdapter.setGroups(new ArrayList<ContactGroup>());
								Toast.makeText(NewSearchGroup.this, "搜索不到任何数据", Toast.LENGTH_SHORT).show();
							}else{
								mAdapter.setGroups(result.list);
							}
						}
						// This sits outside the null check, so a null result still closes the
						// progress dialog.
						AlertUtil.hideProcess();
					}
					
					@Override
					protected void onFailed(Exception ex) {
						// Both callbacks close the dialog opened after execute(), so a failure
						// does not leave the wait indicator on screen.
						AlertUtil.hideProcess();
						Toast.makeText(NewSearchGroup.this, "没有群", Toast.LENGTH_SHORT).show();
					}
				};
				selectGroupTask.execute();
				// The progress dialog is shown right after the task starts. Either callback closes
				// it.
				AlertUtil.showProcess(NewSearchGroup.this, "请等待","下载中");
		}
	}
	
	/**
	 * Draws each ContactGroup as its name plus action buttons. It reads from the list handed to
	 * its constructor, which setGroups refills.
	 */
	class ChatFriendsDataAdapter extends BaseAdapter{
		private List<ContactGroup> groups;
		private HorizontalScrollView hSView_tmp = null;
		
		
		private ChatFriendsDataAdapter(List<ContactGroup> groups){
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
			// The row id is the group's numeric id, the same value the buttons send as group_id.
			return groups.get(position).id;
		}
		
		 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are recycled, but a new ViewHolder is built and the listeners are attached
			// again on every call. That way a reused row acts on the group at its current
			// position, not the one it last showed.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_address_item, parent, false);
			 }
			final ViewHolder holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.friend_name);
			
			ContactGroup data = (ContactGroup)getItem(position);
			
			// The literal "null" is written into the ContactGroup itself, so the change stays in
			// the list and is not only in the label.
			if(data.name==null){
				data.name="null";
			}
			holder.tvContent.setText(data.name);
			
			holder.btOne = (Button) convertView.findViewById(R.id.onebt);
			holder.btTwo = (Button) convertView.findViewById(R.id.twobt);
			holder.btThree = (Button) convertView.findViewById(R.id.threebt);
			holder.oneBt=(LinearLayout)convertView.findViewById(R.id.ll_onebt);
			holder.twoBt=(LinearLayout)convertView.findViewById(R.id.ll_towbt);
			
			holder.data = data;
			
			convertView.setTag(holder);	
			holder.data = data;
			
			int role = data.role;
			// Role decides the buttons. 0 shows an enabled join button, -1 shows the accept and
			// refuse pair, 1000, 2000 and 3000 show a disabled "已添加", and -2 shows a disabled
			// "等待验证". Any other value hides both button groups.
			switch(role){
			case 0:{
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);
				holder.btOne.setText("申请加入");
				holder.btOne.setEnabled(true);
				holder.btOne.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The listener reads holder.data when clicked. holder is this call's own
						// final instance, so it is the group drawn at this position.
						addGroup(String.valueOf(holder.data.id));
					}
				});
				break;
			}
			case -1:{
				holder.oneBt.setVisibility(View.GONE);
				holder.twoBt.setVisibility(View.VISIBLE);
				holder.btTwo.setText("同意邀请");
				holder.btTwo.setEnabled(true);
				holder.btThree.setText("拒绝邀请");
				holder.btThree.setEnabled(true);
				
				
				holder.btTwo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						auditGroup(String.valueOf(holder.data.id), "1");
					}
				});
				
				holder.btThree.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						auditGroup(String.valueOf(holder.data.id), "2");
					}
				});
				
				break;
			}
			case 1000:
			case 2000:
			case 3000:{
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);
				holder.btOne.setText("已添加");
				holder.btOne.setEnabled(false);
				break;
			}
			case -2:{
				holder.oneBt.setVisibility(View.VISIBLE);
				holder.twoBt.setVisibility(View.GONE);
				holder.btOne.setText("等待验证");
				holder.btOne.setEnabled(false);
				break;
			}
			default:{
				holder.oneBt.setVisibility(View.GONE);
				holder.twoBt.setVisibility(View.GONE);
				break;
			}
			}
			
			return convertView;
		}
		
		/**
		 * 适配器添加查询到的数据
		 * @param groups
		 */
		public void setGroups(List<ContactGroup> groups){
			// Clearing first means the argument must not be this same list. Passing it would empty
			// it before addAll copies nothing back.
			this.groups.clear();
			this.groups.addAll(groups);
			notifyDataSetChanged();
		}

		
	}
	
	/**
	 * Links a row's views to the group it shows. getView stores it as the row's tag, and the click
	 * listeners read data from it.
	 */
	class ViewHolder{
		public TextView tvContent;
		public HorizontalScrollView hSView;
		public View content;
		public View action;
		public Button btOne;
		public Button btTwo;
		public Button btThree;
		public LinearLayout oneBt;
		public LinearLayout twoBt;
		public  ContactGroup data;
	}
	
	class EntityHolder{
		ImageView avatarView;
		TextView nameView;
	}
	
	class LabelHolder{
		TextView nameView;
		TextView numView;
	}

}
