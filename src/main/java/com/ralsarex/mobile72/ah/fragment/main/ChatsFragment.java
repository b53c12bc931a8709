/*
 * Shows the signed-in account's chat threads from the thread content provider in a list, newest
 * received first. When the view is built, it first deletes the stored history of threads whose
 * contact or group cannot be found locally, then queries again to feed the adapter. A raw touch
 * listener on the list reads each gesture: a left swipe shows a row's delete button, and a tap or
 * rightward move opens the chat. Deleting always goes through deleteHistoryMsg, which acts on
 * whichever row mThreadsCursor is positioned at, so every caller must move the cursor first. A
 * content observer keeps the empty label in step with the thread table.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.ChatContactActivity;
import com.ralsarex.mobile72.ah.activity.NewChatActivity;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.im.provider.Ws.MessageTable;
import com.ralsarex.mobile72.ah.im.provider.Ws.ThreadTable;
import com.ralsarex.mobile72.ah.skin.SkinManager;
import com.ralsarex.mobile72.ah.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.widget.ChatListItem;
import com.ralsarex.mobile72.ah.widget.CustomDialog;

import java.util.List;

public class ChatsFragment extends SchoolFragment{

	/**
	 * Callers read columns by name with getColumnIndexOrThrow: buddy_id, chat_type, msg_type and
	 * _id are used in this class, so dropping any of them makes those lookups throw.
	 */
	private static final String[] THREAD_PROJECTION = new String[] { 
		"_id", 
		"buddy_id",
		"msg_body",
		"msg_id",
		"msg_is_inbound",
		"msg_outbound_status",
		"msg_receive_time", 
		"msg_sent_time",
		"msg_type",
		"unread_count",
		"user_id",
		"chat_type",
	};
	
	private ListView mListView;

	private TextView empty;
	private Cursor mThreadsCursor;
	private ThreadAdapter mAdapter;

	private View view;

	Button deleteButton;
	Button lastDeleteButton;
	/**
	 * List position under the last ACTION_DOWN point, or -1 when that point is on no row.
	 */
	int itemnum;
	public static int pos;
	
	private ContentResolver cr;
	private ContentObserver mThreadsObserver;
	
	private View mArrowDownView;
	private Animation mRotateDownAnima;
	private Animation mRotateUpAnima;
	private RelativeLayout title_name_layout;
	private TextView title_btn_right;
	private TextView title_btn_left;
	private static final String EXTRAS_NOTIFY = "extras_notify";
	
	public static ChatsFragment newInstance() {
		return new ChatsFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment object is kept across configuration changes, so its fields survive, but
		// onCreateView still runs again and builds a fresh view, cursor and observer.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
			view = inflater.inflate(R.layout.chat_history_list, container,false);

			SkinManager.SetViewBackground(view, R.id.commen_title);
			
			((TextView)view.findViewById(R.id.title_name)).setText("聊天记录");

			title_btn_left = ((TextView) view.findViewById(R.id.title_btn_left));
			title_btn_left.setText(R.string.back);
			title_btn_left.setVisibility(View.VISIBLE);
			title_btn_left.setOnClickListener(mOnClickTitleLeft); // 单击事件
			
			title_btn_right = ((TextView) view.findViewById(R.id.title_btn_right_text));
			title_btn_right.setText("发起");
			title_btn_right.setVisibility(View.VISIBLE);
			title_btn_right.setOnClickListener(mOnClickTitleRight); // 单击事件
			
			mListView = (ListView) view.findViewById(R.id.list);
			empty = (TextView) view.findViewById(R.id.empty);
			
			cr = getActivity().getContentResolver();
			// This cursor only feeds deleteThreadsWithoutContact, which deletes threads whose contact or
			// group is not found locally.
			mThreadsCursor = cr.query(ThreadTable.CONTENT_URI,THREAD_PROJECTION,
										"account_name=?",
										new String[] { String.valueOf(getAccountName()) }, 
										"msg_receive_time desc");
			// The purge runs on the first cursor. That cursor is then closed and the query
			// repeated, so the adapter starts from the rows left after the deletions.
			deleteThreadsWithoutContact();
			mThreadsCursor.close();
			mThreadsCursor = cr.query(ThreadTable.CONTENT_URI,THREAD_PROJECTION,
					"account_name=?",
					new String[] { String.valueOf(getAccountName()) }, 
					"msg_receive_time desc");
			// The two-argument CursorAdapter constructor turns on auto-requery for this cursor.
			mAdapter = new ThreadAdapter(getActivity(), mThreadsCursor);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(mOnItemClickListener);
			
			// notifyForDescendants is true, so a change under any ThreadTable URI triggers this.
			// It only refreshes the empty label, and the Handler delivers onChange on the thread
			// that built the view. onDestroyView unregisters it.
			cr.registerContentObserver(ThreadTable.CONTENT_URI, true, mThreadsObserver = new ContentObserver(new Handler()) { 
	            @Override 
	            public void onChange(boolean selfChange) { 
	            	showEmpty();
	            }
	        });
			
			// The handler returns false, so the ListView still gets every event for scrolling.
			// Only the DOWN and UP coordinates decide what happens, and MOVE events are ignored.
			mListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						
						startX = event.getX();
						startY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						try{
							endX = event.getX();
							endY = event.getY();
							// The row comes from the DOWN point, not the UP point, so a swipe acts
							// on the row where it started.
							final int position = mListView.pointToPosition((int)startX, (int)startY);
							itemnum = position;
							if(itemnum == -1){
								break;
							}
							System.out.println("position--->" + itemnum);
							// getChildAt takes an index among the visible children, hence the
							// subtraction: position 7 with first visible position 5 gives child 2.
							ViewGroup item = (ViewGroup) mListView.getChildAt(itemnum - mListView.getFirstVisiblePosition());
							deleteButton = (Button) item.findViewById(R.id.chat_delete);
							// pos is static and holds the row touched last. When that row is off
							// screen or gone, getChildAt returns null; its button is then not
							// showing, and this row's own button stands in for it.
							ViewGroup lastItem = (ViewGroup) mListView.getChildAt(pos - mListView.getFirstVisiblePosition());
							lastDeleteButton = (Button) (lastItem != null ? lastItem : item).findViewById(R.id.chat_delete);
							System.out.println("Const.pos--->"+pos);
							System.out.println("VISIBLE--->"+View.VISIBLE);
							System.out.println("box1.getVisibility()--->"+lastDeleteButton.getVisibility());
							// When another row's button is showing, this touch only closes it.
							// notifyDataSetChanged rebinds the visible rows, bindView hides each
							// delete button, and nothing else is done for this gesture.
							if(pos != itemnum && lastDeleteButton.getVisibility() == View.VISIBLE){
								mAdapter.notifyDataSetChanged();
								pos=itemnum;
								break;
							}else{
								pos=itemnum;
							}
							// The row is copied into a final local so the dialog callback deletes
							// this row even if pos changes before the user confirms.
							final int deletePosition = pos;
							deleteButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									
									new CustomDialog(getActivity()).setTitle("删除").setMessage("确定删除?")
									.setCancelable(false).setCanceledOnTouchOutside(false)
									.setPositiveButton("确定",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
									
											// The cursor is moved first because deleteHistoryMsg
											// reads the row at the current position. changeCursor
											// then swaps in the fresh query and closes the old
											// cursor.
											mThreadsCursor.moveToPosition(deletePosition);
											deleteHistoryMsg();
											Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
											mThreadsCursor = cr.query(ThreadTable.CONTENT_URI, THREAD_PROJECTION, 
													"account_name=?", 
													new String[] { String.valueOf(getAccountName()) }, 
													"msg_receive_time desc");
											mAdapter.changeCursor(mThreadsCursor);
											mListView.setAdapter(mAdapter);
											dialog.dismiss();
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
												
											@Override
										public void onClick(DialogInterface dialog,
													int which) {
													

												dialog.dismiss();
											}
									}).show();
									// These lines run as soon as the dialog is shown, before the
									// user chooses, so the button hides whether the user then
									// confirms or cancels.
									mAdapter.notifyDataSetChanged();
									deleteButton.setVisibility(View.GONE);

								}
							});
							System.out.println("差值--->Y:"+ (endY-startY));
							System.out.println("差值--->X:"+ (endX-startX));
							// A reveal needs the button hidden, a leftward move of more than 30 px
							// and at most 50 px of vertical drift. For example, dx = -40 and dy =
							// 20 reveals the button.
							if ((((endX - startX) < -30) && (deleteButton.getVisibility() == View.GONE)&&((Math.abs(endY-startY)<=50)))) {
								final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.in);
								deleteButton.startAnimation(animation);
								deleteButton.setVisibility(View.VISIBLE);
							}else if ((((endX - startX) > 10) || ((Math.abs(endY-startY)<=50))) && (deleteButton.getVisibility() == View.VISIBLE)) {
								final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.out);
								deleteButton.startAnimation(animation);
								deleteButton.setVisibility(View.GONE);
							}else if(((endX - startX) > 10 || (Math.abs(endY-startY)<=50)) && (deleteButton.getVisibility() == View.GONE)){
								Log.d("position:", "position:" + position);
								mThreadsCursor.moveToPosition(position);
								final int msgtype = mThreadsCursor.getInt(mThreadsCursor.getColumnIndexOrThrow("msg_type"));
								// Types 1 to 3 open the chat by buddy and chat type. Type 4 only
								// logs, and any other type does nothing.
								switch (msgtype) {
								case 1:
								case 2:
								case 3:
									Log.d("TYPE_MSG_MSG","TYPE_MSG_MSG:");
									final long buddyId = mThreadsCursor.getLong(mThreadsCursor.getColumnIndexOrThrow("buddy_id"));
									final int chattype = mThreadsCursor.getInt(mThreadsCursor.getColumnIndexOrThrow("chat_type"));
									openHistoryChat(buddyId, chattype);
									break;
								case 4:
									Log.d("TYPE_MSG_HOMEWORK:","TYPE_MSG_HOMEWORK:");
									break;
								}	
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					}
					return false;
				}
			});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showEmpty();
		getClassToken();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here stops onChange from calling showEmpty after the view it updates is
		// gone.
		cr.unregisterContentObserver(mThreadsObserver);
		mThreadsCursor.close();
	}
	private float startX;
	private float endX;
	float startY;
	float endY;
	/**
	 * The loop runs a fixed rowNums times from the first row. Deletes made inside it do not change
	 * that count or this cursor's position. chat_type 0 is checked against contacts, and any other
	 * value against groups.
	 */
	private void deleteThreadsWithoutContact() {
		final int rowNums = mThreadsCursor.getCount();
		if (mThreadsCursor.moveToFirst()) {
			for (int i = 0; i < rowNums; i++) {
				final long buddyId = mThreadsCursor.getLong(mThreadsCursor.getColumnIndexOrThrow("buddy_id"));
				final int chattype = mThreadsCursor.getInt(mThreadsCursor.getColumnIndexOrThrow("chat_type"));
				if(chattype == 0){
					ClazzWorkContact contact = mDataSource.getContactById(getAccountName(),buddyId);
					if(contact == null){
						deleteHistoryMsg();
					}
				}else{
					ClazzWorkContactGroup group = mDataSource.getContactGroupById(getAccountName(), buddyId,true);
					if(group == null){
						deleteHistoryMsg();
					}
				}
				mThreadsCursor.moveToNext();
			}
		}
	}

	/**
	 * Works on the current row of mThreadsCursor, so the caller must position the cursor first.
	 * For types 1 to 3 it deletes every message for the account, buddy and chat type, then every
	 * thread row for that buddy with type 1, 2 or 3, whatever its chat type. Type 4 deletes only
	 * this thread row by _id, and any other type deletes nothing.
	 */
	private void deleteHistoryMsg() {
		int msg_type = mThreadsCursor.getInt(mThreadsCursor.getColumnIndexOrThrow("msg_type"));
		switch (msg_type) {
		case 1:
		case 2:
		case 3:
			final long buddyId = mThreadsCursor.getLong(mThreadsCursor.getColumnIndexOrThrow("buddy_id"));
			final int chatType = mThreadsCursor.getInt(mThreadsCursor.getColumnIndexOrThrow("chat_type"));
			getActivity().getContentResolver().delete(MessageTable.CONTENT_URI, "account_name=? AND buddy_id=? AND chat_type=?", 
					new String[] { getAccountName(),String.valueOf(buddyId),String.valueOf(chatType)});
			// The IN list is written into the SQL text because one selection argument cannot
			// expand into several values.
			final String msgTypes = "(1,3,2)";
			getActivity().getContentResolver().delete(ThreadTable.CONTENT_URI,"account_name=? AND " 
					+ "buddy_id=? AND " + "msg_type in " + msgTypes, 
					new String[] { getAccountName() ,String.valueOf(buddyId)});
			break;
		case 4:
			final int _id = mThreadsCursor.getInt(mThreadsCursor.getColumnIndexOrThrow("_id"));
			getActivity().getContentResolver().delete(ThreadTable.CONTENT_URI, "_id=? ", 
					new String[] { String.valueOf(_id) });
			break;
		}
	}

	private void getClassToken() {
		final String token = SchoolApp.getInstance().getClazzWorkToken();
		Log.i("*********token********", " " + token);
		// A null token and an empty token both count as missing.
		if (token == null || "".equals(token)) {
			Toast.makeText(getActivity(), "服务器异常！暂时无法进行聊天~~", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only chat type 1 needs the user's role, which is taken from the group's member list. Every
	 * other chat type opens at once with role 0.
	 */
	void openHistoryChat(final long buddyId,final int chattype) {
		if (chattype == 1) {
			ClazzWorkContactGroup group = mDataSource.getContactGroupById(getAccountName(), buddyId,false);
			if (group != null) {
				int role = getRole(group.group_members);
				startActivity(NewChatActivity.getIntent(getActivity(), buddyId, "",chattype, role));
			} else {
				// The group is not cached locally, so groups are fetched and stored before reading
				// it again. On failure, or when the fetched groups lack it, no chat opens.
				GetGroupTask getGroupTask = new GetGroupTask(RequestUtils.createGetGroupParams("",String.valueOf(0), "")) {
					@Override
					protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> data) {
						mDataSource.insertContact(getAccountName(), data.list);
						ClazzWorkContactGroup group = mDataSource.getContactGroupById(getAccountName(), buddyId,false);
						if (group == null) {
							return;
						}
						int role = getRole(group.group_members);
						startActivity(NewChatActivity.getIntent(getActivity(),buddyId, "", chattype, role));
					}

					@Override
					protected void onFailed(Exception e) {
					}
				};
				getGroupTask.execute();
			}
		} else {
			startActivity(NewChatActivity.getIntent(getActivity(), buddyId, "",chattype, 0));
		}
	}
	

	/**
	 * Returns the type of the first member whose id equals the account's IM id, or 0 when no
	 * member matches or the list is empty.
	 */
	private int getRole(List<ClazzWorkContact> contactLst) {
		int type = 0;
		for (ClazzWorkContact contact : contactLst) {
			Log.e("  ","****************"+ contact.id + "    " + getAccount().getimId());
			if (contact.id == getAccount().getimId()) {
				type = contact.type;
				break;
			} 
		}
		return type;
	}

	/**
	 * Row clicks are ignored here; opening a chat is handled by the touch listener.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		}
	};
	
	/**
	 * Uses the adapter's count, so it reflects the adapter's current cursor.
	 */
	private void showEmpty() {
		if (mAdapter.getCount() > 0) {
			empty.setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.VISIBLE);
		}
	}
	
	private View.OnClickListener mOnClickTitleLeft = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			getActivity().finish();
		}
	};
	
	private View.OnClickListener mOnClickTitleRight = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startActivity(new Intent(getActivity(), ChatContactActivity.class));
		}
	};
	/**
	 * 会话列表项目Adapter
	 */
	private final class ThreadAdapter extends CursorAdapter {

		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public ThreadAdapter(Context context, Cursor c) {
			super(context, c);
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Every bind hides the delete button. This is how notifyDataSetChanged closes an open
		 * button.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((ChatListItem) view).bindView(cursor);
			
			final Button delbtn = (Button)view.findViewById(R.id.chat_delete);
			delbtn.setVisibility(View.GONE);
			cursor.getPosition();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// CursorAdapter calls newView only when it has no row view to reuse, then calls
			// bindView on the result.
			ChatListItem listItem = (ChatListItem) mLayoutInflater.inflate(R.layout.chat_history_list_item, parent, false);
			listItem.init(cursor);
			return listItem;
		}
	}
	
}
