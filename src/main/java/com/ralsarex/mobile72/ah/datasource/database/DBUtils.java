package com.ralsarex.mobile72.ah.datasource.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class DBUtils {

    /**
     * Inserts the row, or replaces the row that has the same unique key. Returns the row id, or
     * -1 on error.
     */
    public static long replaceValues(SQLiteDatabase db, String table, ContentValues cv) {
        return db.replace(table, null, cv);
    }
}
