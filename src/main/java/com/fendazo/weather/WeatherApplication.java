/*
 * Holds app-wide state for the weather app: it caches user settings from the default shared
 * preferences, keeps a lazily created Volley queue, and runs weather refreshes. A refresh sends
 * one current-weather request for all cities from CitiesManager.getCities, plus one hourly and one
 * daily request per city. Each response is stored through CitiesManager on an AsyncTask, and each
 * finished task counts requestCount down. At zero the update time is saved and REFRESH_SUCCESS is
 * broadcast, while a request error or an unusable current-weather body cancels the rest and
 * broadcasts REFRESH_ERROR. refreshId ties every task to its refresh, so late results from an
 * ended refresh are ignored.
 */
package com.fendazo.weather;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.helpers.GsonHelper;
import com.fendazo.weather.json.listeners.ResponseListener;
import com.fendazo.weather.json.requests.CurrentRequest;
import com.fendazo.weather.json.requests.DailyRequest;
import com.fendazo.weather.json.requests.HourlyRequest;
import com.fendazo.weather.json.results.CurrentResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

public class WeatherApplication extends Application {
    private static final String REQUEST_TAG = "REQUEST_TAG";
    /**
     * Broadcast actions sent by notifySuccess and notifyError; the intents carry no extras, so
     * receivers learn only the outcome.
     */
    public static final String REFRESH_SUCCESS = "com.fendazo.weather.REFRESH_SUCCESS";
    public static final String REFRESH_ERROR = "com.fendazo.weather.REFRESH_ERROR";

    public static final boolean DEBUG = true;

    /**
     * The unit codes are stored as strings under the CONFIG_*_UNIT keys and also index the
     * matching label arrays in loadConfig, so each code must be a valid position in its array.
     */
    public static final int TEMP_UNIT_CELSIUS = 0;
    public static final int TEMP_UNIT_FAHRENHEIT = 1;

    public static final int WIND_UNIT_KPH = 0;
    public static final int WIND_UNIT_MPH = 1;
    public static final int WIND_UNIT_KMH = 2;
    public static final int WIND_UNIT_MS = 3;

    public static final int PRESSURE_UNIT_PSI = 0;
    public static final int PRESSURE_UNIT_MBAR = 1;

    public static final String CONFIG_INTERSTITIAL_TICK = "CONFIG_INTERSTITIAL_TICK";
    /**
     * 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, added to the current time to get the next
     * interstitial tick.
     */
    public static final Long CONFIG_INTERSTITIAL_REFRESH = 1 * 24 * 60 * 60 * 1000L; //in milliseconds

    /**
     * Unit and refresh-interval values are written with putString and read back through
     * Integer.parseInt, so they must stay strings under these keys.
     */
    public static final String CONFIG_TEMP_UNIT = "CONFIG_TEMP_UNIT";
    public static final String CONFIG_WIND_UNIT = "CONFIG_WIND_UNIT";
    public static final String CONFIG_PRESSURE_UNIT = "CONFIG_PRESSURE_UNIT";
    public static final String CONFIG_REFRESH_INTERVAL = "CONFIG_REFRESH_INTERVAL";
    public static final String CONFIG_BACKGROUND_THEME = "CONFIG_BACKGROUND_THEME";
    public static final String CONFIG_LAST_MODE = "CONFIG_LAST_MODE";
    public static final String CONFIG_LAST_WEATHER_UPDATE = "CONFIG_LAST_WEATHER_UPDATE";
    public static final String CONFIG_WIDGET_TIME_ACTION = "CONFIG_WIDGET_TIME_ACTION";
    public static final String CONFIG_WIDGET_DATE_ACTION = "CONFIG_WIDGET_DATE_ACTION";

    public static final int AD_AMAZON = 1;
    public static final int AD_GOOGLE = 2;
    public static final int AD_OPERA = 3;
    public static final int AD_TYPE = AD_GOOGLE;

    public static final String AD_AMAZON_BANNER = "YOUR_AMAZON_BANNER_AD_UNIT_ID";
    public static final String AD_AMAZON_INTERSTITIAL = "YOUR_AMAZON_INTERSTITIAL_AD_UNIT_ID";
    public static final String AD_GOOGLE_BANNER = "YOUR_GOOGLE_BANNER_AD_UNIT_ID";
    public static final String AD_GOOGLE_INTERSTITIAL = "YOUR_GOOGLE_INTERSTITIAL_AD_UNIT_ID";
    public static final String AD_OPERA_BANNER = "YOUR_OPERA_BANNER_AD_UNIT_ID";
    public static final String AD_OPERA_INTERSTITIAL = "YOUR_OPERA_INTERSTITIAL_AD_UNIT_ID";

