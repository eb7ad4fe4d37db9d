/*
 * Requests the "group" endpoint for several places at once: the ids are joined into one
 * comma-separated id parameter, and ApiRequest builds the URL and receives both listeners.
 */
package com.fendazo.weather.json.requests;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class CurrentRequest extends ApiRequest {

	public CurrentRequest( Response.Listener<String> listener, Response.ErrorListener errorListener, Integer... ids )
	{
		super( buildUrl( "group", buildParams( ids ) ), listener, errorListener );
	}

	private static Map<String, String> buildParams( Integer... ids )
	{
		String values = "";
		for( Integer id : ids )
		{
			// The first id gets no leading comma, so ids 5, 7, 9 give "5,7,9"; no ids give an
			// empty value, and a null id throws NullPointerException.
			values=values + ( values == "" ? "" : "," ) + id.toString();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put( "id", values );
		return params;
	}

}
