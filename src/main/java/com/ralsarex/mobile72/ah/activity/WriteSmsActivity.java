/*
 * Lets a user compose and send a text message, either as a new message with recipients picked from
 * an expandable contact list in a sliding drawer, or as a reply to fixed senders. onCreate binds
 * the views in init, then handleIntent reads the intent action to set mSmsType and build the
 * adapter. If the type needs contacts, they are fetched from the network through mTaskManager or
 * read from mDataSource by LoadContacts. Network results come back through onUpdate. Synced
 * contacts are saved by a background task and then reloaded, and the send button runs sendSms,
 * which fills a RequestUtils.SendSmsBuilder. The mSmsType field is shared by all of these steps
 * and is rewritten both in handleIntent and in sendSms.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListSmsContact;
import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.data.SmsContactGroup;
import com.ralsarex.mobile72.ah.data.adapter.SmsContactListAdapter;
import com.ralsarex.mobile72.ah.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.task.network.SendSmsTask;
import com.ralsarex.mobile72.ah.utils.DateUtils;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.UIUtilities;

import java.util.Collections;
import java.util.List;

public class WriteSmsActivity extends SchoolActivity {

    /**
     * Intent action for a new message; handleIntent and sendSms branch on it, and any action other
     * than these two makes handleIntent log and finish the activity.
     */
    private static final String ACTION_NEW = "action_new";

    private static final String ACTION_REPLY = "action_reply";
    
    /**
     * Extra keys shared by the two static intent factories and handleIntent, so both sides must
     * use the same constants.
     */
    private static final String EXTRAS_SMS_TYPE = "extras_sms_type";
    private static final String EXTRAS_SMS_CONTENT = "extras_sms_content";

    private static final String EXTRAS_SMS_ID = "extras_sms_id";
    private static final String EXTRAS_SENDER_IDS = "extras_sender_id";
    private static final String EXTRAS_SENDER_NAMES = "extras_sender_name";

    /**
     * Maximum content length read from resources; the counter shows this minus the current text
     * length.
     */
    private int mLimitNumber;
    private TextView mLimitNumberView;

    private SmsContactListAdapter mAdapter;

    private CheckBox mCheckBoxAll;

    private TextView mSelectNums;
    
    private ExpandableListView mExpandListView;

    private EditText mSmsEditText;

    private SlidingDrawer mDrawer;
    private CheckBox mSignCheckBox;

    private View mSmsReceiversLayout;
    private TextView mSmsReceiversNameView;

    private View mSyncView;
    private View mSyncProgress;
    private TextView mSyncTextView;
    private View mCheckAllView;

    /**
     * Set only on the reply path; a new message sends it as 0.
     */
    private long mReplyedSmsId;
    /**
     * Message type sent to the server; it also picks the title, the contact set and whether
     * contacts load at all. On reply it is replaced by 7 or 6.
     */
    private int mSmsType;
    /**
     * Type of the message being replied to, kept before mSmsType is overwritten; sendSms uses it
     * to turn a teacher reply to a type 2 message back into type 2.
     */
    private int mSmsBoxType;
    /**
     * 0 means recipients are in mReceiverIds, 1 means they are in mReceivedClassIds; replies
     * always use 0, new messages take it from the adapter.
     */
    private int mSendMode;
    private String mReceiverIds;
    private String mReceivedClassIds;

    /**
     * The type must be one getTitleText handles, or creation throws IllegalStateException; for a
     * teacher it must also be 1, 2, 3, 4, 10 or 11, or getSmsContactType throws.
     */
    public static Intent getNewSmsIntent(Context from, int smsType, String smsContent) {
        Intent intent = new Intent(from, WriteSmsActivity.class);
        intent.setAction(ACTION_NEW);
        intent.putExtra(EXTRAS_SMS_TYPE, smsType);
        intent.putExtra(EXTRAS_SMS_CONTENT, smsContent);
        return intent;
    }

    /**
     * The passed type ends up in mSmsBoxType, while the type actually sent becomes 7 for a teacher
     * or 6 for a parent.
     */
    public static Intent getReplySmsIntent(Context from, long smsId, String smsSenderIds,
            String smsSenderNames, int smsType) {
        Intent intent = new Intent(from, WriteSmsActivity.class);
        intent.setAction(ACTION_REPLY);
        intent.putExtra(EXTRAS_SMS_ID, smsId);
        intent.putExtra(EXTRAS_SENDER_IDS, smsSenderIds);
        intent.putExtra(EXTRAS_SENDER_NAMES, smsSenderNames);
        intent.putExtra(EXTRAS_SMS_TYPE, smsType);
        return intent;
    }

    /**
     * Only afterTextChanged does work, so the counter is refreshed once per edit with the final
     * text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, a limit of 70 with 12 characters typed shows 58.
            mLimitNumberView.setText(String.valueOf(mLimitNumber - s.toString().length()));
        }
    };

    /**
     * init must run before handleIntent, because handleIntent writes into the views init looks up.
     * The sign checkbox depends on mSmsType, so it is set only after handleIntent.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.write_sms);
        init();
        handleIntent();
        setRightButton(R.string.send, mOnClickListener);
        if (isTeacherHomeSmsType()) {
            mSignCheckBox.setVisibility(View.VISIBLE);
        } else {
            mSignCheckBox.setVisibility(View.GONE);
        }
        // Reply types skip contacts entirely. A network sync happens only when this contact set
        // was never synced and the network is up; otherwise the local copy is shown.
        if (isNeedSmsContact()) {
            if (shouldSyncSmsContact() && isNetworkAvailable()) {
                syncSmsContact();
            } else {
                loadLocalContacts();
            }
        }
    }

    /**
     * Looks up and caches every view the other methods use, and wires the sync button and the
     * content counter.
     */
    private void init() {
        mLimitNumber = getResources().getInteger(R.integer.sms_content_limit_number);
        mLimitNumberView = (TextView) findViewById(R.id.textView_limit_number);
        mSignCheckBox = (CheckBox) findViewById(R.id.sign_checkbox);
        mSmsReceiversLayout = findViewById(R.id.sms_receivers_layout);
        mSmsReceiversNameView = (TextView) findViewById(R.id.sms_receivers);
        mDrawer = (SlidingDrawer) findViewById(R.id.drawer);
        // The contact list is searched inside the drawer view, not the whole layout.
        mExpandListView = (ExpandableListView) mDrawer.findViewById(R.id.sms_contact_list);
        mCheckBoxAll = (CheckBox) findViewById(R.id.sms_choose_all_contact);
        mCheckAllView = findViewById(R.id.sms_choose_all_layout);
        mCheckBoxAll.setText("  全选（0人）");
        mSmsEditText = (EditText) findViewById(R.id.editText_sms_content);
        mSmsEditText.addTextChangedListener(mTextWatcher);
        mSyncView = findViewById(R.id.sms_sync_contact_view);
        mSyncProgress = findViewById(R.id.sync_progress_bar);
        mSyncTextView = (TextView) findViewById(R.id.sms_sync_text);
        // A manual sync replaces the whole list, so the select-all box is cleared and its label
        // reset to zero people to match.
        mSyncView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                syncSmsContact();
                mCheckBoxAll.setChecked(false);
                mCheckBoxAll.setText("  全选（0人）");
            }
        });
        mSelectNums = (TextView) findViewById(R.id.sms_selected_nums);
    }

    /**
     * The new path builds the adapter by role and contact type; the reply path fixes the receivers
     * and hides the contact drawer.
     */
    private void handleIntent() {
        String action = getIntent().getAction();
        Bundle extras = getIntent().getExtras();
        if (ACTION_NEW.equals(action)) {
            // 新建
            mSmsType = extras.getInt(EXTRAS_SMS_TYPE);
            String initContent = extras.getString(EXTRAS_SMS_CONTENT);
            mSmsEditText.setText(initContent);
            if (isTeacher()) {
                int contactType = getSmsContactType();
                // Both teacher adapters expand a group when it becomes selected and collapse it
                // when it is deselected, so the selected members stay visible.
                if (contactType == 2) {
                    mAdapter = new SmsContactListAdapter(this, SmsContactListAdapter.ShowMode.All, mCheckBoxAll, mSelectNums);
                    mAdapter.setOnContactSelectedChangedListener(new SmsContactListAdapter.OnContactSelectedChangedListener() {

                        @Override
                        public void onContactGroupSelectedChanged(boolean isSelected, int groupPosition) {
                            if (isSelected) {
                                mExpandListView.expandGroup(groupPosition);
                            } else {
                                mExpandListView.collapseGroup(groupPosition);
                            }
                        }
                    });
                } else if (contactType == 1) {
                    mAdapter = new SmsContactListAdapter(this, SmsContactListAdapter.ShowMode.All, SmsContactListAdapter.ChooseMode.MULTI, false, mCheckBoxAll, mSelectNums);
                    mAdapter.setOnContactSelectedChangedListener(new SmsContactListAdapter.OnContactSelectedChangedListener() {

                        @Override
                        public void onContactGroupSelectedChanged(boolean isSelected, int groupPosition) {
                            if (isSelected) {
                                mExpandListView.expandGroup(groupPosition);
                            } else {
                                mExpandListView.collapseGroup(groupPosition);
                            }
                        }
                    });
                }
                // Clicking the row flips the checkbox itself and then passes the new state to the
                // adapter, so the whole row acts as the select-all control.
                mCheckAllView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCheckBoxAll.setChecked(!mCheckBoxAll.isChecked());
                        mAdapter.selectAllContact(mCheckBoxAll.isChecked());
                    }
                });
            } else if (isParent()) {
                mAdapter = new SmsContactListAdapter(this, SmsContactListAdapter.ShowMode.All,SmsContactListAdapter.ChooseMode.RADIO,false, mCheckBoxAll, mSelectNums);
                mCheckAllView.setVisibility(View.GONE);
            }
            // If the user is neither teacher nor parent, mAdapter is still null at this point.
            mExpandListView.setAdapter(mAdapter);
        } else if (ACTION_REPLY.equals(action)) {
            // 回复
            mSmsType = extras.getInt(EXTRAS_SMS_TYPE);
            mReceiverIds = extras.getString(EXTRAS_SENDER_IDS);
            mReplyedSmsId = extras.getLong(EXTRAS_SMS_ID);
            String receiverNames = extras.getString(EXTRAS_SENDER_NAMES);
            mSmsReceiversLayout.setVisibility(View.VISIBLE);
            mSmsReceiversNameView.setText(receiverNames);
            mDrawer.setVisibility(View.GONE);
            // Saved before the role-based override below.
            mSmsBoxType = mSmsType;
            if (isTeacher()) {
                mSmsType = 7;
            } else if (isParent()) {
                mSmsType = 6;
            }
            mSendMode = 0;
        } else {
            // 未知
            L.e(this, "unknow action" + action);
            finish();
            return;
        }
        // Runs only after mSmsType is final, so replies get the reply title.
        setTitle(getTitleText());
    }

    /**
     * True only for a teacher with a type in {2, 3, 4, 10, 11}. It controls both the sign checkbox
     * visibility and whether the sign flag is sent.
     */
    private boolean isTeacherHomeSmsType() {
        return isTeacher() && (mSmsType == 3
                || mSmsType == 4
                || mSmsType == 10
                || mSmsType == 2
                || mSmsType == 11);
    }

    private int getSignFlag() {
        boolean isCheck = mSignCheckBox.isChecked();
        return isCheck ? 1 : 0;

    }

    /**
     * Types 6 and 7 both show the reply title; any type not listed throws, which stops the
     * activity during creation.
     */
    private String getTitleText() {
        String title;
        switch (mSmsType) {
            case 2:
                title = getString(R.string.notice);
                break;
            case 11:
                title = getString(R.string.new_sms);
                break;

            case 1:
                title = getString(R.string.job_sms);
                break;
            case 8:
                title = getString(R.string.contact_teacher);
                break;
            case 3:
                title = getString(R.string.student_comment);
                break;
            case 4:
                title = getString(R.string.exam_scores);
                break;
            case 10:
                title = getString(R.string.homework);
                break;
            case 6:
                title = getString(R.string.reply);
                break;
            case 7:
                title = getString(R.string.reply);
                break;
            default:
                throw new IllegalStateException("unknow sms type:" + mSmsType);
        }
        return title;
    }

    // 1: job sms contacts, 2: home sms contacts
    private int getSmsContactType() {
        if (mSmsType == 1) {
            return 1;
        } else if (mSmsType == 3
                || mSmsType == 4
                || mSmsType == 10
                || mSmsType == 2
                || mSmsType == 11
                || isParent()) {
            return 2;
        } else {
            throw new IllegalStateException("unknow sms type");
        }
    }

    /**
     * Types 6 and 7 are the reply types set in handleIntent, which already have their receivers.
     */
    private boolean isNeedSmsContact() {
        return mSmsType != 6 && mSmsType != 7;
    }

    /**
     * A stored last-sync time of 0 means this account never synced that contact set; the save
     * tasks write a real time, so later visits load locally.
     */
    private boolean shouldSyncSmsContact() {
        int type = getSmsContactType();
        if (type == 2) {
            return getAccount().getLastSyncHomeSmsContact() == 0;
        } else if (type == 1) {
            return getAccount().getLastSyncJobSmsContact() == 0;
        }
        return false;
    }

    /**
     * Shows the syncing state and starts the request; the reply arrives in onUpdate with what ==
     * 11, which restores the label and hides the progress bar.
     */
    private void syncSmsContact() {
        mSyncTextView.setText(R.string.syncing_contact);
        mSyncProgress.setVisibility(View.VISIBLE);
        mTaskManager.getSmsContact(getSmsContactType(), 0, 0L);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendSms();
        }
    };

    /**
     * Validates before any request is sent: empty content, a reply without receiver ids, or a new
     * message without a selection each show a toast and return. Send modes other than 0 or 1 skip
     * the selection check.
     */
    private void sendSms() {
        String smsContent = mSmsEditText.getEditableText().toString();
        if (TextUtils.isEmpty(smsContent)) {
            UIUtilities.showToast(this, R.string.sms_content_null);
        } else {
            String action = getIntent().getAction();
            if (ACTION_REPLY.equals(action)) {
                if (TextUtils.isEmpty(mReceiverIds)) {
                    UIUtilities.showToast(this, R.string.receiver_is_null);
                    return;
                }
            } else if (ACTION_NEW.equals(action)) {
                mSendMode = mAdapter.getSendMode();
                if (mSendMode == 0) {
                    mReceiverIds = mAdapter.getSelectedContactIds();
                    if (TextUtils.isEmpty(mReceiverIds)) {
                        UIUtilities.showToast(this, R.string.please_choose_contact);
                        return;
                    }
                }else if(mSendMode == 1) {
                        mReceivedClassIds = mAdapter.getSelectedContactIds();
                        if (TextUtils.isEmpty(mReceivedClassIds)) {
                        UIUtilities.showToast(this, R.string.please_choose_contact);
                        return;
                    }
                }
            }

            // The dialog is dismissed in onUpdate when the send result arrives.
            showDialog(SendingDialogFragment.class);
            RequestUtils.SendSmsBuilder builder = new RequestUtils.SendSmsBuilder();
            // A teacher reply to a type 2 message is sent as type 2 rather than 7. The field
            // itself is changed, so any later send from this screen also uses 2.
            if(mSmsType==7&&2 == mSmsBoxType ) {
                mSmsType = 2;
            }
            builder.setReplyedSmsId(mReplyedSmsId);
            builder.setSmsType(mSmsType);
            builder.setSendMode(mSendMode);
            builder.setSenderId(getAccount().getUserId());
            // Both id fields go into the builder as empty strings rather than null, because only
            // one of them is filled depending on the send mode.
            if(null==mReceiverIds) {
                mReceiverIds = "";
            }
            builder.setReceiverIds(mReceiverIds);
            if(null==mReceivedClassIds) {
                mReceivedClassIds="";
            }
            // Other types always send a sign flag of 0, even though the checkbox value is ignored.
            if(isTeacherHomeSmsType()) {
                builder.setSign(getSignFlag());
            } else {
                builder.setSign(0);
            }
            builder.setReceivedClassIds(mReceivedClassIds);
            builder.setContent(smsContent);
            // The send time is the device's current time, formatted with
            // DateUtils.FORMAT_SEND_SMS.
            builder.setSendTime(DateUtils.nowToString(DateUtils.FORMAT_SEND_SMS));
            mTaskManager.sendSms(builder.build());
        }
    }

    /**
     * Routes task results: what 10 is the send request and what 11 is the contact sync. The sync
     * UI is reset before checking success, so the spinner stops on failure too.
     */
    @Override
    public void onUpdate(int what, BaseData result, boolean successed) {
        if (what == 10) {
            dismissDialog(SendingDialogFragment.class);
            if (!successed) {
                L.e(this, "send sms fail");
                onRequestFail(result);
            } else {
                sendSmsSucced(result);
            }
        } else if (what == 11) {
            mSyncTextView.setText(R.string.sync_contact);
            mSyncProgress.setVisibility(View.GONE);
            if (!successed) {
                L.e(this, "sync sms contact fail");
                onRequestFail(result);
            } else {
                // The contact type is recomputed from mSmsType to choose which table to save into.
                if (getSmsContactType() == 2) {
                    syncHomeSmsContactsSucced(result);
                } else if (getSmsContactType() == 1) {
                    syncJobSmsContactsSucced(result);
                }
            }
        }
    }

    /**
     * The request itself succeeded, but the server's Result decides the outcome. The screen closes
     * only on success and stays open on failure, so the text can be sent again.
     */
    private void sendSmsSucced(BaseData data) {
        L.d(this, "sendSmsSucced");
        Result result = (Result) data;
        dismissDialog(SendingDialogFragment.class);
        if (result.isSucced()) {
            UIUtilities.showToast(this, R.string.sms_send_succed);
            finish();
        } else {
            UIUtilities.showToast(this, R.string.sms_send_failed);
        }
    }

    private void sendSmsFailed() {
        dismissDialog(SendingDialogFragment.class);
        UIUtilities.showToast(this, R.string.sms_send_failed);
    }

    /**
     * Saving is done on a background thread; the list is refreshed only after the save finishes.
     */
    private void syncHomeSmsContactsSucced(BaseData result) {
        L.d(this, "syncHomeSmsContactsSucced");
        ListSmsContact contacts = (ListSmsContact) result;
        new SaveHomeSmsContactTask(contacts.getSmsContact()).execute();
    }

    private void syncJobSmsContactsSucced(BaseData result) {
        L.d(this, "syncJobSmsContactsSucced");
        ListSmsContact contacts = (ListSmsContact) result;
        new SaveJobSmsContactTask(contacts.getSmsContact()).execute();
    }

    private void loadLocalContacts() {
        L.d(this, "loadLocalContacts");
        new LoadContacts().execute(getSmsContactType());
    }

    /**
     * Reads the cached contact groups for the current account off the main thread. For home
     * contacts, the last argument is 3 for teachers and 1 for parents, and an unknown type yields
     * an empty list.
     */
    private class LoadContacts extends AsyncTask<Integer, Void, List<SmsContactGroup>> {

        @Override
        protected List<SmsContactGroup> doInBackground(Integer... params) {
            List<SmsContactGroup> result;
            switch (params[0]) {
                case 1:
                    result = mDataSource.getJobSmsContactGroups(getAccount().getAccountName(), false, false);
                    break;
                case 2:
                    if(isTeacher()) {
                        result = mDataSource.getHomeSmsContactGroups(getAccount().getAccountName(),
                            false, false,3);
                    }
                    else {
                        result = mDataSource.getHomeSmsContactGroups(getAccount().getAccountName(),
                            false, false,1);
                    }
                    break;
                default:
                    result = Collections.emptyList();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<SmsContactGroup> result) {
            // The list may be hidden in the layout until data arrives; the adapter is then given
            // the groups.
            mExpandListView.setVisibility(View.VISIBLE);
            mAdapter.setSmsContactGroups(result);
        }

    }

    /**
     * Saves synced home contacts. The sync time is written only if the insert succeeds, so a
     * failed save leaves the next visit syncing again and does not refresh the list.
     */
    private class SaveHomeSmsContactTask extends AsyncTask<Void, Void, Boolean> {

        private List<SmsContactGroup> groups;

        SaveHomeSmsContactTask(List<SmsContactGroup> groups) {
            this.groups = groups;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean saveSucced = mDataSource.insertHomeSmsContact(getAccount().getAccountName(),
                groups);
            if (saveSucced) {
                mDataSource.updateAccountSyncHSContactTime(getAccount().getAccountName(),
                    System.currentTimeMillis());
                // After a successful save, the account manager is asked to sync with the flag set
                // to true.
                mAccountManager.sync(true);
            }
            return saveSucced;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                loadLocalContacts();
            }
        }
    }

    /**
     * Same flow as the home task, but it uses the job contact table and the job sync timestamp
     * that shouldSyncSmsContact checks for type 1.
     */
    private class SaveJobSmsContactTask extends AsyncTask<Void, Void, Boolean> {

        private List<SmsContactGroup> groups;

        SaveJobSmsContactTask(List<SmsContactGroup> groups) {
            this.groups = groups;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean saveSucced = mDataSource.insertJobSmsContact(getAccount().getAccountName(),
                    groups);
            if (saveSucced) {
                mDataSource.updateAccountSyncJSContactTime(getAccount().getAccountName(),
                        System.currentTimeMillis());
                mAccountManager.sync(true);
            }
            return saveSucced;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                loadLocalContacts();
            }
        }
    }

    /**
     * Progress dialog shown while sending; it is public static because Android recreates fragments
     * by class. Cancelling it stops the running SendSmsTask.
     */
    public static class SendingDialogFragment extends ProgressDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.sending);
        }

        @Override
        protected void onCancel() {
            mTaskManager.stopTask(SendSmsTask.class);
        }
    }

}
