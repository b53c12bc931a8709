package com.ralsarex.mobile72.ah.data;

import android.database.Cursor;

import com.ralsarex.mobile72.ah.data.utils.CursorHelper;

/**
 * The logged-in user's account as stored in the account table, plus the class lists that go with
 * the user type.
 */
public class Account extends BaseData {
	
	/**
	 * A fixed serialVersionUID keeps serialized accounts readable after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = -2245077908630633334L;

	/** Login with... */
	private String  accountName;
	/** Login password */
	private String  accountPassword;

	private long    userId;
	private String  userName;
	private int     userType;
	private String  className;
	private long    classId;
	private String  xxtAccessToken;
	private String  sqAccessToken;   /*社区cookie*/
	/**
	 * These arrays are not read by fromCursor and stay null until their setters are called.
	 * toString skips them while null.
	 */
	private ParentClass[] parentClass; /** only for parent */
	private TeacherClass[] teacherClass; /** only for teacher */

	/**
	 * All time fields hold millisecond values and are 0 when never set or read.
	 */
	private long    lastLoginTime;   /** last user log-in time when the data is saved to database */
	private long    lastSyncTeacherClass;
	private long    lastSyncHomeSmsContact;
	private long    lastSyncJobSmsContact;
	/**
	 * 1 means the password is remembered and 0 means it is not.
	 */
	private int remember;  /* 1-记住密码 */
    private String imAccessToken;
	private long imId;

	/**
	 * Convert cursor to account object
	 * @param cursor where the account information locates
	 * @return the parsed account
	 */
	public static Account fromCursor(Cursor cursor) {
		// Column names here must match the account table. parentClass and teacherClass are not
		// loaded from the cursor.
		CursorHelper helper = new CursorHelper(cursor);
		Account accountMeta = new Account();
		accountMeta.accountName = helper.getString("account_name");
		accountMeta.accountPassword = helper.getString("account_password");
		accountMeta.userId = helper.getLong("user_id");
		accountMeta.userName = helper.getString("user_name");
		accountMeta.userType = helper.getInt("user_type");
		accountMeta.xxtAccessToken = helper.getString("xxt_access_token");
		accountMeta.sqAccessToken = helper.getString("sq_access_token");
		// The current class is the one ClassPopupWindow changes through setClassId and
		// setClassName.
		accountMeta.classId = helper.getLong("current_class_id");
		accountMeta.className = helper.getString("current_class_name");
		accountMeta.lastLoginTime = helper.getLong("last_login_date");
		accountMeta.lastSyncTeacherClass = helper.getLong("last_sync_teacher_class_date");
		accountMeta.lastSyncHomeSmsContact = helper.getLong("last_sync_home_sms_contact");
		accountMeta.lastSyncJobSmsContact = helper.getLong("last_sync_job_sms_contact");
		accountMeta.remember = helper.getInt("remember");
		accountMeta.imAccessToken = helper.getString("im_token");
		accountMeta.imId = helper.getLong("im_id");
		return accountMeta;
	}
	
	@Override
	public String toString() {
	    StringBuilder buff = new StringBuilder();
	    buff.append("accountName:").append(accountName).append(" ");
	    buff.append("accountPassword:").append(accountPassword).append(" ");
	    buff.append("id:").append(userId).append(" ");
	    buff.append("name:").append(userName).append(" ");
	    buff.append("type:").append(userType).append(" ");
	    buff.append("className:").append(className).append(" ");
	    buff.append("classId:").append(classId).append(" ");
	    buff.append("xxtAccessToken").append(xxtAccessToken).append(" ");
	    buff.append("sqAccessToken").append(sqAccessToken).append(" ");
	    buff.append("lastLoginTime:").append(lastLoginTime).append(" ");
	    buff.append("lastSyncTeacherClass:").append(lastSyncTeacherClass).append(" ");
	    buff.append("lastSyncHomeSmsContact:").append(lastSyncHomeSmsContact).append(" ");
	    buff.append("lastSyncJobSmsContact:").append(lastSyncJobSmsContact).append(" ");
	    buff.append("remember:").append(remember).append(" ");
	    buff.append("imAccessToken:").append(imAccessToken).append(" ");
	    buff.append("imId:").append(imId).append(" ");
	    // Class arrays appear only when non-null, with entries in braces separated by commas, e.g.
	    // parentClass:[{a},{b}].
	    if (parentClass != null) {
	        buff.append("parentClass:[");
	        boolean first = true;
	        for (ParentClass pc : parentClass) {
	            if (first) {
	                first = false;
	            } else {
	                buff.append(",");
	            }
	            buff.append("{").append(pc.toString()).append("}");
	        }
	        buff.append("]");
	    }
	    if (teacherClass != null) {
            buff.append("teacherClass:[");
            boolean first = true;
            for (TeacherClass tc : teacherClass) {
                if (first) {
                    first = false;
                } else {
                    buff.append(",");
                }
                buff.append("{").append(tc.toString()).append("}");
            }
            buff.append("]");
        }

		return buff.toString();
	}

