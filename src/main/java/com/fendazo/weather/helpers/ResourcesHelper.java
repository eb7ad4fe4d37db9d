/*
 * Looks up resource ids by name at run time and maps two-digit weather icon codes with a day or
 * night letter to drawables, in small and big sizes. Codes that fail the pattern or have no listed
 * number fall back to a default drawable.
 */
package com.fendazo.weather.helpers;

import android.content.Context;

import com.fendazo.weather.R;

public class ResourcesHelper {

    public static int getStringResource(Context context, String name) {
        // getIdentifier returns 0 when no string has this name.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, which getString rejects with an exception.
        return context.getString(getStringResource(context, name));
    }

    public static int getDrawableResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getIconResource(String code) {
        if (isValid(code)) {
            // For 10d the number is 10 and the d picks the day icon; 05d passes the pattern but
            // matches no case and gets the default.
            switch (getNumber(code)) {
                // Leading zeros make 01 to 04 octal literals, equal to their decimal values; 9 is
                // written without one since 09 is not a valid literal.
                case 01: return isDay(code) ? R.drawable.icon_01d : R.drawable.icon_01n;
                case 02: return isDay(code) ? R.drawable.icon_02d : R.drawable.icon_02n;
                case 03: return R.drawable.icon_03;
                case 04: return R.drawable.icon_04;
                case 9: return R.drawable.icon_09;
                case 10: return isDay(code) ? R.drawable.icon_10d : R.drawable.icon_10n;
                case 11: return R.drawable.icon_11;
                case 13: return R.drawable.icon_13;
                case 50: return R.drawable.icon_50;
            }
        }
        return R.drawable.icon_default;
    }

    public static int getBigIconResource(String code) {
        if (isValid(code)) {
            switch (getNumber(code)) {
                case 01: return isDay(code) ? R.drawable.big_icon_01d : R.drawable.big_icon_01n;
                case 02: return isDay(code) ? R.drawable.big_icon_02d : R.drawable.big_icon_02n;
                case 03: return R.drawable.big_icon_03;
                case 04: return R.drawable.big_icon_04;
                case 9: return R.drawable.big_icon_09;
                case 10: return isDay(code) ? R.drawable.big_icon_10d : R.drawable.big_icon_10n;
                case 11: return R.drawable.big_icon_11;
                case 13: return R.drawable.big_icon_13;
                case 50: return R.drawable.big_icon_50;
            }
        }
        return R.drawable.big_icon_default;
    }

    private static boolean isValid(String code) {
        return code != null && code.matches("\\d\\d[dn]");
    }

    private static boolean isDay(String code) {
        return code.matches("\\d\\d[d]");
    }

    private static int getNumber(String code) {
        return Integer.parseInt(code.substring(0,2));
    }

}
