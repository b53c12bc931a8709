/*
 * Stores and reloads one device's per-account cached school data in SQLite: login accounts, parent
 * and teacher class lists, text messages, two kinds of message contact lists, serialized
 * discussion posts, albums and news items, dial groups, a resource selection, and two lecture
 * listings. The insert methods mostly clear an account's earlier rows and then write new ones with
 * reused compiled statements inside a transaction. The getters turn cursor rows back into data
 * objects. All methods share the single database that SQLiteOpenHelper opens, and the begin,
 * success and end wrappers act on that connection's transaction. Group tables rely on triggers to
 * remove their child rows.
 */
package com.ralsarex.mobile72.ah.datasource.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.Album;
import com.ralsarex.mobile72.ah.data.Auditorium;
import com.ralsarex.mobile72.ah.data.Discuss;
import com.ralsarex.mobile72.ah.data.LocalSmsMeta;
import com.ralsarex.mobile72.ah.data.P2pDialGroup;
import com.ralsarex.mobile72.ah.data.P2pDialUser;
import com.ralsarex.mobile72.ah.data.ParentClass;
import com.ralsarex.mobile72.ah.data.ResourceConditionClass;
import com.ralsarex.mobile72.ah.data.SchoolNews;
import com.ralsarex.mobile72.ah.data.Sms;
import com.ralsarex.mobile72.ah.data.SmsContact;
import com.ralsarex.mobile72.ah.data.SmsContactGroup;
import com.ralsarex.mobile72.ah.data.TeacherClass;
import com.ralsarex.mobile72.ah.data.TeacherFamiliarityNumber;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.data.utils.CursorHelper;
import com.ralsarex.mobile72.ah.utils.SerializableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据库
 */
public class SchoolDB extends SQLiteOpenHelper implements DataSchema {

    /**
     * 构造
     *
     * @param context
     */
    public SchoolDB(Context context) {
        // DATABASE_NAME and DATABASE_VERSION come from the DataSchema interface. The null argument
        // selects the default cursor factory. SQLiteOpenHelper opens or creates the file only on
        // the first getWritableDatabase or getReadableDatabase call, and onCreate or onUpgrade
        // runs at that point.
        super(context, DATABASE_NAME,null, DATABASE_VERSION);
    }

