/*
 * Maps city rows to and from CityEntity objects through the content resolver at the cities URI, so
 * all storage goes through the cities provider. Readers build entities from cursor columns and
 * close each cursor before returning; list readers fetch only a subset of columns, leaving the
 * rest at the entity's empty defaults. Whole-row writes share one column mapping and then notify
 * observers of the collection URI, while the single-forecast writers change one payload column and
 * send no notification.
 */
package com.fendazo.weather.data.managers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.providers.CitiesProvider;

import java.util.ArrayList;
import java.util.List;

public class  CitiesManager {

    /**
     * Column subset for name lists; getCitiesName reads exactly these three.
     */
    private static String[] CitiesNameProjection = new String[] {CitiesProvider.Cities._ID, CitiesProvider.Cities.NAME, CitiesProvider.Cities.POSITION};
    /**
     * Same subset plus the current payload, read by getCities.
     */
    private static String[] CurrentWeatherProjection = new String[] {CitiesProvider.Cities._ID, CitiesProvider.Cities.NAME, CitiesProvider.Cities.POSITION, CitiesProvider.Cities.CURRENT_DATA};

    /**
     * Returns null when no row has this id; with a null projection every column comes back, so all
     * eight fields are filled.
     */
    public static CityEntity getCity(Context context, int _id) {
        CityEntity city = null;
        Uri uri = ContentUris.withAppendedId(CitiesProvider.CITIES_CONTENT_URI, _id);
        Cursor result = context.getContentResolver().query(uri, null, null, null, null);
        if (result.moveToFirst()) {
            city = new CityEntity();
            city.Id = result.getInt(result.getColumnIndex(CitiesProvider.Cities._ID));
            city.Name = result.getString(result.getColumnIndex(CitiesProvider.Cities.NAME));
            city.Position = result.getInt(result.getColumnIndex(CitiesProvider.Cities.POSITION));
            city.Latitude = result.getDouble(result.getColumnIndex(CitiesProvider.Cities.LATITUDE));
            city.Longitude = result.getDouble(result.getColumnIndex(CitiesProvider.Cities.LONGITUDE));
            city.CurrentForecast = result.getString(result.getColumnIndex(CitiesProvider.Cities.CURRENT_DATA));
            city.HourlyForecast = result.getString(result.getColumnIndex(CitiesProvider.Cities.HOURLY_DATA));
            city.DailyForecast = result.getString(result.getColumnIndex(CitiesProvider.Cities.DAILY_DATA));
        }
        // Closed on both paths, found or not, so the cursor is released before returning.
        result.close();
        return city;
    }

    /**
     * Returns cities sorted by name with only id, name and position set; latitude, longitude and
     * forecasts stay 0 or empty. An empty table gives an empty list.
     */
    public static List<CityEntity> getCitiesName(Context context) {
        List<CityEntity> cities = new ArrayList<CityEntity>();
        Cursor result = context.getContentResolver().query(CitiesProvider.CITIES_CONTENT_URI, CitiesNameProjection, null, null, CitiesProvider.Cities.NAME);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop below runs zero
        // times.
        result.moveToFirst();
        while (!result.isAfterLast()) {
            CityEntity city = new CityEntity();
            city.Id = result.getInt(result.getColumnIndex(CitiesProvider.Cities._ID));
            city.Name = result.getString(result.getColumnIndex(CitiesProvider.Cities.NAME));
            city.Position = result.getInt(result.getColumnIndex(CitiesProvider.Cities.POSITION));
            cities.add(city);
            result.moveToNext();
        }
        result.close();
        return cities;
    }

    /**
     * Like getCitiesName but also fills CurrentForecast, for lists that show current conditions.
     */
    public static List<CityEntity> getCities(Context context) {
        List<CityEntity> cities = new ArrayList<CityEntity>();
        Cursor result = context.getContentResolver().query(CitiesProvider.CITIES_CONTENT_URI, CurrentWeatherProjection, null, null, CitiesProvider.Cities.NAME);
        result.moveToFirst();
        while (!result.isAfterLast()) {
            CityEntity city = new CityEntity();
            city.Id = result.getInt(result.getColumnIndex(CitiesProvider.Cities._ID));
            city.Name = result.getString(result.getColumnIndex(CitiesProvider.Cities.NAME));
            city.Position = result.getInt(result.getColumnIndex(CitiesProvider.Cities.POSITION));
            city.CurrentForecast = result.getString(result.getColumnIndex(CitiesProvider.Cities.CURRENT_DATA));
            cities.add(city);
            result.moveToNext();
        }
        result.close();
        return cities;
    }

