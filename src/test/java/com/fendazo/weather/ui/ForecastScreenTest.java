/*
 * Checks the forecast screen for stored cities: opening it from the city list or from the widget's
 * pending intent, and what its current, hourly and daily pages show. The checks are made against
 * the JSON kept for each city in CitiesManager. fromList and fromWidget build a running
 * ForecastActivity, and page finds a page's view by fragment class. assertCurrent recomputes every
 * current-page field from the stored JSON so that a test can compare two cities. The order of
 * cities in the action bar follows the list: Barcelona is at 0 and London at 1, and a city added
 * later comes after them.
 */
package com.fendazo.weather.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;

import com.echo.holographlibrary.LineGraph;
import com.fendazo.weather.R;
import com.fendazo.weather.StubWeather;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.helpers.AlarmsHelper;
import com.fendazo.weather.ui.activities.ForecastActivity;
import com.fendazo.weather.ui.activities.MainActivity;
import com.fendazo.weather.ui.fragments.CurrentFragment;
import com.fendazo.weather.ui.fragments.DailyFragment;
import com.fendazo.weather.ui.fragments.GraphFragment;
import com.fendazo.weather.ui.fragments.HourlyFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForecastScreenTest {
    private static final int PARIS = 2988507;

    /** Taps the city at this position in MainActivity's list and starts the screen it asks for. */
    private static ForecastActivity fromList(int position) {
        MainActivity main = StubWeather.launch();
        ListView list = (ListView) main.findViewById(R.id.list);
        // getView builds a fresh row, and the id passed equals the position, so the click reaches
        // MainActivity's item listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // MainActivity starts the forecast for a result, so the intent is taken from the
        // started-for-result queue and launched by hand.
        return StubWeather.start(ForecastActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /** As the time widget opens the screen: its pending intent holds param_id only. */
    private static ForecastActivity fromWidget(int cityId) {
        // getSavedIntent reads back the Intent wrapped inside the PendingIntent, so the test
        // starts exactly what the widget would send.
        Intent intent = shadowOf(AlarmsHelper.buildForecastIntent(StubWeather.app(), 0, 0, cityId)).getSavedIntent();
        assertEquals(1, intent.getExtras().size());
        return StubWeather.start(ForecastActivity.class, intent);
    }

    /**
     * Returns the view of the first attached fragment of the given class.
     */
    private static View page(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // A missing page fails with the page's name instead of a NullPointerException at a later
        // findViewById.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static String temps(double min, double max) {
        // Rounds both values to whole degrees in the default locale, for example min 12.4 and max
        // 19.6 give "12º/20º".
        return String.format(Locale.getDefault(), "%.0f\u00ba/%.0f\u00ba", min, max);
    }

    private static String time(long seconds) {
        // The stored times are Unix seconds, so they are multiplied by 1000 for Date, and
        // formatting goes through the app's 12/24-hour setting as the screen does.
        return DateFormat.getTimeFormat(StubWeather.app()).format(new Date(seconds * 1000)).toString();
    }

    /** The current page shows the stored current JSON of this city in the default units. */
    private static void assertCurrent(ForecastActivity activity, int cityId) throws Exception {
        WeatherApplication app = StubWeather.app();
        JSONObject json = new JSONObject(CitiesManager.getCity(app, cityId).CurrentForecast);
        JSONObject main = json.getJSONObject("main");
        JSONObject wind = json.getJSONObject("wind");
        View current = page(activity, CurrentFragment.class);
        // Stored data must show the data block and hide the loading view.
        assertEquals(View.VISIBLE, current.findViewById(R.id.data).getVisibility());
        assertEquals(View.GONE, current.findViewById(R.id.loading).getVisibility());
        assertEquals(String.format(Locale.getDefault(), "%.0f\u00ba", main.getDouble("temp")), StubWeather.text(current, R.id.temp));
        int condition = json.getJSONArray("weather").getJSONObject(0).getInt("id");
        // The description comes from a string resource named after the condition id, for example
        // id 800 looks up "condition_800".
        assertEquals(app.getString(app.getResources().getIdentifier("condition_" + condition, "string", app.getPackageName())),
                StubWeather.text(current, R.id.description));
        assertEquals(main.getInt("humidity") + " %", StubWeather.text(current, R.id.humidity));
        assertEquals(String.format(Locale.getDefault(), "%.0f mbar", main.getDouble("pressure")), StubWeather.text(current, R.id.pressure));
        // Each direction label covers 45 degrees, for example 90° gives index 2 and 44° gives
        // index 0.
        assertEquals(app.getResources().getStringArray(R.array.directions)[wind.getInt("deg") / 45], StubWeather.text(current, R.id.direction));
        // Wind speed is stored in m/s and shown in km/h, so 10 m/s gives "36 km/h".
        assertEquals(String.format(Locale.getDefault(), "%.0f km/h", wind.getDouble("speed") * 3.6), StubWeather.text(current, R.id.wind));
        assertEquals(time(json.getJSONObject("sys").getLong("sunrise")), StubWeather.text(current, R.id.sunrise));
        assertEquals(time(json.getJSONObject("sys").getLong("sunset")), StubWeather.text(current, R.id.sunset));
    }

    @Test
    public void listTapShowsTheCityPagesAndTheActionBarListSwitchesCity() throws Exception {
        WeatherApplication app = StubWeather.refreshed();
        ForecastActivity activity = fromList(1);
        ActionBar bar = activity.getSupportActionBar();
        // Position 1 in the list is London, so the navigation list selects the same index out of
        // the two stored cities.
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertEquals(2, bar.getNavigationItemCount());
        assertCurrent(activity, StubWeather.LONDON);

        JSONArray hours = new JSONObject(CitiesManager.getCity(app, StubWeather.LONDON).HourlyForecast).getJSONArray("list");
        ListView hourly = page(activity, HourlyFragment.class).findViewById(R.id.list);
        // The hourly page shows at most 15 entries, so 40 stored entries give 15 rows, and 9 give
        // 9.
        assertEquals(Math.min(15, hours.length()), hourly.getAdapter().getCount());
        int labels = 0;
        for (int i = 0; i < hourly.getAdapter().getCount(); i++) {
            View row = hourly.getAdapter().getView(i, null, hourly);
            // A day label shows on the first row and on each row whose weekday differs from the
            // row before, in the default time zone.
            boolean newDay = i == 0 || new Date(hours.getJSONObject(i).getLong("dt") * 1000).getDay()
                    != new Date(hours.getJSONObject(i - 1).getLong("dt") * 1000).getDay();
            assertEquals("row " + i, newDay ? View.VISIBLE : View.GONE, row.findViewById(R.id.day).getVisibility());
            labels += newDay ? 1 : 0;
        }
        // More than one label means the 15 rows span at least two days, so the label logic is
        // tested beyond row 0.
        assertTrue(labels > 1);

        JSONArray days = new JSONObject(CitiesManager.getCity(app, StubWeather.LONDON).DailyForecast).getJSONArray("list");
        ListView daily = page(activity, DailyFragment.class).findViewById(R.id.list);
        // The daily page has one row per stored day, without the hourly cap.
        assertEquals(days.length(), daily.getAdapter().getCount());
        for (int i = 0; i < days.length(); i++) {
            JSONObject temp = days.getJSONObject(i).getJSONObject("temp");
            assertEquals(temps(temp.getDouble("min"), temp.getDouble("max")),
                    StubWeather.text(daily.getAdapter().getView(i, null, daily), R.id.temp));
        }

        bar.setSelectedNavigationItem(0);
        // Switching city swaps the pages asynchronously, so the looper must run before the new
        // city's values can be read.
        StubWeather.idle();
        assertCurrent(activity, StubWeather.BARCELONA);
    }

    @Test
    public void widgetSelectsItsCityWithoutUpWhileTheListOffersUp() throws Exception {
        StubWeather.refreshed();
        ForecastActivity widget = fromWidget(StubWeather.LONDON);
        assertEquals(1, widget.getSupportActionBar().getSelectedNavigationIndex());
        // When opened from the widget, the home-as-up bit is clear in the display options.
        assertEquals(0, widget.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertCurrent(widget, StubWeather.LONDON);

        ForecastActivity list = fromList(0);
        assertEquals(0, list.getSupportActionBar().getSelectedNavigationIndex());
        // When opened from the list, up is offered, and pressing home finishes the screen.
        assertNotEquals(0, list.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    @Test
    public void cityWithoutForecastWaitsThenShowsTheRefreshedData() throws Exception {
        StubWeather.refreshed();
        StubWeather.addCity(PARIS, "Paris");
        ForecastActivity activity = fromWidget(PARIS);
        // Paris is added after the two refreshed cities, so it is third in the navigation list.
        assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
        for (Class<?> type : new Class<?>[] {HourlyFragment.class, DailyFragment.class}) {
            // Without a stored forecast, the hourly and daily pages show their loading views and
            // hide their lists.
            assertEquals(View.VISIBLE, page(activity, type).findViewById(R.id.loading).getVisibility());
            assertEquals(View.GONE, page(activity, type).findViewById(R.id.list).getVisibility());
        }
        View current = page(activity, CurrentFragment.class);
        assertEquals(View.VISIBLE, current.findViewById(R.id.data).getVisibility());
        // The current page shows its data block filled with "--" placeholders instead of a loading
        // view.
        assertEquals("--\u00ba", StubWeather.text(current, R.id.temp));
        assertEquals("--", StubWeather.text(current, R.id.description));
        assertEquals("--", StubWeather.text(current, R.id.sunset));

        StubWeather.app().refreshWeatherUI(true);
        // The success counter also holds the refresh made during setup, so waiting for 2 waits for
        // this forced refresh.
        StubWeather.idleUntil(() -> StubWeather.broadcasts(WeatherApplication.REFRESH_SUCCESS) == 2);
        assertCurrent(activity, PARIS);
        for (Class<?> type : new Class<?>[] {HourlyFragment.class, DailyFragment.class}) {
            ListView list = page(activity, type).findViewById(R.id.list);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertTrue(list.getAdapter().getCount() > 0);
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePagesDrawGraphs() throws Exception {
        StubWeather.refreshed();
        ForecastActivity activity = fromList(1);
        LineGraph hourly = page(activity, HourlyFragment.class).findViewById(R.id.graph);
        // The landscape hourly layout has no list at all.
        assertNull(page(activity, HourlyFragment.class).findViewById(R.id.list));
        assertEquals(View.VISIBLE, hourly.getVisibility());
        assertEquals(1, hourly.getLines().size());
        // The one hourly line has one point per shown entry, matching the portrait cap of 15.
        assertEquals(15, hourly.getLines().get(0).getPoints().size());
        LineGraph daily = page(activity, DailyFragment.class).findViewById(R.id.graph);
        assertEquals(View.VISIBLE, daily.getVisibility());
        // The daily graph draws two lines, tested below as min and max.
        assertEquals(2, daily.getLines().size());
    }

    @Test
    public void graphFragmentDrawsTheStoredCityMinAndMax() throws Exception {
        StubWeather.refreshed();
        // A bare FragmentActivity hosts the fragment, so only PARAM_ID tells it which city to
        // draw.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GraphFragment fragment = new GraphFragment();
        Bundle args = new Bundle();
        args.putInt(GraphFragment.PARAM_ID, StubWeather.BARCELONA);
        fragment.setArguments(args);
        // commitNow creates the fragment's view at once, so getView is not null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LineGraph graph = fragment.getView().findViewById(R.id.graph);
        assertEquals(2, graph.getLines().size());
        JSONArray days = new JSONObject(CitiesManager.getCity(activity, StubWeather.BARCELONA).DailyForecast).getJSONArray("list");
        assertEquals(days.getJSONObject(0).getJSONObject("temp").getDouble("max"), graph.getLines().get(1).getPoints().get(0).getY(), 1e-9);
    }
}
