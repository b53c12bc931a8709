// Stand-in for com.umeng.analytics.MobclickAgent (not the real Umeng SDK). Analytics is not
// rebuilt: the methods the app calls are here and do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Does nothing. */
    public static void onEvent(Context context, String eventId) {
    }
}
