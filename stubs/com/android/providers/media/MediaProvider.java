// Stand-in for the device's media store, for MediaStore.Video.Media alone: one SQLite table of
// videos that answers query, insert and delete. Robolectric has no media provider, so the start
// command and the tests register this one under the "media" authority.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class MediaProvider extends ContentProvider {
    private static final String TABLE = "video";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory database, so the rows last only while this
        // provider lives, unlike the device's media store, which keeps them on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " _display_name TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER,"
                        + " duration INTEGER, resolution TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The device's media provider updates rows; this one always throws.
        throw new UnsupportedOperationException("The media store stand-in does not update rows");
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }
}
