/*
 * Wraps one lazily built SchoolDB behind a flat set of calls, most keyed by account name: each
 * public method passes its arguments to the matching SchoolDB method and returns that result
 * unchanged, so callers never hold the database helper themselves. The auditorium calls take no
 * account name and act on lists shared by all accounts. A few methods add logic of their own. The
 * contact-group readers pick one of two queries by a flag, the SMS box readers fix the box type
 * from DataSchema.SmsTable, and deleteDataByAccountName runs several deletes in a row.
 */
package com.ralsarex.mobile72.ah.datasource;

import android.content.ContentValues;
import android.content.Context;

import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.Album;
import com.ralsarex.mobile72.ah.data.Auditorium;
import com.ralsarex.mobile72.ah.data.Discuss;
import com.ralsarex.mobile72.ah.data.LocalSmsMeta;
import com.ralsarex.mobile72.ah.data.P2pDialGroup;
import com.ralsarex.mobile72.ah.data.ParentClass;
import com.ralsarex.mobile72.ah.data.ResourceConditionClass;
import com.ralsarex.mobile72.ah.data.SchoolNews;
import com.ralsarex.mobile72.ah.data.Sms;
import com.ralsarex.mobile72.ah.data.SmsContactGroup;
import com.ralsarex.mobile72.ah.data.TeacherClass;
import com.ralsarex.mobile72.ah.data.TeacherFamiliarityNumber;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.datasource.database.DataSchema;
import com.ralsarex.mobile72.ah.datasource.database.SchoolDB;

import java.util.List;

public class DataSource {

    /**
     * Context handed to SchoolDB when the helper is first built; it is held for the whole life of
     * this object.
     */
    private Context mAppContext;
    /**
     * Created once and then reused by every call; it is null only until getDb first runs, which
     * the constructor already does.
     */
    private SchoolDB mSchoolDb;

    public DataSource(Context app) {
        mAppContext = app;
        // Builds the helper here, so its construction cost is paid when the DataSource is made
        // rather than on the first data call.
        getDb();
    }

    /**
     * Lazy accessor that returns the cached SchoolDB, creating it from mAppContext on the first
     * call; every public method goes through here rather than reading the field directly.
     */
    private SchoolDB getDb() {
        if (mSchoolDb == null) {
            mSchoolDb = new SchoolDB(mAppContext);
        }
        return mSchoolDb;
    }

    /**
     * Named add, but it delegates to replaceAccount. The account table's unique account_name means
     * a second add for the same name collides with the existing row, and SchoolDB decides how that
     * is resolved.
     */
    public long addAccount(ContentValues cv) {
        return getDb().replaceAccount(cv);
    }

    public void updateAccountSheQuAccessToken(String accountName, String accessToken) {
        getDb().updateSheQuAccessToken(accountName, accessToken);
    }

    public Account getDefaultAccount() {
        // The account_insert trigger in DataSchema clears the default flag on older rows at every
        // insert, which is what keeps a single default account after a new login is stored.
        return getDb().getDefaultAccount();
    }

    public boolean insertTeacherClass(String accountName, List<TeacherClass> classes) {
        return getDb().insertTeacherClass(accountName, classes);
    }

    public void insertParentClass(String accountName, List<ParentClass> classes) {
        getDb().insertParentClass(accountName, classes);
    }

    public Account[] getAccounts() {
        return getDb().getAccounts();
    }

    public int setDefaultAccount(String accountName, boolean isDefault) {
        return getDb().setDefaultAccount(accountName, isDefault);
    }

    public int clearDefaultAccount() {
        return getDb().clearDefaultAccount();
    }

    public int deleteAccount(String accountName) {
        return getDb().deleteAccount(accountName);
    }

    public int updateAccountSyncTeacherClassTime(String accountName, long time) {
        return getDb().updateAccountSyncTeacherClassTime(accountName, time);
    }

    public int updateAccountSyncHSContactTime(String accountName, long time) {
        return getDb().updateAccountSyncHSContactTime(accountName, time);
    }

    public int updateAccountSyncJSContactTime(String accountName, long time) {
        return getDb().updateAccountSyncJSContactTime(accountName, time);
    }

