/*
 * Shows the current conditions for one city from a forecast stored as JSON on the city entity.
 * loadCity parses that JSON into the forecast and weather fields and sets loaded. onCreateView
 * then fills the views from those fields, so loadCity must run before the view is built for its
 * data to appear. loadCity does not update views already on screen. The view has three states:
 * loading, default placeholders, or real values.
 */
package com.fendazo.weather.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendazo.weather.R;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.helpers.FormatHelper;
import com.fendazo.weather.helpers.GsonHelper;
import com.fendazo.weather.helpers.ResourcesHelper;
import com.fendazo.weather.json.results.CurrentResult;
import com.google.gson.Gson;

public class CurrentFragment extends BaseFragment {
    public static final String PARAM_ID = "param_id";

    private CurrentResult.Forecast forecast;
    private CurrentResult.Weather weather;

    /**
     * Set by loadCity; it tells a city with no stored forecast (placeholders) apart from no city
     * loaded yet (loading panel).
     */
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("loadCurrentForecast");
        View view = inflater.inflate(R.layout.fragment_current, container, false);

        LinearLayout llData = (LinearLayout) view.findViewById(R.id.data);
        LinearLayout llLoading = (LinearLayout) view.findViewById(R.id.loading);

        TextView tvTemp = (TextView) view.findViewById(R.id.temp);
        TextView tvDescription = (TextView) view.findViewById(R.id.description);
        TextView tvHumidity = (TextView) view.findViewById(R.id.humidity);
        TextView tvPressure = (TextView) view.findViewById(R.id.pressure);
        TextView tvDirection = (TextView) view.findViewById(R.id.direction);
        TextView tvWind = (TextView) view.findViewById(R.id.wind);
        TextView tvSunrise = (TextView) view.findViewById(R.id.sunrise);
        TextView tvSunset = (TextView) view.findViewById(R.id.sunset);

        // With no parsed forecast, placeholders show if a city was loaded with an empty forecast;
        // otherwise the loading panel stays visible.
        if (forecast == null) {
            if (loaded) {
                llData.setVisibility(View.VISIBLE);
                llLoading.setVisibility(View.GONE);

                tvTemp.setText(R.string.temp_default);
                tvTemp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.big_icon_default, 0, 0, 0);
                tvDescription.setText(R.string.text_default);
                tvHumidity.setText(R.string.text_default);
                tvPressure.setText(R.string.text_default);
                tvDirection.setText(R.string.text_default);
                tvWind.setText(R.string.text_default);
                tvSunrise.setText(R.string.text_default);
                tvSunset.setText(R.string.text_default);
            } else {
                llData.setVisibility(View.GONE);
                llLoading.setVisibility(View.VISIBLE);
            }
        } else {
            llData.setVisibility(View.VISIBLE);
            llLoading.setVisibility(View.GONE);

            // Each value is formatted by FormatHelper; several calls take the application so the
            // helper has a context.
            tvTemp.setText(FormatHelper.convertTemp(application, forecast.main.temp));
            // loadCity sets weather together with forecast, so it is non-null whenever forecast
            // is.
            tvTemp.setCompoundDrawablesWithIntrinsicBounds(ResourcesHelper.getBigIconResource(weather.icon), 0, 0, 0);
            // The description is looked up by resource name, so a weather id of 800 gives
            // condition_800.
            tvDescription.setText(ResourcesHelper.getStringResource(application, "condition_" + weather.id));
            tvHumidity.setText(FormatHelper.convertHumidity(forecast.main.humidity));
            tvPressure.setText(FormatHelper.convertPressure(application, forecast.main.pressure));
            tvDirection.setText(FormatHelper.convertDirection(application, forecast.wind.deg));
            tvWind.setText(FormatHelper.convertWind(application, forecast.wind.speed));
            tvSunrise.setText(FormatHelper.convertTime(application, forecast.sys.sunrise));
            tvSunset.setText(FormatHelper.convertTime(application, forecast.sys.sunset));
        }
        return view;
    }

    public void loadCity(CityEntity city) {
        log("loadCurrentCity");

        loaded = true;
        // An empty stored string means no forecast is cached for the city, so both fields are
        // cleared and onCreateView shows placeholders.
        if (city.CurrentForecast.equals("")) {
            forecast = null;
            weather = null;
        } else {
            Gson gson = GsonHelper.getGson();
            forecast = gson.fromJson(city.CurrentForecast, CurrentResult.Forecast.class);
            // Only the first weather entry is kept, and the parsed list must hold at least one
            // element.
            weather = forecast.weather.get(0);
        }
    }
}
