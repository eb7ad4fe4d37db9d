/*
 * Checks rules under Robolectric. FormatHelper's unit conversions and compass names are tested
 * after the unit preferences are committed and loaded. It also checks a weekday name under a
 * Chinese locale, ResourcesHelper's choice of icon from a weather code with its fallback, and the
 * URL that CurrentRequest builds from several ids.
 */
package com.fendazo.weather.helpers;

import android.preference.PreferenceManager;

import com.fendazo.weather.R;
import com.fendazo.weather.StubWeather;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.json.requests.CurrentRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import static com.fendazo.weather.helpers.FormatHelper.*;
import static com.fendazo.weather.helpers.ResourcesHelper.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /** As the settings screen does: the preferences, then loadConfig. */
    private static WeatherApplication units(int temp, int wind, int pressure) {
        WeatherApplication app = StubWeather.app();
        // The units are stored as strings, and loadConfig has to run afterwards, or the app keeps
        // the units it read before.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(WeatherApplication.CONFIG_TEMP_UNIT, "" + temp)
                .putString(WeatherApplication.CONFIG_WIND_UNIT, "" + wind)
                .putString(WeatherApplication.CONFIG_PRESSURE_UNIT, "" + pressure).commit();
        app.loadConfig();
        return app;
    }

    @Test
    public void formatHelperConvertsUnits() {
        WeatherApplication app = units(0, 0, 1);
        assertEquals("20\u00ba", convertTemp(app, 20.0));
        // 293.15 also gives 20 because it is read as Kelvin: 293.15 − 273.15 = 20.
        assertEquals("20\u00ba", convertTemp(app, 293.15));
        assertEquals("-5\u00ba/10\u00ba", convertTemps(app, -5.0, 10.0));
        // The input is metric m/s, and 10 × 3.6 = 36.
        assertEquals("36 kph", convertWind(app, 10.0));
        assertEquals("1013 mbar", convertPressure(app, 1013.0));
        // 67.9 shows as 67, so humidity is truncated rather than rounded.
        assertEquals("67 %", convertHumidity(67.9));

        app = units(1, 1, 0);
        // 20 × 9/5 + 32 = 68.
        assertEquals("68\u00ba", convertTemp(app, 20.0));
        assertEquals("68\u00ba", convertTemp(app, 293.15));
        // 10 m/s is about 22.37 mph, which shows as 22.
        assertEquals("22 mph", convertWind(app, 10.0));
        // 1013 mbar is about 14.69 psi, which shows as 15, so pressure is rounded here while
        // humidity is truncated.
        assertEquals("15 psi", convertPressure(app, 1013.0));
        // Unit 2 gives the same value as unit 0 but labels it km/h instead of kph.
        assertEquals("36 km/h", convertWind(units(1, 2, 0), 10.0));
        app = units(1, 3, 0);
        assertEquals("10 m/s", convertWind(app, 10.0));
        // A null speed shows as 0 instead of failing.
        assertEquals("0 m/s", convertWind(app, (Double) null));
        // With a direction, the sector's short name follows the speed; 90 degrees gives E.
        assertEquals("10 m/s E", convertWind(app, 10.0, 90.0).toString());

        // The expectations fit eight 45-degree sectors counted from 0: 44 gives N, 45 gives NE and
        // 359 gives NW. The out-of-range -10 and 400 and a null land on N, NW and N.
        Double[] degrees = {0.0, 44.0, 45.0, 359.0, -10.0, 400.0, null};
        String[] sectors = {"N", "N", "NE", "NW", "N", "NW", "N"};
        for (int i = 0; i < degrees.length; i++) {
            assertEquals("" + degrees[i], sectors[i], convertDirectionShort(app, degrees[i]));
        }
        assertEquals("Northwest", convertDirection(app, 359.0));
    }

    /**
     * Runs with the Simplified Chinese locale, where a short weekday name has two characters, and
     * expects both of them kept.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void shortDayNamesOfTwoCharactersShowWhole() {
        // Monday, 5 January 2015
        assertEquals("\u5468\u4e00", convertDay(new Date(115, 0, 5, 12, 0)));
    }

    @Test
    public void iconsFollowTheCode() {
        assertEquals(R.drawable.icon_01d, getIconResource("01d"));
        assertEquals(R.drawable.icon_01n, getIconResource("01n"));
        assertEquals(R.drawable.icon_02n, getIconResource("02n"));
        // Codes 03, 09, 50 and 13 map to one icon for day and night, while 01, 02 and 10 have
        // separate d and n icons.
        assertEquals(R.drawable.icon_03, getIconResource("03n"));
        assertEquals(R.drawable.icon_09, getIconResource("09d"));
        assertEquals(R.drawable.icon_10d, getIconResource("10d"));
        assertEquals(R.drawable.icon_50, getIconResource("50n"));
        assertEquals(R.drawable.big_icon_01n, getBigIconResource("01n"));
        assertEquals(R.drawable.big_icon_10d, getBigIconResource("10d"));
        assertEquals(R.drawable.big_icon_13, getBigIconResource("13n"));
        // An unknown group, a wrong length, a bad suffix, an empty code and null each fall back to
        // the default small and big icons.
        for (String code : new String[] {"05d", "99n", "1d", "01x", "010d", "", null}) {
            assertEquals(code, R.drawable.icon_default, getIconResource(code));
            assertEquals(code, R.drawable.big_icon_default, getBigIconResource(code));
        }
    }

    @Test
    public void currentRequestJoinsIds() {
        // The URL is built in the constructor, so null listeners are enough to read it; the ids
        // are joined by commas, which encode as %2C.
        String url = new CurrentRequest(null, null, 5, 7, 9).getUrl();
        assertTrue(url, url.contains("/group?"));
        assertTrue(url, url.contains("id=5%2C7%2C9"));
        assertTrue(url, url.contains("units=metric"));
    }
}
