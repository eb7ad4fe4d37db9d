/*
 * Shows one row per day of a daily forecast: a date number and a day name from its timestamp,
 * condition text and icon from the first weather entry, a min/max temperature pair, wind, and a
 * precipitation amount. Each inflated row stores its child views in a ViewHolder set as the row's
 * tag, so recycled rows skip the findViewById lookups. Every field is set again on each bind, and
 * the precipitation line is cleared when there is nothing to show, so a recycled row keeps no
 * value from its previous item.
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
import com.fendazo.weather.json.results.DailyResult;

import java.util.List;

public class DailyAdapter extends ArrayAdapter<DailyResult.Forecast> {

    private WeatherApplication application;

    public DailyAdapter(WeatherApplication context, List<DailyResult.Forecast> list) {
        super(context, 0, list);
        application = context;
    }

    /**
     * No getItemId override exists here, so the ids reported as stable are ArrayAdapter's default,
     * the position itself.
     */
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

            convertView = inflater.inflate(R.layout.item_daily, null);
            viewHolder = new ViewHolder();
            viewHolder.num = (TextView) convertView.findViewById(R.id.num);
            viewHolder.day = (TextView) convertView.findViewById(R.id.day);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.temp = (TextView) convertView.findViewById(R.id.temp);
            viewHolder.wind = (TextView) convertView.findViewById(R.id.wind);
            viewHolder.rain = (TextView) convertView.findViewById(R.id.rain);

            // The else branch casts the tag back, which relies on every reused row having been
            // inflated and tagged here.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DailyResult.Forecast forecast = getItem(position);
        DailyResult.Weather weather = forecast.weather.get(0);

        viewHolder.num.setText(FormatHelper.convertNum(forecast.dt));
        viewHolder.day.setText(FormatHelper.convertDay(forecast.dt));
        viewHolder.description.setText(ResourcesHelper.getStringResource(application, "condition_" + weather.id));
        viewHolder.image.setImageResource(ResourcesHelper.getIconResource(weather.icon));
        viewHolder.temp.setText(FormatHelper.convertTemps(application, forecast.temp.min, forecast.temp.max));
        viewHolder.wind.setText(FormatHelper.convertWind(application, forecast.speed, forecast.deg));

        // Precipitation shows when rain or snow is non-null and non-zero, and rain wins when both
        // are present. With rain null and snow 2, the snow icon shows 2. With rain 1 and snow 2,
        // the rain icon shows 1.
        if ((forecast.rain != null && forecast.rain != 0) || (forecast.snow != null && forecast.snow != 0)){
            if (forecast.rain == null || forecast.rain == 0){
                viewHolder.rain.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_snow, 0, 0, 0);
                viewHolder.rain.setText(FormatHelper.convertRain(forecast.snow));
            } else {
                viewHolder.rain.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rain, 0, 0, 0);
                viewHolder.rain.setText(FormatHelper.convertRain(forecast.rain));
            }
        } else {
            // Clearing both the drawable and the text is needed because a recycled row may still
            // show an earlier day's rain or snow.
            viewHolder.rain.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.rain.setText("");
        }

        return  convertView;
    }

    /**
     * Holds a row's child views. It is filled once per inflation and read back through the row's
     * tag on reuse.
     */
    private static class ViewHolder {
        public TextView num;
        public TextView day;
        public TextView description;
        public ImageView image;
        public TextView temp;
        public TextView wind;
        public TextView rain;
    }
}