    private RequestQueue requestQueue;
    private Tracker tracker;
    /**
     * Results still to be stored for the running refresh: set to 2n+1 when it starts, decremented
     * by notifySuccess, and reset to 0 by cancelPendingRequests.
     */
    private int requestCount;
    // Changes whenever pending requests are cancelled, so tasks of an ended refresh don't count.
    private int refreshId;

    /**
     * Cached preference values: loadConfig fills them, and saveConfig writes every one of them
     * back at once.
     */
    private Long interstitialTick;
    private Integer tempUnitValue;
    private String tempUnitLabel;
    private Integer windUnitValue;
    private String windUnitLabel;
    private Integer pressureUnitValue;
    private String pressureUnitLabel;
    private Integer refreshInterval;
    private String backgroundTheme;
    private Integer lastMode;
    private Long lastWeatherUpdate;
    private String widgetTimeAction;
    private String widgetDateAction;

    @Override
    public void onCreate() {
        log("initialize:1");
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        log("initialize:2");
        // tracker is assigned only here; isInitialized reports whether this has run, and both
        // track overloads need it set.
        tracker = analytics.newTracker(R.xml.tracker);
        log("initialize:3");

        loadConfig();

        log("initialize:4");
    }

    public boolean isInitialized(){
        return tracker != null;
    }

    /**
     * Created on first use with the application context, so the queue doesn't keep an activity
     * alive.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * The tag lets cancelPendingRequests find this request later; refreshWeather uses REQUEST_TAG
     * for all of its requests.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Before the first request creates the queue this does nothing, not even bumping refreshId.
     * Afterwards, bumping refreshId makes tasks created earlier fail the check in notifySuccess,
     * and zeroing the count makes isQueueEmpty true.
     */
    public void cancelPendingRequests(String tag) {
        if (requestQueue != null) {
            requestCount = 0;
            refreshId++;
            requestQueue.cancelAll(tag);
        }
    }

    public boolean refreshWeatherUI(boolean force) {
        return refreshWeather(force, "UI");
    }

    public boolean refreshWeatherWidget(boolean force) {
        return refreshWeather(force, "Widget");
    }

    /**
     * Without force, nothing is sent and false is returned until the refresh interval has passed
     * since the last completed update.
     */
    private boolean refreshWeather(boolean force, String origin) {
        if(force || mustUpdateWeather()) {
            final List<CityEntity> cities = CitiesManager.getCities(this);
            // An earlier refresh still pending is dropped, so its responses don't count for this one.
            cancelPendingRequests(REQUEST_TAG);

            //Current weather + daily weather + hourly weather
            requestCount = (cities.size() * 2) + 1;
            // With 3 cities requestCount is 7: one current request covering all three ids, plus
            // three hourly and three daily. With no cities it is 1, and only the current request
            // is sent, with an empty id array.
            track("Data", "Refresh", origin, cities.size());

            //Get current city(s)
            Integer[] cityIds = new Integer[cities.size()];
            // CurrentRequest takes every city id in one call, so the ids are gathered into an
            // array first.
            for (int i = 0; i < cities.size(); i++) {
                cityIds[i] = cities.get(i).Id;
            }

            //Get current weather
            CurrentRequest request = new CurrentRequest(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The task is constructed here, so it captures refreshId at the moment the
                    // response arrives.
                    new UpdateCurrentTask().execute(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    log("onErrorResponse: " + error.getMessage());
                    // Any single request failure ends the whole refresh, because notifyError
                    // cancels the requests still queued.
                    notifyError();
                }
            }, cityIds);
            addToRequestQueue(request, REQUEST_TAG);

            //Get hourly weather
            for(CityEntity cur : cities) {
                HourlyRequest hRequest  = new HourlyRequest(new ResponseListener(cur.Id) {
                    @Override
                    public void onResponse(String response) {
                        // ResponseListener carries the city id; the task receives the Integer id
                        // and then the String body, matching the casts in its doInBackground.
                        new UpdateHourlyTask().execute(Id, response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("onErrorResponse: " + error.getMessage());
                        notifyError();
                    }
                }, cur.Id);
                addToRequestQueue(hRequest, REQUEST_TAG);
            }

            //Get daily weather
            for(CityEntity cur : cities) {
                DailyRequest dRequest  = new DailyRequest(new ResponseListener(cur.Id) {
                    @Override
                    public void onResponse(String response) {
                        new UpdateDailyTask().execute(Id, response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("onErrorResponse: " + error.getMessage());
                        notifyError();
                    }
                }, cur.Id, 8);
                addToRequestQueue(dRequest, REQUEST_TAG);
            }

            return true;
        } else {
            return false;
        }
    }

    private void notifyError() {
        log("Error (Pending: " + requestCount + ")");

        // The cancel also bumps refreshId, so tasks already running for this refresh no longer
        // count when they finish.
        cancelPendingRequests(REQUEST_TAG);

        Intent intent = new Intent();
        intent.setAction(REFRESH_ERROR);
        sendBroadcast(intent);
    }

    private void notifySuccess(int refresh) {
        // Stale completions return before touching the count. Example: with 2 cities the count
        // starts at 5, and only the fifth matching completion reaches 0, saves the update time and
        // broadcasts success.
        if (refresh != refreshId) return;
        requestCount -= 1;
        log("Count: " + requestCount);
        if (requestCount == 0) {
            saveWeatherUpdate();

            Intent intent = new Intent();
            intent.setAction(REFRESH_SUCCESS);
            sendBroadcast(intent);
        }
    }

    /**
     * Also true before any refresh and after an error or cancel, not only after a successful
     * refresh.
     */
    public boolean isQueueEmpty() {
        return requestCount == 0;
    }

    public void track(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(1)
                .build());
    }

