package com.ralsarex.mobile72.ah.data.utils;

import android.database.Cursor;

/**
 * Reads the columns of a cursor's current row by name. A column that the cursor does not hold
 * throws IllegalArgumentException. A NULL value reads as null for getString and 0 otherwise.
 */
public class CursorHelper {

    private final Cursor mCursor;

    public CursorHelper(Cursor cursor) {
        mCursor = cursor;
    }

    public String getString(String column) {
        return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
    }

    public long getLong(String column) {
        return mCursor.getLong(mCursor.getColumnIndexOrThrow(column));
    }

    public int getInt(String column) {
        return mCursor.getInt(mCursor.getColumnIndexOrThrow(column));
    }
}