    public boolean insertHomeSmsContact(String accountName, List<SmsContactGroup> groupList) {
        return getDb().insertHomeSmsContact(accountName, groupList);
    }

    public List<SmsContactGroup> getHomeSmsContactGroups(String accountName, boolean onlyGroup, boolean withtel) {
        // The withtel flag chooses the query: true calls the WithTel variant and false the plain
        // one, with onlyGroup passed to either unchanged. Example: (name, true, false) ends in
        // getHomeSmsContactGroups(name, true).
        return withtel ? getDb().getHomeSmsContactGroupsWithTel(accountName, onlyGroup) : getDb()
                .getHomeSmsContactGroups(accountName, onlyGroup);
    }
    
    public List<SmsContactGroup> getHomeSmsContactGroups(String accountName, boolean onlyGroup, boolean withtel, int user) {
        // Makes the same withtel choice as the three-argument form, with user forwarded to both
        // variants; there is no job-contact counterpart that takes user.
        return withtel ? getDb().getHomeSmsContactGroupsWithTel(accountName, onlyGroup, user) : getDb()
                .getHomeSmsContactGroups(accountName, onlyGroup, user);
    }

    public boolean insertJobSmsContact(String accountName, List<SmsContactGroup> groupList) {
        return getDb().insertJobSmsContact(accountName, groupList);
    }

    public List<SmsContactGroup> getJobSmsContactGroups(String accountName, boolean onlyGroup, boolean withtel) {
        // Job-contact version of the same withtel switch, with no user argument.
        return withtel ? getDb().getJobSmsContactGroupsWithTel(accountName, onlyGroup) : getDb()
                .getJobSmsContactGroups(accountName, onlyGroup);
    }

    public boolean insertSms(String accountName, int boxType, int smsType, String month, List<Sms> smsList,
            boolean append) {
        // The box type, SMS type, month and append flag are all forwarded as given. Whether append
        // keeps or replaces existing rows for that box and month is decided in SchoolDB.
        return getDb().insertSms(accountName, boxType, smsType, month, smsList, append);
    }

    public List<LocalSmsMeta> getHomeInboxSms(String accountName, String month, int smsType) {
        // Fixes the box type to TYPE_HS_INBOX (1); the outbox and PA readers below differ only in
        // that constant (2 and 7).
        return getDb().getSms(accountName, DataSchema.SmsTable.TYPE_HS_INBOX, month,smsType);
    }

    public List<LocalSmsMeta> getHomeOutboxSms(String accountName, String month, int smsType) {
        return getDb().getSms(accountName, DataSchema.SmsTable.TYPE_HS_OUTBOX, month,smsType);
    }
    
    public List<LocalSmsMeta> getPAInboxSms(String accountName, String month, int smsType) {
        return getDb().getSms(accountName, DataSchema.SmsTable.TYPE_PA_INBOX, month,smsType);
    }
    /**
     * get local sms list  by box type and month
     * @param accountName user account
     * @param boxType     SmsTable.TYPE_PA_INBOX or SmsTable.TYPE_HS_INBOX...
     * @param month	      month of the sms
     * @param smsType     sms type
     * @return			  LocalSmsMeta list
     */
    public List<LocalSmsMeta> getSms(String accountName,int boxType, String month,int smsType) {
    	return getDb().getSms(accountName, boxType, month,smsType);
    }
    public boolean insertDiscusses(String accountName, long classId, List<Discuss> discussList, boolean append) {
        // Discussions are stored per account and class id, and getDiscusses reads them back by the
        // same pair.
        return getDb().insertDiscusses(accountName, classId, discussList, append);
    }

    public List<Discuss> getDiscusses(String accountName, long classId) {
        return getDb().getDiscusses(accountName, classId);
    }

    public boolean insertAlbums(String accountName, long classId, List<Album> albums, boolean append) {
        // Delegates to SchoolDB's insertAlbumes; rows are keyed by account and class id, the same
        // way as discussions.
        return getDb().insertAlbumes(accountName, classId, albums, append);
    }

    public List<Album> getAlbums(String accountName, long classId) {
        return getDb().getAlbumes(accountName, classId);
    }

    public boolean insertSchoolNews(String accountName, List<SchoolNews> schoolnews, boolean append) {
        return getDb().insertSchoolNews(accountName, schoolnews, append);
    }

