/*
 * Turns raw weather values and dates into display strings, applying the unit settings the
 * application object reports. Temperature, wind and direction conversions share private
 * normalizers that handle units and clamp or default values first, and the rain, snow and wind
 * variants return spans that draw the unit at 80% size.
 */
package com.fendazo.weather.helpers;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;

import com.fendazo.weather.R;
import com.fendazo.weather.WeatherApplication;

import java.util.Date;
import java.util.Locale;

public class FormatHelper {

    public static String convertTemp(WeatherApplication application, Double value) {
        value = normalizeTemp(application, value);
        // %.0f rounds to a whole number: 293.15 becomes 20.15 and prints as 20º.
        return String.format(Locale.getDefault(), "%.0f\u00ba", value);
    }

    public static String convertTemps(WeatherApplication application, Double min, Double max) {
        min = normalizeTemp(application, min);
        max = normalizeTemp(application, max);
        return String.format(Locale.getDefault(), "%.0f\u00ba/%.0f\u00ba", min, max);
    }

    /**
     * Any value above 200 is taken as Kelvin and shifted by 273, so 300 gives 27, and 80.6 after
     * the Fahrenheit step; lower values are treated as Celsius.
     */
    private static Double normalizeTemp(WeatherApplication application, Double value) {
        // Kelvin to Celsius
        if (value > 200) value = value-273;
        // Celsius to Fahrenheit
        if (application.getTempUnitValue() == WeatherApplication.TEMP_UNIT_FAHRENHEIT) value = 32+(value*1.8);
        return value;
    }

    public static SpannableString convertRain(Double value) {
        // The number keeps a trailing space so the span below starts exactly at the unit: 3 gives
        // 3 mm with mm shrunk.
        String number = String.format(Locale.getDefault(), "%.0f ", value);
        String unit = "mm";
        SpannableString string = new SpannableString(number+unit);
        string.setSpan(new RelativeSizeSpan(0.8f), number.length(), number.length()+unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    public static SpannableString convertSnow(Double value) {
        String number = String.format(Locale.getDefault(), "%.0f ", value);
        String unit = "cm";
        SpannableString string = new SpannableString(number+unit);
        string.setSpan(new RelativeSizeSpan(0.8f), number.length(), number.length()+unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return string;
    }

    public static SpannableString convertWind(WeatherApplication application, Double speed, Double degree) {

        degree = normalizeDegree(degree);
        speed = normalizeWind(application, speed);

        // The label is padded with a space on each side so it sits between the number and the
        // direction.
        String unit = String.format(" %s ", application.getWindUnitLabel());
        String number = String.format(Locale.getDefault(), "%.0f", speed);

        String[] directions = application.getResources().getStringArray(R.array.directions_short);
        // Degrees are clamped to 0–359 first, so the index is 0 to 7: 100 degrees gives 2. The
        // array must hold at least eight entries.
        String direction = directions[(int)(degree / 45)];

        SpannableString string = new SpannableString(number+unit+direction);
        // Starting one past the number skips the leading space; the span covers the label and the
        // space after it, leaving the direction full size.
        string.setSpan(new RelativeSizeSpan(0.8f), number.length()+1, number.length()+unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return string;
    }

    public static String convertDirection(Context context, Double value) {
        value = normalizeDegree(value);
        String[] directions = context.getResources().getStringArray(R.array.directions);
        // Each entry spans 45 degrees from its start, so 0–44 maps to the first and 315–359 to the
        // last.
        return directions[(int)(value / 45)];
    }

    public static String convertDirectionShort(Context context, Double value) {
        value = normalizeDegree(value);
        String[] directions = context.getResources().getStringArray(R.array.directions_short);
        return directions[(int)(value / 45)];
    }

    public static String convertWind(WeatherApplication application, Double value) {
        value = normalizeWind(application, value);
        return String.format(Locale.getDefault(), "%.0f %s", value, application.getWindUnitLabel());
    }

    private static Double normalizeWind(WeatherApplication application, Double value) {
        // A null speed shows as 0 with no conversion. The kph and km/h settings multiply m/s by 3.6,
        // so 10 becomes 36. The mph setting gives mph. Any other setting leaves m/s unchanged.
        if (value == null) value = 0D;
        // Meters per second to Kilometers per hour
        else switch (application.getWindUnitValue()) {
            case WeatherApplication.WIND_UNIT_KPH: case WeatherApplication.WIND_UNIT_KMH: value *= 3.6; break;
            // Meters per second to Miles per hour
            case WeatherApplication.WIND_UNIT_MPH: value *= 2.23693629; break;
        }
        return value;
    }

    /**
     * Null and negatives become 0 and anything above 359 becomes 359, keeping every degree/45
     * index within 0–7.
     */
    private static Double normalizeDegree(Double value) {
        if (value == null) value = 0D;
        else if (value < 0) value = 0D;
        else if (value > 359) value = 359D;
        return value;
    }

    public static String convertNum(Date date) {
        // Two-digit day of month, e.g. 05.
        return DateFormat.format("dd", date).toString();
    }

    public static String convertDay(Date date) {
        // Takes up to the first three characters of the localized day name, uppercased.
        CharSequence day = DateFormat.format("EEE", date);
        return day.subSequence(0, Math.min(3, day.length())).toString().toUpperCase(Locale.getDefault());
    }

    public static String convertDayInline(Context context, Date date) {
        // Full localized date in the device's long format, uppercased.
        return DateFormat.getLongDateFormat(context).format(date).toUpperCase(Locale.getDefault());
    }

    public static String convertTime(Context context, Date date) {
        // Time in the device's 12- or 24-hour format.
        return DateFormat.getTimeFormat(context).format(date);
    }

    public static String formatDate(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    public static CharSequence formatTimeWidget(Context context, Date time) {
        // "HH" gives hours 00–23 and "hh" gives 1–12. In 12-hour mode the AM/PM marker comes from
        // formatMarkerWidget.
        if (DateFormat.is24HourFormat(context)) return DateFormat.format("HH:mm", time);
        else return DateFormat.format("hh:mm", time);
    }

    public static CharSequence formatMarkerWidget(Context context, Date date) {
        // Stays empty in 24-hour mode, so nothing is drawn beside the time.
        String markerFormat = "";
        if (!DateFormat.is24HourFormat(context))
            markerFormat = DateFormat.format("a", date).toString().toUpperCase(Locale.getDefault());
        return markerFormat;
    }

    public static String convertHumidity(Double value) {
        // intValue truncates, so 67.9 shows as 67 %; %% prints a literal percent sign.
        return  String.format(Locale.getDefault(), "%d %%", value.intValue());
    }

    public static String convertPressure(WeatherApplication application, Double value) {
        // hPa to psi
        if (application.getPressureUnitValue() == WeatherApplication.PRESSURE_UNIT_PSI) value *= 0.0145037738007;
        // Without the psi setting the value is printed as given; with it 1013 becomes about 14.69
        // and prints as 15.
        return String.format(Locale.getDefault(), "%.0f %s", value, application.getPressureUnitLabel());
    }

}
