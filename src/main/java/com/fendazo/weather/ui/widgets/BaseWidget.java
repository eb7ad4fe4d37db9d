/*
 * Shared widget provider logic: keeps a per-widget city cache in the default SharedPreferences,
 * handles the next-city, refresh and refresh-success broadcasts, and starts or stops the
 * RefreshReceiver alarm. Every update path ends in the per-widget onUpdate, which here only logs
 * and which subclasses override to load a BaseCache and draw. Cache keys are a prefix plus the
 * widget id. A cleared or false loaded flag tells subclass caches to rebuild their display data on
 * the next draw.
 */
package com.fendazo.weather.ui.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fendazo.weather.R;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.helpers.AlarmsHelper;
import com.fendazo.weather.ui.receivers.RefreshReceiver;

import java.util.List;

public class BaseWidget extends AppWidgetProvider
{
    /*
    ** Constants
    */

    public static String WIDGET_NEXT_CITY = "com.fendazo.weather.WIDGET_NEXT_CITY";
    /**
     * Broadcast action that redraws every instance of the receiving provider; ClockWidget also
     * uses it as its per-minute alarm action.
     */
    public static String WIDGET_REFRESH = "com.fendazo.weather.WIDGET_REFRESH";

    /**
     * Request codes handed to AlarmsHelper along with the widget id when building the tap actions;
     * each tap target has its own code.
     */
    public static int REQUEST_NEXT = 100000;
    public static int REQUEST_FORECAST = 200000;
    public static int REQUEST_TIME = 300000;
    public static int REQUEST_DATE = 400000;

    /**
     * Preference key prefixes with the widget id appended, so widget 42's city id is stored under
     * CACHE_ID42.
     */
    protected static String CACHE_ID = "CACHE_ID";
    protected static String CACHE_NAME = "CACHE_NAME";
    protected static String CACHE_LOADED = "CACHE_LOADED";

    /**
     * DEFAULT_ID marks a widget with no city chosen; DEFAULT_LOADED false means the derived
     * display data must be rebuilt.
     */
    protected static int DEFAULT_ID = -1;
    protected static boolean DEFAULT_LOADED = false;

