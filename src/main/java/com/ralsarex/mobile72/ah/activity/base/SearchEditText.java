package com.ralsarex.mobile72.ah.activity.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The filter field of the member and group lists (R.id.filter_search).
 */
public class SearchEditText extends EditText {

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
