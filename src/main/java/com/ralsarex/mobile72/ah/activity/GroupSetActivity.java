/*
 * Group settings screen for one chat group. onCreate reads the group id, name and viewer role from
 * the intent and looks the group up in the local DataSource. If the group is not found, it deletes
 * the local messages and conversation threads for that group and closes. Otherwise it shows
 * buttons according to the role and group type and wires them to open the member list, invite
 * members, dissolve or quit the group, or clear the chat history. Dissolve and quit send a server
 * request; on success they call deleteChatRecords, which clears the local data and finishes the
 * screen, and then call pullact.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.AccountManager;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.datasource.DataSource;
import com.ralsarex.mobile72.ah.im.provider.Ws;
import com.ralsarex.mobile72.ah.task.clazzwork.DissolveGroupTask;
import com.ralsarex.mobile72.ah.task.clazzwork.QuiteGroupTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.CustomDialog;

public class GroupSetActivity extends SchoolActivity {

	private Button group_member, group_newmenber, group_out, group_quit, group_clean;
	private long mBuddyId;
	private String name;
	private int role;
	private ImageView imgAvatar;
	private QuiteGroupTask quitGroupTask;
	private DissolveGroupTask dissolveGroupTask;
	

	/**
	 * Keys "BuddyId", "name" and "role" are read back in onCreate; the name field is stored, but
	 * the text box shows group.group_name from the local lookup.
	 */
	public static Intent getIntent(Context from, long buddyId, String group_name,int role) {
		Intent intent = new Intent(from, GroupSetActivity.class);
		intent.putExtra("BuddyId", buddyId);
		intent.putExtra("name", group_name);
		intent.putExtra("role", role);
		return intent;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_set);

		Bundle extras = getIntent().getExtras();

		if (extras == null) {
			L.e(GroupSetActivity.this, "extras is null");
			finish();
		} else {

			mBuddyId = extras.getLong("BuddyId");
			name = extras.getString("name");
			role = extras.getInt("role");
			Log.w("GroupSetActivity", ">>>>>>>>role<<<<<<<<<<<=  "+role);
			
			SchoolApp app = SchoolApp.getInstance();
			AccountManager accountManager = app.getAccountManager();
			Account account = accountManager.getAccount();
			DataSource dataSource = app.getDataSource();
			// The lookup uses the current account name and the group id; a null result is taken to
			// mean the group no longer exists.
			ClazzWorkContactGroup group = dataSource.getContactGroupById(account.getAccountName(), mBuddyId, true);
			//判断该群组是否已解散
			//若已解散,删除对应的消息和会话
			if (group == null) {
				// These are the same deletes as deleteChatRecords; if either delete throws, the
				// toast and finish() are skipped.
				try {
					getContentResolver().delete(Ws.MessageTable.CONTENT_URI, "account_name=? AND buddy_id=? AND chat_type=?", new String[] { getAccountName(), String.valueOf(mBuddyId),
							String.valueOf(1) });
					// The msg_type list is written into the SQL text, and only the account name
					// and group id are bound as arguments.
					String msgtype = "(1,3,2)";
					getContentResolver().delete(Ws.ThreadTable.CONTENT_URI, "account_name=? AND buddy_id=? AND msg_type in " + msgtype,
							new String[] { getAccountName(), String.valueOf(mBuddyId) });
					Toast.makeText(this, "此群组已不存在", Toast.LENGTH_SHORT).show();
					finish();
				} catch (Exception e) {
				}
			}
			setTitle("群组");

			group_member = (Button) findViewById(R.id.group_member);
			group_newmenber = (Button) findViewById(R.id.grace_newmember);

			group_out = (Button) findViewById(R.id.group_out);
			group_quit = (Button) findViewById(R.id.group_quit);

			group_clean = (Button) findViewById(R.id.group_clean);
			
			imgAvatar = (ImageView) findViewById(R.id.avatar_iv);

			// Listeners are attached only when the group was found; otherwise the buttons keep
			// whatever visibility the layout gives them and do nothing when clicked.
			if (mBuddyId != -1 && group != null) {
				EditText input_groupname = (EditText) findViewById(R.id.input_groupname);
				input_groupname.setText(group.group_name);
				// Role 1000 shows the invite and dissolve buttons; any other role shows quit.
				if(role==1000){
					group_newmenber.setVisibility(View.VISIBLE);
					group_out.setVisibility(View.VISIBLE);
				}else{
					group_quit.setVisibility(View.VISIBLE);
				}
				// Type 0 hides quit even for a non-1000 viewer; any other type switches the avatar
				// to the group image.
				if(group.type==0){
					group_quit.setVisibility(View.GONE);
				}else{
					imgAvatar.setImageResource(R.drawable.group_avatar_self);
					
				}
				group_member.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(GroupMemberListActivity.getIntent(GroupSetActivity.this, role,mBuddyId));
					}
				});
				group_newmenber.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(InviteMemberListActivity.getIntent(GroupSetActivity.this,role, mBuddyId));
					}
				});
				group_out.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dissolve(String.valueOf(mBuddyId));
					}
				});

				group_quit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						quitGroup(String.valueOf(mBuddyId));
					}
				});

				group_clean.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The history is deleted only on confirm, and the dialog cannot be
						// dismissed by back or by touching outside it.
						new CustomDialog(GroupSetActivity.this)
								.setTitle("删除")
								.setMessage("确定删除该聊天以及所有聊天记录?")
								.setCancelable(false)
								.setCanceledOnTouchOutside(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 删除该群所有聊天记录
										deleteChatRecords();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					}
				});
			}

			// Called only on the path where extras were present; after a successful dissolve or
			// quit, pullact is called.
			SchoolApp.getInstance().pushact(this);
		}
	}
	//解散群组
	private void dissolve(String id) {
		dissolveGroupTask = new DissolveGroupTask(RequestUtils.creatDissolveGroupParams(id)) {
			@Override
			protected void onFailed(Exception e) {
				// A failed dissolve closes the screen, while a failed quit leaves it open.
				Toast.makeText(GroupSetActivity.this, "解散失败", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			protected void onSucceed(Result result) {
				// deleteChatRecords calls finish() before pullact runs.
				deleteChatRecords();
				Toast.makeText(GroupSetActivity.this, "解散成功", Toast.LENGTH_SHORT).show();
				SchoolApp.getInstance().pullact();
			}
		};
		dissolveGroupTask.execute();
	}

	//退群方法
	private void quitGroup(String id) {
		// An empty user id is passed here, while kickMember in GroupMemberListActivity passes the
		// id of the member being removed.
		quitGroupTask = new QuiteGroupTask(RequestUtils.creatQuitGroupParams(id, "")) {
			@Override
			protected void onFailed(Exception e) {
				Toast.makeText(GroupSetActivity.this, "退群失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(Result result) {
				// 调用删除消息消息
				deleteChatRecords();
				SchoolApp.getInstance().pullact();
				Toast.makeText(GroupSetActivity.this, "退群成功", Toast.LENGTH_SHORT).show();
			}
		};
		quitGroupTask.execute();
	}
	
	/**
	 * 删除一个会话记录,并从会话结束当前会话窗口
	 */
	private void deleteChatRecords() {
		// Removes the messages with chat_type 1 for this group, then the threads whose msg_type is
		// 1, 2 or 3.
		getContentResolver().delete(Ws.MessageTable.CONTENT_URI, "account_name=? AND buddy_id=? AND chat_type=?", new String[] { getAccountName(), String.valueOf(mBuddyId),
				String.valueOf(1) });
		String msgtype = "(1,3,2)";
		getContentResolver().delete(Ws.ThreadTable.CONTENT_URI, "account_name=? AND buddy_id=? AND msg_type in " + msgtype,
				new String[] { getAccountName(), String.valueOf(mBuddyId) });
		// Confirming from the clear-history dialog also closes the screen, not just the dissolve
		// and quit paths.
		finish();
	}

	
}
