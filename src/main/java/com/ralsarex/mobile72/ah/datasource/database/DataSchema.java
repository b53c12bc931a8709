/*
 * Declares the SQLite schema as constants: the database file name and version, then one nested
 * interface per table. Each interface holds its table name, column names, create and drop
 * statements, and for some tables trigger statements and integer codes stored in its columns.
 * Every table interface extends BaseColumns, so _ID is the autoincrement row key, while the
 * separate id columns hold values supplied from outside. Code that builds or queries the database
 * refers to these strings instead of literals, so renaming a column here changes both the create
 * statement and every query that uses the constant. Tables are tied together by account_name text,
 * not by foreign keys, and the only cross-table actions are the delete triggers.
 */
package com.ralsarex.mobile72.ah.datasource.database;

import android.provider.BaseColumns;

public interface DataSchema {

    public final static String DATABASE_NAME = "school_ah.db ";
    public final static int DATABASE_VERSION = 12;

    /**
     * Generic prefix that ends in a space, so it can be followed directly by a table name.
     */
    public final static String DROP_TABLE = "drop table if exists ";

    public interface AccountTable extends BaseColumns {

        public final static String TABLE_NAME = "account";

        public final static String XXT_ACCESS_TOKEN = "xxt_access_token";
        public final static String SQ_ACCESS_TOKEN = "sq_access_token";

        public final static String ACCOUNT_NAME = "account_name";
        public final static String ACCOUNT_PASSWORD = "account_password";

        public final static String USER_ID = "user_id";
        public final static String USER_NAME = "user_name";
        public final static String USER_TYPE = "user_type";

        public final static String IM_ID = "im_id";
        public final static String IM_TOKEN = "im_token";

        public final static String LAST_LOGIN_DATE = "last_login_date";
        public final static String CURRENT_CLASS_ID = "current_class_id";
        public final static String CURRENT_CLASS_NAME = "current_class_name";

        /**
         * Last-sync times stored as integers; DataSource updates each of these three through its
         * own call.
         */
        public final static String LAST_SYNC_TEACHER_CLASS_DATE = "last_sync_teacher_class_date";
        public final static String LAST_SYNC_HOME_SMS_CONTACT = "last_sync_home_sms_contact";
        public final static String LAST_SYNC_JOB_SMS_CONTACT = "last_sync_job_sms_contact";

        /**
         * Holds FLAG_IS_DEFAULT_ACCOUNT or FLAG_NOT_DEFAULT_ACCOUNT.
         */
        public final static String IS_DEFAULT = "flag_is_default";
        public final static String REMEMBER = "remember";

        /**
         * The table-level unique(account_name) makes an insert with an existing name fail unless
         * the statement names a conflict action such as replace. Tokens, IM fields, the current
         * class and the remember flag all live on this one row.
         */
        public final static String CREATE_ACCOUNT_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " integer primary key autoincrement," + ACCOUNT_NAME + " text not null," + ACCOUNT_PASSWORD
                + " text," + XXT_ACCESS_TOKEN + " text," + SQ_ACCESS_TOKEN + " text," + USER_ID + " integer,"
                + USER_NAME + " text," + USER_TYPE + " integer," + IS_DEFAULT + " integer," + LAST_LOGIN_DATE
                + " integer," + CURRENT_CLASS_ID + " integer," + CURRENT_CLASS_NAME + " text,"
                + LAST_SYNC_TEACHER_CLASS_DATE + " integer," + LAST_SYNC_HOME_SMS_CONTACT + " integer,"
                + LAST_SYNC_JOB_SMS_CONTACT + " integer," + REMEMBER + " integer," + IM_TOKEN + " text," + IM_ID
                + " integer,unique (" + ACCOUNT_NAME + "));";

        public final static int FLAG_NOT_DEFAULT_ACCOUNT = 0;
        public final static int FLAG_IS_DEFAULT_ACCOUNT = 1;

