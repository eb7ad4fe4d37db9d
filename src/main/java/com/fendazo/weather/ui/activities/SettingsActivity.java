package com.fendazo.weather.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.fendazo.weather.R;

/**
 * The settings screen, from res/xml/preferences.xml, on the keys WeatherApplication.loadConfig
 * reads. It returns RESULT_OK once a setting changed, so the caller reloads the config.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		addPreferencesFromResource( R.xml.preferences );
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener( this );
	}

	@Override
	protected void onDestroy()
	{
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( this );
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{
		setResult( RESULT_OK );
	}
}
