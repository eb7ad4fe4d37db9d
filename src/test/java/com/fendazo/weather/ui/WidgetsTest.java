/*
 * Robolectric tests that put the app's time and weather widgets on a simulated home screen and
 * check three things: what the widgets show, what their taps start and which alarms they keep.
 * place reads each provider's manifest metadata to create a widget on its initial layout. tap
 * clicks a view of the rendered widget and returns the activity it started. shown and stored build
 * matching five-string arrays, so a whole display is compared with the city's stored forecast JSON
 * in one assertion. Each helper that acts drains pending work through StubWeather.idle, so the
 * views checked afterwards are the redrawn ones.
 */
package com.fendazo.weather.ui;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.widget.ListView;

import com.fendazo.weather.R;
import com.fendazo.weather.StubWeather;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.ui.activities.AppsActivity;
import com.fendazo.weather.ui.activities.ForecastActivity;
import com.fendazo.weather.ui.receivers.RefreshReceiver;
import com.fendazo.weather.ui.widgets.BaseWidget;
import com.fendazo.weather.ui.widgets.TimeWidget;
import com.fendazo.weather.ui.widgets.WeatherWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static com.fendazo.weather.StubWeather.BARCELONA;
import static com.fendazo.weather.StubWeather.LONDON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private static final String NS = "http://schemas.android.com/apk/res/android";

    private final WeatherApplication app = StubWeather.app();

    @Test
    public void timeWidgetShowsTheFirstCityAndItsCityTapCyclesTheCities() throws Exception {
        StubWeather.refreshed();
        // Only the time widget may hear the city taps below, because Robolectric would also
        // deliver them to the weather widget.
        only(TimeWidget.class);
        // The clock is rendered between these two readings. Accepting either one keeps the test
        // passing when a minute boundary falls inside place.
        Date before = new Date();
        int id = place(TimeWidget.class);
        Date after = new Date();
        assertArrayEquals(stored(BARCELONA), shown(id));
        // Built in the same shape clock produces: time, AM/PM marker, a space, then the date.
        String clock = text(id, R.id.time) + text(id, R.id.marker) + " " + text(id, R.id.date);
        assertTrue(clock, clock.equals(clock(before)) || clock.equals(clock(after)));
        // A city tap starts no activity. It moves the widget on to London, and the next tap wraps
        // back to Barcelona.
        assertNull(tap(id, R.id.city));
        assertArrayEquals(stored(LONDON), shown(id));
        tap(id, R.id.city);
        assertArrayEquals(stored(BARCELONA), shown(id));
    }

    @Test
    public void timeWidgetTapsOpenItsCityForecastAndTheChosenApp() throws Exception {
        StubWeather.refreshed();
        int id = place(TimeWidget.class);
        // The icon opens the forecast of the city on display, passed as param_id.
        Intent forecast = tap(id, R.id.icon);
        assertEquals(ForecastActivity.class.getName(), forecast.getComponent().getClassName());
        assertEquals(BARCELONA, forecast.getIntExtra("param_id", 0));

        Intent apps = tap(id, R.id.time);
        assertEquals(AppsActivity.class.getName(), apps.getComponent().getClassName());
        assertEquals(WeatherApplication.CONFIG_WIDGET_TIME_ACTION, apps.getStringExtra(AppsActivity.PARAM_SETTING));
        // Opens the chooser with the intent the tap produced and picks its first entry. The
        // activity that choice started is kept so it can be compared after the redraw.
        ListView list = (ListView) StubWeather.start(AppsActivity.class, apps).findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        Intent chosen = shadowOf(app).getNextStartedActivity();
        // the minute alarm's redraw
        app.sendBroadcast(new Intent(BaseWidget.WIDGET_REFRESH));
        StubWeather.idle();
        // After the redraw, the time tap launches the app chosen above.
        assertEquals(chosen.getComponent(), tap(id, R.id.time).getComponent());
    }

    @Test
    public void placedWithoutCitiesBothShowDefaultsAndRemovingTheLastCancelsTheAlarms() throws Exception {
        StubWeather.up();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        long now = System.currentTimeMillis();
        int time = place(TimeWidget.class);
        int weather = place(WeatherWidget.class);
        // With no city stored, the time widget shows dashes for the city, the three temperatures
        // and the description, in the order shown returns.
        assertArrayEquals(new String[] {"--", "--\u00ba", "--\u00ba", "--\u00ba", "--"}, shown(time));
        assertEquals("--", text(weather, R.id.title));

        ScheduledAlarm minute = alarm(TimeWidget.class);
        assertEquals(BaseWidget.WIDGET_REFRESH, shadowOf(minute.operation).getSavedIntent().getAction());
        assertEquals(60000, minute.interval);
        // first fire on the next whole minute
        assertEquals(0, minute.triggerAtTime % 60000);
        // The first fire comes after the widget was placed and at most a minute past now. For
        // example, placed at 12:00:30, it fires at 12:01:00.
        assertTrue(minute.triggerAtTime > now && minute.triggerAtTime <= System.currentTimeMillis() + 60000);
        assertEquals(app.getRefreshInterval(), alarm(RefreshReceiver.class).interval);

        // screen off: the minute alarm stops; unlocking starts it again
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        // Sent to TimeWidget by class, so it redraws while the power manager reports the screen
        // off.
        app.sendBroadcast(new Intent(BaseWidget.WIDGET_REFRESH).setClass(app, TimeWidget.class));
        StubWeather.idle();
        assertNull(alarm(TimeWidget.class));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        StubWeather.idle();
        assertNotNull(alarm(TimeWidget.class));

        // Removing the time widget cancels only the minute alarm.
        remove(time, TimeWidget.class);
        assertNull(alarm(TimeWidget.class));
        // the weather widget still needs the refresh alarm
        assertNotNull(alarm(RefreshReceiver.class));
        remove(weather, WeatherWidget.class);
        assertNull(alarm(RefreshReceiver.class));
    }

    @Test
    public void refreshAlarmRedrawsTheWidgetWithTheNewData() throws Exception {
        StubWeather.refreshed();
        // The stored temperature is set to 99 before placing. The next assertion therefore proves
        // the widget draws from stored data, rounded the way degrees rounds.
        JSONObject current = new JSONObject(CitiesManager.getCity(app, BARCELONA).CurrentForecast);
        current.getJSONObject("main").put("temp", 99);
        CitiesManager.updateCurrentForecast(app, BARCELONA, current.toString());
        int id = place(TimeWidget.class);
        assertEquals("99\u00ba", text(id, R.id.temp));

        // as the alarm sends it
        app.sendBroadcast(new Intent(app, RefreshReceiver.class));
        // Waits for the count of REFRESH_SUCCESS broadcasts to reach two rather than for a fixed
        // time.
        StubWeather.idleUntil(() -> StubWeather.broadcasts(WeatherApplication.REFRESH_SUCCESS) == 2);
        // stored now reads what the refresh wrote, so the display must follow the new data.
        assertArrayEquals(stored(BARCELONA), shown(id));
    }

    @Test
    public void weatherWidgetShowsItsCityAndLastRefreshAndItsTitleTapMovesOn() throws Exception {
        StubWeather.refreshed();
        // A third city, so the cycling after the deletion can move past the first one.
        StubWeather.addCity(524901, "Moscow");
        only(WeatherWidget.class);
        int id = place(WeatherWidget.class);
        assertEquals("Barcelona", text(id, R.id.title));
        // The refresh line is the last update time as Date.toString renders it.
        assertEquals(new Date(app.getLastWeatherUpdate()).toString(), text(id, R.id.refresh));
        // The title tap starts no activity; it shows the next city instead.
        assertNull(tap(id, R.id.title));
        assertEquals("London", text(id, R.id.title));
        // the city shown is gone: the next tap starts again from the first
        CitiesManager.deleteCity(app, LONDON);
        tap(id, R.id.title);
        assertEquals("Barcelona", text(id, R.id.title));
        tap(id, R.id.title);
        assertEquals("Moscow", text(id, R.id.title));
    }

    /** Places a widget as a launcher does, on the initial layout its manifest metadata names. */
    private int place(Class<? extends AppWidgetProvider> widget) throws Exception {
        // The provider XML resource id comes from the receiver's manifest metadata, where a
        // launcher finds it.
        int xml = app.getPackageManager().getReceiverInfo(new ComponentName(app, widget), PackageManager.GET_META_DATA)
                .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        XmlResourceParser info = app.getResources().getXml(xml);
        // Skips to the first start tag, the root element whose attributes are read below.
        while (info.next() != XmlResourceParser.START_TAG) {
        }
        // The root must declare updatePeriodMillis as 0, so the system schedules no periodic
        // update of its own. A missing attribute reads as -1 and fails.
        assertEquals(0, info.getAttributeIntValue(NS, "updatePeriodMillis", -1));
        // createWidget inflates the given layout, runs the provider's update and returns the new
        // widget id.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(widget, info.getAttributeResourceValue(NS, "initialLayout", 0));
        StubWeather.idle();
        return id;
    }

    /** Takes a widget off: the host forgets it, then its provider is told. */
    private void remove(int id, Class<?> widget) {
        // Robolectric keeps placed widgets in the shadow's private widgetInfos map. Dropping the
        // id there is how the host forgets the widget, so this line depends on that field name.
        ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(AppWidgetManager.getInstance(app)), "widgetInfos").remove(id);
        // DELETED carries the removed id. DISABLED follows, as the system sends it once a
        // provider's last widget is gone, and the alarm checks in the tests rely on both.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, widget)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, widget));
        StubWeather.idle();
    }

    /**
     * Robolectric hands an explicit broadcast also to every receiver whose filter takes its action
     * (Android only to the one named), so the other widget must not hear this one's taps.
     */
    private void only(Class<?> widget) {
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof BaseWidget && !widget.isInstance(receiver.broadcastReceiver)) {
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
    }

    /** Taps a view of the widget; returns the activity the tap started, if any. */
    private Intent tap(int id, int view) {
        // performClick returns true only when a click handler is set on the view, so tapping a
        // view without one fails here.
        assertTrue(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(view).performClick());
        StubWeather.idle();
        // This is null when the tap started nothing. The shadow hands out each started intent only
        // once.
        return shadowOf(app).getNextStartedActivity();
    }

    private String text(int id, int view) {
        return StubWeather.text(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id), view);
    }

    private String[] shown(int id) {
        return new String[] {text(id, R.id.city), text(id, R.id.temp), text(id, R.id.temp_min), text(id, R.id.temp_max), text(id, R.id.description)};
    }

    /** Name, temperature, the day's min and max, and condition, from the city's stored data. */
    private String[] stored(int cityId) throws Exception {
        CityEntity city = CitiesManager.getCity(app, cityId);
        JSONObject current = new JSONObject(city.CurrentForecast);
        // The day's min and max come from the first entry of the daily list.
        JSONObject day = new JSONObject(city.DailyForecast).getJSONArray("list").getJSONObject(0).getJSONObject("temp");
        // The condition text is looked up as the string resource named condition_ plus the weather
        // id. For example, id 800 gives condition_800.
        String condition = "condition_" + current.getJSONArray("weather").getJSONObject(0).getInt("id");
        return new String[] {city.Name, degrees(current.getJSONObject("main").getDouble("temp")),
                degrees(day.getDouble("min")), degrees(day.getDouble("max")),
                app.getString(app.getResources().getIdentifier(condition, "string", app.getPackageName()))};
    }

    private static String degrees(double value) {
        // Rounds to a whole number with a degree sign in the default locale. For example, 21.6
        // gives "22º".
        return String.format(Locale.getDefault(), "%.0f\u00ba", value);
    }

    private String clock(Date now) {
        // Twelve-hour time with two digits and the marker, such as "03:07PM", then the date in the
        // app's locale date format.
        return DateFormat.format("hh:mma", now) + " " + DateFormat.getDateFormat(app).format(now);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ScheduledAlarm alarm(Class<?> receiver) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Returns the first alarm whose pending intent targets the given class, or null when
            // none does.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }
}
