/*
 * Builds the forecast GET for one city by putting its id into the query after the units=metric
 * that ApiRequest.buildUrl adds.
 */
package com.fendazo.weather.json.requests;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class HourlyRequest extends ApiRequest
{

	public HourlyRequest( Response.Listener<String> listener, Response.ErrorListener errorListener, Integer id )
	{
		// The 3-hourly forecast of one city.
		super( buildUrl( "forecast", buildParams( id ) ), listener, errorListener );
	}

	private static Map<String, String> buildParams( Integer id )
	{
		Map<String, String> params = new HashMap<String, String>();
		// A null id throws NullPointerException here, before any request exists.
		params.put( "id", id.toString() );
		return params;
	}

}
