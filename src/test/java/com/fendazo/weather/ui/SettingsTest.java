/*
 * Tests the settings screen and the widget app picker. Units picked in settings are checked to
 * convert both the list and the forecast page after MainActivity restarts. The app preference is
 * checked to list launcher apps and store the pick. AppsActivity, opened from the widget's pending
 * intent, either launches a matching app at once or lists launcher apps. install registers fake
 * launcher packages with Robolectric's package manager so that queries for launcher activities
 * find them. Preferences are changed by clicking rows and dialog items, as a user would.
 */
package com.fendazo.weather.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.fendazo.weather.R;
import com.fendazo.weather.StubWeather;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.helpers.AlarmsHelper;
import com.fendazo.weather.ui.activities.AboutActivity;
import com.fendazo.weather.ui.activities.AppsActivity;
import com.fendazo.weather.ui.activities.ForecastActivity;
import com.fendazo.weather.ui.activities.MainActivity;
import com.fendazo.weather.ui.activities.SettingsActivity;
import com.fendazo.weather.ui.fragments.CurrentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    // One city's entry of the group response, as the server sends it: 20 °C, 1034 hPa, 10 m/s.
    private static final String CURRENT = "{\"sys\":{\"sunrise\":1400000000,\"sunset\":1400040000},"
            + "\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"sky is clear\",\"icon\":\"01d\"}],"
            + "\"main\":{\"temp\":20,\"pressure\":1034,\"humidity\":50},\"wind\":{\"speed\":10,\"deg\":90},"
            + "\"id\":2643743,\"name\":\"London\"}";

    private static IntentForResult menu(MainActivity main, int item) {
        // Clicks the item on the activity's menu and pops the start it made for a result.
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Clicks the preference's row on the settings screen and returns the dialog it opens. */
    private static AlertDialog open(SettingsActivity settings, String key) {
        Preference pref = settings.findPreference(key);
        ListView list = settings.getListView();
        int position = 0;
        // Scans the adapter for the preference object itself, since its position in the list is
        // not fixed.
        while (list.getAdapter().getItem(position) != pref) {
            position++;
        }
        // A click on the row opens the preference's dialog, which is the newest dialog after the
        // looper runs.
        list.performItemClick(null, position, 0);
        StubWeather.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(AlertDialog dialog, int position) {
        // Choosing a dialog item stores the value, and idling lets the dialog close and listeners
        // run.
        dialog.getListView().performItemClick(null, position, 0);
        StubWeather.idle();
    }

    /** A launcher app with one activity, as another package on the device. */
    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The component is pkg + ".Main", with a MAIN/LAUNCHER filter so it shows up in
        // launcher-activity queries.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(StubWeather.app().getPackageManager()).installPackage(info);
        shadowOf(StubWeather.app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(StubWeather.app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void unitsChosenInSettingsConvertListAndForecast() throws Exception {
        WeatherApplication app = StubWeather.up();
        StubWeather.addCity(StubWeather.LONDON, "London");
        // London's current forecast is set to CURRENT and the update is saved, so the row shows
        // 20º before any refresh.
        CitiesManager.updateCurrentForecast(app, StubWeather.LONDON, CURRENT);
        app.saveWeatherUpdate();
        MainActivity main = StubWeather.launch();
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals("20º", StubWeather.text(list.getAdapter().getView(0, null, list), R.id.temp));

        IntentForResult request = menu(main, R.id.action_settings);
        // The settings screen is expected to be started with request code 2.
        assertEquals(2, request.requestCode);
        SettingsActivity settings = StubWeather.start(SettingsActivity.class, request.intent);
        pick(open(settings, WeatherApplication.CONFIG_TEMP_UNIT), 1);
        pick(open(settings, WeatherApplication.CONFIG_WIND_UNIT), 1);
        // The picks are position 1 for temperature and wind and position 0 for pressure.
        pick(open(settings, WeatherApplication.CONFIG_PRESSURE_UNIT), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The open list is unchanged until MainActivity gets the settings result.
        assertEquals("20º", StubWeather.text(list.getAdapter().getView(0, null, list), R.id.temp));

        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), null);
        Intent restart = shadowOf(main).getNextStartedActivity();
        // The result makes MainActivity restart itself with FLAG_ACTIVITY_CLEAR_TOP, and the new
        // instance reads the new units.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        main = StubWeather.start(MainActivity.class, restart);
        list = (ListView) main.findViewById(R.id.list);
        // 20 °C becomes 32 + 20 × 1.8 = 68.
        assertEquals("68º", StubWeather.text(list.getAdapter().getView(0, null, list), R.id.temp));

        list.performItemClick(null, 0, 0);
        ForecastActivity forecast = StubWeather.start(ForecastActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        View page = null;
        for (Fragment fragment : forecast.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CurrentFragment) {
                page = fragment.getView();
            }
        }
        assertEquals("68º", StubWeather.text(page, R.id.temp));
        // 10 m/s is about 22.37 mph, rounded to "22".
        assertEquals("22 mph", StubWeather.text(page, R.id.wind));
        // 1034 hPa is about 15.0 psi, rounded to "15".
        assertEquals("15 psi", StubWeather.text(page, R.id.pressure));
    }

    @Test
    public void appPreferenceListsLauncherAppsAndStoresThePick() throws Exception {
        StubWeather.up();
        install("com.example.deskclock", "Clock");
        install("com.example.notes", "Notes");
        SettingsActivity settings = StubWeather.start(SettingsActivity.class, new Intent(StubWeather.app(), SettingsActivity.class));
        Preference time = settings.findPreference(WeatherApplication.CONFIG_WIDGET_TIME_ACTION);
        String none = settings.getString(R.string.pref_default_action);
        // With nothing picked, the summary shows the pref_default_action string.
        assertEquals(none, time.getSummary());

        AlertDialog dialog = open(settings, WeatherApplication.CONFIG_WIDGET_TIME_ACTION);
        ListView apps = dialog.getListView();
        // The dialog lists the two installed apps plus a third entry labelled "Weather".
        assertEquals(3, apps.getAdapter().getCount());
        assertEquals("Clock", StubWeather.text(apps.getAdapter().getView(0, null, apps), R.id.name));
        assertEquals("Notes", StubWeather.text(apps.getAdapter().getView(1, null, apps), R.id.name));
        assertEquals("Weather", StubWeather.text(apps.getAdapter().getView(2, null, apps), R.id.name));
        pick(dialog, 1);
        assertEquals("com.example.notes", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(WeatherApplication.CONFIG_WIDGET_TIME_ACTION, null));
        // The pick stores the package name, and the summary shows the app's label.
        assertEquals("Notes", time.getSummary().toString());
        // The date action's summary stays at the default, so each widget action is stored apart.
        assertEquals(none, settings.findPreference(WeatherApplication.CONFIG_WIDGET_DATE_ACTION).getSummary());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void aboutMenuOpensAbout() throws Exception {
        WeatherApplication app = StubWeather.up();
        StubWeather.addCity(StubWeather.LONDON, "London");
        app.saveWeatherUpdate();
        MainActivity main = StubWeather.launch();
        AboutActivity about = StubWeather.start(AboutActivity.class, menu(main, R.id.action_about).intent);
        assertEquals("About", about.getSupportActionBar().getTitle().toString());
    }

    private static AppsActivity picker(String setting) {
        // The widget's pending intent is unwrapped, and AppsActivity is started for the given
        // setting.
        Intent intent = shadowOf(AlarmsHelper.buildAppSelectIntent(StubWeather.app(), 0, 1, setting)).getSavedIntent();
        return StubWeather.start(AppsActivity.class, intent);
    }

    private static void assertLaunched(String pkg, Activity activity) {
        assertTrue(activity.isFinishing());
        // The launch is read from the application's queue, since AppsActivity finishes as it
        // starts the app.
        Intent launched = shadowOf(StubWeather.app()).getNextStartedActivity();
        assertEquals(pkg, launched.getComponent().getPackageName());
    }

    @Test
    public void appsActivityPicksClockOrCalendarAtOnce() throws Exception {
        WeatherApplication app = StubWeather.up();
        install("com.example.calendar", "Agenda");
        install("com.example.deskclock", "Time");
        install("com.example.notes", "Notes");
        // With both a deskclock and a calendar package installed, each setting launches its own
        // match without showing a list, even though their labels are "Time" and "Agenda".
        assertLaunched("com.example.deskclock", picker(WeatherApplication.CONFIG_WIDGET_TIME_ACTION));
        assertEquals("com.example.deskclock", app.getWidgetTimeAction());
        assertLaunched("com.example.calendar", picker(WeatherApplication.CONFIG_WIDGET_DATE_ACTION));
        assertEquals("com.example.calendar", app.getWidgetDateAction());
        // Storing the date action leaves the time action unchanged.
        assertEquals("com.example.deskclock", app.getWidgetTimeAction());
    }

    @Test
    public void appsActivityListsLauncherAppsWhenNoneMatches() throws Exception {
        WeatherApplication app = StubWeather.up();
        install("com.example.deskclock", "Clock");
        install("com.example.notes", "Notes");
        AppsActivity apps = picker(WeatherApplication.CONFIG_WIDGET_DATE_ACTION);
        // With no calendar-like package, the picker stays open and lists the launcher apps
        // instead.
        assertFalse(apps.isFinishing());
        ListView list = (ListView) apps.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Notes", StubWeather.text(list.getAdapter().getView(1, null, list), R.id.name));
        list.performItemClick(null, 1, 1);
        assertLaunched("com.example.notes", apps);
        assertEquals("com.example.notes", app.getWidgetDateAction());
        // Only the setting the picker was opened for is written, and the time action stays empty.
        assertEquals("", app.getWidgetTimeAction());
    }
}
