package com.ralsarex.mobile72.ah.widget;

import android.content.Context;

/**
 * History list under the login name field: the saved accounts in a ListPopupWindow.
 */
public class LoginListPopupWindow extends ListPopupWindow {

    public LoginListPopupWindow(Context context) {
        super(context);
    }
}
