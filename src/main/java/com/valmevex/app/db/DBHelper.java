/*
 * Creates the single SQLite file valmevex.db at schema version 1 and shares one helper per
 * application context. All the DAOs and the content provider open their databases through this
 * helper.
 */
package com.valmevex.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: download tasks and their threads, favorites, ignored updates and the
 * analytics log.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper instance;
    /**
     * The application context, kept so getInstance can tell whether the cached helper still
     * belongs to the current application.
     */
    private final Context app;

    private DBHelper(Context app) {
        super(app, "valmevex.db", null, 1);
        this.app = app;
    }

    public static synchronized DBHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Only the application context is held, so no activity is kept alive; a different
        // application context replaces the cached helper.
        if (instance == null || instance.app != app) {
            instance = new DBHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table download_task (_id integer primary key autoincrement, name text, package text,"
                + " progress integer, size integer, status integer, icon_url text, url text, local_path text,"
                + " versionName text, versionCode integer, appid integer, md5 text)");
        db.execSQL("create table download_thread (_id integer primary key autoincrement, start_pos integer,"
                + " end_pos integer, complete_size integer, url text, status integer, md5 text)");
        db.execSQL("create table collect (_id integer primary key autoincrement, collect_id integer, type integer,"
                + " title text, image_url text, time integer)");
        db.execSQL("create table ignore_update (package text primary key)");
        db.execSQL("create table log (_id integer primary key autoincrement, event text, label text, time integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
