/*
 * A Volley string-response listener that only stores an integer id; its onResponse ignores the
 * body.
 */
package com.fendazo.weather.json.listeners;

import com.android.volley.Response;

public class ResponseListener implements Response.Listener<String>
{
	public Integer Id;
	
	public ResponseListener( Integer id )
	{
		this.Id=id;
	}
	
	@Override
	public void onResponse( String response )
	{
		
	}
}
