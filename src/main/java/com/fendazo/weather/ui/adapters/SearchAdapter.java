/*
 * Supplies found cities to a list, one row per entry of the given list. getView inflates an
 * item_search row only when the list hands back no recycled row. It then fills the row's name and
 * country from the city at that position.
 */
package com.fendazo.weather.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendazo.weather.R;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.json.results.SearchResult;

import java.util.List;

/**
 * Cities found by a search; each row shows the city's name and country.
 */
public class SearchAdapter extends ArrayAdapter<SearchResult.City> {

    public SearchAdapter(WeatherApplication context, List<SearchResult.City> list) {
        // Resource id 0 is passed because getView is overridden and inflates its own rows, so
        // ArrayAdapter's default row code is not used.
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // With a null parent the row gets no layout params from the list, so the layout_
            // attributes on the layout's root are ignored.
            convertView = inflater.inflate(R.layout.item_search, null);
        }

        SearchResult.City city = getItem(position);

        TextView tvName = (TextView) convertView.findViewById(R.id.name);
        TextView tvCountry = (TextView) convertView.findViewById(R.id.country);

        tvName.setText(city.name);
        // Each result needs a non-null sys, or this line throws.
        tvCountry.setText(city.sys.country);

        return  convertView;
    }
}
