/*
 * Shows a city's hourly forecast as a list or, when the layout has no list, as a single
 * temperature line graph. loadCity parses the stored hourly JSON into result. onCreateView trims
 * that result to its leading entries and chooses the loading, content or empty state, so loadCity
 * must run before the view is built. The show methods toggle the loading panel, the empty text and
 * whichever of list or graph the layout holds.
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
import com.fendazo.weather.json.results.HourlyResult;
import com.fendazo.weather.ui.adapters.HourlyAdapter;
import com.google.gson.Gson;

public class HourlyFragment extends BaseFragment {

    private HourlyResult result;
    private HourlyAdapter adapter;

    private ListView list;
    private LineGraph graph;
    private LinearLayout loading;
    private TextView empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("loadHourlyForecast");

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        list = (ListView) view.findViewById(R.id.list);
        graph = (LineGraph) view.findViewById(R.id.graph);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        empty = (TextView) view.findViewById(R.id.empty);

        // A null result means no hourly forecast is stored or loadCity has not been called, so
        // loading is shown.
        if (result == null) {
            showLoading();
        } else {
            // Only cod "200" counts as success. The trim below replaces result.list, so 40 entries
            // become 15 and 8 stay 8, and a later rebuild trims again with the same outcome.
            if (result.cod.equals("200")) {
                // Show at most the first 15 entries
                result.list = result.list.subList(0, Math.min(15, result.list.size()));
                // Without a list view, each entry's main.temp is plotted at x equal to its index,
                // in blue on a fixed 0 to 40 scale.
                if (list == null) {
                    int index = 0;
                    Line line = new Line();
                    for (HourlyResult.Forecast forecast : result.list) {
                        line.addPoint(new LinePoint(index, forecast.main.temp));
                        ++index;
                    }

                    line.setUsingDips(true);
                    line.setColor(Color.BLUE);
                    graph.addLine(line);
                    graph.setRangeY(0, 40);
                } else {
                    adapter = new HourlyAdapter(application, result.list);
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
        log("loadHourlyCity");
        // An empty stored string clears result, which returns the fragment to its loading state on
        // the next view build.
        if (city.HourlyForecast.equals("")) {
            result = null;
        } else {
            Gson gson = GsonHelper.getGson();
            result = gson.fromJson(city.HourlyForecast, HourlyResult.class);
        }
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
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