    public static void deleteCity(Context context, int _id) {
        Uri uri = ContentUris.withAppendedId(CitiesProvider.CITIES_CONTENT_URI, _id);
        // The row is deleted through its id URI but the change is announced on the collection URI,
        // which is the one list cursors watch.
        context.getContentResolver().delete(uri, null, null);
        context.getContentResolver().notifyChange(CitiesProvider.CITIES_CONTENT_URI, null);
    }

    /**
     * True when the id query returns at least one row.
     */
    public static Boolean exists(Context context, int _id) {
        Boolean exists = false;
        Uri uri = ContentUris.withAppendedId(CitiesProvider.CITIES_CONTENT_URI, _id);
        Cursor result = context.getContentResolver().query(uri, null, null, null, null);
        if (result.moveToFirst())
            exists = true;
        result.close();
        return exists;
    }

    /**
     * Writes every field, Id included as the _id column, then notifies collection observers so
     * list cursors requery.
     */
    public static void insertCity(Context context, CityEntity city) {
        ContentValues values = prepareValues(city);
        context.getContentResolver().insert(CitiesProvider.CITIES_CONTENT_URI, values);
        context.getContentResolver().notifyChange(CitiesProvider.CITIES_CONTENT_URI, null);
    }

    /**
     * Replaces all columns of the row chosen by city.Id, so fields left at their defaults
     * overwrite stored values with 0 or empty.
     */
    public static void updateCity(Context context, CityEntity city) {
        Uri uri = ContentUris.withAppendedId(CitiesProvider.CITIES_CONTENT_URI, city.Id);
        ContentValues values = prepareValues(city);
        context.getContentResolver().update(uri, values, null, null);
        context.getContentResolver().notifyChange(CitiesProvider.CITIES_CONTENT_URI, null);
    }

    /**
     * Changes only the current payload of one row; no change notification is sent, so collection
     * cursors are not told.
     */
    public static void updateCurrentForecast(Context context, int _id, String data) {
        Uri uri = ContentUris.withAppendedId(CitiesProvider.CITIES_CONTENT_URI, _id);
        ContentValues values = new ContentValues();
        values.put(CitiesProvider.Cities._ID, _id);
        values.put(CitiesProvider.Cities.CURRENT_DATA, data);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Same as updateCurrentForecast for the daily column.
     */
    public static void updateDailyForecast(Context context, int _id, String data) {
        Uri uri = ContentUris.withAppendedId(CitiesProvider.CITIES_CONTENT_URI, _id);
        ContentValues values = new ContentValues();
        values.put(CitiesProvider.Cities._ID, _id);
        values.put(CitiesProvider.Cities.DAILY_DATA, data);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Same as updateCurrentForecast for the hourly column.
     */
    public static void updateHourlyForecast(Context context, int _id, String data) {
        Uri uri = ContentUris.withAppendedId(CitiesProvider.CITIES_CONTENT_URI, _id);
        ContentValues values = new ContentValues();
        values.put(CitiesProvider.Cities._ID, _id);
        values.put(CitiesProvider.Cities.HOURLY_DATA, data);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Maps all eight entity fields to their columns; shared by insertCity and updateCity so both
     * write the same full row.
     */
    private static ContentValues prepareValues(CityEntity city) {
        ContentValues values = new ContentValues();
        values.put(CitiesProvider.Cities._ID, city.Id);
        values.put(CitiesProvider.Cities.NAME, city.Name);
        values.put(CitiesProvider.Cities.POSITION, city.Position);
        values.put(CitiesProvider.Cities.LATITUDE, city.Latitude);
        values.put(CitiesProvider.Cities.LONGITUDE, city.Longitude);
        values.put(CitiesProvider.Cities.CURRENT_DATA, city.CurrentForecast);
        values.put(CitiesProvider.Cities.HOURLY_DATA, city.HourlyForecast);
        values.put(CitiesProvider.Cities.DAILY_DATA, city.DailyForecast);
        return values;
    }

}
