/*
 * Caches typefaces loaded from assets by file name. The current font sits in two fields; switching
 * names moves it into the map and takes the new one from the map or loads it.
 */
package com.fendazo.weather.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontsHelper {

    private static Map<String, Typeface> fonts = new HashMap<String, Typeface>();
    private static String lastFontName;
    private static Typeface lastFont;

    public static Typeface getFont(Context context, String fontName) {
        if (fontName.equals(lastFontName)) return lastFont;

        if (lastFontName != null) fonts.put(lastFontName, lastFont);
        lastFontName = fontName;
        lastFont = fonts.get(fontName);
        if (lastFont == null) lastFont = Typeface.createFromAsset(context.getAssets(), fontName);

        return lastFont;
    }

}
