/*
 * Shows a city's daily forecast either as a list or as a line graph of minimum and maximum
 * temperatures, depending on which view the inflated layout contains. loadCity parses the city's
 * stored JSON into result. onCreateView picks the loading, content or empty state from it, so data
 * appears only when the view is built after loadCity. The three show methods toggle the loading
 * panel, the empty text and whichever of list or graph the layout holds.
 */
package com.fendazo.weather.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;
import com.fendazo.weather.R;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.helpers.GsonHelper;
import com.fendazo.weather.json.results.DailyResult;
import com.fendazo.weather.ui.adapters.DailyAdapter;
import com.google.gson.Gson;

public class DailyFragment extends BaseFragment {

    private DailyResult result;
    private DailyAdapter adapter;

    private ListView list;
    private LineGraph graph;
    private LinearLayout loading;
    private TextView empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("loadDailyForecast");

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        list = (ListView) view.findViewById(R.id.list);
        graph = (LineGraph) view.findViewById(R.id.graph);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        empty = (TextView) view.findViewById(R.id.empty);

        // A null result means no forecast was stored or loadCity has not run yet, so the loading
        // panel is shown.
        if (result == null) {
            showLoading();
        } else {
            // Any cod other than "200" is treated as a failed response and shows the empty text.
            if (result.cod.equals("200")) {
                // A null list means this layout variant carries only the graph, so temperatures
                // are plotted instead of listed.
                if (list == null) {
                    int index = 0;
                    Line lineMin = new Line();
                    Line lineMax = new Line();
                    for (DailyResult.Forecast forecast : result.list) {
                        // The x value is the day's index, so three days give points at 0, 1 and 2,
                        // with min in blue and max in red.
                        lineMin.addPoint(new LinePoint(index, forecast.temp.min));
                        lineMax.addPoint(new LinePoint(index, forecast.temp.max));
                        ++index;
                    }

                    lineMin.setUsingDips(true);
                    lineMin.setColor(Color.BLUE);
                    lineMax.setUsingDips(true);
                    lineMax.setColor(Color.RED);
                    graph.addLine(lineMin);
                    graph.addLine(lineMax);
                    // The y axis is fixed at 0 to 40 rather than taken from the data.
                    graph.setRangeY(0, 40);
                } else {
                    adapter = new DailyAdapter(application, result.list);
                    list.setAdapter(adapter);
                }
                showContent();
            } else {
                showEmpty();
            }
        }

        return view;
    }

    public ListView getListView() {
        return list;
    }

    public void loadCity(CityEntity city) {
        log("loadDailyCity");

        if (city.DailyForecast.equals("")) {
            result = null;
        } else {
            Gson gson = GsonHelper.getGson();
            result = gson.fromJson(city.DailyForecast, DailyResult.class);
        }
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        // Only one of list or graph is toggled, and the list takes precedence when the layout has
        // both.
        if (list != null) {
            list.setVisibility(View.GONE);
        } else {
            graph.setVisibility(View.GONE);
        }
    }

    private void showContent() {
        loading.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        if (list != null) {
            list.setVisibility(View.VISIBLE);
        } else {
            graph.setVisibility(View.VISIBLE);
        }
    }

    private void showEmpty() {
        loading.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
        if (list != null) {
            list.setVisibility(View.GONE);
        } else {
            graph.setVisibility(View.GONE);
        }
    }
}
