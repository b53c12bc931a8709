/*
 * Fills one chat-list row from a database cursor. onFinishInflate finds the child views, init
 * caches the column indices, and bindView fills the row from the cursor's current position. A
 * chat_type of 0 shows a single contact looked up by buddy id. Any other chat type shows the group
 * found by buddy id, and the preview is prefixed with the sender's name. The preview text depends
 * on msg_type. The timestamp comes from the receive or sent column depending on direction. An
 * unread count badge or an unread icon is shown according to the count and type.
 */
package com.ralsarex.mobile72.ah.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.AccountManager;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.datasource.DataSource;
import com.ralsarex.mobile72.ah.utils.FaceUtils;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatListItem extends LinearLayout {

    private ImageView mAvatarView;
    private TextView mBuddyNameView;
    private TextView mMsgTextView;
    private TextView mDateView;
    private TextView mUnreadCountView;
    private ImageView mUnreadIconView;
    private int mBuddyIdColumn;
    private int mMsgBodyColumn;
    private int mReceiveTimeColumn;
    private int mSentTimeColumn;
    private int mIsInBoundColumn;
    private int mMsgTypeColumn;
    private int mChatTypeColumn;
    private int mUserIdColumn;
    private int mUnreadCountColumn;
    /**
     * These are read once, when the view is constructed; an account change made later is not seen
     * by an existing row.
     */
    SchoolApp mSchoolApp = SchoolApp.getInstance();
    AccountManager mAccountManager = mSchoolApp.getAccountManager();
    Account account = mAccountManager.getAccount();
    DataSource mDataSource = mSchoolApp.getDataSource();
    Context mContext;

    public ChatListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvatarView = (ImageView) findViewById(R.id.avatar);
        mBuddyNameView = (TextView) findViewById(R.id.buddy_name);
        mMsgTextView = (TextView) findViewById(R.id.msg_text);
        mDateView = (TextView) findViewById(R.id.date);
        mUnreadCountView = (TextView) findViewById(R.id.unread_count);
        mUnreadIconView = (ImageView) findViewById(R.id.unread_iv);
    }

    /**
     * Must run before bindView. getColumnIndexOrThrow throws IllegalArgumentException if any of
     * these columns is missing from the cursor.
     */
    public void init(Cursor cursor) {
        mBuddyIdColumn = cursor.getColumnIndexOrThrow("buddy_id");
        mMsgBodyColumn = cursor.getColumnIndexOrThrow("msg_body");
        mReceiveTimeColumn = cursor
                .getColumnIndexOrThrow("msg_receive_time");
        mSentTimeColumn = cursor
                .getColumnIndexOrThrow("msg_sent_time");
        mIsInBoundColumn = cursor
                .getColumnIndexOrThrow("msg_is_inbound");
        mMsgTypeColumn = cursor.getColumnIndexOrThrow("msg_type");
        mChatTypeColumn = cursor
                .getColumnIndexOrThrow("chat_type");
        mUserIdColumn = cursor.getColumnIndexOrThrow("user_id");
        mUnreadCountColumn = cursor
                .getColumnIndexOrThrow("unread_count");
    }

    public void bindView(Cursor cursor) {
        Resources rs = getResources();
        ImageView avatarIcon = mAvatarView;
        TextView buddyNameView = mBuddyNameView;
        TextView msgText = mMsgTextView;
        TextView dateText = mDateView;
        long buddyId = cursor.getLong(mBuddyIdColumn);
        int chattype = cursor.getInt(mChatTypeColumn);
        cursor.getString(mMsgBodyColumn);
        int unreadcount = cursor.getInt(mUnreadCountColumn);
        int msgType = cursor.getInt(mMsgTypeColumn);
        // Stays empty for single chats, so their previews get no sender prefix.
        String user = "";
        if (chattype == 0) {
            ClazzWorkContact contact = mDataSource.getContactById(
                    account.getAccountName(), buddyId);
            if (contact != null) {
                buddyNameView.setText(contact.getname());
                ImageUtils.displayAvatar(contact.id, avatarIcon, contact.type);
            } else {
                buddyNameView.setText("");
            }
        } else {
            // In a group chat user_id identifies the sender, while buddy_id identifies the group.
            long userid = cursor.getLong(mUserIdColumn);
            ClazzWorkContact contact = mDataSource.getContactById(
                    account.getAccountName(), userid);
            if (contact != null) {
                user = contact.name;
            } else {
                user = "";
            }

            // Type 4 messages in a group chat show the group like any other type.
            switch (msgType) {
            case 4:
            default:
                ClazzWorkContactGroup group = mDataSource.getContactGroupById(
                        account.getAccountName(), buddyId, true);
                // When no group is found, the name and avatar are left unchanged from the row's
                // previous binding.
                if (group != null) {
                    buddyNameView
                            .setText(group != null ? group.group_name + "（"
                                    + group.group_members_count + "人）" : "");
                    // Group type 1 gets the group_avatar_self image, and every other type gets
                    // group_avatar.
                    if (group.type == 1) {
                        avatarIcon.setImageResource(R.drawable.group_avatar_self);
                    } else {
                        avatarIcon.setImageResource(R.drawable.group_avatar);
                    }
                }
                break;
            }
        }

        // Adds the separator only when a sender name exists; for example, sender "Li" with body
        // "hi" gives "Li:hi".
        if (!TextUtils.isEmpty(user)) {
            user = user + ":";
        }
        String msgBody;
        // Types 1 to 3 show the sender prefix, with text (faces replaced) for type 1 and fixed
        // resource strings for types 2 and 3. Types 4 and 5 show the body without a prefix. Any
        // other type leaves the previous text in place.
        switch (msgType) {
        case 1:
            msgBody = cursor.getString(mMsgBodyColumn);
            msgText.setText(user + FaceUtils.replaceFace(mContext, msgBody));
            break;
        case 2:
            msgText.setText(user + rs.getString(R.string.audio));
            break;
        case 3:
            msgText.setText(user + rs.getString(R.string.pic));
            break;
        case 4:
            msgBody = cursor.getString(mMsgBodyColumn);
            msgText.setText(FaceUtils.replaceFace(mContext, msgBody));
            break;
        case 5:
            msgBody = cursor.getString(mMsgBodyColumn);
            msgText.setText(FaceUtils.replaceFace(mContext, msgBody));
            break;
        }

        int isInBound = cursor.getInt(mIsInBoundColumn);
        boolean inBound;
        // Only the value 1 means inbound; any other value is treated as sent.
        if (isInBound == 1) {
            inBound = true;
        } else {
            inBound = false;
        }
        long dateTime;
        if (inBound) {
            dateTime = cursor.getLong(mReceiveTimeColumn);
        } else {
            dateTime = cursor.getLong(mSentTimeColumn);
        }
        new SimpleDateFormat("MM-dd HH:mm:ss");
        // The stored time is used as epoch milliseconds, and Utilities.getRelativeDate formats it
        // for display.
        Date dt = new Date(dateTime);
        String sDateTime = Utilities.getRelativeDate(mContext, dt);
        dateText.setText(sDateTime);
        // Zero or negative counts hide both the badge and the icon.
        if (unreadcount <= 0) {
            mUnreadCountView.setVisibility(View.GONE);
            mUnreadIconView.setVisibility(View.GONE);
        } else {
            // Types 1 to 3 show the numeric badge, and types 4 and 5 show only the icon. Other
            // types leave both views as they were.
            switch (msgType) {
            case 1:
            case 2:
            case 3:
                mUnreadIconView.setVisibility(View.GONE);
                mUnreadCountView.setVisibility(View.VISIBLE);
                mUnreadCountView.setBackgroundResource(R.drawable.unread_bg0);
                mUnreadCountView.setText(String.valueOf(unreadcount));
                break;
            case 4:
            case 5:
                mUnreadIconView.setVisibility(View.VISIBLE);
                mUnreadCountView.setVisibility(View.GONE);
                break;
            }
        }
    }
}
