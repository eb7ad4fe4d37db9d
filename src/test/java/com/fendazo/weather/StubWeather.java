package com.fendazo.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.ui.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stub weather server started in-process with the weather.api setting
 * pointed at it, and the main looper idled until a response or broadcast arrives.
 */
public final class StubWeather {
    public static final int LONDON = 2643743;
    public static final int BARCELONA = 3128760;

    private static HttpServer server;

    public static WeatherApplication up() throws IOException {
        if (server == null) {
            server = WeatherServer.start(0);
        }
        System.setProperty("weather.api", "http://localhost:" + server.getAddress().getPort() + "/data/2.5/");
        return app();
    }

    /** Points the app at a port where no server answers. */
    public static void down() {
        System.setProperty("weather.api", "http://localhost:1/data/2.5/");
    }

    public static WeatherApplication app() {
        return (WeatherApplication) RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the screen an intent names, as the host does, and lets it settle. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The manifest's launcher activity, started as the launcher does. */
    public static MainActivity launch() {
        return start(MainActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static int broadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** Waits until the refresh in flight has broadcast its outcome. */
    public static void awaitRefresh() {
        idleUntil(() -> broadcasts(WeatherApplication.REFRESH_SUCCESS) + broadcasts(WeatherApplication.REFRESH_ERROR) > 0);
    }

    public static CityEntity addCity(int id, String name) {
        CityEntity city = new CityEntity();
        city.Id = id;
        city.Name = name;
        CitiesManager.insertCity(app(), city);
        return city;
    }

    /** London and Barcelona stored and refreshed against the stub server. */
    public static WeatherApplication refreshed() throws IOException {
        up();
        addCity(LONDON, "London");
        addCity(BARCELONA, "Barcelona");
        app().refreshWeatherUI(true);
        awaitRefresh();
        return app();
    }
}
