/*
 * Draws a plain status widget showing the cached city name, the current time and the last weather
 * update time; tapping the title cycles to the next city. Without ClockWidget's minute tick, its
 * time only changes when something triggers a redraw.
 */
package com.fendazo.weather.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.fendazo.weather.R;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.helpers.AlarmsHelper;

import java.util.Date;

public class WeatherWidget extends BaseWidget
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId, SharedPreferences preferences)
    {
        super.onUpdate(context, appWidgetManager, appWidgetId, preferences);

        Cache cache = new Cache();
        cache.load(context, appWidgetId, preferences);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather);

        remoteViews.setTextViewText(R.id.title, cache.name);
        remoteViews.setTextViewText(R.id.time, new Date().toString());
        // With no update recorded, the default 0 shows the Unix epoch.
        remoteViews.setTextViewText(R.id.refresh, new Date(cache.refresh).toString());

        PendingIntent nextPendingIntent = AlarmsHelper.buildPendingIntent(context,
                BaseWidget.REQUEST_NEXT, appWidgetId, BaseWidget.WIDGET_NEXT_CITY, this.getClass());
        remoteViews.setOnClickPendingIntent(R.id.title, nextPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /*
    ** Cache
    */


    private class Cache extends BaseCache
    {
        public long refresh;

        @Override
        public void load(Context context, int appWidgetId, SharedPreferences preferences)
        {
            super.load(context, appWidgetId, preferences);

            // Read from one app-wide key, not a per-widget one, so every instance shows the same
            // value.
            this.refresh = preferences.getLong(WeatherApplication.CONFIG_LAST_WEATHER_UPDATE, 0);
        }
    }
}