    /*
     * 参数db是已打开的数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // account_name is unique, so each login name has one row. The account_insert trigger
        // created next runs before every insert into this table and sets flag_is_default to 0 on
        // all existing rows. After an insert, only the new row's own flag_is_default value can
        // mark a default. The last_sync_* columns hold the long values written by
        // updateAccountSyncTime.
        db.execSQL("create table account("
                + "_id integer primary key autoincrement," + "account_name text not null," + "account_password text,"+ "xxt_access_token text,"+ "sq_access_token text,"
                + "user_id integer," + "user_name text," + "user_type integer," +"flag_is_default integer," + "last_login_date integer,"
                + "current_class_id integer," + "current_class_name text,"
                + "last_sync_teacher_class_date integer,"// 上次同步老师分班信息日期
                + "last_sync_home_sms_contact integer," //上次同步家校联系人的日期
                + "last_sync_job_sms_contact integer,"  //上次同步工作圈联系人日期
                + "remember integer,"
                + "im_token text,"
                + "im_id integer," //im_id
                + "unique (account_name));");//添加唯一限制
        //添加触发器
        db.execSQL("create trigger account_insert before insert on account " +
                "begin " +
                "update account set flag_is_default = 0 where flag_is_default = 1; end;");

        // parent_class has no unique constraint. insertParentClass keeps it consistent by removing
        // all of an account's rows before writing the new list. id and name hold the child's id
        // and name, as getParentClass maps them to setChildId and setChildName.
        db.execSQL("create table parent_class("
                + "_id integer primary key autoincrement,"
                + "account_name text," + "id integer," + "name text,"
                + "class_id integer," + "class_name text);");

        // One row per class a teacher account teaches. All three data columns are NOT NULL, so
        // insertTeacherClass rejects a class with a null name at insert time.
        db.execSQL("create table teacher_class("
                        + "_id integer primary key autoincrement,"
                        + "account_name text not null,"
                        + "class_id integer not null,"
                        + "class_name text not null);"
        );

        // insertSms and clearSms treat account_name, sms_box_type, sms_month and sms_type together
        // as the key of a stored page of messages. sms_flag_read and sms_flag_favorite are not set
        // by insertSms, so they stay NULL for every row it writes.
        db.execSQL("create table sms(" + "_id integer primary key autoincrement,"
                + "account_name text not null,"
                + "sms_id integer," // 短信id
                + "sms_type integer," // 类型
                + "sms_box_type integer," //（收件箱、发件箱）
                + "sms_content text," // 内容
                + "sms_timestamp text," // 时间
                + "sms_receiver_name text," //接收者名称(老师或者家长name)
                + "sms_sender_id integer,"//发件者id
                + "sms_sender_name text,"//发件者名字
                + "sms_student_id integer," // 学生id
                + "sms_flag_read INTEGER," // 是否已读
                + "sms_flag_favorite INTEGER,"
                + "sms_month text);");

        // contact_type keeps the home-school list and the work-circle list of one account apart in
        // the same table. id is the group id supplied by the caller and is not unique, which is
        // why the getters remove duplicate groups by id.
        db.execSQL("create table sms_contact_group("
                + "_id integer primary key autoincrement,"
                + "account_name TEXT NOT NULL,"
                + "id INTEGER,"
                + "name TEXT," + "member_count INTEGER,"
                + "contact_type integer"
                + ");");

        // Each contact row carries the id of its group in group_id and repeats account_name, so
        // lookups and the group_delete trigger can match on both. One contact id may appear in
        // several groups.
        db.execSQL("CREATE TABLE sms_contact("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account_name TEXT,group_id INTEGER," + "id INTEGER,"
                + "name TEXT," + "province TEXT," + "telphone TEXT,"
                + "order_state INTEGER,"
                + "order_desc TEXT,"
                + "is_public INTEGER,"
                + "user_type INTEGER"
                + ");");

        // Contacts are tied to their group only through group_id, and this trigger removes them
        // when the group row is deleted. insertSmsContact clears old contacts only through it. It
        // matches on group_id and account_name, not on contact_type.
        db.execSQL("create trigger group_delete after delete on sms_contact_group "
                + "begin "
                + " delete from sms_contact where group_id=old.id and account_name=old.account_name; "
                + "end;");

        // Both BLOB columns hold byte arrays made by SerializableUtils.toByteArray, and only
        // Discuss.fromCursor turns them back into objects. For that reason the content cannot be
        // filtered in SQL. Rows are found only by account and class.
        db.execSQL("create TABLE discuss("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "account_name TEXT,"//accountname
                        + "class_id INTEGER," // classid
                        + "discuss BLOB," // discuss
                        + "forwarded_discuss BLOB);"
        );

        // Each row holds one serialized Album for an account's class. The album is stored whole,
        // with no other columns to query by.
        db.execSQL("create table album(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "account_name TEXT," + "class_id INTEGER,"
                    + "album BLOB);"
        );

        // News rows are keyed only by account, not by class, so insertSchoolNews with append false
        // replaces an account's entire news list.
        db.execSQL("create table schoolnews(" +
                   "_id INTEGER PRIMARY KEY AUTOINCREMENT,"  + "account_name TEXT,"
                    + "school_news BLOB);"
        );

        // number is stored next to the serialized object so that deleteTeacherFamiliarityNumber
        // can remove one entry by its number without deserializing the blob.
        db.execSQL("create TABLE teacherfnum(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "account_name TEXT,"
                        + "number INTEGER," + "teacherfnum BLOB);"
        );

        // id holds the group id from P2pDialGroup.getGroup_id, and it is the value
        // p2pdialuser.group_id points at. The rest of the group is kept only as a serialized blob.
        db.execSQL("create TABLE p2pdialgroup(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "account_name TEXT,"
                        + "id INTEGER," + "P2pDialGroup BLOB);"
        );

        // Users are linked to their group only by group_id and account_name.
        // getP2pDialUsersByGroupId reads them by those two columns.
        db.execSQL("create TABLE p2pdialuser(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT,"  + "account_name TEXT,"
                        + "group_id INTEGER," + "P2pDialUser BLOB);"
        );

        // Dial users are removed through this trigger when their group is deleted, matched on
        // group_id and account_name. insertP2pDialGroup relies on it instead of deleting users itself.
        db.execSQL("create trigger p2pgroup_delete after delete on p2pdialgroup "
                + "begin "
                + " delete from p2pdialuser where group_id=old.id and account_name=old.account_name; "
                + "end;");

        // insertResourceCondition deletes before it writes, so the table holds at most one row per
        // account. All three data columns are NOT NULL. getResourceConditionClass reads them by
        // position, so the column order here must not change.
        db.execSQL("create table resource_condition("
                + "_id integer primary key autoincrement,"
                + "account_name text not null,"
                + "select_version text not null,"
                + "select_grade text not null);"
        );
        // desc and role are declared but insertContacts never fills them. type is TEXT even though
        // the value written comes from a number converted with String.valueOf.
        db.execSQL("create table clazzwork_contact_group("
                + "_id integer primary key autoincrement,"
                + "account_name TEXT NOT NULL,"
                + "id INTEGER,"
                + "name TEXT,type TEXT,desc TEXT,role INTEGER,member_count INTEGER);"
        );
        // id is the contact's id within this data and remote_id a second identifier. Both are
        // stored as given. getContactById looks rows up by id and account only.
        db.execSQL("CREATE TABLE clazzwork_contact("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account_name TEXT,group_id INTEGER," + "id INTEGER,"
                + "remote_id INTEGER,name TEXT,type INTEGER);"
        );
        // Work contacts are removed through this trigger when their group is deleted, matched on
        // group_id and account_name. insertContacts relies on it.
        db.execSQL("create trigger clgroup_delete after delete on clazzwork_contact_group "
                + "begin "
                + " delete from clazzwork_contact where group_id=old.id and account_name=old.account_name; "
                + "end;");


        // The unique constraint on smsid means a second row with the same smsid is rejected with a
        // constraint conflict.
        db.execSQL("CREATE TABLE smsnotice(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "smsid text  not null,"+
                "unique (smsid));"
        );

        // The table has no account_name column, so its rows are shared by every account on the
        // device. t_key separates the two listings: insertAuditoriumAction writes 0 and
        // insertAuditoriumProAction writes 1. id and title are NOT NULL.
        db.execSQL("create table auditorium("// t_key: 0 最新通告, 1 最新通告Pro
                +"_id integer primary key autoincrement,id text not null,title text not null,time text,orator text,"
                +"orator_intro text,video_intro text,video_url text,t_key integer not null)"
        );
    }

    /*
     * 升级时删除所有表（包括account）后重建
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, whatever oldVersion is, drops every table including account and then
        // rebuilds the schema empty. Stored logins, tokens and all cached data are lost. The drop
        // must come first because the CREATE statements in onCreate have no IF NOT EXISTS and
        // would fail on existing tables.
        deleteAllTable(db);
    	onCreate(db);
    }
    /**
     * Each DROP uses IF EXISTS, so this works against a database where only some tables exist. In
     * SQLite, dropping a table also drops the triggers defined on it, so the three group triggers
     * disappear with their tables.
     */
    private void deleteAllTableExceptAccount(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS parent_class");
        db.execSQL("DROP TABLE IF EXISTS teacher_class");
        db.execSQL("DROP TABLE IF EXISTS sms");
        db.execSQL("DROP TABLE IF EXISTS sms_contact_group");
        db.execSQL("DROP TABLE IF EXISTS sms_contact");
        db.execSQL("DROP TABLE IF EXISTS discuss");
        db.execSQL("DROP TABLE IF EXISTS album");
        db.execSQL("DROP TABLE IF EXISTS schoolnews");
        db.execSQL("DROP TABLE IF EXISTS teacherfnum");
        db.execSQL("DROP TABLE IF EXISTS p2pdialgroup");
        db.execSQL("DROP TABLE IF EXISTS p2pdialuser");
        db.execSQL("DROP TABLE IF EXISTS resource_condition");
        db.execSQL("DROP TABLE IF EXISTS clazzwork_contact_group");
        db.execSQL("DROP TABLE IF EXISTS clazzwork_contact");
        db.execSQL("DROP TABLE IF EXISTS smsnotice");
        db.execSQL("DROP TABLE IF EXISTS resource_condition");
        db.execSQL("drop table if exists auditorium");

    }
    /**
     * The account table is dropped first, then every other table through
     * deleteAllTableExceptAccount. onCreate rebuilds them all afterwards.
     */
    private void deleteAllTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS account");
        deleteAllTableExceptAccount(db);
    }

    // ////////////////////////////////////////////////////////////
    // 事务
    // ////////////////////////////////////////////////////////////
    public void beginTransaction() {
        // Transactions belong to the writable database connection, so every beginTransaction must
        // be paired with endTransaction on every path, which is why the callers use finally. In
        // Android, a begin inside an already open transaction nests into it. If the inner block
        // ends without setTransactionSuccessful, the whole outer transaction rolls back.
        getWritableDatabase().beginTransaction();
    }

    public void endTransaction() {
        // Commits the transaction if setTransactionSuccessful was called since the matching begin.
        // Otherwise it rolls the transaction back.
        getWritableDatabase().endTransaction();
    }

    public void setTransactionSuccessful() {
        // Only marks the transaction as successful. Nothing is committed until endTransaction
        // runs.
        getWritableDatabase().setTransactionSuccessful();
    }

    // ////////////////////////////////////////////////////////////

    /**
     * 更新
     *
     * @param table  表名
     * @param values 数据
     * @param where  条件
     * @param args   参数
     * @return 更新行数
     */
    protected int update(String table, ContentValues values, String where, String[] args) {
        // Any exception is printed and swallowed, and the result then stays 0, so a caller cannot
        // tell a failure from an update that matched no rows. When a caller already holds a
        // transaction, this one nests inside it.
        int n = 0;
        try {
            beginTransaction();
            n = getWritableDatabase().update(table, values, where, args);
            setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
        return n;
    }

    /**
     * 插入
     *
     * @param table  表名
     * @param values 数据
     * @return 插入行Id
     */
    protected long insert(String table, ContentValues values) {
        // SQLiteDatabase.insert reports a failed insert, such as a constraint conflict, by
        // returning -1 rather than throwing. So -1 means the row was rejected, and 0 is returned
        // only when an exception was thrown and swallowed here.
        long id = 0;
        try {
            beginTransaction();
            id = getWritableDatabase().insert(table, null, values);
            setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
        return id;
    }

    /**
     * 查询
     *
     * @param table         表名
     * @param columns       列名数组
     * @param selection     条件
     * @param selectionArgs 参数
     * @param groupBy       分组
     * @param having        分组条件
     * @param orderBy       排序
     * @param limit         限制
     * @return 行游标
     */
    protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                           String groupBy, String having, String orderBy, String limit) {
        // The caller owns the returned cursor and must close it. It is opened on the readable
        // database and not wrapped in a transaction.
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * 删除
     *
     * @param table 表名
     * @param where 条件
     * @param args  参数
     * @return 删除行数
     */
    protected int delete(String table, String where, String[] args) {
        // When this is used on sms_contact_group, p2pdialgroup or clazzwork_contact_group, the
        // delete triggers also remove the matching child rows inside this same transaction. The
        // count returned covers only the named table.
        int n = 0;
        try {
            beginTransaction();
            n = getWritableDatabase().delete(table, where, args);
            setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
        return n;
    }

    /* 账号管理 */
    // ////////////////////////////////////////////////////////////

    /**
     * 新增账号,如果已存在就覆盖
     * @param cv
     * @return
     */
    public long replaceAccount(ContentValues cv){
        // The result is whatever DBUtils.replaceValues returns. If that write inserts into
        // account, the account_insert trigger clears flag_is_default on the other rows, so the
        // flag in cv decides whether this account becomes the default.
        return DBUtils.replaceValues(getWritableDatabase(), "account", cv);
    }

    /**
     * 设置缺省账号
     *
     * @param accountName 账号名
     * @param isDefault   是否缺省
     * @return 更新行数
     */
    public int setDefaultAccount(String accountName, boolean isDefault) {
        // An UPDATE does not fire the insert trigger, so setting true here leaves other rows
        // flagged. To keep a single default, call clearDefaultAccount first. Otherwise
        // getDefaultAccount sees several flagged rows and returns null.
        int isDefaultVal = isDefault?AccountTable.FLAG_IS_DEFAULT_ACCOUNT:AccountTable.FLAG_NOT_DEFAULT_ACCOUNT;

        ContentValues values = new ContentValues();
        values.put("flag_is_default", isDefaultVal);

        return update("account", values, "account_name=?", new String[]{accountName});
    }

    /**
     * 清除缺省账号
     *
     * @return 操作行数
     */
    public int clearDefaultAccount(){
        ContentValues values = new ContentValues();
        values.put("flag_is_default", AccountTable.FLAG_NOT_DEFAULT_ACCOUNT);

        // With a null where clause, every account row is set to not-default. The returned count is
        // the number of accounts.
        return update("account", values, null, null);
    }
    /**
     * 删除账号
     *
     * @param accountName 账号名
     * @return 删除行数
     */
    public int deleteAccount(String accountName){
        // Only the account row is removed. Rows with the same account_name in the other tables
        // remain until the matching delete methods further down are called.
        return delete("account", "account_name=?", new String[]{accountName});
    }

    /**
     * 更新社区access token
     * @param accountName
     * @param accessToken
     */
    public void updateSheQuAccessToken(String accountName, String accessToken) {
        ContentValues cv = new ContentValues();
        cv.put("sq_access_token", accessToken);
        // This uses the database directly, without the update wrapper, so no transaction is opened
        // here and an exception reaches the caller. The updated row count is discarded.
        getWritableDatabase().update("account", cv, "account_name=?", new String[]{accountName});
    }

    /**
     * 更新账号上次同步老师分班信息的时间
     * @param accountName
     * @param lastSyncTime
     * @return
     */
    public int updateAccountSyncTeacherClassTime(String accountName, long lastSyncTime){
        return updateAccountSyncTime(accountName,"last_sync_teacher_class_date",lastSyncTime);
    }

    /**
     * 更新账号上次同步家校联系人的时间
     * @param accountName
     * @param lastSyncTime
     * @return
     */
    public int updateAccountSyncHSContactTime(String accountName, long lastSyncTime){
        return updateAccountSyncTime(accountName,"last_sync_home_sms_contact",lastSyncTime);
    }

    /**
     * 更新账号上次同步工作圈联系人的时间
     * @param accountName
     * @param lastSyncTime
     * @return
     */
    public int updateAccountSyncJSContactTime(String accountName, long lastSyncTime){
        return updateAccountSyncTime(accountName,"last_sync_job_sms_contact",lastSyncTime);
    }

    /**
     * syncWhat becomes the ContentValues key, so it must be an exact column name of account. The
     * three public methods above pass last_sync_teacher_class_date, last_sync_home_sms_contact and
     * last_sync_job_sms_contact.
     */
    private int updateAccountSyncTime(String accountName, String syncWhat, long time){
        ContentValues values = new ContentValues();
        values.put(syncWhat,time);
        return update("account",values,"account_name=?",new String[]{accountName});
    }


    /**
     * 获取所有账号
     *
     * @return 账号
     */
    public Account[] getAccounts() {
        // The indexes 0, 1 and 2 below follow this projection order, not the table order. Fields
        // of Account that are not in the projection keep their defaults. With no rows, size is 0,
        // the loop is skipped and an empty array is returned.
        Cursor cursor = getReadableDatabase().query("account",
                new String[] { "account_name", "account_password","remember"},
                null, null, null, null,	null);
        int size = cursor.getCount();
        Account [] accounts = new Account[size];
        cursor.moveToFirst();
        for (int i = 0; i < size; i++){
            accounts[i] = new Account();
            accounts[i].setAccountName(cursor.getString(0));
            accounts[i].setAccountPassword(cursor.getString(1));
            accounts[i].setRemember(cursor.getInt(2));
            cursor.moveToNext();
        }
        cursor.close();
          return accounts;
    }

    /**
    * 获取缺省账号
    *
    * @return 账号
    */
   public Account getDefaultAccount() {
	   Account account = null;
	   // Every column is fetched so that Account.fromCursor can read whatever it needs from the
	   // row.
	   Cursor cursor = getReadableDatabase().query("account", null, "flag_is_default = ?",
                new String[]{String.valueOf(AccountTable.FLAG_IS_DEFAULT_ACCOUNT)},null, null, null);
       int rowCount = cursor.getCount();
       if (cursor.moveToFirst()) {
           // An account is built only when exactly one row is flagged. If two rows are flagged,
           // rowCount is 2 and the method returns null, the same as when none is flagged.
           if (rowCount == 1) {
               account = Account.fromCursor(cursor);
               String accountName = account.getAccountName();
               // The class lists come from two more queries keyed by the same account name, run
               // after the account row has been read.
               account.setTeacherClass(getTeacherClass(accountName));
               account.setParentClass(getParentClass(accountName));
               cursor.close();
           } else {
               cursor.close();
           }
	   }

       return account;
   }
    /* 家长数据表操作 */

    /**
     * 获取家长班级
     *
     * @param accountName
     *            账号名
     * @return 班级
     */
    public ParentClass[] getParentClass(String accountName) {
        // The cursor indexes 0 to 3 in the loop refer to id, name, class_id and class_name in this
        // projection order. An account with no rows yields an empty array.
        Cursor cursor = getReadableDatabase().query("parent_class", new String[] {
                        "id", "name", "class_id", "class_name" }, "account_name = ?",
                new String[] { accountName }, null, null, null);
        int size = cursor.getCount();
        ParentClass[] pcs = new ParentClass[size];
        cursor.moveToFirst();

        for (int i = 0; i < size; i++) {
            pcs[i] = new ParentClass();
            pcs[i].setChildId(cursor.getLong(0));
            pcs[i].setChildName(cursor.getString(1));
            pcs[i].setClassId(cursor.getLong(2));
            pcs[i].setClassName(cursor.getString(3));
            cursor.moveToNext();
        }
        cursor.close();

        return pcs;
    }

    /**
     * 获取老师班级
     *
     * @param accountName 账号名
     * @return 班级
     */
    public TeacherClass[] getTeacherClass(String accountName) {
	    // Index 0 is class_id and index 1 is class_name, following this projection. No rows gives
	    // a zero-length array.
	    Cursor cursor = getReadableDatabase().query("teacher_class",
                new String[]{"class_id","class_name"},
                "account_name = ?",	new String[] { accountName }, null, null,null);
        int size = cursor.getCount();
        TeacherClass[] tcs = new TeacherClass[size];
        cursor.moveToFirst();

        for (int i = 0; i < size; i++) {
            tcs[i] = new TeacherClass();
            tcs[i].setId(cursor.getLong(0));
            tcs[i].setName(cursor.getString(1));

            cursor.moveToNext();
        }
        cursor.close();

        return tcs;
    }

    /**
     * 新增班级(家长)
     * 在insertParentClass方法中在加入数据前把之前存的数据删除
     */
    public void insertParentClass(String accountName, List<ParentClass> classes) {
    	// The account's earlier rows are removed first, so the table ends up holding only the
    	// given list. This delete is issued straight to the writable database before
    	// beginTransaction.
    	getWritableDatabase().delete("parent_class", "account_name=?", new String[] { accountName });
        try {
            beginTransaction();
            String sql = "insert into parent_class(account_name,id,name,class_id,class_name) values (?,?,?,?,?)";
            // One compiled statement is reused for every row. Each bind overwrites the previous
            // row's values at the same position before execute runs. bindString rejects null, so
            // child and class names must not be null.
            SQLiteStatement stmt = getWritableDatabase().compileStatement(sql);
            for (int i = 0, count = classes.size(); i < count; i++) {
                ParentClass pClass = classes.get(i);
                stmt.bindString(1, accountName);
                stmt.bindLong(2, pClass.getChildId());
                stmt.bindString(3, pClass.getChildName());
                stmt.bindLong(4, pClass.getClassId());
                stmt.bindString(5, pClass.getClassName());
                stmt.execute();
            }
            stmt.close();
            setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
    }


    /* 老师数据表操作 */
    /**
     * 新增(老师所带班级)
     * 在insertTeacherClass 方法中在加入数据前把之前存的数据删除
     * @param classes
     * @return 成功与否
     */
    public boolean insertTeacherClass(String accountName, List<TeacherClass> classes) {
        // The account's earlier classes are removed before the new list is written, so repeated
        // calls replace the list rather than adding to it.
        getWritableDatabase().delete("teacher_class","account_name=?", new String[] { accountName });
        try {
            beginTransaction();
            String sql = "insert into teacher_class(account_name,class_id,class_name) values (?,?,?)";
            SQLiteStatement stmt = getWritableDatabase().compileStatement(sql);

            for (int i = 0, count = classes.size(); i < count; i++) {
                int p = 1;
                TeacherClass clazz = classes.get(i);
                stmt.bindString(p++, accountName);
                stmt.bindLong(p++,clazz.getId());
                stmt.bindString(p++,clazz.getName());
                stmt.execute();
            }
            stmt.close();
            setTransactionSuccessful();
            // true is returned only after the success mark. A SQLException is printed, the
            // transaction rolls back in finally, and the method returns false.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
        return false;
    }



    /**
     * 新增(家校互动联系人)
     *
     * @param accountName  帐号id
     *
     * @param groupList 组集合
     * @return 成功与否
     */
    public boolean insertHomeSmsContact(String accountName, List<SmsContactGroup> groupList) {
        // Passes the home-school type constant, so only that account's home groups, and through
        // the trigger their contacts, are replaced.
        return insertSmsContact(accountName, SmsContactGroupTable.TYPE_HOME, groupList);
    }

    /**
     * 新增(工作圈联系人)
     *
     * @param accountName  帐号id
     *
     * @param groupList 组集合
     * @return 成功与否
     */
    public boolean insertJobSmsContact(String accountName, List<SmsContactGroup> groupList) {
        // Same as insertHomeSmsContact but for the work-circle type. The home lists of the same
        // account are not part of this delete.
        return insertSmsContact(accountName, SmsContactGroupTable.TYPE_JOB, groupList);
    }

    /**
     * 新增联系人
     * sql1:存组 sql2:存二级联系人
     * @param accountName
     *
     * @param contactType 联系人类型，1 家校互动，2 工作圈
     * @param groupList 组集合
     * @return 成功与否
     */
    private boolean insertSmsContact(String accountName, int contactType, List<SmsContactGroup> groupList) {
        String sql1 = "insert into sms_contact_group(account_name,id,name,member_count,contact_type) values (?,?,?,?,?)";
        String sql2 = "insert into sms_contact(account_name,group_id,id,name,province,telphone,order_state,order_desc,is_public,user_type) values (?,?,?,?,?,?,?,?,?,?)";
        try {
            beginTransaction();
            // The delete runs inside the transaction, so a failure later in the loop rolls back
            // both the removed groups and the contacts the group_delete trigger removed with them.
            getWritableDatabase().delete("sms_contact_group", "account_name=? and contact_type = ?", new String[]{accountName, String.valueOf(contactType)});

            SQLiteStatement cgStmt = getWritableDatabase().compileStatement(sql1);
            SQLiteStatement cStmt = getWritableDatabase().compileStatement(sql2);

            // For each group, the group row is written first and then its contacts. Each contact
            // gets cg.getId() as group_id, which is the link the getters and the trigger use.
            // getContact must return a non-null list, and every bound string must be non-null.
            for (int i = 0, count1 = groupList.size(); i < count1; i++) {
                int p = 1;
                SmsContactGroup cg = groupList.get(i);
                cgStmt.bindString(p++, accountName);
                cgStmt.bindLong(p++, cg.getId());
                cgStmt.bindString(p++, cg.getName());
                cgStmt.bindLong(p++, cg.getMemberNum());
                cgStmt.bindLong(p++, contactType);
                cgStmt.execute();

                List<SmsContact> scList = cg.getContact();
                for (int j = 0, count2 = scList.size(); j < count2; j++) {
                    p = 1;
                    SmsContact contact = scList.get(j);
                    cStmt.bindString(p++, accountName);
                    cStmt.bindLong(p++, cg.getId());
                    cStmt.bindLong(p++, contact.getId());
                    cStmt.bindString(p++, contact.getName());
                    cStmt.bindString(p++, contact.getProvince());
                    cStmt.bindString(p++, contact.getTelphone());
                    cStmt.bindLong(p++, contact.getOrderStatus());
                    cStmt.bindString(p++, contact.getOrderDes());
                    cStmt.bindLong(p++, contact.getIs_public());
                    cStmt.bindLong(p++, contact.getUser_type());
                    cStmt.execute();
                }
            }
            cgStmt.close();
            cStmt.close();

            setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }

        return false;
    }

    /**
     * 获取家校互动联系人组
     *
     * @param onlyGroup
     *            是否只查询联系人组
     * @return 联系人组
     */
    public List<SmsContactGroup> getHomeSmsContactGroups(String accountName, boolean onlyGroup) {
        // Loads home-school groups. With onlyGroup true, the contact lists are left as
        // SmsContactGroup.fromCursorHelper sets them.
        return getSmsContactGroups(accountName, SmsContactGroupTable.TYPE_HOME, onlyGroup);
    }
    public List<SmsContactGroup> getHomeSmsContactGroups(String accountName, boolean onlyGroup, int user) {
        // Like the two-argument form, but when contacts are loaded, only those whose user_type
        // equals user are attached to each group.
        return getSmsContactGroups(accountName, SmsContactGroupTable.TYPE_HOME, onlyGroup, user);
    }

    /**
     * 获取工作圈联系人组
     *
     * @param onlyGroup
     *            是否只查询联系人组
     * @return 联系人组
     */
    public List<SmsContactGroup> getJobSmsContactGroups(String accountName, boolean onlyGroup) {
        return getSmsContactGroups(accountName, SmsContactGroupTable.TYPE_JOB, onlyGroup);
    }

    /**
     * 获取联系人组
     *
     * @param accountName
     * @param contactType 联系人类型，1 家校互动，2 工作圈
     * @param onlyGroup 是否只查询联系人组
     * @return 联系人组
     */
    private List<SmsContactGroup> getSmsContactGroups(String accountName, int contactType, boolean onlyGroup) {
        // Groups are filtered by account and type. The cursor is walked once and each row becomes
        // a group through CursorHelper.
        Cursor c = query("sms_contact_group", null, "account_name=? and contact_type = ?", new String[]{accountName, String.valueOf(contactType)}, null, null, null, null);
        int rows = c.getCount();
        c.moveToFirst();
        List<SmsContactGroup> cgList = new ArrayList<SmsContactGroup>();
        /*
        * 通过set去掉id重复的group
        * */
        Set<Long> ids = new HashSet<Long>();
        for (int i = 0; i < rows; i++) {
            // When onlyGroup is false, contacts are fetched before the duplicate check, so a
            // repeated group id still costs a query even though that group is then dropped.
            SmsContactGroup cg = SmsContactGroup.fromCursorHelper(new CursorHelper(c));
            if (!onlyGroup) {
                cg.setContact(getSmsContactsByGroup(accountName, cg.getId()));
            }
            //是否包含过这个groupid，如无无再次加入列表中
            if (!ids.contains(cg.getId())) {
                cgList.add(cg);
                ids.add(cg.getId());
            }
            c.moveToNext();
        }
        c.close();

        return cgList;
    }
    /**
     * Same walk as the three-argument version. The difference is that the user argument is passed
     * to the contact lookup. A group is kept even when none of its contacts has that user_type;
     * its contact list is then empty.
     */
    private List<SmsContactGroup> getSmsContactGroups(String accountName, int contactType, boolean onlyGroup, int user) {
        Cursor c = query("sms_contact_group", null, "account_name=? and contact_type = ?", new String[]{accountName, String.valueOf(contactType)}, null, null, null, null);
        int rows = c.getCount();
        c.moveToFirst();
        List<SmsContactGroup> cgList = new ArrayList<SmsContactGroup>();
        /*
        * 通过set去掉id重复的group
        * */
        Set<Long> ids = new HashSet<Long>();
        for (int i = 0; i < rows; i++) {
            SmsContactGroup cg = SmsContactGroup.fromCursorHelper(new CursorHelper(c));
            if (!onlyGroup) {
                cg.setContact(getSmsContactsByGroup(accountName, cg.getId(), user));
            }
            //是否包含过这个groupid，如无无再次加入列表中
            if (!ids.contains(cg.getId())) {
                cgList.add(cg);
                ids.add(cg.getId());
            }
            c.moveToNext();
        }
        c.close();

        return cgList;
    }

    /**
     * 通过组id查询联系人
     *
     * @param groupId
     *            组id
     * @return 联系人
     */
    private List<SmsContact> getSmsContactsByGroup(String accountName, long groupId) {
        // Contacts are matched on both account and group id. A map keyed by the contact id as a
        // string keeps only the first row for each id. Three rows with ids 1, 2, 1 give two
        // contacts.
        Cursor c = query("sms_contact", null, "account_name=? and group_id=?", new String[] {accountName, String.valueOf(groupId) }, null, null, null, null);
        int rows = c.getCount();
        c.moveToFirst();
        HashMap<String, String> usedSms = new HashMap<String, String>();
        List<SmsContact> smsContactList = new ArrayList<SmsContact>(rows);
        for (int i = 0; i < rows; i++) {
            SmsContact smsContact = SmsContact.fromCursorHelper(new CursorHelper(c));
            if (!usedSms.containsKey(String.valueOf(smsContact.getId()))) {
                usedSms.put(String.valueOf(smsContact.getId()), String.valueOf(smsContact.getId()));
                smsContactList.add(smsContact);
            }
            c.moveToNext();
        }
        // 关闭游标，释放资源
        c.close();
        return smsContactList;
    }
    private List<SmsContact> getSmsContactsByGroup(String accountName, long groupId, int user) {
        // Adds user_type to the filter, with the same first-wins removal of duplicates by contact
        // id.
        Cursor c = query("sms_contact", null, "account_name=? and group_id=? and user_type=?", new String[] {accountName, String.valueOf(groupId), String.valueOf(user) }, null, null, null, null);
        int rows = c.getCount();
        c.moveToFirst();
        HashMap<String, String> usedSms = new HashMap<String, String>();
        List<SmsContact> smsContactList = new ArrayList<SmsContact>(rows);
        for (int i = 0; i < rows; i++) {
            SmsContact smsContact = SmsContact.fromCursorHelper(new CursorHelper(c));
            if (!usedSms.containsKey(String.valueOf(smsContact.getId()))) {
                usedSms.put(String.valueOf(smsContact.getId()), String.valueOf(smsContact.getId()));
                smsContactList.add(smsContact);
            }
            c.moveToNext();
        }
        // 关闭游标，释放资源
        c.close();
        return smsContactList;
    }

    /**
     * Home-school groups that have at least one contact with a phone and the given user_type.
     */
    public List<SmsContactGroup> getHomeSmsContactGroupsWithTel(String accountName, boolean onlyGroup, int user) {
        return getSmsContactGroupsWithTel(accountName, SmsContactGroupTable.TYPE_HOME, onlyGroup, user);
    }
    /**
     * Home-school groups that have at least one contact with a phone, of any user_type.
     */
    public List<SmsContactGroup> getHomeSmsContactGroupsWithTel(String accountName, boolean onlyGroup) {
        return getSmsContactGroupsWithTel(accountName, SmsContactGroupTable.TYPE_HOME, onlyGroup);
    }
    public List<SmsContactGroup> getJobSmsContactGroupsWithTel(String accountName, boolean onlyGroup){
        // Work-circle groups are always filtered here with user_type 1, through the four-argument
        // private method.
        return getSmsContactGroupsWithTel(accountName, SmsContactGroupTable.TYPE_JOB, onlyGroup, 1);
    }
    private List<SmsContactGroup> getSmsContactGroupsWithTel(String accountName, int contactType, boolean onlyGroup) {
        Cursor c = query("sms_contact_group", null, "account_name=? and contact_type = ? ", new String[]{accountName, String.valueOf(contactType)}, null, null, null, null);
        int rows = c.getCount();
        c.moveToFirst();
        List<SmsContactGroup> cgList = new ArrayList<SmsContactGroup>();
        Set<Long> ids = new HashSet<Long>();

        for (int i = 0; i < rows; i++) {
            SmsContactGroup cg = SmsContactGroup.fromCursorHelper(new CursorHelper(c));
            // Contacts are queried for every group, even when onlyGroup is true, because the
            // result decides whether the group is kept at all.
            List<SmsContact> cs = getSmsContactsWithTelAndAccountNameByGroup(cg.getId(), accountName);
            // A group with no remaining contact that has a phone is left out of the result
            // entirely. So onlyGroup true still returns only groups that have such contacts, just
            // without the lists attached.
            if (cs.size() > 0) {
                if (!onlyGroup) {
                    cg.setContact(cs);
                }
                //是否包含过这个groupid，如无无再次加入列表中
                if (!ids.contains(cg.getId())) {
                    cgList.add(cg);
                    ids.add(cg.getId());
                }
            }
            c.moveToNext();
        }
        c.close();

        return cgList;
    }
    private List<SmsContactGroup> getSmsContactGroupsWithTel(String accountName, int contactType, boolean onlyGroup, int user) {
        // Same as the three-argument version, except that the contact lookup also filters on
        // user_type, so a group is kept only if some contact with that type has a phone.
        Cursor c = query("sms_contact_group", null, "account_name=? and contact_type = ? ", new String[]{accountName, String.valueOf(contactType)}, null, null, null, null);
        int rows = c.getCount();
        c.moveToFirst();
        List<SmsContactGroup> cgList = new ArrayList<SmsContactGroup>();
        Set<Long> ids = new HashSet<Long>();

        for (int i = 0; i < rows; i++) {
            SmsContactGroup cg = SmsContactGroup.fromCursorHelper(new CursorHelper(c));
            List<SmsContact> cs = getSmsContactsWithTelAndAccountNameByGroup(cg.getId(), accountName, user);
            if (cs.size() > 0) {
                if (!onlyGroup) {
                    cg.setContact(cs);
                }
                //是否包含过这个groupid，如无无再次加入列表中
                if (!ids.contains(cg.getId())) {
                    cgList.add(cg);
                    ids.add(cg.getId());
                }
            }
            c.moveToNext();
        }
        c.close();

        return cgList;
    }

    private List<SmsContact> getSmsContactsWithTelAndAccountNameByGroup(long groupId, String accountName) {
        // Rows whose phone is SQL NULL or the literal text null are excluded. An empty string is
        // kept. Duplicates are removed by name, not by id: two rows named Li with different phones
        // give only the first, in cursor order.
        Cursor c = query("sms_contact", null, "group_id=? and telphone!=? and account_name=? and telphone is not null ", new String[] { String.valueOf(groupId), "null", accountName }, null, null, null, null);
        HashMap<String, String> usedSms = new HashMap<String, String>();
        int rows = c.getCount();
        c.moveToFirst();
        List<SmsContact> smsContactList = new ArrayList<SmsContact>(rows);
        for (int i = 0; i < rows; i++) {
            SmsContact smsContact = SmsContact.fromCursorHelper(new CursorHelper(c));
            if (!usedSms.containsKey(smsContact.getName())) {
                usedSms.put(smsContact.getName(), smsContact.getName());
                smsContactList.add(smsContact);
            }
            c.moveToNext();
        }
        // 关闭游标，释放资源
        c.close();
        return smsContactList;
    }
    private List<SmsContact> getSmsContactsWithTelAndAccountNameByGroup(long groupId, String accountName, int user) {
        // The same filtering and first-wins removal of duplicates by name, with an added user_type
        // condition on the contacts.
        Cursor c = query("sms_contact", null, "group_id=? and telphone!=? and account_name=? and user_type=? and telphone is not null ", new String[] { String.valueOf(groupId), "null", accountName, String.valueOf(user) }, null, null, null, null);
        HashMap<String, String> usedSms = new HashMap<String, String>();
        int rows = c.getCount();
        c.moveToFirst();
        List<SmsContact> smsContactList = new ArrayList<SmsContact>(rows);
        for (int i = 0; i < rows; i++) {
            SmsContact smsContact = SmsContact.fromCursorHelper(new CursorHelper(c));
            if (!usedSms.containsKey(smsContact.getName())) {
                usedSms.put(smsContact.getName(), smsContact.getName());
                smsContactList.add(smsContact);
            }
            c.moveToNext();
        }
        // 关闭游标，释放资源
        c.close();
        return smsContactList;
    }

    /**
     * 清除短信
     *
     * @param smsBox
     *            家校收件箱/家校发件箱/工作圈收件箱/工作圈发件箱
     * @param smsType
     *            短信类型，全部短信/班级提醒/成绩/班级短信/个人短信/全校通知
     * @param month
     *            月
     * @return 清除条数
     */
    public int clearSms(String accountName, int smsBox, String month, int smsType) {
        // This uses the database directly, so when insertSms calls it inside its transaction the
        // delete is part of that transaction. Only rows matching all four values are removed.
        // Other months, boxes and types stay.
        return getWritableDatabase().delete("sms",
                "account_name=? AND sms_month=? AND sms_type=? AND sms_box_type=?",
                new String[] { accountName, month, String.valueOf(smsType), String.valueOf(smsBox) });

    }

    /**
     * 新增(短信)
     *
     * @param smsBox
     *            家校收件箱/家校发件箱/工作圈收件箱/工作圈发件箱
     * @param smsType
     *            短信类型，全部短信/班级提醒/成绩/班级短信/个人短信/全校通知
     * @param month
     *            月
     * @param append
     *            追加还是刷新
     * @param smsList
     *            一系列短信
     * @return 成功与否
     */
    public boolean insertSms(String accountName, int smsBox, int smsType, String month, List<Sms> smsList, boolean append) {
        // The eleven placeholders are bound in the order the column list gives, which is why
        // smsBox sits at position 2 and month at 3, ahead of the message fields.
        String sql = "insert into sms(account_name,sms_box_type,sms_month,sms_id,sms_content,sms_type,sms_timestamp,sms_student_id,sms_receiver_name,sms_sender_id,sms_sender_name) values (?,?,?,?,?,?,?,?,?,?,?)";
        try {
            beginTransaction();

            // With append false, only the page for this box, month and type is cleared. Because
            // the clear runs inside the transaction, a failed insert rolls it back and the old
            // page remains.
            if (!append) {
                clearSms(accountName, smsBox, month, smsType);
            }

            SQLiteStatement stmt = getWritableDatabase().compileStatement(sql);
            for (int i = 0, count = smsList.size(); i < count; i++) {
                int p = 1;
                Sms sms = smsList.get(i);
                stmt.bindString(p++, accountName);
                stmt.bindLong(p++, smsBox);
                stmt.bindString(p++, month);
                stmt.bindLong(p++, sms.getId());
                stmt.bindString(p++, sms.getContent());
                stmt.bindLong(p++, smsType);
                stmt.bindString(p++, sms.getTimestamp());
                stmt.bindLong(p++, sms.getStudentId());
                // Null receiver and sender names are stored as empty strings, because bindString
                // rejects null. Content and timestamp get no such substitute.
                stmt.bindString(p++, sms.getReceiver() == null ? "" : sms.getReceiver());
                stmt.bindLong(p++, sms.getSenderId());
                stmt.bindString(p++, sms.getSender() == null ? "" : sms.getSender());
                stmt.execute();
            }
            stmt.close();

            setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            endTransaction();
        }
    }

    /**
     * 获取短信列表
     *
     * @param smsBox
     *            家校收件箱/家校发件箱/工作圈收件箱/工作圈发件箱
     * @param month
     *            月
     * @param smsType
     *            短信类型，-1 表示全部
     * @return 短信列表
     */
    public List<LocalSmsMeta> getSms(String accountName, int smsBox, String month, int smsType) {
        StringBuilder where = new StringBuilder();
        String[] args = new String[] { accountName, month, String.valueOf(smsBox) };
        where.append("account_name=? AND sms_month=? AND sms_box_type=?");
        // -1 means every type. Any other value adds a fourth condition. For smsType 3, args grows
        // from accountName, month and smsBox to those three plus "3", in the order of the
        // placeholders.
        if (smsType != -1) { // 是否全部
            where.append(" AND sms_type=?");

            String[] newArgs = new String[args.length + 1];
            System.arraycopy(args, 0, newArgs, 0, args.length);
            newArgs[args.length] = String.valueOf(smsType);

            args = newArgs;
        }
        // Every column is fetched so that LocalSmsMeta.fromCursorHelper can pick what it needs by
        // name. The rows come back in whatever order SQLite returns them, since no orderBy is
        // given.
        Cursor cursor = query("sms", null, where.toString(), args, null, null, null, null);
        int rows = cursor.getCount();
        cursor.moveToFirst();
        List<LocalSmsMeta> smsList = new ArrayList<LocalSmsMeta>(rows);
        for (int i = 0; i < rows; i++) {
            LocalSmsMeta sms = LocalSmsMeta.fromCursorHelper(new CursorHelper(cursor));
            smsList.add(sms);
            cursor.moveToNext();
        }

        // 关闭游标，释放资源
        cursor.close();

        return smsList;
    }

    /**
     * 获得家长短信箱收件箱
     * @param accountName
     * @param month
     * @param smsType
     * @return
     */
    public List<LocalSmsMeta> getPAInboxSms(String accountName, String month, int smsType){
        // A convenience wrapper that fixes the box to SmsTable.TYPE_PA_INBOX. smsType keeps the -1
        // meaning described in getSms.
        return getSms(accountName,SmsTable.TYPE_PA_INBOX,month, smsType);
    }



    /*班级论坛*/
    /*-------------------------------------------------------------------------------------*/

    /**
     * 新增班级的帖子集合(append为false时先删后插)
     *
     * @param classId
     *            班级id模块id
     * @param discusses
     *            帖子集合
     * @return 成功与否
     */

    public boolean insertDiscusses(String accountName,long classId,List<Discuss> discusses, boolean append){
        try{
            beginTransaction();
            if(!append){
                // With append false, the class's earlier posts for this account are removed inside
                // the transaction, so any failure while writing restores them on rollback.
                getWritableDatabase().delete("discuss","account_name=? AND class_id=?",new String[]{accountName,String.valueOf(classId)});
            }
            String sql = "insert into discuss(account_name,class_id,discuss,forwarded_discuss) values (?,?,?,?)";
            SQLiteStatement stmt = getWritableDatabase().compileStatement(sql);
            for(int i = 0, size = discusses.size();i<size;i++){
                int p = 1;
                Discuss discuss = discusses.get(i);
                stmt.bindString(p++,accountName);
                stmt.bindLong(p++, classId);
                // The post and the post it forwards are serialized separately into two blobs, and
                // both are written for every row.
                stmt.bindBlob(p++, SerializableUtils.toByteArray(discuss));  //Object to byte[]
                stmt.bindBlob(p++,SerializableUtils.toByteArray(discuss.getForwardedDiscuss()));
                stmt.execute();

            }
            stmt.close();
            setTransactionSuccessful();
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            endTransaction();
        }
        return false;
    }




    /**
     * 通过班级id获取帖子集合
     * @param accountName
     * @param classId
     * @return*/
    public List<Discuss> getDiscusses(String accountName,long classId){
        // Rows are matched on account and class only, and come back in table order.
        Cursor  cursor = query("discuss",null,"account_name=? AND class_id=?",new String[]{accountName,String.valueOf(classId)},null,null,null,null);
        int rows = cursor.getCount();
        cursor.moveToFirst();
        List<Discuss> discussList = new ArrayList<Discuss>(rows);
        for(int i = 0;i<rows;i++){
            Discuss discuss = Discuss.fromCursor(cursor) ;
            // A row is skipped when Discuss.fromCursor returns null, so the list can be shorter
            // than the row count.
            if(discuss != null){
                discussList.add(discuss);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return discussList;
    }

    /*班级相册*/
    /*--------------------------------------------------------------------------*/

    /**
     * 新增班级的相册集合(append为false时先删后插)
     *
     * @param accountName
     * @param classId
     *            班级id模块id
     * @param albumes
     *            相册集
     * @return 是否成功
     */

    public boolean insertAlbumes(String accountName,long classId,List<Album> albumes,boolean append){
        try{
            beginTransaction();
            if(!append){
                // With append false, this class's stored albums are cleared inside the
                // transaction. With append true, new rows are added after the old ones.
                getWritableDatabase().delete("album","account_name=? AND class_id=?",new String[]{accountName,String.valueOf(classId)});
            }
            String sql = "insert into album(account_name,class_id,album) values (?,?,?)";
            SQLiteStatement stm = getWritableDatabase().compileStatement(sql);
            for(int i = 0, size = albumes.size();i<size;i++){
                int p = 1;
                Album album = albumes.get(i);
                stm.bindString(p++,accountName);
                stm.bindLong(p++,classId);
                stm.bindBlob(p++,SerializableUtils.toByteArray(album));
                stm.execute();
            }
            stm.close();
            setTransactionSuccessful();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            endTransaction();
        }
        return false;
    }




    public List<Album> getAlbumes(String accountName,long classId){
        // This query has no limit or order. Rows come back in table order and are turned into
        // objects one by one with Album.fromCursor.
        Cursor cursor = getWritableDatabase().query("album",null,"account_name=? AND class_id=?",new String[]{accountName, String.valueOf(classId)},null,null,null);
        int rows = cursor.getCount();
        // With no rows, a new empty list is returned. When rows exist, the list is sized to the
        // row count.
        if(cursor.moveToFirst()){
            List<Album> albumList = new ArrayList<Album>(rows);
            for (int i = 0; i < rows; i++) {
                Album album = Album.fromCursor(cursor);
                albumList.add(album);
                cursor.moveToNext();
            }
            cursor.close();
            return albumList;
        }else{
            return new ArrayList<Album>();
        }
    }

    /*校园新闻表接口*/
    /*-----------------------------------------------------------------------------------------*/

    /**
     * 新增（校园新闻）
     *
     * @param accountName
     * @param schoolNewsList
     * @return
     */
    public boolean insertSchoolNews(String accountName,List<SchoolNews> schoolNewsList,boolean append){
        try{
            beginTransaction();
            if(!append){
                // There is no class filter, so append false removes every stored news item of the
                // account.
                getWritableDatabase().delete("schoolnews","account_name=?",new String[]{accountName});
            }
            String sql = "insert into schoolnews(account_name,school_news) values (?,?)";
            SQLiteStatement stmt = getWritableDatabase().compileStatement(sql);
            for(int i = 0,size = schoolNewsList.size();i < size;i++){
                int p =1;
                SchoolNews news = schoolNewsList.get(i);
                stmt.bindString(p++,accountName);
                stmt.bindBlob(p++,SerializableUtils.toByteArray(news));
                stmt.execute();
            }
            stmt.close();
            setTransactionSuccessful();
            return true;
        }catch (SQLException e){
            e.printStackTrace();
        }finally {
            endTransaction();
        }
        return false;
    }



    /**
     * 获取校园新闻表中的数据
     *
     * @param accountName
     * @return
     */
    public List<SchoolNews> getSchoolNews(String accountName){
        // All of the account's news rows are returned in table order, each rebuilt by
        // SchoolNews.fromCursor.
        Cursor cursor = getReadableDatabase().query("schoolnews",null,"account_name=?",new String[]{accountName},null,null,null);
        int rows = cursor.getCount();
        if(cursor.moveToFirst()){
            List<SchoolNews> news  = new ArrayList<SchoolNews>(rows);
            for(int i = 0;i<rows;i++){
                SchoolNews schoolNews = SchoolNews.fromCursor(cursor);
                news.add(schoolNews);
                cursor.moveToNext();
            }
            cursor.close();
            return news;
        }else{
            return  new ArrayList<SchoolNews>();
        }
    }

    /*老师变更次数表的接口*/
    /*-------------------------------------------------------------------------------------*/
    /**
     * 新增教师变更次数(先删后插)
     *
     * @param accountName
     *            帐号
     * @param tfnList
     *            老师变更号码
     * @return 是否成功
     */
    public boolean insertTeacherFamiliarityNumbers(String accountName,List<TeacherFamiliarityNumber> tfnList){
        try {
            beginTransaction();

            // This delete sits inside the transaction, unlike the one in insertParentClass, so a
            // failed insert restores the account's previous numbers.
            getWritableDatabase().delete("teacherfnum","account_name=?",new String[]{accountName});
            String sql = "insert into teacherfnum(account_name,number,teacherfnum) values (?,?,?)";
            SQLiteStatement stmt = getWritableDatabase().compileStatement(sql);
            for (int i= 0;i<tfnList.size();i++){
                int p = 1;
                stmt.bindString(p++,accountName);
                // number is written to its own column next to the serialized object, and
                // deleteTeacherFamiliarityNumber matches on it.
                stmt.bindLong(p++,tfnList.get(i).getNumber());
                stmt.bindBlob(p++,SerializableUtils.toByteArray(tfnList.get(i)));
                stmt.execute();
            }
            stmt.close();
            setTransactionSuccessful();
            return true;
        }catch (SQLException e){
            e.printStackTrace();
        }finally {
            endTransaction();
        }
        return false;
    }
    /**
     * 删除
     *
     * @param accountName
     *            帐号
     * @return 删除行数
     */
    public int deleteTeacherFamiliarityNumber(String accountName, TeacherFamiliarityNumber tfn) {
        // A null tfn removes all of the account's entries. Otherwise only entries with that number
        // are removed. For number 3, the where clause becomes account_name=? AND number=? with
        // args accountName and "3".
        String[] args = tfn == null ? new String[]{accountName}
                : new String[]{accountName, String.valueOf(tfn.getNumber())};
        return getWritableDatabase().delete("teacherfnum", tfn == null ? "account_name=?" : "account_name=? AND number=?", args);
    }

    /**
     * 获取
     *
     * @return 老师变更电话号码
     */
    public List<TeacherFamiliarityNumber> getTeacherFamiliarityNumbers(String accountName) {
        // With no rows, an empty list is returned. Otherwise each row becomes an object through
        // TeacherFamiliarityNumber.fromCursor.
        Cursor c = getReadableDatabase().query("teacherfnum",null,"account_name=?",new String[]{accountName},null,null,null);
        int rows = c.getCount();
        List<TeacherFamiliarityNumber> list ;
        if (c.moveToFirst()) {
            list = new ArrayList<TeacherFamiliarityNumber>(rows);

            for (int i = 0; i < rows; i++) {
                list.add(TeacherFamiliarityNumber.fromCursor(c));
                c.moveToNext();
            }

            c.close();

        } else {
            list = new ArrayList<TeacherFamiliarityNumber>();
        }

        return list;
    }
    /*P2P电话接口*/
    /*--------------------------------------------------------------------------*/

    /**
     * 插入P2P电话组和联系人
     * @param accountName
     * @param groupList
     * @return
     */
    public boolean insertP2pDialGroup(String accountName,List<P2pDialGroup> groupList){
        // The account's groups are removed before the transaction starts, and the trigger removes
        // their users with them.
        getWritableDatabase().delete("p2pdialgroup","account_name=?",new String[]{accountName});
        String sql1 = "insert into p2pdialgroup(account_name,id,P2pDialGroup) values (?,?,?)";
        String sql2 = "insert into p2pdialuser(account_name,group_id,P2pDialUser) values (?,?,?)";
        try {
            beginTransaction();

            SQLiteStatement cgStmt = getWritableDatabase().compileStatement(sql1);
            SQLiteStatement cStmt = getWritableDatabase().compileStatement(sql2);

            for (int i = 0,count1 = groupList.size();i < count1;i++){
                int p ;
                P2pDialGroup dialGroup = groupList.get(i);
                p = 1;
                cgStmt.bindString(p++,accountName);
                cgStmt.bindLong(p++,dialGroup.getGroup_id());
                // The group's own id is written into the id column so that the user rows written
                // below, which use the same getGroup_id value, can be found again and removed by
                // the trigger.
                cgStmt.bindBlob(p++,SerializableUtils.toByteArray(dialGroup));
                cgStmt.execute();

                List<P2pDialUser> userList = dialGroup.getList();
                // A group whose user list is null is stored without users. That is allowed, unlike
                // the contact lists in insertSmsContact.
                if (userList != null){
                    for (int j =0,count2 = userList .size();j < count2;j++){
                        p = 1;
                        P2pDialUser user = userList.get(j);
                        cStmt.bindString(p++, accountName);
                        cStmt.bindLong(p++,dialGroup.getGroup_id());
                        cStmt.bindBlob(p++, SerializableUtils.toByteArray(user));
                        cStmt.execute();
                    }
                }
            }
            cgStmt.close();
            cStmt.close();
            setTransactionSuccessful();
            return true;
        }catch (SQLException e){
            e.printStackTrace();
        }finally{
            endTransaction();
        }
        return false;
    }

    /**
     *  返回true如果插入成功
     * @param groupList
     * @return
     */
    public boolean insertP2pDialUser(String accountName,List<P2pDialGroup> groupList){
        // An empty list returns false before the database is touched. Only the first group is
        // used, and any further groups in the list are ignored.
        if (groupList.size() <= 0)
            return false;
        P2pDialGroup group = groupList.get(0);
        // Only this group's users are replaced. Its p2pdialgroup row and the users of other groups
        // stay as they are.
        getWritableDatabase().delete("p2pdialuser","account_name=? AND group_id=?",new String[]{accountName,String.valueOf(group.getGroup_id())});
        String sql2 = "insert into p2pdialuser(account_name,group_id,P2pDialUser) values (?,?,?)";
        try{
            beginTransaction();

            SQLiteStatement cStmt = getWritableDatabase().compileStatement(sql2);
            int p ;
            List<P2pDialUser> userList = group.getList();
            if (userList != null){
                for (int i = 0,count = userList .size();i < count;i++){
                    p = 1;
                    P2pDialUser user = userList .get(i);
                    cStmt.bindString(p++,accountName);
                    cStmt.bindLong(p++,group.getGroup_id());
                    cStmt.bindBlob(p++, SerializableUtils.toByteArray(user));
                    cStmt.execute();
                }
            }
            cStmt.close();
            setTransactionSuccessful();
            return true;
        }catch (SQLException e){
            e.printStackTrace();
        }finally{
            endTransaction();
        }
        return false;
    }

    public List<P2pDialGroup> getP2pDialGroups(String accountName,boolean onlyGroup) {
        // No duplicate check by id is made, so every matching row appears once in the list.
        Cursor c = query("p2pdialgroup", null, "account_name=?", new String[]{accountName}, null, null, null, null);
        int rows = c.getCount();
        List<P2pDialGroup> list ;
        if (c.moveToFirst()) {
            list = new ArrayList<P2pDialGroup>(rows);
            for (int i = 0; i < rows; i++) {
                P2pDialGroup cg = P2pDialGroup.fromCursor(c);
                if (!onlyGroup) {
                    // When onlyGroup is false, each group's users are loaded with one extra query
                    // per group.
                    cg.setList(getP2pDialUsersByGroupId(accountName,cg.getGroup_id()));
                }
                list.add(cg);
                c.moveToNext();
            }
            c.close();
        } else {
            list = new ArrayList<P2pDialGroup>();
        }
        return list;
    }

    /**
     * 根据组id查询子表
     * @param accountName
     * @param groupId
     * @return
     */
    private List<P2pDialUser> getP2pDialUsersByGroupId(String accountName,long groupId){
        // Users are matched on both account and group id. No rows gives an empty list.
        Cursor c = query("p2pdialuser",null,"account_name=? AND group_id=?",new String[]{accountName,String.valueOf(groupId)},null,null,null,null);
        int rows = c.getCount();
        List<P2pDialUser> p2pDialUserList;
        if (c.moveToFirst()){
            p2pDialUserList = new ArrayList<P2pDialUser>(rows);
            for (int i = 0;i < rows;i++){
                p2pDialUserList.add(P2pDialUser.fromCursor(c));
                c.moveToNext();
            }
            c.close();
        }else{
            p2pDialUserList = new ArrayList<P2pDialUser>();
        }
        return p2pDialUserList;
    }


    /*------------------------------------------------------------------------------------*/
    // 以下是为作业的通讯录配置的数据库表操作

    /**
     * 新增(作业通讯录联系人)
     *
     * @param accountName  帐号id
     *
     * @param groupList 组集合
     * @return 成功与否
     */

    public synchronized boolean insertContacts(String accountName,List<ClazzWorkContactGroup> groupList) {
        // Deleting the account's groups also removes their contacts through the clgroup_delete
        // trigger. This method and the two by-id lookups are synchronized on this helper; the
        // other methods are not.
        // desc and role are not written, so they stay NULL.
        String sql1 = "insert into clazzwork_contact_group(account_name,id,name,type,member_count) values (?,?,?,?,?)";
        String sql2 = "insert into clazzwork_contact(account_name,group_id,id,remote_id,name,type) values (?,?,?,?,?,?)";
        try {
            beginTransaction();
            // The delete sits inside the transaction, so a failure later in the loop also restores
            // the contacts that the trigger removed.
            getWritableDatabase().delete("clazzwork_contact_group", "account_name=?", new String[]{accountName});
            SQLiteStatement cgStmt = getWritableDatabase().compileStatement(sql1);
            SQLiteStatement cStmt = getWritableDatabase().compileStatement(sql2);

            for (int i = 0, count1 = groupList.size(); i < count1; i++) {
                int p = 1;
                ClazzWorkContactGroup cg = groupList.get(i);
                cgStmt.bindString(p++, accountName);
                cgStmt.bindLong(p++, cg.group_id);
                cgStmt.bindString(p++, cg.group_name);
                // type is converted to text because the group table declares type as TEXT.
                cgStmt.bindString(p++, String.valueOf(cg.type));
                cgStmt.bindLong(p++, cg.group_members_count);
                cgStmt.execute();

                // group_members must be non-null, because size is called on it without a null
                // check. Each contact's name must be non-null for bindString.
                List<ClazzWorkContact> scList = cg.group_members;
                for (int j = 0, count2 = scList.size(); j < count2; j++) {
                    p = 1;
                    ClazzWorkContact contact = scList.get(j);
                    cStmt.bindString(p++, accountName);
                    cStmt.bindLong(p++, cg.group_id);
                    cStmt.bindLong(p++, contact.id);
                    cStmt.bindLong(p++, contact.remoteId);
                    cStmt.bindString(p++, contact.name);
                    cStmt.bindLong(p++, contact.type);
                    cStmt.execute();
                }
            }
            cgStmt.close();
            cStmt.close();

            setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }

        return false;
    }

    /**
     * 获取作业通讯录联系人组
     *
     * @param onlyGroup
     *            是否只查询联系人组
     * @return 联系人组
     */
    public List<ClazzWorkContactGroup> getContactGroups(String accountName,
                                                        boolean onlyGroup) {
        // With onlyGroup false, each group's members are loaded with a further query per group. No
        // rows gives an empty list.
        Cursor c = query("clazzwork_contact_group", null,
                "account_name=?", new String[] { accountName }, null, null, null, null);
        int rows = c.getCount();
        List<ClazzWorkContactGroup> cgList;
        if (c.moveToFirst()) {
            cgList = new ArrayList<ClazzWorkContactGroup>(rows);
            for (int i = 0; i < rows; i++) {
                ClazzWorkContactGroup cg = ClazzWorkContactGroup.fromCursorHelper(new CursorHelper(c));
                if (!onlyGroup) {
                    cg.group_members = getContactsByGroup(accountName,cg.group_id);
                }
                cgList.add(cg);
                c.moveToNext();
            }
            c.close();
            return cgList;
        } else {
            return new ArrayList<ClazzWorkContactGroup>();
        }
    }
    public List<ClazzWorkContactGroup> getContactGroups(String accountName,
                                                        boolean onlyGroup,long groupid) {
        // Group ids are not unique in the table, so a single id can still produce several groups.
        // For that reason a list is returned.
        Cursor c = query("clazzwork_contact_group", null,
                "account_name=? and id=?", new String[] { accountName, String.valueOf(groupid) }, null, null, null, null);
        int rows = c.getCount();
        List<ClazzWorkContactGroup> cgList;
        if (c.moveToFirst()) {
            cgList = new ArrayList<ClazzWorkContactGroup>(rows);
            for (int i = 0; i < rows; i++) {
                ClazzWorkContactGroup cg = ClazzWorkContactGroup.fromCursorHelper(new CursorHelper(c));
                if (!onlyGroup) {
                    cg.group_members = getContactsByGroup(accountName,cg.group_id);
                }
                cgList.add(cg);
                c.moveToNext();
            }
            c.close();
            return cgList;
        } else {
            return new ArrayList<ClazzWorkContactGroup>();
        }
    }


    /**
     *
     * @param groupId
     *            组id
     * @return 联系人
     */
    public List<ClazzWorkContact> getContactsByGroup(
           String accountName, long groupId) {
        // Not synchronized, unlike the two by-id lookups below. No rows gives an empty list.
        Cursor c = query("clazzwork_contact", null,
                "account_name=? and group_id=?", new String[]{accountName, String.valueOf(groupId)}, null, null, null, null);
        int rows = c.getCount();
        List<ClazzWorkContact> ccList;
        if (c.moveToFirst()) {
            ccList = new ArrayList<ClazzWorkContact>(rows);
            for (int i = 0; i < rows; i++) {
                ClazzWorkContact cc = ClazzWorkContact.fromCursorHelper(new CursorHelper(c));
                ccList.add(cc);
                c.moveToNext();
            }
            c.close();
            return ccList;
        } else {
            return new ArrayList<ClazzWorkContact>();
        }
    }


    /**
     * 通过班级/教研/年级/学校id查询班级/教研组
     */
    public synchronized ClazzWorkContactGroup getContactGroupById(String accountName,long id,
                                                                  Boolean onlyGroup) {
        Cursor cursor = null;
        ClazzWorkContactGroup clazz = null;
        try {
            cursor = query("clazzwork_contact_group", null,
                    "account_name=? and id=?", new String[]{accountName, String.valueOf(id)}, null, null, null, null);

            // Only the first matching row is read. If no row matches, clazz stays null.
            if (cursor.moveToFirst()) {
                clazz = ClazzWorkContactGroup.fromCursorHelper(new CursorHelper(cursor));
            }

            // onlyGroup is a Boolean object and is unboxed here. When there is no match and
            // onlyGroup is false, the dereference throws, the catch prints it, and the method
            // returns null.
            if (!onlyGroup) {
                clazz.group_members = getContactsByGroup(accountName,clazz.group_id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return clazz;

    }

    /**
     * 通过id获取联系人
     *
     *
     * @return 联系人
     */
    public synchronized ClazzWorkContact getContactById(String accountName,long id) {
        Cursor cursor = null;
        ClazzWorkContact user = null;
        try {
            cursor = query("clazzwork_contact",
                    null, "account_name=? and id=?", new String[]{accountName, String.valueOf(id)}, null, null, null, null);
            // A contact id can occur in several groups. This returns the first matching row or
            // null, and any exception is printed with null returned.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    user = ClazzWorkContact.fromCursorHelper(new CursorHelper(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     *
     * 删除联系人组
     *
     * @return 删除行数
     */
    public int deleteContactGroup(String accountName) {
        // Removing the groups also removes their contacts through the clgroup_delete trigger,
        // inside the same transaction.
        return delete("clazzwork_contact_group","account_name=?", new String[]{accountName});
    }

    /**
     *
     * 删除联系人
     *
     * @return 删除行数
     */
    public int deleteContact(String accountName) {
        // Removes only contacts. The account's groups stay, with member_count values that no
        // longer match.
        return delete("clazzwork_contact","account_name=?",new String[]{accountName});
    }

    public int deleteParentClass(String accountName){
        // Removes all of the account's parent class rows. Other tables are not affected.
        return delete("parent_class","account_name=?",new String[]{accountName});
    }

    public int deleteTeacherClass(String accountName){
        // Removes all of the account's teacher class rows.
        return delete("teacher_class","account_name=?",new String[]{accountName});
    }

    public int deleteSms(String accountName){
        // Clears every box, month and type of messages stored for the account.
        return delete("sms", "account_name=?", new String[]{accountName});
    }

    public int deleteSmsContactGroup(String accountName){
        // Group rows removed here take their contacts with them through the group_delete trigger.
        return delete("sms_contact_group", "account_name=?", new String[]{accountName});
    }

    public int deleteSmsContact(String accountName){
        // Removes the account's contacts of both types and leaves the group rows in place.
        return delete("sms_contact","account_name=?",new String[]{accountName});
    }

    public int deleteDiscuss(String accountName){
        // Removes every stored post of the account across all classes.
        return delete("discuss","account_name=?",new String[]{accountName});
    }

    public int deleteAlbum(String accountName){
        // Removes the account's albums for every class.
        return delete("album","account_name=?",new String[]{accountName});
    }

    public int deleteSchoolNews(String accountName){
        // Removes every news item of the account.
        return delete("schoolnews", "account_name=?", new String[]{accountName});
    }

    public int deleteTeacherFamiliarityNumber(String accountName){
        // This overload goes through the delete wrapper's transaction, while the two-argument form
        // above calls the database directly.
        return delete("teacherfnum", "account_name=?", new String[]{accountName});
    }

    /**
     * 写版本表
     */
    public boolean insertResourceCondition(String accountName, String selectVersion, String selectGrade){
        // Because the previous row is removed first, each account keeps at most one row. Both
        // strings must be non-null: the columns are NOT NULL and bindString rejects null.
        getWritableDatabase().delete("resource_condition","account_name=?",new String[]{accountName});
        try{
            beginTransaction();
            String sql = "insert into resource_condition(account_name,select_version,select_grade)" +
                    " values (?,?,?)";
            SQLiteStatement stmt = getWritableDatabase().compileStatement(sql);

            int p = 1;
            stmt.bindString(p++,accountName);
            stmt.bindString(p++,selectVersion);
            stmt.bindString(p++,selectGrade);

            stmt.execute();
            stmt.close();
            setTransactionSuccessful();
        }catch (SQLException e){
            e.printStackTrace();;
            return false;
        }
        finally {
            endTransaction();
        }
        // true is returned after the transaction ends. A SQLException is the only path that
        // returns false.
        return true;
    }
       /*
        * 获取版本信息
        * */
    public ResourceConditionClass getResourceConditionClass(String accountName){
        ResourceConditionClass rc = null;
        Cursor cursor = getReadableDatabase().query("resource_condition",null,"account_name=?",
                new String[]{accountName},null,null,null);
        // null is returned when the account has no row.
        if (cursor.getCount()==0){
            return rc;
        }
        cursor.moveToFirst();
        rc = new ResourceConditionClass();
        cursor.moveToFirst();
        // The indexes follow the table's column order with every column fetched: 0 is _id, 1
        // account_name, 2 select_version, 3 select_grade. Only the first row is read.
        rc.setAccountName(cursor.getString(1));
        rc.setSelectedVersion(cursor.getString(2));
        rc.setSelectedGrade(cursor.getString(3));
        cursor.moveToNext();
        cursor.close();
        return rc;
    }
    /**
     * 新增一组最新通告
     *
     * @param auList
     *            最新通告
     * @return 是否成功
     */
    public boolean insertAuditoriumAction(List<Auditorium> auList) {
        // Old rows with t_key 0 are removed by deleteAuditoriumList in a separate transaction that
        // commits before this one begins.
        deleteAuditoriumList();
        try {
            beginTransaction();
            String sql = "insert into auditorium(id,title,time,t_key) values (?,?,?,?)";
            SQLiteStatement auStmt = getWritableDatabase().compileStatement(sql);

            for (int i = 0; i < auList.size(); i++) {
                int p = 1;
                Auditorium au = auList.get(i);
                auStmt.bindString(p++, au.getId());
                auStmt.bindString(p++, au.getTitle());
                auStmt.bindString(p++, au.getTime());
                // 0 marks entries of the plain listing. orator, orator_intro, video_intro and
                // video_url are left NULL for these rows.
                auStmt.bindLong(p++, 0);
                auStmt.execute();
            }
            auStmt.close();
            setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }

        return false;
    }
    
    /**
     * 新增多个最新通告Pro
     *
     * @return 是否成功
     */
    public boolean insertAuditoriumProAction(List<Auditorium> auList) {
        // Only rows with t_key 1 are cleared first, so the plain listing written by
        // insertAuditoriumAction is left alone.
        deleteAuditoriumProList();
        try {
            beginTransaction();
            String sql = "insert into auditorium(id,title,time,orator,orator_intro,video_intro,video_url,t_key) values (?,?,?,?,?,?,?,?)";
            SQLiteStatement stmt = getWritableDatabase().compileStatement(sql);

            for (int i = 0; i < auList.size(); i++) {
                int p = 1;
                Auditorium ap = auList.get(i);
                stmt.bindString(p++, ap.getId());
                stmt.bindString(p++, ap.getTitle());
                stmt.bindString(p++, ap.getTime());
                stmt.bindString(p++, ap.getOrator());
                stmt.bindString(p++, ap.getOrator_intro());
                stmt.bindString(p++, ap.getVideo_intro());
                stmt.bindString(p++, ap.getVideo_url());
                // 1 marks entries of the Pro listing. All seven string fields of each Auditorium
                // must be non-null for bindString.
                stmt.bindLong(p++, 1);
                stmt.execute();
            }
            stmt.close();
            setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }

        return false;
    }
    /**
     * 列出所有最新通告
     * @return
     */
    public List<Auditorium> getAuditoriumList(){
        // Only t_key 0 rows are read. The row count is logged before the loop.
        Cursor cursor = getReadableDatabase().query("auditorium",null,"t_key = 0",null,null,null,null);
        int rowNum = cursor.getCount();
        List<Auditorium> auList = new ArrayList<Auditorium>(rowNum);
        Log.i("getAuditoriumList", "rowNum  ==  " + rowNum);
        if(rowNum != 0){
            cursor.moveToFirst();
	        for (int i = 0; i < rowNum; i++) {
	            // Values are read by column name through CursorHelper, so changes to column order
	            // do not affect this loop.
	            CursorHelper helper = new CursorHelper(cursor);
	
	            Auditorium au = new Auditorium();
	            au.setId(helper.getString("id"));
	            au.setTitle(helper.getString("title"));
                au.setTime(helper.getString("time"));
	            auList.add(au);
	            cursor.moveToNext();
	        }
	        cursor.close();
	        return auList;
        } else {
        	return auList;
        }
    }
    
    /**
     * 列出所有最新通告Pro
     * @return
     */
    public List<Auditorium> getAuditoriumProList(){
        // Reads t_key 1 rows and fills all seven fields, unlike getAuditoriumList, which fills
        // only id, title and time.
        Cursor cursor = getReadableDatabase().query("auditorium",null,"t_key = 1",null,null,null,null);
        int rowNum = cursor.getCount();
        List<Auditorium> auList = new ArrayList<Auditorium>(rowNum);
        if(rowNum != 0){
            cursor.moveToFirst();
	        for (int i = 0; i < rowNum; i++) {
	            CursorHelper helper = new CursorHelper(cursor);
	
	            Auditorium ap = new Auditorium();
	            ap.setId(helper.getString("id"));
	            ap.setTitle(helper.getString("title"));
                ap.setTime(helper.getString("time"));
                ap.setOrator(helper.getString("orator"));
                ap.setOrator_intro(helper.getString("orator_intro"));
                ap.setVideo_intro(helper.getString("video_intro"));
                ap.setVideo_url(helper.getString("video_url"));
	            auList.add(ap);
	            cursor.moveToNext();
	        }
	        cursor.close();
	        return auList;
        } else {
        	return auList;
        }
    }
    
    /**
     * 删除最新通告
     * @return
     */
    public int deleteAuditoriumList(){
        try {
            beginTransaction();
            // The count of removed t_key 0 rows is returned after the success mark. If an
            // exception is thrown, -1 is returned, which a caller can tell apart from 0 rows
            // removed.
            int num = getWritableDatabase().delete("auditorium", "t_key=0", null);
            setTransactionSuccessful();
            return num;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }

        return -1;

    }
    /**
     * 删除最新通告Pro
     * @return
     */
    public int deleteAuditoriumProList(){
        try {
            beginTransaction();
            // Same contract as deleteAuditoriumList, but for the t_key 1 rows.
            int num = getWritableDatabase().delete("auditorium", "t_key=1", null);
            setTransactionSuccessful();
            return num;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }

        return -1;

    }
}
