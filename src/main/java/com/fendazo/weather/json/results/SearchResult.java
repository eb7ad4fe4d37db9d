/*
 * Data classes that mirror a city-search JSON response: a status code, a message, a count and the
 * matching cities with coordinates and country.
 */
package com.fendazo.weather.json.results;

import java.util.List;

public class SearchResult
{
	public List<City> list;
	public String cod;
	public String message;
	public Integer count;
	
	public class City
	{
		public String name;
		public Coord coord;
		public Sys sys;
		public Integer id;
	}
	
	public class Coord
	{
		public double lon;
		public double lat;
	}
	
	public class Sys
	{
		public String country;
	}
}
