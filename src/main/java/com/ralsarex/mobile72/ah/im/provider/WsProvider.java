/*
 * Serves the three chat tables through content URIs. sUriMatcher turns each URI into a list or
 * item code, and item codes get an _id test prepended to the caller's selection. tableOf maps a
 * code to its table, and contentUriOf maps it to the URI to notify. Message inserts and
 * outbound-status updates run in one transaction with their thread-row changes, so a message and
 * its conversation row change together or not at all. Every write notifies its table's list URI;
 * message writes also notify the thread list.
 */
package com.ralsarex.mobile72.ah.im.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ralsarex.mobile72.ah.im.provider.Ws.ContactTable;
import com.ralsarex.mobile72.ah.im.provider.Ws.MessageTable;
import com.ralsarex.mobile72.ah.im.provider.Ws.ThreadTable;

/**
 * SQLite store behind Ws. Inserting a message also writes its conversation row in ThreadTable
 * (nothing else writes threads), and a new outbound_status of a message is copied to the thread
 * showing it. Deleting messages leaves the threads alone and the other way round.
 */
public class WsProvider extends ContentProvider {

    /**
     * Raising DB_VERSION makes DatabaseHelper.onUpgrade drop and recreate all three tables, losing
     * every stored message, thread and contact.
     */
    private static final String DB_NAME = "ws.db";
    private static final int DB_VERSION = 1;

    /**
     * Always placed first in a selection, which matches argsWithId putting the URI's id at index
     * 0.
     */
    private static final String WHERE_ID = BaseColumns._ID + "=?";

