/*
 * Sets an activity's window background to the drawable whose resource name is the application's
 * current background theme, and scales a color's brightness in HSV space.
 */
package com.fendazo.weather.helpers;

import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;

import com.fendazo.weather.WeatherApplication;

public class StylesHelper
{
	public static void applyStyle( ActionBarActivity activity )
	{
		WeatherApplication application = (WeatherApplication)activity.getApplicationContext();
		String packageName = application.getPackageName();
		String theme = application.getBackgroundTheme();
		// The theme string is used as the drawable's resource name in this app's package, so it
		// has to match an existing drawable name.
		int background = activity.getResources().getIdentifier( theme, "drawable", packageName );
		activity.getWindow().setBackgroundDrawableResource( background );
	}
	
	public static int enlight( int color, float value )
	{
		float[] hsv = new float[3];
		Color.colorToHSV( color, hsv );
		// Only brightness changes and it is capped at 1: brightness 0.8 with value 1.5 gives 1.0,
		// not 1.2.
		hsv[2] = Math.min( 1.0f, hsv[2] * value );
		return Color.HSVToColor( hsv );
	}
}
