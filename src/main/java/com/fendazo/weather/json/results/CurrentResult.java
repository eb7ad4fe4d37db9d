/*
 * Data classes that mirror the JSON of a multi-place current-weather response: a count plus a list
 * of entries. Each entry nests coordinates, sunrise and sunset, a list of weather conditions, main
 * readings, wind, rain and clouds. Field names match the JSON keys, except where an annotation
 * maps the key.
 */
package com.fendazo.weather.json.results;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class CurrentResult
{
	public Integer cnt;
	public List<Forecast> list;
	
	public class Forecast
	{
		public Coord coord;
		public Sys sys;
		public List<Weather> weather;
		public Main main;
		public Wind wind;
		public Rain rain;
		public Clouds clouds;
		public Integer id;
		public String name;
	}
	
	public class Coord
	{
		public double lon;
		public double lat;
	}
	
	public class Sys
	{
		public Date sunrise;
		public Date sunset;
	}

	public class Weather
	{
		public Integer id;
		public String main;
		public String description;
		public String icon;
	}
	
	public class Main
	{
		public Double temp;
		public Double pressure;
		public Double humidity;
		public Double temp_min;
		public Double temp_max;
	}
	
	public class Wind
	{
		public Double speed;
		public Double deg;
		public Double gust;
	}
	
	public class Rain
	{
		/**
		 * "1h" is not a legal Java identifier, so the annotation maps it onto onehour; as a
		 * primitive it stays 0 when the key is absent.
		 */
		@SerializedName( "1h" )
		public double onehour;
	}
	
	public class Clouds
	{
		public Integer all;
	}
}
