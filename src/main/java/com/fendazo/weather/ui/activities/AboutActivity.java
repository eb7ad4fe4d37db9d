package com.fendazo.weather.ui.activities;

import android.os.Bundle;

import com.fendazo.weather.R;

/**
 * Shows the app's name, version and what it does.
 */
public class AboutActivity extends BaseActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_about );
		setActionBarTitle( R.string.title_about );
	}
}
