/*
 * Shared base for screens that get the themed window background, analytics start and stop reports,
 * and a banner ad plus an optional interstitial. Subclasses call loadAd after setting a layout
 * that holds R.id.adView. The banner follows the pause, resume and destroy lifecycle. On back, a
 * loaded interstitial is shown and the application records the time before the activity finishes.
 */
package com.fendazo.weather.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.fendazo.weather.R;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.helpers.StylesHelper;
import com.fendazo.weather.ui.controls.TypefaceSpan;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

public abstract class BaseActivity extends ActionBarActivity
{
	protected AdView ad;
	protected InterstitialAd interstitial;
	protected WeatherApplication application;
	/**
	 * Subclasses post delayed work on this handler; onDestroy clears everything still waiting on
	 * it.
	 */
	protected Handler handler = new Handler();
	
	@Override
	protected void onCreate( Bundle bundle )
	{
		super.onCreate( bundle );
		// Set here, so log and anything else using application only work once onCreate has run.
		application = (WeatherApplication)getApplication();
		
		StylesHelper.applyStyle( this );
	}

	@Override
	protected void onStart()
	{
		log("onStart "+toString());
		GoogleAnalytics.getInstance( this ).reportActivityStart( this );
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		log("onStop "+toString());
		GoogleAnalytics.getInstance( this ).reportActivityStop( this );
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		// ad stays null until loadAd runs, so these lifecycle calls are skipped for screens
		// without ads.
		if ( ad != null )
			ad.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if ( ad != null )
			ad.resume();
	}
	
	@Override
	protected void onDestroy()
	{
		// Drops a delayed ad load that hasn't run yet.
		handler.removeCallbacksAndMessages( null );
		if ( ad != null )
			ad.destroy();
		super.onDestroy();
	}

	protected void log( String msg )
	{
		application.log( msg );
	}
	
	protected void loadAd( boolean allowInterstitial )
	{
		log( "loadAd:Start" );
		ad = (AdView)findViewById( R.id.adView );
		ad.setAdListener( new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				// The banner view is made visible only after an ad loads, so a failed load leaves
				// it as the layout set it.
				findViewById( R.id.adView ).setVisibility( View.VISIBLE );
				log("loadAd:Loaded");
			} } );
		AdRequest request = new AdRequest.Builder()
			.addTestDevice( AdRequest.DEVICE_ID_EMULATOR )
			.build();
		ad.loadAd( request );
		
		if ( allowInterstitial )
			if ( System.currentTimeMillis() > application.getInterstitialTick() )
			{
				log( "loadAd:Interstitial" );
				interstitial = new InterstitialAd( this );
				// The unit id depends on the application's ad type; a value matching none of the
				// cases leaves no unit id set.
				switch ( WeatherApplication.AD_TYPE )
				{
					case WeatherApplication.AD_AMAZON:
						interstitial.setAdUnitId( "YOUR_INTERSTITIAL_AD_UNIT_ID_1" );
						break;
					case WeatherApplication.AD_GOOGLE:
						interstitial.setAdUnitId( "YOUR_INTERSTITIAL_AD_UNIT_ID_2" );
						break;
					case WeatherApplication.AD_OPERA:
						interstitial.setAdUnitId( "YOUR_INTERSTITIAL_AD_UNIT_ID_3" );
						break;
				}
				AdRequest interstitialRequest = new AdRequest.Builder()
					.addTestDevice( AdRequest.DEVICE_ID_EMULATOR )
					.build();
				interstitial.loadAd( interstitialRequest );
			}
		log( "loadAd:End" );
	}
	
	@Override
	public void onBackPressed()
	{
		// A null interstitial means none was requested; one not yet loaded is skipped, and the
		// tick isn't renewed.
		if ( interstitial != null )
			if ( interstitial.isLoaded() )
			{
				application.setInterstitialTick();
				interstitial.show();
			}
		finish();
		super.onBackPressed();
	}
	
	protected void setActionBarTitle( int id )
	{
		ActionBar bar = getSupportActionBar();
		SpannableString s = new SpannableString( getString( id ) );
		// The span covers the whole title, from 0 to its length, so every character uses the
		// custom typeface.
		s.setSpan( new TypefaceSpan( this ), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		bar.setTitle( s );
	}
}
