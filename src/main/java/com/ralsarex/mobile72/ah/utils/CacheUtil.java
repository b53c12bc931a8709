package com.ralsarex.mobile72.ah.utils;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects cached with Java serialization, one file per key in getFilesDir(), named exactly as
 * the key (SmsCountUtils.clearCache deletes an account's entries by file name).
 */
public class CacheUtil {

    public static boolean isExistDataCache(Context context, String key) {
        return new File(context.getFilesDir(), key).exists();
    }

    /**
     * The object stored under key, or null when there is none or it cannot be read.
     */
    public static Object readObject(Context context, String key) {
        if (!isExistDataCache(context, key)) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(key));
            return in.readObject();
        } catch (Exception e) {
            L.e("CacheUtil", "read " + key + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Replaces the entry for key. The object (and everything it holds) must be Serializable;
     * returns false when writing fails.
     */
    public static boolean saveObject(Context context, Object obj, String key) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(context.openFileOutput(key,
                    Context.MODE_PRIVATE));
            out.writeObject(obj);
            out.flush();
            return true;
        } catch (Exception e) {
            L.e("CacheUtil", "save " + key + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