        /**
         * Before every insert, resets each row flagged 1 to 0. Example: with rows A(1) and B(0),
         * inserting C with flag 1 leaves A(0), B(0), C(1), while inserting C with flag 0 leaves no
         * default row at all. Updates do not fire it, so setting the flag through an update does
         * not clear the other rows.
         */
        public final static String CREATE_TRIGGER_ACCOUNT_INSERT = "create trigger account_insert before insert on "
                + TABLE_NAME + " begin update " + TABLE_NAME + " set " + IS_DEFAULT + " = "
                + FLAG_NOT_DEFAULT_ACCOUNT + " where " + IS_DEFAULT + " = " + FLAG_IS_DEFAULT_ACCOUNT + "; end;";

        public final static String DROP_ACCOUNT_TABLE_SQL = "drop table if exists " + TABLE_NAME;
    }

    public interface TeacherClassTable extends BaseColumns {

        public final static String TABLE_NAME = "teacher_class";

        public final static String ACCOUNT_NAME = "account_name";

        public final static String CLASS_ID = "class_id";
        public final static String CLASS_NAME = "class_name";

        /**
         * Teacher classes per account. The schema does not stop duplicate (account_name, class_id)
         * pairs, so any de-duplication is left to the code that inserts.
         */
        public final static String CREATE_TEACHER_CLASS_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " integer primary key autoincrement," + ACCOUNT_NAME + " text not null," + CLASS_ID
                + " integer not null," + CLASS_NAME + " text not null);";

        public final static String DROP_TEACHER_CLASS_TABLE_SQL = "drop table if exists " + TABLE_NAME;
    }

    public interface ParentClassTable extends BaseColumns {

        public final static String TABLE_NAME = "parent_class";

        public final static String ACCOUNT_NAME = "account_name";

        /**
         * The child's id and name are stored under the bare column names id and name.
         */
        public final static String CHILD_ID = "id";
        public final static String CHILD_NAME = "name";

        public final static String CLASS_ID = "class_id";
        public final static String CLASS_NAME = "class_name";

        /**
         * Unlike the teacher class table, no column here is declared not null.
         */
        public final static String CREATE_PARENT_CLASS_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " integer primary key autoincrement," + ACCOUNT_NAME + " text," + CHILD_ID + " integer,"
                + CHILD_NAME + " text," + CLASS_ID + " integer," + CLASS_NAME + " text);";

        public final static String DROP_CHILDREN_CLASS_TABLE_SQL = "drop table if exists " + TABLE_NAME;
    }

    /**
     * Contacts for both SMS contact kinds; each row's group_id holds the id value of its group
     * row, not that row's _ID.
     */
    public interface SmsContactTable extends BaseColumns {

        public final static String TABLE_NAME = "sms_contact";

        public final static String ACCOUNT_NAME = "account_name";

        public final static String GROUP_ID = "group_id";

        public final static String ID = "id";
        public final static String NAME = "name";
        public final static String PROVINCE = "province";
        public final static String TELPHONE = "telphone";
        public final static String USER_TYPE = "user_type";

        public final static String ORDER_STATE = "order_state";
        public final static String ORDER_DESC = "order_desc";
        public final static String IS_PUBLIC = "is_public";

        public final static String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT," + GROUP_ID + " INTEGER," + ID
                + " INTEGER," + NAME + " TEXT," + PROVINCE + " TEXT," + TELPHONE + " TEXT," + ORDER_STATE
                + " INTEGER," + ORDER_DESC + " TEXT," + IS_PUBLIC + " INTEGER," + USER_TYPE + " INTEGER"+ ");";

        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

    }

    /**
     * Groups for SMS contacts; the TYPE_HOME and TYPE_JOB codes below are the values declared for
     * contact_type, so home and job groups share one table.
     */
    public interface SmsContactGroupTable extends BaseColumns {

        public final static String TABLE_NAME = "sms_contact_group";

        public final static String ACCOUNT_NAME = "account_name";

        public final static String ID = "id";
        public final static String NAME = "name";
        public final static String MEMBER_COUNT = "member_count";
        public final static String CONTACT_TYPE = "contact_type";

        public final static String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " integer primary key autoincrement," + ACCOUNT_NAME + " TEXT NOT NULL," + ID + " INTEGER,"
                + NAME + " TEXT," + MEMBER_COUNT + " INTEGER," + CONTACT_TYPE + " integer);";

