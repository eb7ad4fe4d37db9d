/*
 * Draws the clock-and-weather widget: each redraw loads a Cache, picks a themed layout, fills
 * city, date, time, icon, description and temperatures, wires the tap actions and pushes the
 * views. Cache extends the shared per-widget entries with formatted temperatures, an icon resource
 * id and a description. It parses the city's stored JSON only when the loaded flag is false, then
 * writes the results and sets the flag. Most minute ticks thus only reread preferences; the
 * rebuild follows REFRESH_SUCCESS or a city change, which both clear the flag.
 */
package com.fendazo.weather.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.fendazo.weather.R;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.helpers.AlarmsHelper;
import com.fendazo.weather.helpers.FormatHelper;
import com.fendazo.weather.helpers.GsonHelper;
import com.fendazo.weather.helpers.ResourcesHelper;
import com.fendazo.weather.json.results.CurrentResult;
import com.fendazo.weather.json.results.DailyResult;
import com.google.gson.Gson;

import java.util.Date;

public class TimeWidget extends ClockWidget
{
    /*
    ** Constants
    */

    private static String CACHE_TEMP = "CACHE_TEMP";
    /**
     * Extra per-widget key prefixes, suffixed with the widget id like BaseWidget's; onDeleted
     * removes all five.
     */
    private static String CACHE_TEMP_MIN = "CACHE_TEMP_MIN";
    private static String CACHE_TEMP_MAX = "CACHE_TEMP_MAX";
    private static String CACHE_ICON = "CACHE_ICON";
    private static String CACHE_DESCRIPTION = "CACHE_DESCRIPTION";

    /*
    ** Overrides
    */

