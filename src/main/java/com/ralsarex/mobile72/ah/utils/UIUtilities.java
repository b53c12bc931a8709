package com.ralsarex.mobile72.ah.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers. Short duration unless the three-argument form asks for a long one.
 */
public class UIUtilities {

    public static void showToast(Context context, int resId) {
        showToast(context, resId, false);
    }

    public static void showToast(Context context, int resId, boolean longDuration) {
        Toast.makeText(context, resId,
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
