/*
 * Serves the cities table to the content resolver, matching each URI as either the whole
 * collection or one numeric id. Requests by id replace any caller selection with an _id condition
 * built from the last path segment; collection requests pass the selection through. The database
 * helper is created in onCreate and every operation asks it for a database at call time.
 */
package com.fendazo.weather.data.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.fendazo.weather.helpers.DatabaseHelper;

public class CitiesProvider extends ContentProvider {

    private static final String authority = "com.fendazo.weather.providers";

    public static final String CITIES_TABLE_NAME = "cities";

    public static final Uri CITIES_CONTENT_URI = Uri.parse("content://" + authority + "/cities");

    public static final class Cities implements BaseColumns {
        private Cities() {}
        public static final String NAME = "name";
        public static final String POSITION = "position";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String CURRENT_DATA = "current_data";
        public static final String HOURLY_DATA = "hourly_data";
        public static final String DAILY_DATA = "daily_data";
    }

    private static final int CITIES = 1;
    private static final int CITIES_ID = 2;

    /**
     * The # pattern matches only a numeric segment, so cities/7 gives CITIES_ID and cities/abc
     * gives NO_MATCH.
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "cities", CITIES);
        uriMatcher.addURI(authority, "cities/#", CITIES_ID);
    }

    private DatabaseHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String where = selection;
        // An unmatched URI falls through and returns 0 rows deleted.
        switch (uriMatcher.match(uri)) {
            case CITIES:
                count = db.delete(CITIES_TABLE_NAME, where, selectionArgs);
                break;
            // For cities/7 the where becomes _id=7 and the caller's selection and arguments are
            // ignored.
            case CITIES_ID:
                where = "_id=" + uri.getLastPathSegment();
                count = db.delete(CITIES_TABLE_NAME, where, null);
                break;
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = 0;
        // Only the collection URI inserts; db.insert gives the new row id or -1 on failure, and
        // any other URI leaves id at 0.
        switch (uriMatcher.match(uri)) {
            case CITIES:
                id = db.insert(CITIES_TABLE_NAME, null, values);
                break;
        }
        // The given URI with the id appended, e.g. cities/12 after inserting row 12.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        String where = selection;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case CITIES:
                c = db.query(CITIES_TABLE_NAME, projection, where, selectionArgs, null, null, sortOrder);
                // Only collection cursors are registered for change notification, so notifyChange
                // on the cities URI refreshes them; by-id cursors are not registered.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;

            case CITIES_ID:
                where = "_id=" + uri.getLastPathSegment();
                c = db.query(CITIES_TABLE_NAME, projection, where, selectionArgs, null, null, sortOrder);
                break;
        }
        // Null when the URI matches neither pattern.
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String where = selection;
        switch (uriMatcher.match(uri)) {
            case CITIES:
                count = db.update(CITIES_TABLE_NAME, values, where, selectionArgs);
                break;
            // Same id rewrite as delete; unmatched URIs return 0.
            case CITIES_ID:
                where = "_id=" + uri.getLastPathSegment();
                count = db.update(CITIES_TABLE_NAME, values, where, null);
                break;
        }
        return count;
    }

}
