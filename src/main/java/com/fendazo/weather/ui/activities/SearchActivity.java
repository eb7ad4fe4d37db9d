/*
 * Lets the user search for a city by name over the network and store a chosen result. Pressing the
 * keyboard's search action runs loadCities, which hides the keyboard, shows the loading view,
 * cancels any pending request and queues a SearchRequest under TAG_SEARCH. The reply is parsed
 * with Gson, and loadResults picks one of the list, empty or error views through show. show binds
 * its views on first use and installs the list click handler, which inserts the city unless it is
 * already stored. The handler then finishes with RESULT_OK, which MainActivity treats as a new
 * city.
 */
package com.fendazo.weather.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fendazo.weather.R;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.json.requests.SearchRequest;
import com.fendazo.weather.json.results.SearchResult;
import com.fendazo.weather.ui.adapters.SearchAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SearchActivity extends BaseActivity {
    public static final String TAG_SEARCH = "search";

    /**
     * States for show; each state except VIEW_NONE makes exactly one of the four views visible,
     * and VIEW_NONE hides them all.
     */
    private static final int VIEW_NONE = 0;
    private static final int VIEW_LIST = 1;
    private static final int VIEW_EMPTY = 2;
    private static final int VIEW_ERROR = 3;
    private static final int VIEW_LOADING = 4;

    private ListView list;
    private TextView empty;
    private TextView error;
    private LinearLayout loading;
    private EditText query;
    /**
     * Text of the last search sent; the empty message uses it, so it reflects that query even if
     * the field has been edited since.
     */
    private String filter;
    /**
     * Kept so the next search can cancel this one.
     */
    private SearchRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // Besides hiding everything, this first call binds the views, so it must follow
        // setContentView.
        show(VIEW_NONE);
        query = (EditText) findViewById(R.id.query);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; any other action returns false and keeps the
                // default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadCities();
                    handled = true;
                }

                return handled;
            }
        });

        // The keyboard is forced visible only when the field actually took focus.
        if (query.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Each step is null-checked, so with nothing focused the call does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            Window window = getWindow();
            if (window != null) {
                View view = window.getCurrentFocus();
                if (view != null) {
                    IBinder token = view.getWindowToken();
                    if (token != null) {
                        imm.hideSoftInputFromWindow(token, 0);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                break;
        }

        // Returns false even after finishing on the home button.
        return false;
    }

    private void loadCities() {
        hideKeyboard();
        show(VIEW_LOADING);

        filter = query.getText().toString();

        // A search still waiting is dropped, so its late reply can't replace these results.
        if (request != null) request.cancel();
        request = new SearchRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {
                Gson gson = new GsonBuilder().create();
                // A null body makes Gson return null, which loadResults shows as the error view.
                SearchResult result = gson.fromJson(jsonString, SearchResult.class);

                loadResults(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures share the null path and show the error view.
                loadResults(null);
            }
        }, filter);

        application.addToRequestQueue(request, TAG_SEARCH);
    }

    private void loadResults(SearchResult result) {
        if (result == null) {
            show(VIEW_ERROR);
        } else if (result.count == null || result.count == 0) {
            empty.setText(getString(R.string.search_empty, filter));

            show(VIEW_EMPTY);
        } else {
            SearchAdapter adapter = new SearchAdapter(application, result.list);
            list.setAdapter(adapter);

            show(VIEW_LIST);
        }
    }

    private void show(int view) {
        // list is null only before the first call, so the views are looked up and the click
        // handler attached once.
        if (list == null) {
            list = (ListView) findViewById(R.id.list);
            empty = (TextView) findViewById(R.id.empty);
            error = (TextView) findViewById(R.id.error);
            loading = (LinearLayout) findViewById(R.id.loading);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchAdapter adapter = (SearchAdapter) list.getAdapter();
                    SearchResult.City city = adapter.getItem(position);

                    // Deduplicated by city id: a city already stored is neither inserted nor
                    // tracked, but the activity still returns RESULT_OK, so MainActivity reloads
                    // and refreshes anyway.
                    if (!CitiesManager.exists(getBaseContext(), city.id)) {
                        CityEntity cityEntity = new CityEntity();
                        cityEntity.Id = city.id;
                        cityEntity.Name = city.name;
                        cityEntity.Latitude = city.coord.lat;
                        cityEntity.Longitude = city.coord.lon;

                        CitiesManager.insertCity(getBaseContext(), cityEntity);

                        application.track("City", "Add", city.name);
                    }

                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        switch (view) {
            case VIEW_NONE:
                list.setVisibility(View.GONE);
                empty.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                break;

            case VIEW_LIST:
                list.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                break;

            case VIEW_EMPTY:
                list.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                break;

            case VIEW_ERROR:
                list.setVisibility(View.GONE);
                empty.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                break;

            case VIEW_LOADING:
                list.setVisibility(View.GONE);
                empty.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                break;
        }
    }
}
