/*
 * Robolectric test of the ads on MainActivity against the stub server. It seeds London and an
 * interstitial tick that is already due, then launches. It checks the analytics log, that the
 * banner appears after about two seconds of main-looper time, and that pressing back finishes the
 * activity, shows the interstitial and moves the tick forward by CONFIG_INTERSTITIAL_REFRESH.
 */
package com.fendazo.weather;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.fendazo.weather.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("Weather").stream().anyMatch(log -> log.msg.startsWith(text));
    }

    @Test
    public void bannerShowsAndBackShowsTheInterstitial() throws Exception {
        WeatherApplication app = StubWeather.up();
        StubWeather.addCity(StubWeather.LONDON, "London");
        long now = System.currentTimeMillis();
        // A tick one second in the past makes the interstitial due, and a last update of now means
        // a refresh that waits for the interval is not due.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(WeatherApplication.CONFIG_INTERSTITIAL_TICK, now - 1000)
                .putLong(WeatherApplication.CONFIG_LAST_WEATHER_UPDATE, now).commit();
        // loadConfig picks up the values just committed; without it the app keeps what it read
        // before.
        app.loadConfig();

        MainActivity activity = StubWeather.launch();
        assertTrue(logged("GoogleAnalytics: activity start MainActivity"));
        View ad = activity.findViewById(R.id.adView);
        // 1900 ms and then 100 more place the banner's reveal between 1.9 s and 2 s of main-looper
        // time after the launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.GONE, ad.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, ad.getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(logged("InterstitialAd: show"));
        long tick = app.getInterstitialTick();
        // The new tick must lie between now + refresh and the current clock + refresh, so it was
        // computed from a clock read during the back press.
        assertTrue(tick >= now + WeatherApplication.CONFIG_INTERSTITIAL_REFRESH);
        assertTrue(tick <= System.currentTimeMillis() + WeatherApplication.CONFIG_INTERSTITIAL_REFRESH);
    }
}
