/*
 * Lists the user's contact groups and lets a tap either forward a text to the tapped group or open
 * that group's chat. onStart calls loadGroupList, whose network task replaces the rows through the
 * adapter and then calls onSyncEnd to settle the progress, list and empty views. LoadContacts does
 * the same from the local data source, and SaveContactTask writes groups there before reloading
 * through it. The fragment and its adapter share one list object, refilled in place. The tapped
 * group's id goes into a static field that the send Runnable and saveMessage read once the forward
 * dialog is confirmed.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.NewChatActivity;
import com.ralsarex.mobile72.ah.activity.NewGroupAct;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.im.bean.SendAction;
import com.ralsarex.mobile72.ah.im.provider.Ws;
import com.ralsarex.mobile72.ah.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ChatContactGroupFragment extends SchoolFragment {

    /**
     * Read from the fragment's arguments in onCreate, so each instance keeps its own, also after
     * the system recreates it.
     */
    private String mForwardContent;
    
    /**
     * A non-empty forwardContent turns a tap into a forward-to-group prompt, and an empty or null
     * one opens the group chat.
     */
    public static ChatContactGroupFragment newInstance(String forwardContent) {
        ChatContactGroupFragment fragment = new ChatContactGroupFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads; the two strings change together.
        args.putString("reward_content", forwardContent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter keeps this same list object, and setIMContactGroups clears and refills it in
     * place, so this list holds exactly the adapter's rows.
     */
    private List<ClazzWorkContactGroup> mGroups = new ArrayList<ClazzWorkContactGroup>();

    protected SchoolApp mApp;
    protected TextView mEmpty;
    protected TextView mNewGroup;
    protected View mProgressBar;

    private PullToRefreshListView mListView;

    private ChatContactGroupAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = SchoolApp.getInstance();
        // Without arguments getArguments() returns null and this line throws, so instances must
        // come from newInstance.
        mForwardContent = getArguments().getString("reward_content");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_pull_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmpty = (TextView) view.findViewById(android.R.id.empty);
        mNewGroup = (TextView) view.findViewById(R.id.textView1);
        mListView = (PullToRefreshListView) view.findViewById(R.id.base_pull_list);
        mProgressBar = view.findViewById(R.id.progress_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here after onViewCreated has found the views; onStart runs after this method, so
        // loadGroupList's callbacks find mAdapter set.
        mAdapter = new ChatContactGroupAdapter(mGroups);
        mNewGroup.setOnClickListener(mOnNewGroupListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnRefreshListener(mOnRefreshListener);
        // The adapter goes on the inner ListView, whose item positions count any header views,
        // hence the subtraction in onItemClick.
        mListView.getRefreshableView().setAdapter(mAdapter);
        // Pull-to-refresh is off, so the user cannot start mOnRefreshListener by pulling.
        mListView.setPullToRefreshEnabled(false);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // syncSmsContact only shows the progress view when the list is empty; the refresh
            // indicator stays until some load reaches onSyncEnd.
            syncSmsContact();
        }
    };

    private View.OnClickListener mOnNewGroupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), NewGroupAct.class));

        }
    };

    private ListView.OnItemClickListener mOnItemClickListener = new ListView.OnItemClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position,
                long id) {
            // 列表的头部不算在位置内
            final ClazzWorkContactGroup selectedGroup = (ClazzWorkContactGroup) 
                    mAdapter.getItem(position - mListView.getRefreshableView().getHeaderViewsCount());
            
            // mBuddyId is static, so its value is shared by all instances of this fragment; the
            // Runnable and saveMessage read it, not selectedGroup, and see the last group tapped
            // in any instance.
            mBuddyId = selectedGroup.group_id;
            // TextUtils.isEmpty is true for both null and "", so either one opens the chat instead
            // of the prompt.
            if (!TextUtils.isEmpty(mForwardContent)) {
                new AlertDialog.Builder(getActivity())
                .setTitle("确定转发:")
                .setMessage(selectedGroup.group_name)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            // sure的监听 确定的时候的操作
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The send is handed to mApp.callWhenServiceConnected as a
                                // Runnable; saveMessage below does not wait for its outcome, and
                                // records in outbound_status whether the service was ready when
                                // the row was saved.
                                mApp.callWhenServiceConnected(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mApp.getChatService().send(SendAction.sendTextToGroup(mBuddyId, mForwardContent));
                                        } catch (RemoteException e) {
                                            // A failed send is only printed; the row written by
                                            // saveMessage is not updated here.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                saveMessage(mForwardContent);//保存信息
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // Opens the group chat with the group's id, name and role, then finishes the host
                // activity so it is removed from the back stack.
                Intent intent = NewChatActivity.getIntent(getActivity(), selectedGroup.group_id,
                        selectedGroup.group_name, selectedGroup.role);
                startActivity(intent);
                getActivity().finish();
            }

        }
    };

    /**
     * Binds one row per group from the list it was given, which is the fragment's mGroups.
     */
    class ChatContactGroupAdapter extends BaseAdapter {

        private List<ClazzWorkContactGroup> mGroups;

        ChatContactGroupAdapter(List<ClazzWorkContactGroup> groups) {
            mGroups = groups;
        }

        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the groups' group_id values.
            return mGroups.get(position).group_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; views are looked up again on every bind
            // because no holder is attached.
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.chat_contact_list_group_item, parent, false);

            }

            ClazzWorkContactGroup group = (ClazzWorkContactGroup) getItem(position);

            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_image);
            // Groups of type 1 get the self avatar; every other type gets the default group
            // avatar.
            if (group.type == 1) {
                avatar.setImageResource(R.drawable.group_avatar_self);
            } else {
                avatar.setImageResource(R.drawable.group_avatar);
            }
            TextView name = (TextView) convertView.findViewById(R.id.group_name);
            // Example: a group named A with 30 members shows as A（30人）.
            name.setText(group.group_name + "（"+ group.group_members_count+"人）");

            TextView content = (TextView) convertView.findViewById(R.id.group_talk_content);
            // The preview text and the time below are fixed strings, identical on every row.
            content.setText("聊天最后说的话。。。");

            TextView time = (TextView) convertView.findViewById(R.id.group_talk_time);
            time.setText("17:20");

            return convertView;
        }

        /**
         * Replaces every row in place and redraws; groups must not be null, since addAll throws on
         * null.
         */
        public void setIMContactGroups(List<ClazzWorkContactGroup> groups) {
            mGroups.clear();
            mGroups.addAll(groups);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to the fragment fetches the groups again.
        loadGroupList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads groups for the current account from the local data source on a background thread and
     * hands them to the adapter on the main thread.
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
            // Before the query, shows the progress view only if no rows are displayed yet.
            showProgressIfNeed();
        }

        @Override
        protected List<ClazzWorkContactGroup> doInBackground(Integer... params) {
            return mDataSource.getContactGroups(getAccount().getAccountName(),false);
        }

        @Override
        protected void onPostExecute(List<ClazzWorkContactGroup> result) {
            mAdapter.setIMContactGroups(result);
            // A first load that finds no local rows puts the list into refreshing state and calls
            // syncSmsContact instead of onSyncEnd; example: firstload true with 0 rows takes the
            // first branch, firstload false with 0 rows ends at the empty view.
            if (firstload && mAdapter.isEmpty()) {
                mListView.setRefreshing();
                syncSmsContact();
            } else {
                onSyncEnd();
            }
        }
    }

    class LabelHolder {
        TextView nameView;
        TextView numView;
    }

    class EntityHolder {
        ImageView avatarView;
        TextView nameView;
    }

    public PullToRefreshListView getList() {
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

    /**
     * Only an empty list swaps to the progress view, so a reload over existing rows leaves them
     * visible.
     */
    private void showProgressIfNeed() {
        if (mAdapter.isEmpty()) {
            showList(false);
            showProgressBar(true);
        }
    }

    /**
     * Ends each load path: list shown, progress hidden, empty view shown only when the adapter has
     * no rows, and the refresh indicator cleared.
     */
    private void onSyncEnd() {
        showList(true);
        showProgressBar(false);
        showEmpty(mAdapter.isEmpty());
        mListView.onRefreshComplete();
    }

    private void syncSmsContact() {
        showProgressIfNeed();

    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
    }

    /**
     * Reloads from local storage with firstload false, so an empty result ends at the empty view
     * rather than starting another sync.
     */
    private void syncContactsSucced(BaseData result) {
        loadLocalContacts(false);
    }

    /**
     * Writes the given groups for the current account to the local data source off the main
     * thread, then reloads the list from it.
     */
    private class SaveContactTask extends AsyncTask<Void, Void, Boolean> {
        private List<ClazzWorkContactGroup> groups;

        SaveContactTask(List<ClazzWorkContactGroup> groups) {
            this.groups = groups;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mDataSource.insertContact(getAccount().getAccountName(), groups);
            // The result is always true, so onPostExecute reloads after every insert that returns.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                loadLocalContacts(false);
            }
        }
    }

    private void loadLocalContacts(boolean firstload) {
        L.d(this, "loadLocalContacts");
        new LoadContacts(firstload).execute();
    }

    private void loadGroupList() {
        // The request parameters are the same on every call.
        GetGroupTask getGroupTask = new GetGroupTask(RequestUtils.createGetGroupParams("", String.valueOf(0), "")) {
            @Override
            protected void onFailed(Exception e) {
                // On failure the previous rows stay; only the progress, list and empty views
                // settle.
                onSyncEnd();
            }

            @Override
            protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> data) {
                // data.list replaces the rows; onSyncEnd then shows the empty view if that list
                // had none.
                mAdapter.setIMContactGroups(data.list);
                onSyncEnd();
            }
        };
        getGroupTask.execute();
        // Shows the progress view after starting the request if the list is still empty.
        showProgressIfNeed();
    }

    private static long mBuddyId;

    /** 保存已发送的群消息到本地消息表 */
    private void saveMessage(String str) {
        // Builds an outgoing message row for the group in mBuddyId from the current account,
        // stamped with the current time; chat_type is 1 here, where ChatContactOneGroupFragment
        // writes 0.
        ContentValues cv = new ContentValues();
        cv.put("buddy_id", mBuddyId);
        cv.put("sender_id", getAccount().getimId());
        cv.put("body", str);
        cv.put("is_inbound", 0);
        cv.put("type", 1);
        cv.put("sent_time", System.currentTimeMillis());
        cv.put("account_name", getAccountName());
        cv.put("chat_type", 1);
        // outbound_status is 0 when chatServiceReady() is true at save time and -1 otherwise.
        cv.put("outbound_status", mApp.chatServiceReady() ? 0 : -1);
        getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
    }
}
