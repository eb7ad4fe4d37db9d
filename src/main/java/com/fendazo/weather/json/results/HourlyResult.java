/*
 * Data classes that mirror an hourly-forecast JSON response: a status code and a list of timed
 * entries. Each entry holds main readings, conditions, wind, rain and a day-part string.
 */
package com.fendazo.weather.json.results;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class HourlyResult
{
	public String cod;
	public List<Forecast> list;
	
	public class Forecast
	{
		public Date dt;
		public Main main;
		public List<Weather> weather;
		public Wind wind;
		public Rain rain;
		public Sys sys;
	}
	
	public class Main
	{
		public Double temp;
		public Double temp_min;
		public Double temp_max;
		public Double pressure;
		public Double sea_level;
		public Double grnd_level;
		public Integer humidity;
		public Double temp_kf;
	}
	
	public class Weather
	{
		public Integer id;
		public String main;
		public String description;
		public String icon;
	}
	
	public class Wind
	{
		public Double speed;
		public Double deg;
	}
	
	public class Rain
	{
		/**
		 * Maps the JSON key "3h", which can't be a Java field name; it stays null when an entry
		 * has no rain.
		 */
		@SerializedName( "3h" )
		public Double threehour;
	}
	
	public class Sys
	{
		public String pod;
	}
}
