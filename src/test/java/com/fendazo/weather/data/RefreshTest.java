/*
 * Exercises the refresh of stored cities against three HTTP setups: the stub WeatherServer through
 * StubWeather, a port with nothing listening, and an in-test server that holds back one response.
 * A refresh queues its requests and hands each response to an AsyncTask. It is expected to end
 * with one REFRESH_SUCCESS or REFRESH_ERROR broadcast and an empty queue. holdTasks replaces the
 * AsyncTask executor with a list, so a test decides when, and in which order, the tasks run. This
 * lets it interleave two refreshes or reorder completions.
 */
package com.fendazo.weather.data;

import android.preference.PreferenceManager;

import com.fendazo.weather.StubWeather;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.helpers.GsonHelper;
import com.fendazo.weather.json.results.CurrentResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    @Test
    public void refreshStoresEveryForecast() throws Exception {
        // This is read before refreshed() so the later check proves that the refresh stamped a
        // newer time.
        long before = StubWeather.up().getLastWeatherUpdate();
        WeatherApplication app = StubWeather.refreshed();
        assertEquals(1, StubWeather.broadcasts(WeatherApplication.REFRESH_SUCCESS));
        assertTrue(app.isQueueEmpty());
        assertTrue(app.getLastWeatherUpdate() > before);
        for (int id : new int[] {StubWeather.LONDON, StubWeather.BARCELONA}) {
            CityEntity city = CitiesManager.getCity(app, id);
            assertTrue(city.CurrentForecast.contains("\"id\":" + id));
            // Each city gets its own current body, matched by its id, plus hourly and daily bodies
            // with the success code.
            assertTrue(city.HourlyForecast.contains("\"cod\":\"200\""));
            assertTrue(city.DailyForecast.contains("\"cod\":\"200\""));
        }
        // Analytics events go to the log under the tag Weather; value=2 matches the two cities
        // refreshed here.
        assertTrue(ShadowLog.getLogsForTag("Weather").stream()
                .anyMatch(log -> log.msg.contains("{category=Data, action=Refresh, label=UI, value=2}")));

        // The stored current JSON keeps the API's Unix seconds and reads back (as the widgets and
        // fragments read it) to today's sunrise and sunset.
        String stored = CitiesManager.getCity(app, StubWeather.LONDON).CurrentForecast;
        JsonObject sys = JsonParser.parseString(stored).getAsJsonObject().getAsJsonObject("sys");
        CurrentResult.Forecast forecast = GsonHelper.getGson().fromJson(stored, CurrentResult.Forecast.class);
        // GsonHelper's Date adapter multiplies seconds by 1000, so a sunrise of 10 s would read
        // back as 10000 ms.
        assertEquals(sys.get("sunrise").getAsLong() * 1000, forecast.sys.sunrise.getTime());
        assertEquals(sys.get("sunset").getAsLong() * 1000, forecast.sys.sunset.getTime());
        // Within two days of the test's clock, so the stored times are current ones rather than
        // fixed values.
        assertTrue(Math.abs(forecast.sys.sunrise.getTime() - System.currentTimeMillis()) < 2 * 86400000L);
    }

    @Test
    public void refreshErrorEndsTheQueue() throws Exception {
        WeatherApplication app = StubWeather.up();
        // The stub's answer for city id 1 fails the refresh, which gives the first REFRESH_ERROR.
        StubWeather.addCity(1, "Nowhere");
        // refreshWeatherUI(true) forces a refresh regardless of the interval, and returns true
        // when it starts one.
        assertTrue(app.refreshWeatherUI(true));
        StubWeather.awaitRefresh();
        assertEquals(1, StubWeather.broadcasts(WeatherApplication.REFRESH_ERROR));
        assertTrue(app.isQueueEmpty());

        StubWeather.addCity(StubWeather.LONDON, "London");
        // down() points at port 1, so the requests fail to connect; the finally block restores the
        // stub for later tests even if the wait times out.
        StubWeather.down();
        try {
            assertTrue(app.refreshWeatherUI(true));
            // The broadcast count includes the error from the first half, so this waits for a
            // second one.
            StubWeather.idleUntil(() -> StubWeather.broadcasts(WeatherApplication.REFRESH_ERROR) > 1);
        } finally {
            StubWeather.up();
        }
        assertEquals(2, StubWeather.broadcasts(WeatherApplication.REFRESH_ERROR));
        assertEquals(0, StubWeather.broadcasts(WeatherApplication.REFRESH_SUCCESS));
        assertTrue(app.isQueueEmpty());
    }

    @Test
    public void refreshWaitsForTheInterval() throws Exception {
        WeatherApplication app = StubWeather.refreshed();
        // Right after a refresh a non-forced call returns false and queues nothing.
        assertFalse(app.refreshWeatherUI(false));
        assertTrue(app.isQueueEmpty());

        // Backdating the last update by the interval plus one second makes the next non-forced
        // call due, once loadConfig has read the value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(WeatherApplication.CONFIG_LAST_WEATHER_UPDATE,
                System.currentTimeMillis() - app.getRefreshInterval() - 1000).commit();
        app.loadConfig();
        assertTrue(app.refreshWeatherUI(false));
        // The queue is still busy when the call returns, because the requests are in flight.
        assertFalse(app.isQueueEmpty());
        // Two successes in all: the one from refreshed() and this one.
        StubWeather.idleUntil(() -> StubWeather.broadcasts(WeatherApplication.REFRESH_SUCCESS) == 2);
        assertTrue(app.isQueueEmpty());
    }

    @Test
    public void aSecondRefreshCountsOnlyItsOwnResponses() throws Exception {
        WeatherApplication app = StubWeather.up();
        StubWeather.addCity(StubWeather.LONDON, "London");
        StubWeather.addCity(StubWeather.BARCELONA, "Barcelona");
        // Holding the tasks keeps the first refresh from finishing before the widget refresh
        // starts.
        List<Runnable> tasks = holdTasks();
        app.refreshWeatherUI(true);
        // the alarm's refresh starts once a response of the first is in, its task not yet done
        StubWeather.idleUntil(() -> !tasks.isEmpty());
        int first = tasks.size();
        app.refreshWeatherWidget(true);
        // Waiting for more held tasks than the first count lets both refreshes' responses pile up
        // before any of them is parsed.
        StubWeather.idleUntil(() -> tasks.size() >= first + 5);
        run(tasks);
        // The tasks of both refreshes run together, yet only one success is expected, so one
        // refresh's responses must not complete the other's count.
        assertEquals(1, StubWeather.broadcasts(WeatherApplication.REFRESH_SUCCESS));
        assertTrue(app.isQueueEmpty());
    }

    @Test
    public void anEmptyCurrentBodyEndsTheRefreshWhileTheForecastsAreStillWritten() throws Exception {
        WeatherApplication app = StubWeather.app();
        StubWeather.addCity(StubWeather.LONDON, "London");
        // forecasts answer at once; the group call waits, then answers 200 with no body
        CountDownLatch group = new CountDownLatch(1);
        // Port 0 lets the system choose a free port. The cached pool means the group exchange,
        // while it waits, does not stall the forecast exchanges.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService threads = Executors.newCachedThreadPool();
        server.setExecutor(threads);
        server.createContext("/", exchange -> {
            boolean current = exchange.getRequestURI().getPath().endsWith("/group");
            try {
                if (current) group.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // A length of -1 sends no body for the group answer; 2 is the byte length of {}.
            exchange.sendResponseHeaders(200, current ? -1 : 2);
            exchange.getResponseBody().write(current ? new byte[0] : "{}".getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty("weather.api", "http://localhost:" + server.getAddress().getPort() + "/data/2.5/");
        try {
            List<Runnable> tasks = holdTasks();
            app.refreshWeatherUI(true);
            // With one city and the group call held, the two tasks come from the forecast
            // responses.
            StubWeather.idleUntil(() -> tasks.size() == 2);
            group.countDown();
            // The third task is the one for the empty current body.
            StubWeather.idleUntil(() -> tasks.size() == 3);
            // the current weather's task ends first, the forecasts' tasks still to finish
            tasks.add(tasks.remove(0));
            tasks.add(tasks.remove(0));
            run(tasks);
        } finally {
            server.stop(0);
            threads.shutdown();
            // This restores the shared stub so the tests that follow reach it again.
            StubWeather.up();
        }
        assertEquals(1, StubWeather.broadcasts(WeatherApplication.REFRESH_ERROR));
        assertEquals(0, StubWeather.broadcasts(WeatherApplication.REFRESH_SUCCESS));
        assertTrue(app.isQueueEmpty());
        // The daily body is still stored after the refresh has ended with an error, because the
        // forecasts' tasks ran after it.
        assertEquals("{}", CitiesManager.getCity(app, StubWeather.LONDON).DailyForecast);
    }

    /** Keeps the app's parsing tasks from running until {@link #run} runs them, in list order. */
    private static List<Runnable> holdTasks() {
        List<Runnable> tasks = new ArrayList<>();
        // Robolectric's paused AsyncTask shadow submits work to this executor, so each task is
        // only added to the list until run is called.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        return tasks;
    }

    private static void run(List<Runnable> tasks) {
        // The size is read on every pass, so tasks added while the loop runs are also run, because
        // idling can deliver new responses.
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).run();
            // Idling after each task delivers what that task posted to the main looper, including
            // broadcasts, before the next task starts.
            StubWeather.idle();
        }
    }
}
