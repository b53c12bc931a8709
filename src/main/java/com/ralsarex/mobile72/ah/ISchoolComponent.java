package com.ralsarex.mobile72.ah;

import com.ralsarex.mobile72.ah.data.Account;

/**
 * What the screens (SchoolActivity, SchoolFragment) offer about the logged-in user.
 */
public interface ISchoolComponent {

    Account getAccount();

    /** userType 1 */
    boolean isTeacher();

    /** userType 3 */
    boolean isParent();

    String getAccountName();

    /** The server no longer accepts the access token. */
    void onTokenExpires();
}
