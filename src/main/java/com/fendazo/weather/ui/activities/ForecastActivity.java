/*
 * Shows the forecast for one saved city in three swipeable tabs (hourly, current, daily), with a
 * list in the action bar to switch cities. The starting extras choose the first city and whether
 * an interstitial may load. A city change calls reloadData, which loads the chosen city from
 * CitiesManager and pushes it into every live fragment. Pull-to-refresh asks the application to
 * refresh. While the screen is resumed, a broadcast receiver ends the indicator on the result,
 * reloads the data, and shows the error view on failure.
 */
package com.fendazo.weather.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendazo.weather.R;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.ui.adapters.PagesAdapter;
import com.fendazo.weather.ui.controls.ViewPagerDelegate;
import com.fendazo.weather.ui.fragments.CurrentFragment;
import com.fendazo.weather.ui.fragments.DailyFragment;
import com.fendazo.weather.ui.fragments.HourlyFragment;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ForecastActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnRefreshListener, ActionBar.OnNavigationListener
{
	/**
	 * City id extra; when present it overrides PARAM_POSITION, hides the up arrow and allows an
	 * interstitial.
	 */
	public static final String PARAM_ID = "param_id";
	/**
	 * Index into the cities list, used when no id is given; it defaults to 0.
	 */
	public static final String PARAM_POSITION = "param_position";
	
	private PullToRefreshLayout pullToRefreshLayout;
	private ViewPager viewPager;
	private PagesAdapter pagesAdapter;
	private ArrayAdapter<CityEntity> citiesAdapter;
	private TextView error;
	private ActionBar bar;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_forecast );

		pullToRefreshLayout = (PullToRefreshLayout)findViewById( R.id.swipe );
		viewPager = (ViewPager)findViewById( R.id.pager );
		pagesAdapter = new PagesAdapter( this, viewPager );
		viewPager.setOnPageChangeListener( this );

		error = (TextView)findViewById( R.id.error );

		List<CityEntity> cities = CitiesManager.getCitiesName( this );
		citiesAdapter = new ArrayAdapter<CityEntity>( this, R.layout.header_spinner, cities );
		
		// The starting intent must have extras, or reading them throws NullPointerException.
		Bundle bundle = getIntent().getExtras();
		int position = bundle.getInt( PARAM_POSITION, 0 );
		if ( bundle.containsKey( PARAM_ID ) )
		{
			int id = bundle.getInt( PARAM_ID, 0 );
			// Keeps the index of the last city with that id: ids 10, 20, 30 with PARAM_ID 20 give
			// position 1; with no match the PARAM_POSITION value stays.
			for ( CityEntity city : cities )
				if ( city.Id == id )
					position = cities.indexOf( city );
		}
		
		bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled( !bundle.containsKey( PARAM_ID ) );
		bar.setNavigationMode( ActionBar.NAVIGATION_MODE_LIST );
		bar.setListNavigationCallbacks( citiesAdapter, this );
		// Picks the starting city in the action bar list; reloadData later reads the city from
		// this selected index.
		bar.setSelectedNavigationItem( position );

		ActionBarPullToRefresh.from( this )
			.allChildrenArePullable()
			.listener( this )
			.options( Options.create().headerLayout( R.layout.header ).build() )
			.useViewDelegate( ViewPager.class, new ViewPagerDelegate() )
			.setup( pullToRefreshLayout );
		
		loadCity();
		
		// The ad loads two seconds after creation; BaseActivity's onDestroy drops it if the screen
		// closes first.
		handler.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				loadAd( getIntent().getExtras().containsKey( PARAM_ID ) );
			}
		}, 2000 );
	}
	
	@Override
	protected void onResume()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( WeatherApplication.REFRESH_SUCCESS );
		intentFilter.addAction( WeatherApplication.REFRESH_ERROR );
		// Registered in onResume and removed in onPause, so results that arrive while paused are
		// missed; the two calls must stay paired, since unregistering a receiver that isn't
		// registered throws.
		registerReceiver( receiver, intentFilter );
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		unregisterReceiver( receiver );
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			case android.R.id.home:
				finish();
				break;
		}
		// The menu is rebuilt after every item, and false is returned for all of them, home
		// included.
		supportInvalidateOptionsMenu();
		return false;
	}

	@Override
	public boolean onNavigationItemSelected( int position, long itemId )
	{
		// Every city change reloads all live fragments for the newly selected city.
		reloadData();
		return false;
	}

	private void loadCity()
	{

		// Tab order here fixes the positions used in onPageSelected: 0 hourly, 1 current, 2 daily,
		// and the pager opens on the current tab.
		pagesAdapter.addTab( getString( R.string.tab_hourly ), HourlyFragment.class, null );
		pagesAdapter.addTab( getString( R.string.tab_current ), CurrentFragment.class, null );
		pagesAdapter.addTab( getString( R.string.tab_daily ), DailyFragment.class, null );

		viewPager.setCurrentItem( 1 );

		// A non-empty application queue shows the indicator at once; it is then closed by the
		// receiver's broadcasts.
		if ( !application.isQueueEmpty() )
			pullToRefreshLayout.setRefreshing( true );
	}
	
	private void reloadData()
	{
		CityEntity entity = citiesAdapter.getItem( bar.getSelectedNavigationIndex() );
		// The list entry only supplies the Id; the full city is fetched again so fragments get its
		// stored data.
		entity = CitiesManager.getCity( this, entity.Id );
		FragmentManager manager = getSupportFragmentManager();
		// Only fragments the manager already holds get the city; null entries fail every
		// instanceof test and are skipped.
		for ( Fragment fragment : manager.getFragments() )
		{
			if ( fragment instanceof CurrentFragment )
				( (CurrentFragment)fragment ).loadCity( entity );
			if ( fragment instanceof DailyFragment )
				( (DailyFragment)fragment ).loadCity( entity );
			if ( fragment instanceof HourlyFragment )
				( (HourlyFragment)fragment ).loadCity( entity );
		}
		pagesAdapter.notifyDataSetChanged();
	}

	// *************************************************************************
	// Events
	// *************************************************************************
	@Override
	public void onPageScrollStateChanged( int state )
	{
	}

	@Override
	public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
	{
	}

	@Override
	public void onPageSelected( int position )
	{
		// Cases follow the tab order set in loadCity.
		switch ( position )
		{
			case 0:
				log( "Hourly" );
				application.track( "UI", "Swipe", "Hourly" );
				break;
			case 1:
				log( "Current" );
				application.track( "UI", "Swipe", "Current" );
				break;
			case 2:
				log( "Daily" );
				application.track( "UI", "Swipe", "Daily" );
				break;
		}
	}

	@Override
	public void onRefreshStarted( View view )
	{
		error.setVisibility( View.GONE );
		// The error view is hidden, then a forced refresh is requested one second later.
		new Handler().postDelayed( new RefreshRunnable( true ), 1000 );
	}

	/**
	 * Calls the application's refresh with the given force flag. On false the indicator is closed
	 * here; otherwise it stays open until a success or error broadcast reaches the receiver.
	 */
	private class RefreshRunnable implements Runnable
	{
		private boolean force;

		public RefreshRunnable( boolean force )
		{
			this.force = force;
		}

		@Override
		public void run()
		{
			if ( !application.refreshWeatherUI( force ) )
			{
				pullToRefreshLayout.setRefreshComplete();
			}
		}
	}
	
	private void showError()
	{
		// The error view stays visible until the next pull starts a refresh.
		error.setVisibility( View.VISIBLE );
		pullToRefreshLayout.setRefreshComplete();
	}

	// *************************************************************************
	// Broadcast
	// *************************************************************************
	private BroadcastReceiver receiver=new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			// Both results close the indicator and reload the fragments; only an error also shows
			// the error view.
			String action = intent.getAction();
			if ( action.equals( WeatherApplication.REFRESH_SUCCESS ) )
			{
				pullToRefreshLayout.setRefreshComplete();
				reloadData();
			} else if ( action.equals( WeatherApplication.REFRESH_ERROR ) )
			{
				pullToRefreshLayout.setRefreshComplete();
				reloadData();
				showError();
			}
		}
	};
}
