/*
 * Creates the SQLite database that stores cities, as one table whose column names come from
 * CitiesProvider.Cities. SQLiteOpenHelper opens the file on first use and calls onCreate only when
 * the file does not exist yet.
 */
package com.fendazo.weather.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendazo.weather.data.providers.CitiesProvider;

/**
 * Opens the app's database, which holds the single cities table behind CitiesProvider. The _id is
 * the API's city id, written by CitiesManager.insertCity.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "weather.db";
    /**
     * SQLiteOpenHelper compares this number with the one stored in the file and calls onUpgrade
     * when this one is higher.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so the API's city id becomes the
        // row key and a second row with the same id conflicts.
        db.execSQL("CREATE TABLE " + CitiesProvider.CITIES_TABLE_NAME + " ("
                + CitiesProvider.Cities._ID + " INTEGER PRIMARY KEY, "
                + CitiesProvider.Cities.NAME + " TEXT, "
                + CitiesProvider.Cities.POSITION + " INTEGER, "
                + CitiesProvider.Cities.LATITUDE + " REAL, "
                + CitiesProvider.Cities.LONGITUDE + " REAL, "
                + CitiesProvider.Cities.CURRENT_DATA + " TEXT, "
                + CitiesProvider.Cities.HOURLY_DATA + " TEXT, "
                + CitiesProvider.Cities.DAILY_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
