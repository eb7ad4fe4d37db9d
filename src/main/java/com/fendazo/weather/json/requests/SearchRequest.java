/*
 * Builds the find GET for a name search, with the filter sent as q and type=like.
 * ApiRequest.buildUrl URL-encodes the values, so a filter of New York is sent as q=New+York.
 */
package com.fendazo.weather.json.requests;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class SearchRequest extends ApiRequest
{

	public SearchRequest( Response.Listener<String> listener, Response.ErrorListener errorListener, String filter )
	{
		// The cities whose name is like the filter.
		super( buildUrl( "find", buildParams( filter ) ), listener, errorListener );
	}

	private static Map<String, String> buildParams( String filter )
	{
		Map<String, String> params = new HashMap<String, String>();
		// The params go into a HashMap, so q and type may appear in either order in the URL.
		params.put( "q", filter );
		params.put( "type", "like" );
		return params;
	}

}
