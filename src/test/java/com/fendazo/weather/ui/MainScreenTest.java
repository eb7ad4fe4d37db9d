/*
 * Tests the city list screen: first launch with no city, row contents before and after a refresh,
 * unit changes, pull-to-refresh with server failure and success, long-press delete, the menu, and
 * the background theme. Every UI action is driven by real MotionEvents or menu calls on a launched
 * MainActivity. Refresh outcomes are seen through the REFRESH_SUCCESS and REFRESH_ERROR broadcast
 * counts. Those counts grow across a test, so waits compare against running totals. assertStarted
 * pops one queued activity start per call, so consecutive calls check starts in order.
 */
package com.fendazo.weather.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendazo.weather.R;
import com.fendazo.weather.StubWeather;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.helpers.GsonHelper;
import com.fendazo.weather.json.results.CurrentResult;
import com.fendazo.weather.ui.activities.AboutActivity;
import com.fendazo.weather.ui.activities.MainActivity;
import com.fendazo.weather.ui.activities.SearchActivity;
import com.fendazo.weather.ui.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.Locale;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private WeatherApplication app;

    @Test
    public void startWithoutCityOpensSearchAndCancelClosesMain() throws Exception {
        app = StubWeather.up();
        MainActivity main = StubWeather.launch();
        // Launching stores the temperature unit preference as "0" when none was set.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString(WeatherApplication.CONFIG_TEMP_UNIT, null));
        Intent search = assertStarted(main, SearchActivity.class);
        assertFalse(main.isFinishing());
        // Cancelling the search that was started because no city exists finishes MainActivity as
        // well.
        shadowOf(main).receiveResult(search, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rowShowsDefaultsThenWeatherInChosenUnit() throws Exception {
        app = StubWeather.up();
        StubWeather.addCity(StubWeather.LONDON, "London");
        MainActivity main = StubWeather.launch();
        ListView list = (ListView) main.findViewById(R.id.list);
        // The row is read before any refresh, so it shows the default text, temperature and icon.
        View row = list.getChildAt(0);
        assertEquals("London", StubWeather.text(row, R.id.name));
        assertEquals(app.getString(R.string.text_default), StubWeather.text(row, R.id.description));
        assertEquals(app.getString(R.string.temp_default), StubWeather.text(row, R.id.temp));
        assertEquals(R.drawable.icon_default, icon(row));

        // Never refreshed, so the start refreshes once its delay has passed.
        waitRefresh(WeatherApplication.REFRESH_SUCCESS, 1);
        // The list is rebuilt after the refresh, so the row is fetched again instead of reusing
        // the old view.
        row = list.getChildAt(0);
        CityEntity city = CitiesManager.getCity(app, StubWeather.LONDON);
        CurrentResult.Forecast now = GsonHelper.getGson().fromJson(city.CurrentForecast, CurrentResult.Forecast.class);
        CurrentResult.Weather weather = now.weather.get(0);
        Resources res = app.getResources();
        String pkg = app.getPackageName();
        assertEquals(app.getString(res.getIdentifier("condition_" + weather.id, "string", pkg)), StubWeather.text(row, R.id.description));
        int image = res.getIdentifier("icon_" + weather.icon, "drawable", pkg);
        // Icons are looked up by the full code first, and getIdentifier returns 0 when it finds
        // none. For example "01d" tries icon_01d, then falls back to icon_01.
        if (image == 0) {
            image = res.getIdentifier("icon_" + weather.icon.substring(0, 2), "drawable", pkg);
        }
        assertEquals(image, icon(row));
        assertEquals(String.format(Locale.getDefault(), "%.0fº", now.main.temp), StubWeather.text(row, R.id.temp));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(WeatherApplication.CONFIG_TEMP_UNIT, "1").commit();
        app.loadConfig();
        // A new row is built from the adapter because the shown row is not redrawn when the config
        // changes.
        row = list.getAdapter().getView(0, null, list);
        // Unit "1" converts Celsius as 32 + t × 1.8, so 20 gives "68º".
        assertEquals(String.format(Locale.getDefault(), "%.0fº", 32 + now.main.temp * 1.8), StubWeather.text(row, R.id.temp));
    }

    @Test
    public void pullRefreshesListAndFailureShowsError() throws Exception {
        app = StubWeather.refreshed();
        MainActivity main = StubWeather.launch();
        PullToRefreshLayout swipe = (PullToRefreshLayout) main.findViewById(R.id.swipe);
        // The layout's last child is the pull header, whose visibility shows whether a refresh is
        // in progress.
        View header = swipe.getChildAt(swipe.getChildCount() - 1);
        View error = main.findViewById(R.id.error);
        ListView list = (ListView) main.findViewById(R.id.list);
        assertFalse(swipe.isRefreshing());

        StubWeather.down();
        pull(swipe);
        // The header appears as soon as the pull ends, before any outcome.
        assertEquals(View.VISIBLE, header.getVisibility());
        waitRefresh(WeatherApplication.REFRESH_ERROR, 1);
        assertEquals(View.VISIBLE, error.getVisibility());
        // A failed refresh hides the header and shows the error view.
        assertEquals(View.GONE, header.getVisibility());

        StubWeather.up();
        ListAdapter before = list.getAdapter();
        pull(swipe);
        // A new pull hides the previous error at once.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, header.getVisibility());
        waitRefresh(WeatherApplication.REFRESH_SUCCESS, 2);
        // Success installs a new adapter instead of updating the old one in place.
        assertNotSame(before, list.getAdapter());
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void longPressDeleteRemovesCancelKeepsLastOpensSearch() throws Exception {
        app = StubWeather.refreshed();
        MainActivity main = StubWeather.launch();
        ListView list = (ListView) main.findViewById(R.id.list);
        AlertDialog dialog = longPress(main, 0);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // Position 0 is Barcelona, so the dialog names it.
        assertEquals(app.getString(R.string.confirm_delete, "Barcelona"), message.getText().toString());
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        StubWeather.idle();
        // The negative button keeps both the row and the stored city.
        assertEquals(2, list.getCount());
        assertNotNull(CitiesManager.getCity(app, StubWeather.BARCELONA));

        longPress(main, 0).getButton(BUTTON_POSITIVE).performClick();
        StubWeather.idle();
        assertEquals(1, list.getCount());
        assertEquals("London", ((CityEntity) list.getItemAtPosition(0)).Name);
        assertNull(CitiesManager.getCity(app, StubWeather.BARCELONA));
        // Deleting while another city remains does not start the search screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        longPress(main, 0).getButton(BUTTON_POSITIVE).performClick();
        StubWeather.idle();
        assertNull(CitiesManager.getCity(app, StubWeather.LONDON));
        // Deleting the last city opens the search screen, as a first launch without cities does.
        assertStarted(main, SearchActivity.class);
    }

    @Test
    public void menuStartsAddSettingsAbout() throws Exception {
        app = StubWeather.up();
        StubWeather.addCity(StubWeather.LONDON, "London");
        MainActivity main = StubWeather.launch();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // onCreateOptionsMenu fills the RoboMenu so findItem can return the real items, and each
        // handled item returns true.
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_add)));
        assertStarted(main, SearchActivity.class);
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        assertStarted(main, SettingsActivity.class);
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_about)));
        assertStarted(main, AboutActivity.class);
    }

    @Test
    public void greenThemeIsTheWindowBackground() throws Exception {
        app = StubWeather.up();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(WeatherApplication.CONFIG_BACKGROUND_THEME, "background_screen_green").commit();
        // The theme is saved and loaded before launch so that the activity reads it during
        // creation.
        app.loadConfig();
        MainActivity main = StubWeather.launch();
        assertEquals(R.drawable.background_screen_green,
                shadowOf(main.getWindow().getDecorView().getBackground()).getCreatedFromResId());
    }

    private static Intent assertStarted(Activity from, Class<?> screen) {
        // Removes the next started-for-result entry, so each call checks the next start in order
        // and a call with none queued fails.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the refresh's start delay pass, then waits for its outcome. */
    private static void waitRefresh(String action, int count) {
        // The refresh waits for a start delay first, so the main looper's clock is moved on by a
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ">=" lets the wait end when the outcome already arrived during the idle above.
        StubWeather.idleUntil(() -> StubWeather.broadcasts(action) >= count);
    }

    private static void pull(View swipe) {
        // The drag goes from the top to nearly the full height of the layout, far enough to start
        // a refresh.
        touch(swipe, MotionEvent.ACTION_DOWN, 1);
        touch(swipe, MotionEvent.ACTION_MOVE, swipe.getHeight() - 1);
        touch(swipe, MotionEvent.ACTION_UP, swipe.getHeight() - 1);
    }

    private static AlertDialog longPress(MainActivity main, int position) {
        View swipe = main.findViewById(R.id.swipe);
        View row = ((ListView) main.findViewById(R.id.list)).getChildAt(position);
        // The touch lands at the row's vertical middle, so it hits that row.
        int y = (row.getTop() + row.getBottom()) / 2;
        touch(swipe, MotionEvent.ACTION_DOWN, y);
        // Holding for a second of looper time before the up event makes the touch a long press
        // instead of a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(swipe, MotionEvent.ACTION_UP, y);
        StubWeather.idle();
        // The delete confirmation is a DialogFragment under the tag "tag_delete", and its
        // AlertDialog is returned for its buttons.
        DialogFragment delete = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag_delete");
        return (AlertDialog) delete.getDialog();
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The event has the same down and event time, at the view's horizontal center and with no
        // modifier state.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling after dispatch returns the event to the MotionEvent pool.
        event.recycle();
    }

    private static int icon(View row) {
        // Reports the drawable resource id the row's icon was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }
}