    /**
     * value becomes the event's numeric value; the three-argument overload always sends 1.
     */
    public void track(String category, String action, String label, int value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public void log(String message) {
        if (DEBUG) {
            Log.d("Weather", message);
        }
    }

    public void loadConfig() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // The default is one day from now; because saveConfig runs at the end, the first launch
        // stores it, and later loads keep that tick instead of pushing it forward.
        interstitialTick = sp.getLong(CONFIG_INTERSTITIAL_TICK, System.currentTimeMillis() + CONFIG_INTERSTITIAL_REFRESH);

        // The stored value must be numeric and in range for temp_labels, or parseInt or the array
        // lookup throws; the wind and pressure values below follow the same rule.
        tempUnitValue = Integer.parseInt(sp.getString(CONFIG_TEMP_UNIT, Integer.toString(TEMP_UNIT_CELSIUS)));
        tempUnitLabel = getResources().getStringArray(R.array.temp_labels)[tempUnitValue];

        windUnitValue = Integer.parseInt(sp.getString(CONFIG_WIND_UNIT, Integer.toString(WIND_UNIT_KMH)));
        windUnitLabel = getResources().getStringArray(R.array.wind_labels)[windUnitValue];

        pressureUnitValue = Integer.parseInt(sp.getString(CONFIG_PRESSURE_UNIT, Integer.toString(PRESSURE_UNIT_MBAR)));
        pressureUnitLabel = getResources().getStringArray(R.array.pressure_labels)[pressureUnitValue];

        // The default 2 × 3600 × 1000 = 7,200,000 ms is two hours, the interval mustUpdateWeather
        // adds to the last update time.
        refreshInterval = Integer.parseInt(sp.getString(CONFIG_REFRESH_INTERVAL, Integer.toString(2 * 3600 * 1000)));

        backgroundTheme = sp.getString(CONFIG_BACKGROUND_THEME, "background_screen_blue");

        lastMode = sp.getInt(CONFIG_LAST_MODE, 1);
        // A default of 0 makes mustUpdateWeather true on the first run.
        lastWeatherUpdate = sp.getLong(CONFIG_LAST_WEATHER_UPDATE, 0);

        widgetTimeAction = sp.getString(CONFIG_WIDGET_TIME_ACTION, "");
        widgetDateAction = sp.getString(CONFIG_WIDGET_DATE_ACTION, "");

        // Writing back straight away stores every default that was just applied.
        saveConfig();
    }

