/*
 * Carries one city's stored row in public fields, each set to zero or empty by the constructor so
 * none starts null; the inner Forecast pairs a payload with its update time.
 */
package com.fendazo.weather.data.entities;

import java.util.Date;

public class CityEntity {

    public Integer Id;
    public String Name;
    public Integer Position;
    public Double Longitude;
    public Double Latitude;
    public String CurrentForecast;
    public String HourlyForecast;
    public String DailyForecast;

    public CityEntity(){
        Id = 0;
        Name = "";
        Position = 0;
        Longitude = 0D;
        Latitude = 0D;
        CurrentForecast = "";
        HourlyForecast = "";
        DailyForecast = "";
    }

    public String toString() {
        return Name;
    }

    public class Forecast {

        public String Data;
        public Date LastUpdate;

        public Forecast(){
            Data = "";
            LastUpdate = new Date();
        }

        public boolean HasData(){
            return !Data.equals("");
        }

        /**
         * Interval is in ms: with 60000, an update 90 s old is stale, as is empty data.
         */
        public boolean MustUpdate(long updateTimeInterval) {
            return Data.equals("") || LastUpdate == null || LastUpdate.getTime() < (System.currentTimeMillis() - updateTimeInterval);
        }

    }

}
