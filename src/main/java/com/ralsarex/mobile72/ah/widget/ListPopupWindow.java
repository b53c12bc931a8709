package com.ralsarex.mobile72.ah.widget;

import android.content.Context;

/**
 * The platform ListPopupWindow plus setContextHeight, which sets the height of the popup.
 */
public class ListPopupWindow extends android.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
    }

    public void setContextHeight(int height) {
        setHeight(height);
    }
}
