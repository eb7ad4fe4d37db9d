/*
 * Requests the "forecast/daily" endpoint for a single id, passing the id and the cnt count as
 * string query parameters to ApiRequest's URL builder.
 */
package com.fendazo.weather.json.requests;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class DailyRequest extends ApiRequest
{

	public Integer Id;

	public DailyRequest( Response.Listener<String> listener, Response.ErrorListener errorListener, Integer id, Integer cnt )
	{
		super( buildUrl( "forecast/daily", buildParams( id, cnt ) ), listener, errorListener );
	}

	/**
	 * Both arguments are turned into text with toString, so a null id or cnt throws
	 * NullPointerException before any request exists.
	 */
	private static Map<String, String> buildParams( Integer id, Integer cnt )
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put( "id", id.toString() );
		params.put( "cnt", cnt.toString() );
		return params;
	}

}