        /**
         * After a group row is deleted, removes the sms_contact rows whose group_id equals the
         * deleted row's id column. The match uses group id alone, without account_name, so
         * contacts of another account that share the same group id are removed too.
         */
        public final static String CREATE_TRIGGER_GROUP_DELETE = "create trigger " + "group_delete"
                + " after delete on " + TABLE_NAME + " begin " + " delete from " + SmsContactTable.TABLE_NAME
                + " where " + SmsContactTable.GROUP_ID + "=old." + ID + "; end;";

        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

        public final static int TYPE_HOME = 1;
        public final static int TYPE_JOB = 2;
    }

    /**
     * Each row holds one news payload in a BLOB, keyed only by account_name.
     */
    public interface SchoolNewsTable extends BaseColumns {
        public final static String TABLE_NAME = "schoolnews";
        public final static String ACCOUNT_NAME = "account_name";

        public final static String SCHOOL_NEWS = "school_news";

        public final static String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT," + SCHOOL_NEWS + " BLOB);";
        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
    }

    /**
     * Cached messages; each row records its box type and month, so readers can select one box for
     * one month.
     */
    public interface SmsTable extends BaseColumns {

        public final static String TABLE_NAME = "sms";

        public final static String ACCOUNT_NAME = "account_name";

        public final static String SMS_ID = "sms_id";
        public final static String SMS_CONTENT = "sms_content";
        public final static String SMS_TIMESTAMP = "sms_timestamp";
        public final static String SMS_BOX_TYPE = "sms_box_type";
        public final static String SMS_TYPE = "sms_type";
        public final static String SMS_SENDER_ID = "sms_sender_id";
        public final static String SMS_SENDER_NAME = "sms_sender_name";
        public final static String SMS_RECEIVER_NAME = "sms_receiver_name";
        public final static String SMS_FLAG_READ = "sms_flag_read";
        public final static String SMS_FLAG_FAVORITE = "sms_flag_favorite";
        public final static String SMS_STUDENT_ID = "sms_student_id";

        /**
         * Month stored as text, in whatever form the caller passes in.
         */
        public final static String SMS_MONTH = "sms_month";

        public final static String CREATE_SMS_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " integer primary key autoincrement," + ACCOUNT_NAME + " text not null," + SMS_ID
                + " integer," + SMS_TYPE + " integer," + SMS_BOX_TYPE + " integer," + SMS_CONTENT + " text,"
                + SMS_TIMESTAMP + " text," + SMS_RECEIVER_NAME + " text," + SMS_SENDER_ID + " integer,"
                + SMS_SENDER_NAME + " text," + SMS_STUDENT_ID + " integer," + SMS_FLAG_READ + " INTEGER,"
                + SMS_FLAG_FAVORITE + " INTEGER," + SMS_MONTH + " text);";

        public final static String DROP_SMS_TABLE_SQL = "drop table if exists " + TABLE_NAME;

        /**
         * The read and favourite flags live in separate columns, so both constants can be 1.
         */
        public final static int FLAG_READED = 1; // 已读
        public final static int FLAG_FAVORITED = 1; // 已收藏

        /**
         * Box type codes stored in sms_box_type: 1 to 3 for the HS boxes, 4 to 6 for the JS boxes,
         * and 7 for the PA inbox. DataSource's getHomeInboxSms, getHomeOutboxSms and getPAInboxSms
         * pass 1, 2 and 7.
         */
        public final static int TYPE_HS_INBOX = 1;
        public final static int TYPE_HS_OUTBOX = 2;
        public final static int TYPE_HS_FAVBOX = 3;
        
        public final static int TYPE_JS_INBOX = 4;
        public final static int TYPE_JS_OUTBOX = 5;
        public final static int TYPE_JS_FAVBOX = 6;
        
        public final static int TYPE_PA_INBOX = 7;

    }

    /**
     * Discussions per account and class; each entry and any forwarded entry are kept as two
     * separate BLOBs.
     */
    public interface DiscussTable extends BaseColumns {

        public final static String TABLE_NAME = "discuss";

        public final static String ACCOUNT_NAME = "account_name";

        public final static String CLASS_ID = "class_id";
        public final static String DISCUSS = "discuss";
        public final static String FORWARDED_DISCUSS = "forwarded_discuss";

        public final static String CREATE_TABLE_SQL = "create TABLE " + TABLE_NAME + "(" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT," + CLASS_ID + " INTEGER,"
                + DISCUSS + " BLOB," + FORWARDED_DISCUSS + " BLOB);";

        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

    }

    /**
     * Holds account names only, with no uniqueness constraint, so the same name can appear more
     * than once.
     */
    public interface HistoryAccountTable extends BaseColumns {

        public final static String TABLE_NAME = "historyaccounts";

        public final static String ACCOUNT_NAME = "account_name";

        public final static String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT);";

        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

    }

    /**
     * Album payloads per account and class, each held in one BLOB.
     */
    public interface AlbumTable extends BaseColumns {

        public final static String TABLE_NAME = "album";
        public final static String ACCOUNT_NAME = "account_name";

        public final static String CLASS_ID = "class_id";
        public final static String ALBUM = "album";

        public final static String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT," + CLASS_ID + " INTEGER,"
                + ALBUM + " BLOB);";

        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
    }

    public interface SMSNoticeTable extends BaseColumns {

        public final static String TABLE_NAME = "smsnotice";

        public final static String SMSID = "smsid";

        /**
         * The unique constraint on the smsid text stops the same id from being stored twice. The
         * table has no account_name column, so it is shared across accounts.
         */
        public final static String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + SMSID + " text  not null,unique (" + SMSID
                + "));";

        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
    }

    public interface MMSInfoTable extends BaseColumns {

        public final static String TABLE_NAME = "mmsinfo";

        public final static String M_ID = "m_id";
        public final static String M_TITLE = "m_title";
        public final static String M_TIME = "m_time";
        public final static String M_DATE = "m_date";

        /**
         * Every data column is declared not null, and the table has no account column.
         */
        public final static String CREATE_MMSINFO_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " integer primary key autoincrement," + M_ID + " text not null," + M_TITLE
                + " text not null," + M_TIME + " text not null," + M_DATE + " text not null);";
        public final static String DROP_MMSINFO_TABLE_SQL = "drop table if exists " + TABLE_NAME;
    }

    public interface TeacherFNumTable extends BaseColumns {

        public final static String TABLE_NAME = "teacherfnum";
        public final static String ACCOUNT_NAME = "account_name";

        public final static String NUMBER = "number";
        public final static String TEACHERFNUM = "teacherfnum";

        /**
         * The number is kept as an integer column beside the BLOB, so rows can be filtered by it
         * without reading the payload.
         */
        public final static String CREATE_TABLE_SQL = "create TABLE " + TABLE_NAME + "(" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT," + NUMBER + " INTEGER,"
                + TEACHERFNUM + " BLOB);";

        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
    }

    /**
     * Dial groups per account; the id column is the value that p2pdialuser.group_id points to.
     */
    public interface P2pDialGroupTable extends BaseColumns {

        public final static String TABLE_NAME = "p2pdialgroup";
        public final static String ACCOUNT_NAME = "account_name";

        public final static String ID = "id";
        public final static String P2PDIALGROUP = "P2pDialGroup";

        public final static String CREATE_TABLE_SQL = "create TABLE " + TABLE_NAME + "(" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT," + ID + " INTEGER,"
                + P2PDIALGROUP + " BLOB);";

        /**
         * After a dial group row is deleted, removes the p2pdialuser rows whose group_id equals
         * the old row's id. Like the SMS group trigger, it does not match on account_name.
         */
        public final static String CREATE_TRIGGER_GROUP_DELETE = 
        		"create trigger " + "p2pgroup_delete"
                        + " after delete on " + TABLE_NAME + " begin " + " delete from " + P2pDialUserTable.TABLE_NAME
                        + " where " + P2pDialUserTable.GROUP_ID + "=old." + ID + "; end;";

        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
    }

    public interface P2pDialUserTable extends BaseColumns {

        public final static String TABLE_NAME = "p2pdialuser";
        public final static String ACCOUNT_NAME = "account_name";

        public final static String GROUP_ID = "group_id";
        public final static String P2PDIALUSER = "P2pDialUser";

        /**
         * Users are stored as BLOBs and are linked to a group only through group_id.
         */
        public final static String CREATE_TABLE_SQL = "create TABLE " + TABLE_NAME + "(" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT," + GROUP_ID + " INTEGER,"
                + P2PDIALUSER + " BLOB);";

        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

    }

    /**
     * Class-work contact groups per account; the id column is the key that the contact table's
     * group_id refers to.
     */
    public interface ClazzWorkContactGroupTable extends BaseColumns {

        public final static String TABLE_NAME = "clazzwork_contact_group";

        public final static String ACCOUNT_NAME = "account_name";
        public final static String ID = "id";
        public final static String NAME = "name";
        public final static String TYPE = "type";
        public final static String DESC = "desc";
        public final static String ROLE = "role";
        public final static String MEMBER_COUNT = "member_count";

        public final static String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " integer primary key autoincrement," + ACCOUNT_NAME + " TEXT NOT NULL," + ID
                + " INTEGER," + NAME + " TEXT," + TYPE + " TEXT," + DESC + " TEXT," + ROLE + " INTEGER,"
                + MEMBER_COUNT + " INTEGER);";

        /**
         * The same cascade as the SMS group trigger, applied to clazzwork_contact and again
         * matched on group id alone.
         */
        public final static String CREATE_TRIGGER_GROUP_DELETE = 
        		"create trigger " + "clgroup_delete"
                        + " after delete on " + TABLE_NAME + " begin " + " delete from " + ClazzWorkContactTable.TABLE_NAME
                        + " where " + ClazzWorkContactTable.GROUP_ID + "=old." + ID + "; end;";

        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

        public final static int TYPE_HOME = 1;
        public final static int TYPE_JOB = 2;
    }

    public interface ClazzWorkContactTable extends BaseColumns {

        public final static String TABLE_NAME = "clazzwork_contact";

        public final static String ACCOUNT_NAME = "account_name";

        public final static String GROUP_ID = "group_id";

        public final static String ID = "id";

        /**
         * remote_id sits beside id, so each contact carries two outside identifiers in addition to
         * _ID.
         */
        public final static String REMOTEID = "remote_id";

        public final static String NAME = "name";
        public final static String TYPE = "type";

        public final static String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME + " TEXT," + GROUP_ID + " INTEGER,"
                + ID + " INTEGER," + REMOTEID + " INTEGER," + NAME + " TEXT," + TYPE + " INTEGER"+ ");";

        public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

    }

    public interface ResourceConditionTable extends BaseColumns {

        public static final String TABLE_NAME = "resource_condition";

        public final static String ACCOUNT_NAME = "account_name";

        public final static String SELECT_VERSION = "select_version";
        public final static String SELECT_GRADE = "select_grade";

        /**
         * The saved version and grade selection per account; all three data columns are declared
         * not null.
         */
        public final static String CREATE_RESOURCE_CONDITION_TABLE_SQL = "create table " + TABLE_NAME
                + "(" + _ID + " integer primary key autoincrement," + ACCOUNT_NAME + " text not null,"
                + SELECT_VERSION + " text not null," + SELECT_GRADE + " text not null);";

        public final static String DROP_RESOURCE_CONDITION_TABLE_SQL = "drop table if exists " + TABLE_NAME;

    }

    /**
     * Lecture list with no account column, shared by every account; DataSource clears it and
     * inserts into it through its auditorium calls.
     */
    public interface AuditoriumTable extends BaseColumns {

        public static final String TABLE_NAME = "auditorium";

        public final static String ID = "id";

        public final static String TITLE = "title";
        public final static String TIME = "time";
        public final static String ORATOR = "orator";
        public final static String ORATOR_INTRO = "orator_intro";
        public final static String VIDEO_INTRO = "video_intro";
        public final static String VIDEO_URL = "video_url";
        public final static String T_KEY = "t_key";

        /**
         * The id, title and t_key columns are declared not null, so every insert must supply them.
         * The id column is text here, unlike the integer id columns in the other tables.
         */
        public final static String CREATE_AUDITORIUM_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " integer primary key autoincrement," + ID + " text not null," + TITLE + " text not null,"
                + TIME + " text," + ORATOR + " text," + ORATOR_INTRO + " text," + VIDEO_INTRO + " text,"
                + VIDEO_URL + " text," + T_KEY + " integer not null" + ")";

        public final static String DROP_AUDITORIUM_TABLE_SQL = "drop table if exists " + TABLE_NAME;

    }
}
