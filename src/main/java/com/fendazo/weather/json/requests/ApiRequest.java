package com.fendazo.weather.json.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET request to the weather API. The base URL is the public API unless the system property
 * weather.api names another one (ending in "/").
 */
public class ApiRequest extends StringRequest
{

	public ApiRequest( String url, Response.Listener<String> listener, Response.ErrorListener errorListener )
	{
		super( Method.GET, url, listener, errorListener );
	}

	/**
	 * Base URL + path + the URL-encoded params, with units=metric added, since the app converts
	 * from metric values.
	 */
	public static String buildUrl( String path, Map<String, String> params )
	{
		StringBuilder url = new StringBuilder( System.getProperty( "weather.api", "http://api.openweathermap.org/data/2.5/" ) );
		url.append( path ).append( "?units=metric" );
		try
		{
			for( Map.Entry<String, String> param : params.entrySet() )
			{
				url.append( '&' ).append( URLEncoder.encode( param.getKey(), "UTF-8" ) )
					.append( '=' ).append( URLEncoder.encode( param.getValue(), "UTF-8" ) );
			}
		}
		catch( UnsupportedEncodingException e )
		{
			throw new IllegalStateException( e );
		}
		return url.toString();
	}

}
