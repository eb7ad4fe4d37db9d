/*
 * Answers every broadcast it gets by asking the WeatherApplication to refresh the weather widget;
 * BaseWidget schedules its alarm against this class.
 */
package com.fendazo.weather.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fendazo.weather.WeatherApplication;

public class RefreshReceiver extends BroadcastReceiver
{
    /*
    ** Overrides
    */

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.log("onReceive");

        // The application context must be a WeatherApplication, or the cast throws.
        WeatherApplication application = (WeatherApplication) context.getApplicationContext();
        application.refreshWeatherWidget(true);
    }

    /*
    ** Methods
    */

    protected void log(String text)
    {
        Log.d("Weather", this.getClass().getSimpleName() + ": " + text);
    }
}