    private void saveConfig() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(CONFIG_INTERSTITIAL_TICK, interstitialTick);
        editor.putString(CONFIG_TEMP_UNIT, tempUnitValue.toString());
        editor.putString(CONFIG_WIND_UNIT, windUnitValue.toString());
        editor.putString(CONFIG_PRESSURE_UNIT, pressureUnitValue.toString());
        editor.putString(CONFIG_REFRESH_INTERVAL, refreshInterval.toString());
        editor.putString(CONFIG_BACKGROUND_THEME, backgroundTheme);
        editor.putInt(CONFIG_LAST_MODE, lastMode);
        editor.putLong(CONFIG_LAST_WEATHER_UPDATE, lastWeatherUpdate);
        editor.putString(CONFIG_WIDGET_TIME_ACTION, widgetTimeAction);
        editor.putString(CONFIG_WIDGET_DATE_ACTION, widgetDateAction);
        // commit writes synchronously on the calling thread, and every setter below goes through
        // here.
        editor.commit();
    }

    public long getInterstitialTick() {
        return interstitialTick;
    }

    public void setInterstitialTick() {
        // Moves the next tick one day past the current time and stores it.
        interstitialTick = System.currentTimeMillis() + CONFIG_INTERSTITIAL_REFRESH;
        saveConfig();
    }

    public Integer getTempUnitValue() {
        return tempUnitValue;
    }

    public String getTempUnitLabel() {
        return tempUnitLabel;
    }

    public Integer getWindUnitValue() {
        return windUnitValue;
    }

    public String getWindUnitLabel() {
        return windUnitLabel;
    }

    public Integer getPressureUnitValue() {
        return pressureUnitValue;
    }

    public String getPressureUnitLabel() {
        return pressureUnitLabel;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public String getBackgroundTheme() {
        return backgroundTheme;
    }

    public int getLastMode() {
        return lastMode;
    }

    public void putLastMode(int mode) {
        lastMode = mode;
        saveConfig();
    }

    public void saveWeatherUpdate() {
        // notifySuccess calls this when a refresh completes; the stored time is what
        // mustUpdateWeather compares against.
        lastWeatherUpdate = System.currentTimeMillis();
        saveConfig();
    }

    public Long getLastWeatherUpdate() {
        return lastWeatherUpdate;
    }

    public boolean mustUpdateWeather() {
        // Example: last update at 1,000,000 ms with a 7,200,000 ms interval gives true only once
        // the clock passes 8,200,000. The comparison is strict, so exactly at the boundary it is
        // still false.
        return lastWeatherUpdate + getRefreshInterval() < System.currentTimeMillis();
    }

    public String getWidgetTimeAction() {
        return widgetTimeAction;
    }

    public void setWidgetTimeAction(String action) {
        widgetTimeAction = action;
        saveConfig();
    }

    public String getWidgetDateAction() {
        return widgetDateAction;
    }

    public void setWidgetDateAction(String action) {
        widgetDateAction = action;
        saveConfig();
    }

    private class UpdateCurrentTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Captured when the task is constructed inside the response listener, then compared in
         * notifySuccess or onPostExecute.
         */
        private final int refresh = refreshId;

        @Override
        protected Boolean doInBackground(String... params) {
            //Write current forecast
            log("updateCurrentForecast");
            Gson gson = GsonHelper.getGson();
            CurrentResult forecast;
            try {
                forecast = gson.fromJson(params[0], CurrentResult.class);
            } catch (JsonParseException e) {
                forecast = null;
            }
            // An empty or malformed body ends the refresh as an error.
            if (forecast == null || forecast.list == null) return false;
            for (CurrentResult.Forecast item : forecast.list) {
                // Each forecast item is serialized back to JSON and stored under its own city id.
                CitiesManager.updateCurrentForecast(WeatherApplication.this, item.id, gson.toJson(item));
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean parsed) {
            // A failed parse reports an error only while this refresh is still current, so a stale
            // failure can't cancel a newer refresh.
            if (parsed) notifySuccess(refresh);
            else if (refresh == refreshId) notifyError();
        }
    }

    private class UpdateDailyTask extends AsyncTask<Object, Void, Void> {
        private final int refresh = refreshId;

        @Override
        protected Void doInBackground(Object... params) {
            //Write current daily forecast
            log("updateDailyForecast");
            // The raw body is handed to CitiesManager without parsing here, so this task always
            // counts as a success.
            CitiesManager.updateDailyForecast(WeatherApplication.this, (Integer) params[0], (String) params[1]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            notifySuccess(refresh);
        }
    }

    private class UpdateHourlyTask extends AsyncTask<Object, Void, Void> {
        private final int refresh = refreshId;

        @Override
        protected Void doInBackground(Object... params) {
            //Write current hourly forecast
            log("updateHourlyForecast");
            // Stores the raw hourly body the same way the daily task stores the daily one;
            // completion always counts as a success.
            CitiesManager.updateHourlyForecast(WeatherApplication.this, (Integer) params[0], (String) params[1]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            notifySuccess(refresh);
        }
    }
}
