/*
 * Data classes that mirror a daily-forecast JSON response: a status code, the city with its
 * coordinates, a count, and one entry per day. Each entry holds temperatures for several times of
 * day plus pressure, humidity, conditions, wind, clouds, rain and snow.
 */
package com.fendazo.weather.json.results;

import java.util.Date;
import java.util.List;

public class DailyResult
{
	public String cod;
	public City city;
	public Integer cnt;
	public List<Forecast> list;
	
	public class Forecast
	{
		public Date dt;
		public Temp temp;
		public Double pressure;
		public Integer humidity;
		public List<Weather> weather;
		public Double speed;
		public Double deg;
		public Integer clouds;
		/**
		 * Boxed types are used, so a day with no rain or snow key leaves these null rather than 0.
		 */
		public Double rain;
		public Double snow;
	}
	
	public class City
	{
		public Integer id;
		public String name;
		public String country;
		public Integer population;
		public Coord coord;
	}
	
	public class Coord
	{
		public Double lat;
		public Double lon;
	}
	
	public class Temp
	{
		public Double day;
		public Double min;
		public Double max;
		public Double night;
		public Double eve;
		public Double morn;
	}
	
	public class Weather
	{
		public Integer id;
		public String main;
		public String description;
		public String icon;
	}
}