    /*
    ** Overrides
    */

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);

        // Called when the first instance of this provider is placed; starts the RefreshReceiver
        // alarm at the application's refresh interval.
        this.registerRefreshAlarm(context);
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);

        // Called when the last instance of this provider goes away; the alarm itself is only
        // cancelled if no counted provider has instances left.
        this.cancelRefreshAlarm(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.log("onUpdates");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        for (int appWidgetId : appWidgetIds)
        {
            this.onUpdate(context, appWidgetManager, appWidgetId, preferences);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted, onEnabled and
        // onDisabled; the custom actions are handled below.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action.equals(BaseWidget.WIDGET_NEXT_CITY))
        {
            this.log(BaseWidget.WIDGET_NEXT_CITY);

            int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            // The city is advanced and committed before the redraw, so the redraw reads the new
            // city with its loaded flag reset.
            this.selectNextCity(context, appWidgetId);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            this.onUpdate(context, appWidgetManager, appWidgetId, preferences);
        }
        else if (action.equals(BaseWidget.WIDGET_REFRESH))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = this.getAppWidgetIds(context);
            // Only instances of the receiving provider class are redrawn, because getAppWidgetIds
            // filters by this.getClass().
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
        else if (action.equals(WeatherApplication.REFRESH_SUCCESS))
        {
            int[] appWidgetIds = this.getAppWidgetIds(context);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();

            for (int appWidgetId : appWidgetIds)
            {
                // With the flag gone each cache reads false and rebuilds from the stored city data
                // on the next draw.
                editor.remove(CACHE_LOADED + appWidgetId);
            }

            editor.commit();

            this.registerRefreshAlarm(context);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            this.onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * Per-widget draw hook reached by every update path; subclasses call it first and then build
     * and push their RemoteViews.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId, SharedPreferences preferences)
    {
        this.log("updateWidget " + appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        for (int appWidgetId : appWidgetIds)
        {
            this.onDeleted(context, editor, appWidgetId);
        }

        editor.commit();
    }

    /**
     * Subclasses extend this to remove their own keys and call super so the shared keys go too;
     * the caller commits.
     */
    public void onDeleted(Context context, SharedPreferences.Editor editor, int appWidgetId)
    {
        this.log("deleteCache: " + appWidgetId);

        editor.remove(CACHE_ID + appWidgetId);
        editor.remove(CACHE_NAME + appWidgetId);
        editor.remove(CACHE_LOADED + appWidgetId);
    }

    /*
    ** Methods
    */

    protected void log(String text)
    {
        Log.d("Weather", this.getClass().getSimpleName() + ": " + text);
    }

    private void registerRefreshAlarm(Context context)
    {
        WeatherApplication application = (WeatherApplication) context.getApplicationContext();

        AlarmsHelper.registerAlarm(context, RefreshReceiver.class, application.getRefreshInterval());
    }

    private void cancelRefreshAlarm(Context context)
    {
        // The RefreshReceiver alarm is registered by both TimeWidget and WeatherWidget, so it is
        // kept while either still has an instance.
        if (BaseWidget.getAppWidgetCount(context) == 0)
        {
            AlarmsHelper.cancelAlarm(context, RefreshReceiver.class);
        }
    }

    protected int[] getAppWidgetIds(Context context)
    {
        return BaseWidget.getAppWidgetIds(context, this.getClass());
    }

    protected static int[] getAppWidgetIds(Context context, Class<?> clss)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context.getPackageName(), clss.getName());
        return appWidgetManager.getAppWidgetIds(componentName);
    }

    public static int getAppWidgetCount(Context context)
    {
        // Widget ids are specific to each provider, so each one is counted separately
        int appWidgetCount = 0;
        appWidgetCount += BaseWidget.getAppWidgetIds(context, TimeWidget.class).length;
        appWidgetCount += BaseWidget.getAppWidgetIds(context, WeatherWidget.class).length;
        return appWidgetCount;
    }

    public static int getAppWidgetCount(Context context, Class<?> clss)
    {
        return BaseWidget.getAppWidgetIds(context, clss).length;
    }

    protected void selectNextCity(Context context, int appWidgetId)
    {
        this.log("selectNextCity " + appWidgetId);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A widget with no stored city reads DEFAULT_ID, which matches no city and so starts at
        // the first one.
        int cityId = preferences.getInt(CACHE_ID + appWidgetId, DEFAULT_ID);

        int updatedCityId = DEFAULT_ID;
        String updatedCityName = context.getString(R.string.text_default);
        List<CityEntity> entities = CitiesManager.getCitiesName(context);

        // With no cities the widget is reset to DEFAULT_ID and the default text.
        if (entities.size() != 0)
        {
            int updatedIndex = -1;
            for (int i = 0; i < entities.size(); i++)
            {
                CityEntity entity = entities.get(i);

                if (entity.Id == cityId)
                {
                    updatedIndex = i;
                    break;
                }
            }

            // Not found or at the end wraps to the first city; e.g. ids [5, 8, 9] with current 8
            // moves to 9, and with current 9 wraps to 5.
            if (updatedIndex == -1 || updatedIndex == entities.size() - 1)
            {
                updatedIndex = 0;
            }
            else
            {
                updatedIndex++;
            }

            CityEntity entity = entities.get(updatedIndex);
            updatedCityId = entity.Id;
            updatedCityName = entity.Name;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(CACHE_ID + appWidgetId, updatedCityId);
        editor.putString(CACHE_NAME + appWidgetId, updatedCityName);
        // Writing false makes the next draw rebuild display data for the new city.
        editor.putBoolean(CACHE_LOADED + appWidgetId, DEFAULT_LOADED);
        editor.commit();
    }

    /*
    ** Cache
    */

    public class BaseCache
    {
        /**
         * Inner, non-static class so load can call the enclosing widget's log; these fields mirror
         * the CACHE_ID, CACHE_NAME and CACHE_LOADED entries.
         */
        public int id;
        public String name;
        public boolean loaded;

        /**
         * Subclasses call this first, then read their own keys.
         */
        public void load(Context context, int appWidgetId, SharedPreferences preferences)
        {
            log("getCache " + appWidgetId);
            this.id = preferences.getInt(CACHE_ID + appWidgetId, DEFAULT_ID);
            this.name = preferences.getString(CACHE_NAME + appWidgetId, context.getString(R.string.text_default));
            this.loaded = preferences.getBoolean(CACHE_LOADED + appWidgetId, DEFAULT_LOADED);

            // A widget without a city gets the first city and has that choice saved at once; with
            // no cities it keeps DEFAULT_ID and the default name and nothing is written.
            if (this.id == DEFAULT_ID)
            {
                List<CityEntity> entities = CitiesManager.getCities(context);

                if (entities.size() != 0)
                {
                    log("initCity " + appWidgetId);
                    CityEntity entity = entities.get(0);
                    this.id = entity.Id;
                    this.name = entity.Name;
                    this.loaded = DEFAULT_LOADED;

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt(CACHE_ID + appWidgetId, this.id);
                    editor.putString(CACHE_NAME + appWidgetId, this.name);
                    editor.putBoolean(CACHE_LOADED + appWidgetId, this.loaded);
                    editor.commit();
                }
            }
        }
    }
}
