/*
 * Tests the city search screen, reached as on first launch when MainActivity has no city and
 * starts the search for a result. The main and searchIntent fields keep that first launch, so open
 * can start the search again from the same intent. search submits a query through the keyboard
 * action and waits for loading to end. pick taps a result and checks that the screen finishes with
 * London stored. The result is then fed back to MainActivity to check its list and refresh.
 */
package com.fendazo.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendazo.weather.R;
import com.fendazo.weather.StubWeather;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.ui.activities.MainActivity;
import com.fendazo.weather.ui.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    private MainActivity main;
    private Intent searchIntent;

    @Test
    public void searchListsMatchesAndPickedCityIsStoredOnce() throws Exception {
        WeatherApplication app = StubWeather.up();
        SearchActivity search = open();
        // The query "lon" is expected to return exactly two rows, London GB and Barcelona ES, in
        // either order.
        ListView list = search(search, "lon");
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(StubWeather.text(list.getChildAt(i), R.id.name) + " " + StubWeather.text(list.getChildAt(i), R.id.country));
        }
        assertEquals(2, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("London GB", "Barcelona ES")));
        // The position is looked up by row text because the result order is not fixed.
        pick(search, list, rows.indexOf("London GB"));

        // Delivering RESULT_OK to MainActivity reloads its list and starts a refresh, shown by the
        // refreshing pull header.
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, null);
        ListView cities = (ListView) main.findViewById(R.id.list);
        assertEquals(1, cities.getCount());
        assertEquals("London", ((CityEntity) cities.getItemAtPosition(0)).Name);
        assertTrue(((PullToRefreshLayout) main.findViewById(R.id.swipe)).isRefreshing());
        // The refresh's start delay is passed by idling before waiting for it to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubWeather.awaitRefresh();
        assertEquals(1, StubWeather.broadcasts(WeatherApplication.REFRESH_SUCCESS));

        search = open();
        list = search(search, "lon");
        pick(search, list, rows.indexOf("London GB"));
        // Picking London a second time leaves one stored city.
        assertEquals(1, CitiesManager.getCities(app).size());
        // Only one "action=Add" log line in the "Weather" tag shows that the second pick did not
        // add London again.
        assertEquals(1, ShadowLog.getLogsForTag("Weather").stream().filter(log -> log.msg.contains("action=Add")).count());
    }

    @Test
    public void noMatchShowsQueryServerDownShowsErrorUpCloses() throws Exception {
        WeatherApplication app = StubWeather.up();
        SearchActivity search = open();
        search(search, "xyz");
        TextView empty = (TextView) search.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no match, the empty view shows the query text inside the search_empty string.
        assertEquals(app.getString(R.string.search_empty, "xyz"), empty.getText().toString());

        StubWeather.down();
        search(search, "lon");
        assertEquals(View.VISIBLE, search.findViewById(R.id.error).getVisibility());
        // A failed search shows the error view and hides the empty view left over from the earlier
        // query.
        assertEquals(View.GONE, empty.getVisibility());

        shadowOf(search).clickMenuItem(android.R.id.home);
        assertTrue(search.isFinishing());
    }

    /** The launcher's MainActivity, with no city stored, opens the search screen. */
    private SearchActivity open() {
        // MainActivity is launched only once per test, so the second open reuses its search intent
        // instead of popping another start.
        if (main == null) {
            main = StubWeather.launch();
            searchIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        }
        return StubWeather.start(SearchActivity.class, searchIntent);
    }

    private static ListView search(SearchActivity search, String text) {
        EditText query = (EditText) search.findViewById(R.id.query);
        View loading = search.findViewById(R.id.loading);
        query.setText(text);
        // The query runs on the keyboard's search action, not on text change.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Loading must show at once, and the helper then waits until it is hidden before reading
        // the list.
        assertEquals(View.VISIBLE, loading.getVisibility());
        StubWeather.idleUntil(() -> loading.getVisibility() == View.GONE);
        return (ListView) search.findViewById(R.id.list);
    }

    private static void pick(SearchActivity search, ListView list, int position) {
        // The row's own id is passed so the item listener gets what a real tap would give.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // pick always checks London, so it is only used with the London row.
        assertTrue(CitiesManager.exists(search, StubWeather.LONDON));
    }
}
