/*
 * Renders saved cities as list rows, each with the city name plus a condition icon, description
 * and temperature parsed from the city's stored current-forecast JSON. An empty stored string
 * means there is no forecast yet, and the row falls back to a default icon and default texts. Item
 * ids come from each city's own Id and are reported as stable, so list state can follow a city
 * when the order changes.
 */
package com.fendazo.weather.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendazo.weather.R;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.helpers.FormatHelper;
import com.fendazo.weather.helpers.GsonHelper;
import com.fendazo.weather.helpers.ResourcesHelper;
import com.fendazo.weather.json.results.CurrentResult;
import com.google.gson.Gson;

import java.util.List;

public class CityAdapter extends ArrayAdapter<CityEntity> {

    /**
     * Returned by getItemId for any position outside 0 to getCount()-1.
     */
    private final int INVALID_ID = -1;

    private WeatherApplication application;

    public CityAdapter(WeatherApplication context, List<CityEntity> list) {
        super(context, 0, list);
        application = context;
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < getCount()) {
            CityEntity item = getItem(position);
            // The Id is read through intValue, so only its int value reaches the returned long id.
            return item.Id.intValue();
        }
        return INVALID_ID;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_city, null);
        }

        CityEntity city = getItem(position);

        TextView tvName = (TextView) convertView.findViewById(R.id.name);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView tvDescription = (TextView) convertView.findViewById(R.id.description);
        TextView tvTemp = (TextView) convertView.findViewById(R.id.temp);

        tvName.setText(city.Name);

        // equals is called on CurrentForecast, so this field must not be null here; only the exact
        // empty string selects the defaults.
        if (city.CurrentForecast.equals("")){
            image.setImageResource(R.drawable.icon_default);
            tvDescription.setText(R.string.text_default);
            tvTemp.setText(R.string.temp_default);
        } else {
            Gson gson = GsonHelper.getGson();
            CurrentResult.Forecast forecast = gson.fromJson(city.CurrentForecast, CurrentResult.Forecast.class);
            // Only the first weather entry drives the icon and the description. The text comes
            // from a string resource named condition_ plus the entry's id, so an id of 500 looks
            // up condition_500.
            CurrentResult.Weather weather = forecast.weather.get(0);
            image.setImageResource(ResourcesHelper.getIconResource(weather.icon));
            tvDescription.setText(ResourcesHelper.getStringResource(application, "condition_" + weather.id));
            // Temperature formatting goes through FormatHelper with the application, the same call
            // path the forecast rows use.
            tvTemp.setText(FormatHelper.convertTemp(application, forecast.main.temp));
        }

        return  convertView;
    }
}
