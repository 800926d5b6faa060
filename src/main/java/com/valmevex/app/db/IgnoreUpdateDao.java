/*
 * Keeps the packages whose updates are ignored in the ignore_update table. It reaches the database
 * through the application instance rather than a passed context.
 */
package com.valmevex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valmevex.app.application.MosApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages whose updates the user ignores.
 */
public class IgnoreUpdateDao {

    private SQLiteDatabase db() {
        return DBHelper.getInstance(MosApplication.getInstance()).getWritableDatabase();
    }

    public List<String> getIgnoredPackages() {
        List<String> packages = new ArrayList<String>();
        Cursor cursor = db().query("ignore_update", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // The table has only the package column, so index 0 is the package name.
            packages.add(cursor.getString(0));
        }
        cursor.close();
        return packages;
    }

    public void insert(String packageName) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        // A package already in the table is skipped rather than failing, so inserting it twice
        // keeps one row.
        db().insertWithOnConflict("ignore_update", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void delete(String packageName) {
        db().delete("ignore_update", "package = ?", new String[] { packageName });
    }
}
