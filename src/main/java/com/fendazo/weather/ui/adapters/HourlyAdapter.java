/*
 * Shows one row per period of an hourly forecast, with time, condition text and icon, a min/max
 * temperature, wind and a three-hour rain amount. Rows reuse a ViewHolder stored as the row's tag,
 * as the daily rows do. The day label appears only on the first row of each run of items whose
 * getDay value matches the previous item's. Consecutive entries for the same day therefore share
 * one label.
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
import com.fendazo.weather.helpers.FormatHelper;
import com.fendazo.weather.helpers.ResourcesHelper;
import com.fendazo.weather.json.results.HourlyResult;

import java.util.List;

public class HourlyAdapter extends ArrayAdapter<HourlyResult.Forecast> {

    private WeatherApplication application;

    public HourlyAdapter(WeatherApplication context, List<HourlyResult.Forecast> list) {
        super(context, 0, list);
        application = context;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // Inflating happens only here, so each row's ViewHolder is built exactly once and then
            // read back through getTag.
            convertView = inflater.inflate(R.layout.item_hourly, null);
            viewHolder = new ViewHolder();
            viewHolder.hour = (TextView) convertView.findViewById(R.id.hour);
            viewHolder.day = (TextView) convertView.findViewById(R.id.day);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.temp = (TextView) convertView.findViewById(R.id.temp);
            viewHolder.wind = (TextView) convertView.findViewById(R.id.wind);
            viewHolder.rain = (TextView) convertView.findViewById(R.id.rain);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HourlyResult.Forecast forecast = getItem(position);
        HourlyResult.Weather weather = forecast.weather.get(0);

        viewHolder.hour.setText(FormatHelper.convertTime(application, forecast.dt));

        // Position 0 always shows its label because it has no previous item. Later rows hide the
        // label when getDay equals the previous item's, and GONE also removes the label's space.
        // The else branch must set VISIBLE again, because a recycled row may have been hidden
        // earlier.
        if ((position != 0) && (forecast.dt.getDay() == getItem(position-1).dt.getDay())){
            viewHolder.day.setVisibility(View.GONE);
        } else {
            viewHolder.day.setVisibility(View.VISIBLE);
            viewHolder.day.setText(FormatHelper.convertDayInline(application, forecast.dt));
        }

        viewHolder.description.setText(ResourcesHelper.getStringResource(application, "condition_" + weather.id));
        viewHolder.image.setImageResource(ResourcesHelper.getIconResource(weather.icon));
        // Min and max come from the period's main block rather than from a separate temperature
        // object as in the daily rows.
        viewHolder.temp.setText(FormatHelper.convertTemps(application, forecast.main.temp_min, forecast.main.temp_max));
        viewHolder.wind.setText(FormatHelper.convertWind(application, forecast.wind.speed, forecast.wind.deg));

        // The checks run in order so no null is unboxed: first the rain object, then its
        // three-hour value, then a value of 0. Snow is not shown in these rows. Text and drawable
        // are both cleared so no earlier rain stays on a recycled row.
        if (forecast.rain == null || forecast.rain.threehour == null || forecast.rain.threehour == 0){
            viewHolder.rain.setText("");
            viewHolder.rain.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            viewHolder.rain.setText(FormatHelper.convertRain(forecast.rain.threehour));
            viewHolder.rain.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rain, 0, 0, 0);
        }

        return  convertView;
    }

    /**
     * Holds a row's child views, filled once per inflation and fetched through the tag when the
     * row is reused.
     */
    private static class ViewHolder {
        public TextView hour;
        public TextView day;
        public TextView description;
        public ImageView image;
        public TextView temp;
        public TextView wind;
        public TextView rain;
    }
}
