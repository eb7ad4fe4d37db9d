/*
 * Draws a line graph of a city's daily minimum and maximum temperatures. The city id arrives as a
 * fragment argument. onCreateView loads that city through CitiesManager, using the activity kept
 * from onAttach, then parses its stored daily JSON and plots it into the inflated graph. Nothing
 * is cached between view creations; each one reloads the city.
 */
package com.fendazo.weather.ui.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;
import com.fendazo.weather.R;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.helpers.GsonHelper;
import com.fendazo.weather.json.results.DailyResult;
import com.google.gson.Gson;

public class GraphFragment extends BaseFragment {
    public static final String PARAM_ID = "param_id";
    private Activity activity;
    private Integer id;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for loadGraphForecast's query.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_graph, container, false);

        // The fragment's creator must set this argument; if it is missing, Bundle.getInt yields 0.
        id = getArguments().getInt(PARAM_ID);
        loadGraphForecast(view);

        return view;
    }

    private void loadGraphForecast(View view) {
        Log.d("Weather", "loadDailyForecast");

        CityEntity city = CitiesManager.getCity(activity, id);
        Gson gson = GsonHelper.getGson();
        DailyResult result = gson.fromJson(city.DailyForecast, DailyResult.class);

        int index = 0;
        Line lineMin = new Line();
        Line lineMax = new Line();
        // Each day becomes one point at x equal to its position, so days give x values 0, 1, 2,
        // with min in blue and max in red.
        for (DailyResult.Forecast forecast : result.list) {
            lineMin.addPoint(new LinePoint(index, forecast.temp.min));
            lineMax.addPoint(new LinePoint(index, forecast.temp.max));
            ++index;
        }

        lineMin.setUsingDips(true);
        lineMin.setColor(Color.BLUE);
        lineMax.setColor(Color.RED);
        LineGraph graph = (LineGraph) view.findViewById(R.id.graph);
        graph.addLine(lineMin);
        graph.addLine(lineMax);
        // The y range is fixed at 0 to 40 rather than derived from the temperatures.
        graph.setRangeY(0, 40);
    }


}
