package com.ralsarex.mobile72.ah.im.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of the chat store (WsProvider): messages, the conversation list derived from them, and
 * the contacts the chat server sends.
 */
public final class Ws {

    public static final String AUTHORITY = "com.ralsarex.mobile72.ah.im.provider";

    private Ws() {
    }

    /**
     * One row per message, in and out. type: 1 text, 2 audio, 3 picture, 4 homework, 5 notice;
     * chat_type: 0 single (buddy_id = contact), 1 group (buddy_id = group); outbound_status:
     * 0 sending, 1 sent, -1 failed.
     */
    public static final class MessageTable implements BaseColumns {
        public static final String TABLE_NAME = "messages";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String ACCOUNT_NAME = "account_name";
        public static final String BUDDY_ID = "buddy_id";
        public static final String SENDER_ID = "sender_id";
        public static final String BODY = "body";
        public static final String IS_INBOUND = "is_inbound";
        public static final String TYPE = "type";
        public static final String SENT_TIME = "sent_time";
        public static final String RECEIVED_TIME = "received_time";
        public static final String CHAT_TYPE = "chat_type";
        public static final String OUTBOUND_STATUS = "outbound_status";

        private MessageTable() {
        }
    }

    /**
     * One row per conversation, written by the provider from the last message: per account, buddy
     * and chat_type one row for chat messages (type 1-3) and one for each other type.
     */
    public static final class ThreadTable implements BaseColumns {
        public static final String TABLE_NAME = "threads";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String ACCOUNT_NAME = "account_name";
        public static final String BUDDY_ID = "buddy_id";
        public static final String CHAT_TYPE = "chat_type";
        public static final String MSG_BODY = "msg_body";
        public static final String MSG_ID = "msg_id";
        public static final String MSG_IS_INBOUND = "msg_is_inbound";
        public static final String MSG_OUTBOUND_STATUS = "msg_outbound_status";
        public static final String MSG_RECEIVE_TIME = "msg_receive_time";
        public static final String MSG_SENT_TIME = "msg_sent_time";
        public static final String MSG_TYPE = "msg_type";
        public static final String UNREAD_COUNT = "unread_count";
        public static final String USER_ID = "user_id";

        private ThreadTable() {
        }
    }

    /**
     * Contacts from the server's "friends" frame; contact_type 1 friend, 2 class friend.
     */
    public static final class ContactTable implements BaseColumns {
        public static final String TABLE_NAME = "contacts";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String STATUS = "status";
        public static final String GROUP_ID = "group_id";
        public static final String GROUP_NAME = "group_name";
        public static final String AVATAR_URL = "avatar_url";
        public static final String ACCOUNT_NAME = "account_name";
        public static final String CONTACT_TYPE = "contact_type";

        private ContactTable() {
        }
    }
}