    @Override
    public void onDeleted(Context context, SharedPreferences.Editor editor, int appWidgetId)
    {
        // super removes the shared city keys; the caller commits the editor.
        super.onDeleted(context, editor, appWidgetId);
        editor.remove(TimeWidget.CACHE_TEMP + appWidgetId);
        editor.remove(TimeWidget.CACHE_TEMP_MIN + appWidgetId);
        editor.remove(TimeWidget.CACHE_TEMP_MAX + appWidgetId);
        editor.remove(TimeWidget.CACHE_ICON + appWidgetId);
        editor.remove(TimeWidget.CACHE_DESCRIPTION + appWidgetId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId, SharedPreferences preferences)
    {
        super.onUpdate(context, appWidgetManager, appWidgetId, preferences);

        Cache cache = new Cache();
        cache.load(context, appWidgetId, preferences);

        WeatherApplication application = (WeatherApplication) context.getApplicationContext();

        /*
        ** RemoteViews
        */

        String layout = application.getBackgroundTheme();
        // Any theme other than blue or green, including an unknown one, gets the pink layout.
        RemoteViews remoteViews;

        if (layout.equals("background_screen_blue"))
        {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_time_blue);
        }
        else if (layout.equals("background_screen_green"))
        {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_time_green);
        }
        else
        {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_time_pink);
        }

        /*
        ** UI
        */

        remoteViews.setTextViewText(R.id.city, cache.name);

        // Date, time and marker come from the current moment on every draw, which the per-minute
        // tick keeps current.
        remoteViews.setTextViewText(R.id.date, FormatHelper.formatDate(context, new Date()));
        remoteViews.setTextViewText(R.id.time, FormatHelper.formatTimeWidget(context, new Date()));
        remoteViews.setTextViewText(R.id.marker, FormatHelper.formatMarkerWidget(context, new Date()));

        // Before the first rebuild these show the defaults: icon_default, the default text and
        // temp_default.
        remoteViews.setImageViewResource(R.id.icon, cache.icon);
        remoteViews.setTextViewText(R.id.description, cache.description);
        remoteViews.setTextViewText(R.id.temp, cache.temp);
        remoteViews.setTextViewText(R.id.temp_min, cache.tempMin);
        remoteViews.setTextViewText(R.id.temp_max, cache.tempMax);

        /*
        ** Actions
        */

        PendingIntent nextPendingIntent = AlarmsHelper.buildPendingIntent(context,
                BaseWidget.REQUEST_NEXT, appWidgetId, BaseWidget.WIDGET_NEXT_CITY, this.getClass());
        // The city tap is wired to WIDGET_NEXT_CITY for this widget id and provider class, the
        // action BaseWidget.onReceive answers with selectNextCity.
        remoteViews.setOnClickPendingIntent(R.id.city, nextPendingIntent);

        // Without a city there is nothing to forecast, so the icon gets no tap action.
        if (cache.id != BaseWidget.DEFAULT_ID)
        {
            PendingIntent forecastPendingIntent = AlarmsHelper.buildForecastIntent(context,
                    BaseWidget.REQUEST_FORECAST, appWidgetId, cache.id);
            remoteViews.setOnClickPendingIntent(R.id.icon, forecastPendingIntent);
        }

        // With no configured action, the time tap uses an app-select intent tagged
        // CONFIG_WIDGET_TIME_ACTION. Otherwise it uses a package intent for the configured
        // value.
        if (application.getWidgetTimeAction().isEmpty())
        {
            PendingIntent appSelectIntent = AlarmsHelper.buildAppSelectIntent(context,
                    BaseWidget.REQUEST_TIME, appWidgetId, WeatherApplication.CONFIG_WIDGET_TIME_ACTION);
            remoteViews.setOnClickPendingIntent(R.id.time, appSelectIntent);
        }
        else
        {
            PendingIntent applicationIntent = AlarmsHelper.buildPackageIntent(context,
                    BaseWidget.REQUEST_TIME, appWidgetId, application.getWidgetTimeAction());
            remoteViews.setOnClickPendingIntent(R.id.time, applicationIntent);
        }

        // Same rule for the date tap, tagged CONFIG_WIDGET_DATE_ACTION.
        if (application.getWidgetDateAction().isEmpty())
        {
            PendingIntent appSelectIntent = AlarmsHelper.buildAppSelectIntent(context,
                    BaseWidget.REQUEST_DATE, appWidgetId, WeatherApplication.CONFIG_WIDGET_DATE_ACTION);
            remoteViews.setOnClickPendingIntent(R.id.date, appSelectIntent);
        }
        else
        {
            PendingIntent applicationIntent = AlarmsHelper.buildPackageIntent(context,
                    BaseWidget.REQUEST_DATE, appWidgetId, application.getWidgetDateAction());
            remoteViews.setOnClickPendingIntent(R.id.date, applicationIntent);
        }

        /*
        ** Atualiza Widget
        */

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /*
    ** Cache
    */


    private class Cache extends BaseCache
    {
        /**
         * Strings already formatted by FormatHelper.convertTemp; icon holds a drawable resource
         * id, stored as an int.
         */
        public String temp;
        public String tempMin;
        public String tempMax;
        public Integer icon;
        public String description;

        @Override
        public void load(Context context, int appWidgetId, SharedPreferences preferences)
        {
            super.load(context, appWidgetId, preferences);

            String valueDefault = context.getString(R.string.text_default);
            String tempDefault = context.getString(R.string.temp_default);
            // Cached values are read first, so they stand whenever no rebuild happens below.
            this.temp = preferences.getString(TimeWidget.CACHE_TEMP + appWidgetId, tempDefault);
            this.tempMin = preferences.getString(TimeWidget.CACHE_TEMP_MIN + appWidgetId, tempDefault);
            this.tempMax = preferences.getString(TimeWidget.CACHE_TEMP_MAX + appWidgetId, tempDefault);
            this.icon = preferences.getInt(TimeWidget.CACHE_ICON + appWidgetId, R.drawable.icon_default);
            this.description = preferences.getString(TimeWidget.CACHE_DESCRIPTION + appWidgetId, valueDefault);

            // Rebuild only for a known city whose data is not marked loaded.
            if (this.id != BaseWidget.DEFAULT_ID && !this.loaded)
            {
                log("reloadCache " + appWidgetId);
                CityEntity entity = CitiesManager.getCity(context, this.id);

                Gson gson = GsonHelper.getGson();
                CurrentResult.Forecast currentForecast = gson.fromJson(entity.CurrentForecast, CurrentResult.Forecast.class);
                // Only the first weather entry drives the icon and the description.
                CurrentResult.Weather currentWeather = currentForecast.weather.get(0);
                DailyResult dailyForecast = gson.fromJson(entity.DailyForecast, DailyResult.class);

                WeatherApplication application = (WeatherApplication) context.getApplicationContext();

                this.temp = FormatHelper.convertTemp(application, currentForecast.main.temp);

                // With an empty daily list, min and max keep their cached or default values.
                if (dailyForecast.list.size() > 0)
                {
                    DailyResult.Forecast today = dailyForecast.list.get(0);
                    this.tempMin = FormatHelper.convertTemp(application, today.temp.min);
                    this.tempMax = FormatHelper.convertTemp(application, today.temp.max);
                }

                this.icon = ResourcesHelper.getBigIconResource(currentWeather.icon);

                // E.g. weather id 5 looks up the string resource key condition_5.
                String conditionKey = "condition_" + currentWeather.id;
                this.description = ResourcesHelper.getString(context, conditionKey);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(TimeWidget.CACHE_TEMP + appWidgetId, this.temp);
                editor.putString(TimeWidget.CACHE_TEMP_MIN + appWidgetId, this.tempMin);
                editor.putString(TimeWidget.CACHE_TEMP_MAX + appWidgetId, this.tempMax);
                editor.putInt(TimeWidget.CACHE_ICON + appWidgetId, this.icon);
                editor.putString(TimeWidget.CACHE_DESCRIPTION + appWidgetId, this.description);
                // Marking loaded lets later draws skip the JSON parsing until the flag is cleared
                // again.
                editor.putBoolean(TimeWidget.CACHE_LOADED + appWidgetId, true);
                editor.commit();
            }
        }
    }
}
