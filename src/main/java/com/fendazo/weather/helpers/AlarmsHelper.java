/*
 * Schedules, cancels and builds the PendingIntents behind repeating broadcasts and widget taps.
 * Each register method pairs with the cancel method of the same arguments: both call the matching
 * buildPendingIntent, and because those use request code 0 the same action or class yields the
 * same PendingIntent, which is what lets cancel find the alarm. The widget builders add the widget
 * id to the request code so each widget gets its own PendingIntent.
 */
package com.fendazo.weather.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fendazo.weather.ui.activities.AppsActivity;
import com.fendazo.weather.ui.activities.ForecastActivity;

public class AlarmsHelper {

    /**
     * Debug-level messages under the tag Weather.
     */
    private static void log(String log) {
        Log.d("Weather", log);
    }

    /* Cancel Alarms */

    public static void cancelAlarm(Context context, String action) {
        AlarmsHelper.log("cancelAlarm: " + action);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(buildPendingIntent(context, action));
    }

    public static void cancelAlarm(Context context, Class<?> cls) {
        AlarmsHelper.log("cancelAlarm: " + cls.getSimpleName());
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(buildPendingIntent(context, cls));
    }

    public static void cancelAlarm(Context context, String action, Class<?> cls) {
        AlarmsHelper.log("cancelAlarm: " + action + " - " + cls.getSimpleName());
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(buildPendingIntent(context, action, cls));
    }

    /* Register Alarms */

    public static void registerAlarm(Context context, String action, Integer interval) {
        // RTC uses wall-clock time and does not wake the device; the first broadcast fires one
        // interval from now and repeats every interval ms. A null interval throws when unboxed.
        AlarmsHelper.log("registerAlarm: " + action + " - " + interval);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, buildPendingIntent(context, action));
    }

    /**
     * Same schedule as the action variant, but the broadcast goes explicitly to cls.
     */
    public static void registerAlarm(Context context, Class<?> cls, Integer interval) {
        AlarmsHelper.log("registerAlarm: " + cls.getSimpleName() + " - " + interval);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, buildPendingIntent(context, cls));
    }

    public static void registerAlarm(Context context, String action, Class<?> cls, Integer interval) {
        AlarmsHelper.log("registerAlarm: " + action + " - " + cls.getSimpleName() + " - " + interval);
        long time = System.currentTimeMillis();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is aligned to the next multiple of interval since the epoch: with time
        // 125000 and interval 60000, 125000 - 5000 + 60000 = 180000.
        manager.setRepeating(AlarmManager.RTC, time - (time % interval) + interval, interval, buildPendingIntent(context, action, cls));
    }

    /* Build Alarms */

    public static PendingIntent buildPendingIntent(Context context, String action) {
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras, so
        // repeated builds return the same one.
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent buildPendingIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent buildPendingIntent(Context context, String action, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /* Build Pending Intent */

    public static PendingIntent buildPendingIntent(Context context, int requestCode, int widgetId, String action, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The request code is offset by the widget id, e.g. 100 + 7 = 107, so widgets sharing one
        // action keep separate PendingIntents carrying their own extra.
        return PendingIntent.getBroadcast(context, requestCode + widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /* Build Intent */

    public static PendingIntent buildAppSelectIntent(Context context, int requestCode, int widgetId, String setting) {
        Intent intent = new Intent(context, AppsActivity.class);
        intent.putExtra(AppsActivity.PARAM_SETTING, setting);
        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before making a new one,
        // so an earlier one held elsewhere stops working.
        return PendingIntent.getActivity(context, requestCode + widgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildForecastIntent(Context context, int requestCode, int widgetId, int cityId) {
        Intent intent = new Intent(context, ForecastActivity.class);
        // The city id travels as an extra; the request code offset keeps one PendingIntent per
        // widget.
        intent.putExtra(ForecastActivity.PARAM_ID, cityId);
        return PendingIntent.getActivity(context, requestCode + widgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildPackageIntent(Context context, int requestCode, int widgetId, String packageName) {
        // getLaunchIntentForPackage returns null when the package has no launchable activity; the
        // tap then does nothing.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return null;
        // Starts the package's launch activity, with the same per-widget request code scheme.
        return PendingIntent.getActivity(context, requestCode + widgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
