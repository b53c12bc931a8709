package com.ralsarex.mobile72.ah.utils;

import android.util.Log;

/**
 * Logging shortcut over android.util.Log. The tag may be a String, used as it is, or any object,
 * whose class name is used (callers usually pass "this").
 */
public class L {

    public static void d(Object tag, String msg) {
        Log.d(tagOf(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg) {
        Log.i(tagOf(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg) {
        Log.w(tagOf(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg) {
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    public static void e(Object tag, Throwable tr) {
        Log.e(tagOf(tag), String.valueOf(tr), tr);
    }

    /**
     * An anonymous class has an empty simple name, so its full name is used instead.
     */
    private static String tagOf(Object tag) {
        if (tag == null) {
            return "null";
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        String name = tag.getClass().getSimpleName();
        if (name.length() == 0) {
            name = tag.getClass().getName();
            name = name.substring(name.lastIndexOf('.') + 1);
        }
        return name;
    }
}