    /**
     * Odd codes stand for whole tables and even codes for single rows; isItem, tableOf and
     * contentUriOf all switch on these values.
     */
    private static final int MESSAGES = 1;
    private static final int MESSAGE_ID = 2;
    private static final int THREADS = 3;
    private static final int THREAD_ID = 4;
    private static final int CONTACTS = 5;
    private static final int CONTACT_ID = 6;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The "/#" patterns match only a numeric last segment, so argsWithId always receives a
        // number as the id.
        sUriMatcher.addURI(Ws.AUTHORITY, MessageTable.TABLE_NAME, MESSAGES);
        sUriMatcher.addURI(Ws.AUTHORITY, MessageTable.TABLE_NAME + "/#", MESSAGE_ID);
        sUriMatcher.addURI(Ws.AUTHORITY, ThreadTable.TABLE_NAME, THREADS);
        sUriMatcher.addURI(Ws.AUTHORITY, ThreadTable.TABLE_NAME + "/#", THREAD_ID);
        sUriMatcher.addURI(Ws.AUTHORITY, ContactTable.TABLE_NAME, CONTACTS);
        sUriMatcher.addURI(Ws.AUTHORITY, ContactTable.TABLE_NAME + "/#", CONTACT_ID);
    }

    private DatabaseHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the file lazily, so the tables are created on the first query or
        // write, not here.
        mDbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case MESSAGES:
                return "vnd.android.cursor.dir/vnd.ralsarex.im.message";
            case MESSAGE_ID:
                return "vnd.android.cursor.item/vnd.ralsarex.im.message";
            case THREADS:
                return "vnd.android.cursor.dir/vnd.ralsarex.im.thread";
            case THREAD_ID:
                return "vnd.android.cursor.item/vnd.ralsarex.im.thread";
            case CONTACTS:
                return "vnd.android.cursor.dir/vnd.ralsarex.im.contact";
            case CONTACT_ID:
                return "vnd.android.cursor.item/vnd.ralsarex.im.contact";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The cursor is registered on the table's list URI even for an item query, and notifyChange
     * always fires that list URI, so an open cursor hears of every change to its table. An unknown
     * URI makes tableOf throw IllegalArgumentException.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = sUriMatcher.match(uri);
        if (isItem(match)) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(tableOf(match, uri), projection, selection, selectionArgs, null, null,
                sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), contentUriOf(match));
        return c;
    }

    /**
     * Item URIs are rejected because SQLite assigns the row id. db.insert reports failure as -1;
     * in that case no thread row is written, nothing is notified and null is returned. If
     * updateThread throws, endTransaction rolls back the message insert as well.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sUriMatcher.match(uri);
        if (isItem(match)) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long id;
        db.beginTransaction();
        try {
            id = db.insert(tableOf(match, uri), null, values);
            if (id >= 0 && match == MESSAGES) {
                updateThread(db, id, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (id < 0) {
            return null;
        }
        notifyChange(match);
        return ContentUris.withAppendedId(contentUriOf(match), id);
    }

    /**
     * The thread rows are updated before the messages because their subquery finds the messages by
     * the same selection. If the messages were updated first, a selection such as
     * outbound_status=0 would no longer match rows just changed to 1, and the threads would keep
     * the old status.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        if (isItem(match)) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            if ((match == MESSAGES || match == MESSAGE_ID)
                    && values.containsKey(MessageTable.OUTBOUND_STATUS)) {
                // the thread showing one of these messages shows its new status too
                ContentValues cv = new ContentValues();
                cv.put(ThreadTable.MSG_OUTBOUND_STATUS,
                        values.getAsInteger(MessageTable.OUTBOUND_STATUS));
                // selectionArgs bind only the subquery's placeholders, since the outer IN clause
                // has none. For an item URI, the prepended _id test resolves against the messages
                // table inside the subquery.
                db.update(ThreadTable.TABLE_NAME, cv, ThreadTable.MSG_ID + " IN (SELECT "
                        + MessageTable._ID + " FROM " + MessageTable.TABLE_NAME
                        + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")",
                        selectionArgs);
            }
            // The count covers only the target table, not the thread rows changed above.
            count = db.update(tableOf(match, uri), values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Listeners are notified even when no row matched.
        notifyChange(match);
        return count;
    }

    /**
     * Runs without a transaction; an item URI limits the delete to that row, on top of the
     * caller's selection.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        if (isItem(match)) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = db.delete(tableOf(match, uri), selection, selectionArgs);
        notifyChange(match);
        return count;
    }

    /**
     * Writes the conversation row of a new message: per account, buddy and chat_type one row for
     * chat messages (type 1, 2, 3) and one for each other type. An inbound message adds one to the
     * unread count. An outbound message has no receive time, so its sent time stands in for it (the
     * list is ordered by msg_receive_time).
     */
    private void updateThread(SQLiteDatabase db, long msgId, ContentValues msg) {
        // These boxed getters return null for a missing key, so each value is null-checked before
        // use.
        Integer type = msg.getAsInteger(MessageTable.TYPE);
        Integer inbound = msg.getAsInteger(MessageTable.IS_INBOUND);
        Integer status = msg.getAsInteger(MessageTable.OUTBOUND_STATUS);
        Long receivedTime = msg.getAsLong(MessageTable.RECEIVED_TIME);
        // Types 1 to 3 share one conversation row; a missing type counts as not a chat message.
        boolean isChat = type != null && type >= 1 && type <= 3;
        // Only the exact value 1 counts as inbound; a missing value counts as outbound.
        boolean isInbound = inbound != null && inbound == 1;

        ContentValues cv = new ContentValues();
        cv.put(ThreadTable.ACCOUNT_NAME, msg.getAsString(MessageTable.ACCOUNT_NAME));
        cv.put(ThreadTable.BUDDY_ID, msg.getAsLong(MessageTable.BUDDY_ID));
        cv.put(ThreadTable.CHAT_TYPE, msg.getAsInteger(MessageTable.CHAT_TYPE));
        cv.put(ThreadTable.MSG_ID, msgId);
        cv.put(ThreadTable.MSG_BODY, msg.getAsString(MessageTable.BODY));
        cv.put(ThreadTable.MSG_TYPE, type);
        cv.put(ThreadTable.MSG_IS_INBOUND, inbound);
        // This method reads the ContentValues, not the stored row, so the column default of 0 is
        // not seen here and is applied by hand.
        cv.put(ThreadTable.MSG_OUTBOUND_STATUS, status == null ? 0 : status);
        cv.put(ThreadTable.MSG_SENT_TIME, msg.getAsLong(MessageTable.SENT_TIME));
        // Example: an outbound message with sent_time 1000 and no received_time gets
        // msg_receive_time 1000.
        cv.put(ThreadTable.MSG_RECEIVE_TIME, receivedTime != null ? receivedTime
                : msg.getAsLong(MessageTable.SENT_TIME));
        cv.put(ThreadTable.USER_ID, msg.getAsLong(MessageTable.SENDER_ID));

        // Example: for type 2 the test is msg_type IN (1,2,3) with three arguments, so an audio
        // reply updates the same row as an earlier text. For type 4 the test is msg_type=? with
        // "4" as the fourth argument.
        String where = ThreadTable.ACCOUNT_NAME + "=? AND " + ThreadTable.BUDDY_ID + "=? AND "
                + ThreadTable.CHAT_TYPE + "=? AND " + ThreadTable.MSG_TYPE
                + (isChat ? " IN (1,2,3)" : "=?");
        // getAsString turns the stored numbers into text for binding, e.g. buddy id 42 becomes
        // "42".
        String[] whereArgs = isChat
                ? new String[] { msg.getAsString(MessageTable.ACCOUNT_NAME),
                        msg.getAsString(MessageTable.BUDDY_ID),
                        msg.getAsString(MessageTable.CHAT_TYPE) }
                : new String[] { msg.getAsString(MessageTable.ACCOUNT_NAME),
                        msg.getAsString(MessageTable.BUDDY_ID),
                        msg.getAsString(MessageTable.CHAT_TYPE), String.valueOf(type) };

        Cursor c = db.query(ThreadTable.TABLE_NAME,
                new String[] { ThreadTable._ID, ThreadTable.UNREAD_COUNT }, where, whereArgs,
                null, null, null);
        try {
            // Only the first matching row is read. The schema has no unique key, so this lookup is
            // what keeps one row per conversation.
            if (c.moveToFirst()) {
                // Example: a row with unread count 3 becomes 4 for an inbound message and stays 3
                // for an outbound one. Every other column is overwritten from the new message.
                cv.put(ThreadTable.UNREAD_COUNT, c.getInt(1) + (isInbound ? 1 : 0));
                db.update(ThreadTable.TABLE_NAME, cv, ThreadTable._ID + "=?",
                        new String[] { String.valueOf(c.getLong(0)) });
            } else {
                // A new conversation starts at 1 unread if its first message is inbound, otherwise
                // at 0.
                cv.put(ThreadTable.UNREAD_COUNT, isInbound ? 1 : 0);
                db.insert(ThreadTable.TABLE_NAME, null, cv);
            }
        } finally {
            // Closed in finally so the cursor is released even if the update or insert throws.
            c.close();
        }
    }

    /**
     * Message writes also notify the thread list, because insert and update can change thread
     * rows.
     */
    private void notifyChange(int match) {
        getContext().getContentResolver().notifyChange(contentUriOf(match), null);
        if (match == MESSAGES || match == MESSAGE_ID) {
            getContext().getContentResolver().notifyChange(ThreadTable.CONTENT_URI, null);
        }
    }

    private static boolean isItem(int match) {
        return match == MESSAGE_ID || match == THREAD_ID || match == CONTACT_ID;
    }

    /**
     * Throws for UriMatcher.NO_MATCH; every entry point rejects an unknown URI this way.
     */
    private static String tableOf(int match, Uri uri) {
        switch (match) {
            case MESSAGES:
            case MESSAGE_ID:
                return MessageTable.TABLE_NAME;
            case THREADS:
            case THREAD_ID:
                return ThreadTable.TABLE_NAME;
            case CONTACTS:
            case CONTACT_ID:
                return ContactTable.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Callers reach this only after tableOf has accepted the code, so the default branch stands
     * for the contact codes.
     */
    private static Uri contentUriOf(int match) {
        switch (match) {
            case MESSAGES:
            case MESSAGE_ID:
                return MessageTable.CONTENT_URI;
            case THREADS:
            case THREAD_ID:
                return ThreadTable.CONTENT_URI;
            default:
                return ContactTable.CONTENT_URI;
        }
    }

    /**
     * Example: selection "is_inbound=1" becomes "_id=? AND (is_inbound=1)". The parentheses keep
     * an OR in the caller's selection from widening the match beyond that id.
     */
    private static String whereWithId(String selection) {
        return TextUtils.isEmpty(selection) ? WHERE_ID
                : WHERE_ID + " AND (" + selection + ")";
    }

    /**
     * Example: uri messages/17 with args {"1"} gives {"17", "1"}; a null or empty array gives
     * {"17"}.
     */
    private static String[] argsWithId(Uri uri, String[] selectionArgs) {
        String id = uri.getLastPathSegment();
        if (selectionArgs == null || selectionArgs.length == 0) {
            return new String[] { id };
        }
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Runs once, when the database file does not yet exist.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Columns left out of an insert get these defaults: 0 for is_inbound, chat_type and
            // outbound_status, and NULL for the rest.
            db.execSQL("CREATE TABLE " + MessageTable.TABLE_NAME + " ("
                    + MessageTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + MessageTable.ACCOUNT_NAME + " TEXT,"
                    + MessageTable.BUDDY_ID + " INTEGER,"
                    + MessageTable.SENDER_ID + " INTEGER,"
                    + MessageTable.BODY + " TEXT,"
                    + MessageTable.IS_INBOUND + " INTEGER DEFAULT 0,"
                    + MessageTable.TYPE + " INTEGER,"
                    + MessageTable.SENT_TIME + " INTEGER,"
                    + MessageTable.RECEIVED_TIME + " INTEGER,"
                    + MessageTable.CHAT_TYPE + " INTEGER DEFAULT 0,"
                    + MessageTable.OUTBOUND_STATUS + " INTEGER DEFAULT 0)");
            // There is no unique constraint on account, buddy, chat type and message type; only
            // updateThread's lookup prevents duplicate conversation rows.
            db.execSQL("CREATE TABLE " + ThreadTable.TABLE_NAME + " ("
                    + ThreadTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ThreadTable.ACCOUNT_NAME + " TEXT,"
                    + ThreadTable.BUDDY_ID + " INTEGER,"
                    + ThreadTable.CHAT_TYPE + " INTEGER DEFAULT 0,"
                    + ThreadTable.MSG_BODY + " TEXT,"
                    + ThreadTable.MSG_ID + " INTEGER,"
                    + ThreadTable.MSG_IS_INBOUND + " INTEGER DEFAULT 0,"
                    + ThreadTable.MSG_OUTBOUND_STATUS + " INTEGER DEFAULT 0,"
                    + ThreadTable.MSG_RECEIVE_TIME + " INTEGER,"
                    + ThreadTable.MSG_SENT_TIME + " INTEGER,"
                    + ThreadTable.MSG_TYPE + " INTEGER,"
                    + ThreadTable.UNREAD_COUNT + " INTEGER DEFAULT 0,"
                    + ThreadTable.USER_ID + " INTEGER)");
            // _id is local, and id holds the server's contact id without being unique, so
            // inserting the same contact twice keeps two rows.
            db.execSQL("CREATE TABLE " + ContactTable.TABLE_NAME + " ("
                    + ContactTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ContactTable.ID + " INTEGER,"
                    + ContactTable.NAME + " TEXT,"
                    + ContactTable.TYPE + " INTEGER,"
                    + ContactTable.STATUS + " INTEGER,"
                    + ContactTable.GROUP_ID + " INTEGER,"
                    + ContactTable.GROUP_NAME + " TEXT,"
                    + ContactTable.AVATAR_URL + " TEXT,"
                    + ContactTable.ACCOUNT_NAME + " TEXT,"
                    + ContactTable.CONTACT_TYPE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every version change discards all stored data before the tables are recreated.
            db.execSQL("DROP TABLE IF EXISTS " + MessageTable.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ThreadTable.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ContactTable.TABLE_NAME);
            onCreate(db);
        }
    }
}