	/**
	 * 获取“记住密码”标识
	 * @return 1 -记住密码;0-不记住密码
     */
	public int getRemember() {
		return remember;
	}

	/**
	 * 记住密码
     */
	public void setRemember(int remember) {
		this.remember = remember;
	}

	/**
	 * Get login password
	 * @return login password
	 */
	public String getAccountPassword() {
		return accountPassword;
	}

	/**
	 * Set login password
	 * @param accountPassword login password
	 */
	public void setAccountPassword(String accountPassword) {
		this.accountPassword = accountPassword;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long id) {
		this.userId = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String name) {
		this.userName = name;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int type) {
		this.userType = type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * ClassPopupWindow compares this id with the chosen item to decide whether the class really
	 * changed.
	 */
	public long getClassId() {
		return classId;
	}

	/**
	 * Changing the id does not change className; callers set both together, as ClassPopupWindow
	 * does.
	 */
	public void setClassId(long classId) {
		this.classId = classId;
	}

	/**
	 * Get access token for XXT service
	 * @return XXT access token
	 */
	public String getXxtAccessToken() {
		return xxtAccessToken;
	}

	/**
	 * Set access token for XXT service
	 * @param accessToken XXT access token
	 */
	public void setXxtAccessToken(String accessToken) {
		this.xxtAccessToken = accessToken;
	}

	/**
	 * Get access token for SQ service
	 * @return SQ access token
	 */
	public String getSqAccessToken() {
		return sqAccessToken;
	}

	/**
	 * Set access token for SQ service
	 * @param sqAccessToken SQ access token
	 */
	public void setSqAccessToken(String sqAccessToken) {
		this.sqAccessToken = sqAccessToken;
	}

	/**
	 * Get account name for login
	 * @return the accountName
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * Set account name for login
	 * @param accountName account name for login
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * Get all classes owned by the parent
	 * @return classes owned by the parent
	 */
	public ParentClass[] getParentClass() {
		// Returns the stored array itself, so changes to its elements alter this account.
		return parentClass;
	}

	/**
	 * Set all classes owned by the parent
	 * @param parentClass classes owned by the parent
	 */
	public void setParentClass(ParentClass[] parentClass) {
		// Keeps the given array rather than a copy.
		this.parentClass = parentClass;
	}

	/**
	 * Get all classes and subjects associated to the teacher
	 * @return classes and subjects associated to the teacher
	 */
	public TeacherClass[] getTeacherClass() {
		// Returns the stored array itself, so changes to its elements alter this account.
		return teacherClass;
	}

	/**
	 * Set all classes and subjects associated to the teacher
	 * @param teacherClass classes and subjects associated to the teacher
	 */
	public void setTeacherClass(TeacherClass[] teacherClass) {
		// Keeps the given array rather than a copy.
		this.teacherClass = teacherClass;
	}

	/**
	 * Get the last login time, it is the client time when the data is saved
	 * @return last login time
	 * @see System#currentTimeMillis()
	 */
	public long getLastLoginTime() {
		// Returns 0 if no login time was saved.
		return lastLoginTime;
	}

	/**
	 * Set last login time
	 * @param lastLoginTime time when the data is saved
	 */
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * Get sync class time
	 * @return last sync class time
	 * @see System#currentTimeMillis()
	 */
	public long getLastSyncTeacherClass() {
		return lastSyncTeacherClass;
	}

	/**
	 * Set last sync teacher class time
	 * @param lastSyncTeacherClass time when sync teacher class last
	 */
	public void setLastSyncTeacherClass(long lastSyncTeacherClass) {
		this.lastSyncTeacherClass = lastSyncTeacherClass;
	}

	/**
	 * Get last sync home contact time
	 * @return last sync home contact time
	 */

	public long getLastSyncHomeSmsContact() {
		return lastSyncHomeSmsContact;
	}

	/**
	 * Set last sync home contact time
	 * @param lastSyncHomeSmsContact time when home contact last sync
	 */
	public void setLastSyncHomeSmsContact(long lastSyncHomeSmsContact) {
		this.lastSyncHomeSmsContact = lastSyncHomeSmsContact;
	}

	/**
	 * Get last sync job contact time
	 * @return last sync job contact time
	 */
	public long getLastSyncJobSmsContact() {
		return lastSyncJobSmsContact;
	}

	/**
	 * Set last sync job contact time
	 * @param lastSyncJobSmsContact time when job contact last sync
	 */
	public void setLastSyncJobSmsContact(long lastSyncJobSmsContact) {
		this.lastSyncJobSmsContact = lastSyncJobSmsContact;
	}


	/**
	 * Get access token for IM service
	 * @return IM access token
	 */
	public String getimAccessToken() {
		return imAccessToken;
	}

	/**
	 * Set access token for IM service
	 * @param imAccessToken IM access token
     */
	public void setimAccessToken(String imAccessToken) {
		this.imAccessToken = imAccessToken;
	}


	/**
	 * Get access id for IM service
	 * @return IM id
	 */
	public long getimId() {
		return imId;
	}

	/**
	 * Set access id for IM service
	 * @param imId IM id
	 */
	public void setimId(long imId) {
		this.imId = imId;
	}
}
