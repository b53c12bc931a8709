/*
 * Shows the members of one group, whose id arrives through newInstance, as an expandable list with
 * the first group opened. onActivityCreated starts LoadContacts, which queries the local data
 * source for that id off the main thread and hands the result to the adapter. setIMContactGroups
 * refills the list it shares with the fragment and expands group 0, and onSyncEnd then settles the
 * progress, list and empty views. Tapping a member is consumed and does nothing else. saveMessage
 * writes an outgoing message row with chat_type 0 for the same id.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.im.provider.Ws;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class ChatContactOneGroupFragment extends SchoolFragment {

    /**
     * Read from the arguments in onCreate, so each instance keeps the values its newInstance call
     * gave, also after the system recreates it. mBuddyId is the group whose members the local
     * contact query loads, and the conversation saveMessage writes to.
     */
    private String mForwardContent;
    private int mRole;
    private long mBuddyId;
    /**
     * The keys match those onCreate reads; change both together. Unlike the static field in
     * ChatContactGroupFragment, mBuddyId here belongs to each instance.
     */
    public static ChatContactOneGroupFragment newInstance(String forwardContent,int role,long buddyid) {
        ChatContactOneGroupFragment fragment = new ChatContactOneGroupFragment();
        Bundle args = new Bundle();
        args.putString("reward_content", forwardContent);
        args.putInt("role", role);
        args.putLong("buddy_id", buddyid);
        fragment.setArguments(args);
        return fragment;
    }

    private List<ClazzWorkContactGroup> mGroups = new ArrayList<ClazzWorkContactGroup>();

    protected SchoolApp mApp;
    protected TextView mEmpty;
    protected View mProgressBar;

    private PullToRefreshExpandableListView mListView;

    private ChatContactPersonAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = SchoolApp.getInstance();
        mForwardContent = getArguments().getString("reward_content");
        mRole = getArguments().getInt("role");
        // Bundle.getLong gives 0 when the key is missing, and getArguments() is null unless
        // newInstance set it, in which case this method throws.
        mBuddyId = getArguments().getLong("buddy_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_pull_load_expandablelist_layout,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmpty = (TextView) view.findViewById(android.R.id.empty);
        mListView = (PullToRefreshExpandableListView) view.findViewById(R.id.base_pull_list);
        mProgressBar = view.findViewById(R.id.progress_container);
        // Removing the default indicator leaves getGroupView's own up and down image as the only
        // one shown.
        mListView.getRefreshableView().setGroupIndicator(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new ChatContactPersonAdapter(mGroups);
        mListView.setOnRefreshListener(mOnRefreshListener);
        mListView.getRefreshableView().setAdapter(mAdapter);
        // The child listener returns true, consuming the click, so tapping a member does nothing
        // further.
        mListView.getRefreshableView().setOnChildClickListener(mOnChildItemClickListener);
        mListView.getRefreshableView().setGroupIndicator(null);
        // Pull-to-refresh is off, so the user cannot start mOnRefreshListener by pulling.
        mListView.setPullToRefreshEnabled(false);
        // Nothing syncs this list, so it is not a first load: no rows end with the empty view.
        loadLocalContacts(false);
    }

    private PullToRefreshBase.OnRefreshListener<ExpandableListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            syncSmsContact();
        }
    };

    private ExpandableListView.OnChildClickListener mOnChildItemClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            return true;
        }

    };

    /**
     * Groups are the outer rows and each group's group_members are its children; a null member
     * list counts as none.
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
            List<ClazzWorkContact> persons = mGroups.get(groupPosition).group_members;
            // Example: a group whose group_members is null reports 0 children, and its header
            // shows （成员0人）.
            return persons != null ? persons.size() : 0;
        }

        @Override
        public ClazzWorkContactGroup getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public ClazzWorkContact getChild(int groupPosition,
                int childPosition) {
            List<ClazzWorkContact> persons = mGroups.get(groupPosition).group_members;
            // Returns null for a null member list; getChildrenCount gives 0 for such a group, so
            // no child row is bound for it.
            return persons != null ? persons.get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every group reports id 0 and hasStableIds is false, so ids do not identify groups
            // across data changes.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            List<ClazzWorkContact> persons = mGroups.get(groupPosition).group_members;
            // Child ids are the contacts' id values.
            return persons != null ? persons.get(childPosition).id : 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.chat_contact_list_person_group_item, parent,
                        false);

            }

            ImageView groupIndicator = (ImageView) convertView.findViewById(R.id.group_indicator);
            // The indicator shows down while collapsed and up while expanded, set again on each
            // bind.
            if (!isExpanded) {
                groupIndicator.setBackgroundResource(R.drawable.contact_group_down);
            } else {
                groupIndicator.setBackgroundResource(R.drawable.contact_group_up);
            }
            ClazzWorkContactGroup group = getGroup(groupPosition);

            TextView name = (TextView) convertView.findViewById(R.id.group_name);
            // Example: group A with 3 members shows as A（成员3人）.
            name.setText(group.group_name+ "（成员"+getChildrenCount(groupPosition)+"人）");

            return convertView;
        }

        @Override
        public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            EntityHolder entityHolder = null;
            // A recycled view is reused only if its tag is an EntityHolder; otherwise a child row
            // is inflated and its holder stored as the tag, saving lookups on later binds.
            if (convertView != null && convertView.getTag() instanceof EntityHolder) {
                entityHolder = (EntityHolder) convertView.getTag();
            } else {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.chat_contact_list_person_child_item, parent, false);
                entityHolder = new EntityHolder();
                entityHolder.nameView = (TextView) convertView.findViewById(R.id.name_text);
                entityHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_image);
                convertView.setTag(entityHolder);
            }
            final ClazzWorkContact classWorkContact = getChild(groupPosition, childPosition);

            entityHolder.nameView.setText(classWorkContact.getname());
            // ImageUtils.displayAvatar picks the avatar from the contact's id and type.
            ImageUtils.displayAvatar(classWorkContact.id, entityHolder.avatarView,classWorkContact.type);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public void setIMContactGroups(List<ClazzWorkContactGroup> groups) {
            mGroups.clear();
            mGroups.addAll(groups);
            notifyDataSetChanged();
            // 默认只展开第一个分组
            int count = mListView.getRefreshableView().getCount();
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    mListView.getRefreshableView().expandGroup(i);
                }

            }
        }
    }

    /**
     * Queries the local data source for this group and account off the main thread and hands the
     * rows to the adapter on the main thread.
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

            // mBuddyId, the group id from newInstance, goes to the local query with the account name.
            return mDataSource.getContactGroups(getAccount().getAccountName(),false,mBuddyId);

        }

        @Override
        protected void onPostExecute(List<ClazzWorkContactGroup> result) {
            mAdapter.setIMContactGroups(result);
            // Every call to loadLocalContacts passes false, so this load ends in onSyncEnd; a true
            // firstload with no rows would set refreshing and call syncSmsContact instead.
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

    /**
     * Only an empty list swaps to the progress view; the empty view is also hidden here, so it
     * does not show over the progress.
     */
    private void showProgressIfNeed() {
        if (mAdapter.isEmpty()) {
            showList(false);
            showProgressBar(true);
            showEmpty(false);
        }
    }

    /**
     * Ends each load: list shown, progress hidden, empty view only when there are no rows, refresh
     * indicator cleared.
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
     * Reloads from local storage; the false flag means an empty result stops at the empty view.
     */
    private void syncContactsSucced(BaseData result) {
        loadLocalContacts(false);
    }

    /**
     * Stores the given groups for the current account off the main thread and reloads the list
     * afterwards; doInBackground always returns true, so the reload follows every insert that
     * returns.
     */
    private class SaveContactTask extends AsyncTask<Void, Void, Boolean> {
        private List<ClazzWorkContactGroup> groups;

        SaveContactTask(List<ClazzWorkContactGroup> groups) {
            this.groups = groups;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mDataSource.insertContact(getAccount().getAccountName(), groups);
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

    /** 保存已发送的单聊消息到本地消息表 */
    private void saveMessage(String str) {
        // Builds an outgoing message row for mBuddyId from the current account, stamped with the
        // current time; chat_type is 0 here, where ChatContactGroupFragment writes 1.
        ContentValues cv = new ContentValues();
        cv.put("buddy_id", mBuddyId);
        cv.put("sender_id", getAccount().getimId());
        cv.put("body", str);
        cv.put("is_inbound", 0);
        cv.put("type", 1);
        cv.put("sent_time", System.currentTimeMillis());
        cv.put("account_name", getAccountName());
        cv.put("chat_type", 0);
        // outbound_status is 0 if chatServiceReady() is true at save time, else -1.
        cv.put("outbound_status", mApp.chatServiceReady() ? 0 : -1);
        getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
    }

}
