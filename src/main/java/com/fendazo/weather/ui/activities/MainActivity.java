/*
 * Shows the saved cities in a pull-to-refresh list and starts weather refreshes through the
 * application object. loadCities rebuilds the adapter from CitiesManager, ends the refresh
 * spinner, and opens the search screen whenever the list is empty. A broadcast receiver,
 * registered only between onResume and onPause, reloads the list when a refresh ends and also
 * shows the error text on REFRESH_ERROR. startRefresh decides whether to show the spinner and
 * queue a delayed refresh. Results from the search, settings and forecast screens come back
 * through onActivityResult, and a long press leads to a delete confirmation whose answer arrives
 * in onFinishDialog.
 */
package com.fendazo.weather.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendazo.weather.R;
import com.fendazo.weather.WeatherApplication;
import com.fendazo.weather.data.entities.CityEntity;
import com.fendazo.weather.data.managers.CitiesManager;
import com.fendazo.weather.ui.adapters.CityAdapter;
import com.fendazo.weather.ui.controls.ListViewDelegate;
import com.fendazo.weather.ui.dialogs.ConfirmDeleteDialog;
import com.fendazo.weather.ui.dialogs.DialogResultInterface;

import java.lang.reflect.Field;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogResultInterface, OnRefreshListener {
    /**
     * Request codes let onActivityResult tell which screen returned; REQUEST_ABOUT has no case
     * there, so returning from About does nothing.
     */
    private static final int REQUEST_ADD = 1;
    private static final int REQUEST_SETTINGS = 2;
    private static final int REQUEST_FORECAST = 3;
    private static final int REQUEST_ABOUT = 4;
    /**
     * Fragment tag of the delete dialog; onFinishDialog compares against it before treating a
     * result as a delete answer.
     */
    private static final String TAG_DELETE = "tag_delete";

    private PullToRefreshLayout pullToRefreshLayout;
    private ListView list;
    /**
     * Replaced on every loadCities call, so other methods always read the adapter of the latest
     * load.
     */
    private CityAdapter adapter;
    private TextView error;

    /**
     * Both actions reload the list, which also ends the spinner; on error the message then stays
     * visible until startRefresh hides it again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WeatherApplication.REFRESH_SUCCESS)) {
                loadCities();
            } else if (action.equals(WeatherApplication.REFRESH_ERROR)) {
                loadCities();

                showError();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        log("onCreate ActionBar");
        setOverflowMenu();

        log("onCreate Controls");
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.swipe);
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);

        error = (TextView) findViewById(R.id.error);

        log("onCreate Swipe");
        // A pull gesture calls onRefreshStarted, which forces a refresh; ListView children are
        // handled through ListViewDelegate.
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(this)
                .options(Options.create()
                        .headerLayout(R.layout.header)
                        .build())
                .useViewDelegate(ListView.class, new ListViewDelegate())
                .setup(pullToRefreshLayout);

        log("onCreate Cities");
        // Must come before startRefresh, which reads adapter and would fail on a null adapter.
        loadCities();

        log("onCreate Refresh");
        // false means a refresh only starts if application.mustUpdateWeather() asks for one.
        startRefresh(false);

        // Ad loading is postponed by 2000 ms after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd(true);
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WeatherApplication.REFRESH_SUCCESS);
        intentFilter.addAction(WeatherApplication.REFRESH_ERROR);

        // Because registration happens only here, broadcasts sent while another screen is on top
        // are missed; the REQUEST_FORECAST case in onActivityResult makes up for that.
        registerReceiver(receiver, intentFilter);

        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the default branch asks the superclass; every listed item counts as handled.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_add:
                addCity();

                break;
            case R.id.action_settings:
                Intent settings = new Intent(this, SettingsActivity.class);
                startActivityForResult(settings, REQUEST_SETTINGS);

                break;
            case R.id.action_about:
                Intent about = new Intent(this, AboutActivity.class);
                startActivityForResult(about, REQUEST_ABOUT);

                break;
            default:
                handled = super.onOptionsItemSelected(item);

                break;
        }

        return handled;
    }

    @Override
    public void onRefreshStarted(View view) {
        startRefresh(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A new city reloads the list and forces a refresh. A cancelled search with no cities
            // closes the activity rather than staying on an empty list.
            case REQUEST_ADD:
                if (resultCode == RESULT_OK) {
                    loadCities();

                    startRefresh(true);
                } else {
                    if (adapter.isEmpty()) {
                        finish();
                    }
                }
                break;

            case REQUEST_SETTINGS:
                if (resultCode == RESULT_OK) {
                    // After settings change, the config is reloaded and the app's launch activity
                    // is started again with FLAG_ACTIVITY_CLEAR_TOP, clearing the activities above
                    // it.
                    application.loadConfig();

                    Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

            case REQUEST_FORECAST:
                // The receiver was unregistered while the forecast screen was shown. If the
                // spinner is on but the queue has drained, the refresh ended unseen, so the list
                // is reloaded, which stops the spinner. If the spinner is off but work is queued,
                // the spinner is switched on.
                if (pullToRefreshLayout.isRefreshing()) {
                    if (application.isQueueEmpty()) {
                        loadCities();
                    }
                } else {
                    if (!application.isQueueEmpty()) {
                        pullToRefreshLayout.setRefreshing(true);
                    }
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ForecastActivity.class);
        intent.putExtra(ForecastActivity.PARAM_POSITION, position);
        startActivityForResult(intent, REQUEST_FORECAST);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ConfirmDeleteDialog dlg = new ConfirmDeleteDialog();
        Bundle args = new Bundle();

        // The name is only for the dialog text; the position comes back in onFinishDialog to pick
        // the city.
        CityEntity city = adapter.getItem(position);

        args.putInt(ConfirmDeleteDialog.PARAM_POSITION, position);
        args.putString(ConfirmDeleteDialog.PARAM_NAME, city.Name);

        dlg.setArguments(args);
        dlg.show(getSupportFragmentManager(), TAG_DELETE);

        // Consume the long press so the item click does not also fire
        return true;
    }

    @Override
    public void onFinishDialog(String tag, int button, int position) {
        if (tag.equals(TAG_DELETE)) {
            // Only RESULT_DELETE deletes; any other button leaves the list unchanged.
            if (button == DialogResultInterface.RESULT_DELETE) {
                deleteCity(position);
            }
        }
    }

    /**
     * Builds a fresh adapter each time instead of updating the old one. An empty result opens
     * SearchActivity. setRefreshComplete runs on every load, so any reload path also stops the
     * spinner.
     */
    private void loadCities() {
        log("loadCities");
        List<CityEntity> citiesEntity = CitiesManager.getCities(this);
        adapter = new CityAdapter(application, citiesEntity);
        list.setAdapter(adapter);

        if (adapter.isEmpty()) {
            addCity();
        }

        pullToRefreshLayout.setRefreshComplete();
    }

    private void showError() {
        error.setVisibility(View.VISIBLE);
        pullToRefreshLayout.setRefreshComplete();
    }

    /**
     * The position is looked up in the adapter current at the time of the answer. The city is
     * removed from storage by Id and from the adapter. Removing the last city opens the search
     * screen.
     */
    private void deleteCity(int position) {
        CityEntity city = adapter.getItem(position);

        application.track("City", "Remove", city.Name);
        CitiesManager.deleteCity(this, city.Id);

        adapter.remove(city);
        adapter.notifyDataSetChanged();

        if (adapter.isEmpty()) {
            addCity();
        }
    }

    /**
     * force carries startRefresh's fromUser flag. A false return from refreshWeatherUI ends the
     * spinner here; otherwise it stays on until the receiver's reload or error handling ends it.
     */
    private class RefreshRunnable implements Runnable {
        private boolean force;

        public RefreshRunnable(boolean force) {
            this.force = force;
        }

        @Override
        public void run() {
            if (!application.refreshWeatherUI(force)) {
                pullToRefreshLayout.setRefreshComplete();
            }
        }
    }

    // Forces the overflow menu button to show even on devices with a hardware menu key
    private void setOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws if the field does not exist rather than returning null. The
            // catch below prints the trace, and the activity carries on with the default menu
            // behaviour.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void addCity() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivityForResult(intent, REQUEST_ADD);
    }

    /**
     * Nothing happens with an empty list. If the queue is busy, only the spinner is shown. If the
     * queue is idle, a refresh starts only when fromUser is true or mustUpdateWeather() is true.
     * For example, onCreate's call with false starts nothing while the weather is fresh. The work
     * runs 1000 ms later on a Handler tied to the calling thread.
     */
    private void startRefresh(boolean fromUser) {
        if (!adapter.isEmpty()) {
            if (application.isQueueEmpty()) {
                if (fromUser || application.mustUpdateWeather()) {
                    error.setVisibility(View.GONE);
                    pullToRefreshLayout.setRefreshing(true);

                    new Handler().postDelayed(new RefreshRunnable(fromUser), 1000L);
                }
            } else {
                // The queue already holds work, so only the indicator is turned on and no new
                // refresh is posted.
                pullToRefreshLayout.setRefreshing(true);
            }
        }
    }
}
