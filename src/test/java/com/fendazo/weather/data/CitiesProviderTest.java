/*
 * Round-trips cities through CitiesManager. It stores Paris with coordinates and an hourly value,
 * plus London and Barcelona by id and name only. It then checks the listing order, reads by id,
 * the exists checks, an update of the current forecast alone, and delete.
 */
package com.fendazo.weather.data;

import android.content.Context;

import com.fendazo.weather.StubWeather;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CitiesProviderTest {
    private static final int PARIS = 2988507;

    @Test
    public void providerKeepsCities() {
        Context context = StubWeather.app();
        CityEntity paris = new CityEntity();
        paris.Id = PARIS;
        paris.Name = "Paris";
        paris.Latitude = 48.85;
        paris.Longitude = 2.35;
        paris.HourlyForecast = "hourly";
        CitiesManager.insertCity(context, paris);
        StubWeather.addCity(StubWeather.LONDON, "London");
        StubWeather.addCity(StubWeather.BARCELONA, "Barcelona");

        // Insertion order was Paris, London, Barcelona, and the listing is expected as Barcelona,
        // London, Paris, with each entry printing as its name.
        assertEquals("[Barcelona, London, Paris]", CitiesManager.getCitiesName(context).toString());
        assertEquals(StubWeather.BARCELONA, (int) CitiesManager.getCitiesName(context).get(0).Id);
        CityEntity stored = CitiesManager.getCity(context, PARIS);
        assertEquals("Paris", stored.Name);
        assertEquals(48.85, stored.Latitude, 0);
        assertEquals(2.35, stored.Longitude, 0);
        // Reading an id that has no row gives null rather than throwing.
        assertNull(CitiesManager.getCity(context, 1));
        assertTrue(CitiesManager.exists(context, PARIS));
        assertFalse(CitiesManager.exists(context, 1));

        // Only the current forecast changes; the following asserts show that the name and the
        // hourly value keep what insertCity wrote.
        CitiesManager.updateCurrentForecast(context, PARIS, "{\"id\":2988507}");
        stored = CitiesManager.getCity(context, PARIS);
        assertEquals("{\"id\":2988507}", stored.CurrentForecast);
        assertEquals("hourly", stored.HourlyForecast);
        assertEquals("Paris", stored.Name);
        // A city added without forecasts reads back an empty string, not null.
        assertEquals("", CitiesManager.getCity(context, StubWeather.LONDON).CurrentForecast);

        CitiesManager.deleteCity(context, PARIS);
        assertFalse(CitiesManager.exists(context, PARIS));
        // Deleting Paris leaves the other two in the same relative order.
        assertEquals("[Barcelona, London]", CitiesManager.getCitiesName(context).toString());
    }
}
