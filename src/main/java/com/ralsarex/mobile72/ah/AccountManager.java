package com.ralsarex.mobile72.ah;

import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.datasource.DataSource;

/**
 * Holds the current user: the account row flagged as default. Callers sync after they changed
 * that row.
 */
public class AccountManager {

    private DataSource mDataSource;
    private Account mAccount;

    public AccountManager(DataSource dataSource) {
        mDataSource = dataSource;
        mAccount = dataSource.getDefaultAccount();
    }

    /**
     * The cached current account; null when nobody is logged in.
     */
    public Account getAccount() {
        return mAccount;
    }

    /**
     * Reloads the current account from the database. The class chosen in this session
     * (ClassPopupWindow changes only the cached account) is kept when the reloaded row is the same
     * account; with full true only when it is also the same login, so a new login takes its class
     * from the row.
     */
    public void sync(boolean full) {
        Account account = mDataSource.getDefaultAccount();
        if (account != null && mAccount != null
                && account.getAccountName().equals(mAccount.getAccountName())
                && (!full || account.getLastLoginTime() == mAccount.getLastLoginTime())) {
            account.setClassId(mAccount.getClassId());
            account.setClassName(mAccount.getClassName());
        }
        mAccount = account;
    }

    /**
     * returns a bean of account of the current user saved in db
     */
    public Account getAccountFromdb() {
        return mDataSource.getDefaultAccount();
    }
}