    public List<SchoolNews> getSchoolNews(String accountName) {
        return getDb().getSchoolNews(accountName);
    }

    public boolean insertTeacherFamiliarityNumbers(String accountName, List<TeacherFamiliarityNumber> numbers) {
        return getDb().insertTeacherFamiliarityNumbers(accountName, numbers);
    }

    public List<TeacherFamiliarityNumber> getTeacherFamiliarityNumbers(String accountName) {
        return getDb().getTeacherFamiliarityNumbers(accountName);
    }

    public int deleteTeacherFamiliarityNumbers(String accountName, TeacherFamiliarityNumber number) {
        return getDb().deleteTeacherFamiliarityNumber(accountName, number);
    }

    public boolean insertP2pDialGroups(String accountName, List<P2pDialGroup> groups) {
        return getDb().insertP2pDialGroup(accountName, groups);
    }

    public boolean insertP2pDialUser(String accountName, List<P2pDialGroup> groups) {
        return getDb().insertP2pDialUser(accountName, groups);
    }

    public List<P2pDialGroup> getP2pDialGroups(String accountName) {
        // Always passes false as the second argument, so callers cannot reach the other form of
        // this query through this class.
        return getDb().getP2pDialGroups(accountName,false);
    }

    public boolean insertContact(String accountName, List<ClazzWorkContactGroup> groupList) {
        return getDb().insertContacts(accountName, groupList);
    }

    public List<ClazzWorkContactGroup> getContactGroups(String accountName, boolean onlyGroup) {
        return getDb().getContactGroups(accountName, onlyGroup);
    }
    public List<ClazzWorkContactGroup> getContactGroups(String accountName, boolean onlyGroup,long groupid) {
        // Forwards groupid as a third argument and otherwise matches the two-argument form.
        return getDb().getContactGroups(accountName, onlyGroup,groupid);
    }

    public ClazzWorkContact getContactById(String accountName, long id) {
        return getDb().getContactById(accountName, id);
    }

    public ClazzWorkContactGroup getContactGroupById(String accountName, long id, boolean onlyGroup) {
        return getDb().getContactGroupById(accountName, id, onlyGroup);
    }

    public void deleteDataByAccountName(String accountName) {
        // Runs eight per-account deletes one after another, and no transaction wraps them here, so
        // if one throws the later ones are skipped. This method leaves the account row itself
        // untouched, along with familiarity numbers, p2p dial data, class-work contacts and
        // resource conditions.
        getDb().deleteAlbum(accountName);
        getDb().deleteDiscuss(accountName);
        getDb().deleteParentClass(accountName);
        getDb().deleteSms(accountName);
        getDb().deleteSmsContact(accountName);
        getDb().deleteSmsContactGroup(accountName);
        getDb().deleteTeacherClass(accountName);
        getDb().deleteSchoolNews(accountName);
    }

    public boolean insertResourceCondition(String accountName, String selectVersion, String selectGrade) {
        // Stores the chosen version and grade strings; the resource_condition table declares both
        // of them not null.
        return getDb().insertResourceCondition(accountName, selectVersion, selectGrade);
    }

    public ResourceConditionClass getResourceConditionClass(String accountName) {
        return getDb().getResourceConditionClass(accountName);
    }
    
    public boolean insertAuditoriumAction(List<Auditorium> auList){
        // The auditorium calls take no account name, so these lists are shared by every account on
        // the device.
        return getDb().insertAuditoriumAction(auList);
    }
    
    public boolean insertAuditoriumProAction(List<Auditorium> auList){
    	return getDb().insertAuditoriumProAction(auList);
    }
    
    public int clearAuditoriumList() {
    	// Returns the count reported by deleteAuditoriumList; the pro list is cleared by its own
    	// call below.
    	return getDb().deleteAuditoriumList();
    }

    public int clearAuditoriumProList() {
    	return getDb().deleteAuditoriumProList();
    }
    
    public List<Auditorium> getAuditoriumList(){
    	return getDb().getAuditoriumList();
    }
    
    public List<Auditorium> getAuditoriumProList() {
    	return getDb().getAuditoriumProList();
    }
    
}
