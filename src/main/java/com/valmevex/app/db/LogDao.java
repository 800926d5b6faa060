/*
 * Buffers analytics events in the log table with a millisecond timestamp. An upload reads the
 * events up to a chosen time and then deletes with that same bound, so events saved afterward with
 * a later time stay for the next upload.
 */
package com.valmevex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valmevex.app.application.MosApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics events saved until ReportLogService uploads them.
 */
public class LogDao {

    private SQLiteDatabase db() {
        return DBHelper.getInstance(MosApplication.getInstance()).getWritableDatabase();
    }

    public void insert(String event, String label) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        values.put("label", label);
        values.put("time", System.currentTimeMillis());
        db().insert("log", null, values);
    }

    /** The events saved at or before the time, one JSON object a line ({"event","label","time"}). */
    public String readUntil(long time) throws JSONException {
        StringBuilder sb = new StringBuilder();
        // Ordered by row id, so lines come out in insertion order; an empty log gives an empty
        // string.
        Cursor cursor = db().query("log", null, "time <= ?", new String[] { String.valueOf(time) }, null, null, "_id");
        while (cursor.moveToNext()) {
            JSONObject json = new JSONObject();
            json.put("event", cursor.getString(cursor.getColumnIndex("event")));
            json.put("label", cursor.getString(cursor.getColumnIndex("label")));
            json.put("time", cursor.getLong(cursor.getColumnIndex("time")));
            // JSONObject's toString gives compact JSON text, and every object ends with a newline,
            // including the last one.
            sb.append(json).append('\n');
        }
        cursor.close();
        return sb.toString();
    }

    /** Deletes the events saved at or before the time (the uploaded ones). */
    public void deleteUntil(long time) {
        db().delete("log", "time <= ?", new String[] { String.valueOf(time) });
    }
}
