/*
 * Exposes the download_task and download_thread tables through a content provider backed by the
 * shared DBHelper. Each operation picks its table from the uri's first path segment and passes the
 * caller's selection, values and sort order straight to SQLite. Every write then notifies
 * observers of the uri it was given.
 */
package com.valmevex.app.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valmevex.app.db.DBHelper;

/**
 * The download task and thread tables as content (TASK_CONTENT_URI, THREAD_CONTENT_URI); every
 * change is told to the observers of the uri.
 */
public class DownloadProvider extends ContentProvider {

    public static final String AUTHORITY = "com.valmevex.app.sotre.mark.down.DownloadProvider";
    public static final Uri TASK_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download_task");
    public static final Uri THREAD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download_thread");

    @Override
    public boolean onCreate() {
        return true;
    }

    private DBHelper db() {
        return DBHelper.getInstance(getContext());
    }

    /** The table of the uri: its first path segment. */
    private static String table(Uri uri) {
        // Further segments are ignored, so .../download_task/5 still addresses the whole task
        // table; a uri with no path makes get(0) throw.
        String table = uri.getPathSegments().get(0);
        if (!"download_task".equals(table) && !"download_thread".equals(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads use the readable database; grouping and having are never applied.
        return db().getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either table.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row id is appended to the given uri; a failed insert gives -1 there.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
