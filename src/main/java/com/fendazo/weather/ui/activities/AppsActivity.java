/*
 * Lets the user pick the app that a widget tap opens, for either the time or the date setting
 * named in the starting intent. Launcher activities are listed and sorted by display name. If a
 * package name contains a keyword for that setting, the first such package is chosen at once and
 * the list is never shown. Otherwise a click chooses one. Either way launchPackage saves the
 * choice in the application, starts that app and closes this screen.
 */
package com.fendazo.weather.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fendazo.weather.R;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.ui.adapters.AppsAdapter;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsActivity extends ActionBarActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Intent extra that names which setting is being chosen; onCreate and launchPackage both read
	 * it.
	 */
	public static String PARAM_SETTING = "PARAM_SETTING";
	
	private AppsAdapter adapter;
	
	@Override
    public void onCreate( Bundle savedInstanceState )
	{
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_apps );
        
        PackageManager manager = getPackageManager();
        
        Intent i = new Intent( Intent.ACTION_MAIN, null );
        i.addCategory( Intent.CATEGORY_LAUNCHER );
        
        // Collects every activity that can appear in a launcher, so the list offers launchable
        // apps only.
        List<ResolveInfo> appList = manager.queryIntentActivities( i, PackageManager.GET_META_DATA );
        Collections.sort( appList, new ResolveInfo.DisplayNameComparator( manager ) );
        
        List<String> common = new ArrayList<String>();
        String setting = getIntent().getStringExtra( PARAM_SETTING );
        // The starting intent must carry PARAM_SETTING, or equals throws NullPointerException; any
        // other value leaves no keywords, so the list is shown.
        if ( setting.equals( WeatherApplication.CONFIG_WIDGET_TIME_ACTION ) )
        {
        	common.add( "clock" );
        	common.add( "alarm" );
        	common.add( "organizer" );
        } else if ( setting.equals( WeatherApplication.CONFIG_WIDGET_DATE_ACTION ) )
        {
        	common.add( "calendar" );
        }
        // Packages are checked in display-name order, so the first one containing any keyword
        // wins: for the time setting, a package name containing "alarm" is chosen with no list
        // shown.
        for ( ResolveInfo info : appList )
        {
        	for ( String key : common )
        		if ( info.activityInfo.packageName.contains( key ) )
        		{
        			launchPackage( info.activityInfo.packageName );
        			return;
        		}
        }
        
        ListView list = (ListView)findViewById( R.id.list );
        // The adapter gets the same sorted list, so a click position maps straight to an entry in
        // it.
        adapter = new AppsAdapter( this, manager, appList );
        list.setAdapter( adapter );
        list.setOnItemClickListener( this );
	}
	
	@Override
	public void onStart()
	{
		GoogleAnalytics.getInstance( this ).reportActivityStart( this );
		super.onStart();
	}

	@Override
	public void onStop()
	{
		GoogleAnalytics.getInstance( this ).reportActivityStop( this );
		super.onStop();
	}
	
	@Override
	public void onItemClick( AdapterView<?> item, View view, int position, long id )
	{
		ResolveInfo resolve = adapter.getItem( position );
		launchPackage( resolve.activityInfo.packageName );
	}
	
	/**
	 * Saves the package under whichever setting opened this screen. It starts the app only when
	 * the package has a launch intent, and finishes in every case.
	 */
	private void launchPackage( String name )
	{
		WeatherApplication application = (WeatherApplication)getApplicationContext();
		String setting = getIntent().getStringExtra( PARAM_SETTING );
		if ( setting.equals( WeatherApplication.CONFIG_WIDGET_TIME_ACTION ) )
        {
			application.setWidgetTimeAction( name );
        } else if ( setting.equals( WeatherApplication.CONFIG_WIDGET_DATE_ACTION ) )
        {
        	application.setWidgetDateAction( name );
        }
		
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage( name );
        if ( launchIntent != null )
        	startActivity( launchIntent );
        finish();
	}
}
