package com.fendazo.weather.data;

import com.fendazo.weather.StubWeather;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    @Test
    public void refreshStoresEveryForecast() throws Exception {
        long before = StubWeather.up().getLastWeatherUpdate();
        WeatherApplication app = StubWeather.refreshed();
        assertEquals(1, StubWeather.broadcasts(WeatherApplication.REFRESH_SUCCESS));
        assertTrue(app.isQueueEmpty());
        assertTrue(app.getLastWeatherUpdate() > before);
        for (int id : new int[] {StubWeather.LONDON, StubWeather.BARCELONA}) {
            CityEntity city = CitiesManager.getCity(app, id);
            assertTrue(city.CurrentForecast.contains("\"id\":" + id));
            assertTrue(city.HourlyForecast.contains("\"cod\":\"200\""));
            assertTrue(city.DailyForecast.contains("\"cod\":\"200\""));
        }
    }
}
