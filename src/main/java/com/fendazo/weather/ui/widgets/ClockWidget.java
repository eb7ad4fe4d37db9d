/*
 * Adds a one-minute clock tick to BaseWidget: while the screen is on, a WIDGET_REFRESH alarm aimed
 * at the concrete subclass redraws all its instances each minute. A tick that finds the screen off
 * cancels the alarm instead, and ACTION_USER_PRESENT re-registers it and redraws at once.
 */
package com.fendazo.weather.ui.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.fendazo.weather.helpers.AlarmsHelper;

public class ClockWidget extends BaseWidget
{
    /**
     * 60,000 ms, one minute.
     */
    private static int CLOCK_INTERVAL = 1 * 60 * 1000;

    /*
    ** Overrides
    */

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);

        // super.onEnabled has already started the RefreshReceiver alarm; this adds the per-minute
        // alarm, so both run.
        this.registerRefreshAlarm(context);
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);

        this.cancelRefreshAlarm(context);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_USER_PRESENT))
        {
            this.log(Intent.ACTION_USER_PRESENT);

            this.registerRefreshAlarm(context);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = this.getAppWidgetIds(context);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
        else if (action.equals(ClockWidget.WIDGET_REFRESH))
        {
            this.log(ClockWidget.WIDGET_REFRESH);

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // A screen-off tick stops the per-minute alarm, which stays stopped until
            // ACTION_USER_PRESENT arrives.
            if (powerManager.isScreenOn())
            {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = this.getAppWidgetIds(context);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
            else
            {
                this.cancelRefreshAlarm(context);
            }
        }
        else
        {
            // Everything else, including the standard widget broadcasts and REFRESH_SUCCESS, goes
            // to BaseWidget.
            super.onReceive(context, intent);
        }
    }

    /*
    ** Methods
    */

    private void registerRefreshAlarm(Context context)
    {
        if (BaseWidget.getAppWidgetCount(context, this.getClass()) != 0)
        {
            AlarmsHelper.registerAlarm(context, WIDGET_REFRESH, this.getClass(), CLOCK_INTERVAL);
        }
    }

    private void cancelRefreshAlarm(Context context)
    {
        AlarmsHelper.cancelAlarm(context, WIDGET_REFRESH, this.getClass());
    }
}
