/*
 * Common base for the weather fragments, caching the application object in onCreate and offering a
 * debug logger.
 */
package com.fendazo.weather.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ListView;

import com.fendazo.weather.WeatherApplication;

public class BaseFragment extends Fragment {
    protected WeatherApplication application;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (WeatherApplication) getActivity().getApplication();
    }

    protected void log(String msg) {
        Log.d("Weather", msg);
    }

    /**
     * Returns null here; fragments that show a list override it to expose their ListView.
     */
    public ListView getListView() {
        return null;
    }
}
