/*
 * Stores favorites in the collect table, and each call fetches the writable database from the
 * shared DBHelper. An entry is identified by its id together with its type, so the same number can
 * name both an app and an article.
 */
package com.valmevex.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valmevex.app.model.CollectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites: apps (type 3) and articles (type 1), keyed by id and type.
 */
public class CollectInfoDao {

    /**
     * The id and the type are bound as strings from key(), in that order.
     */
    private static final String WHERE = "collect_id = ? and type = ?";

    private static SQLiteDatabase db(Context context) {
        return DBHelper.getInstance(context).getWritableDatabase();
    }

    private static String[] key(CollectInfo info) {
        return new String[] { String.valueOf(info.getId()), String.valueOf(info.getType()) };
    }

    /** The new row's id, or -1 when it failed. */
    public long insert(Context context, CollectInfo info) {
        ContentValues values = new ContentValues();
        values.put("collect_id", info.getId());
        values.put("type", info.getType());
        values.put("title", info.getTitle());
        values.put("image_url", info.getImageUrl());
        values.put("time", info.getTime());
        // The table has no unique key, so inserting the same id and type twice gives two rows;
        // delete then removes both and query counts 2.
        return db(context).insert("collect", null, values);
    }

    /** How many rows were deleted. */
    public int delete(Context context, CollectInfo info) {
        return db(context).delete("collect", WHERE, key(info));
    }

    /** How many rows hold the favorite. */
    public int query(Context context, CollectInfo info) {
        Cursor cursor = db(context).query("collect", null, WHERE, key(info), null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Every favorite, the latest first. */
    public List<CollectInfo> queryAll(Context context) {
        List<CollectInfo> list = new ArrayList<CollectInfo>();
        // Ties in time fall back to the row id, so of two favorites saved at the same time the one
        // inserted later comes first.
        Cursor cursor = db(context).query("collect", null, null, null, null, null, "time desc, _id desc");
        while (cursor.moveToNext()) {
            CollectInfo info = new CollectInfo();
            // Column indexes are looked up by name, so the order of the table's columns doesn't
            // matter here.
            info.setId(cursor.getInt(cursor.getColumnIndex("collect_id")));
            info.setType(cursor.getInt(cursor.getColumnIndex("type")));
            info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
            info.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            list.add(info);
        }
        cursor.close();
        return list;
    }
}
