// Stand-in for Google Analytics: one instance per process that only logs; nothing leaves the machine.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The resource id is ignored here. The library reads tracker settings from that XML.
     */
    public Tracker newTracker(int xmlResId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
        Log.d("Weather", "GoogleAnalytics: activity start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d("Weather", "GoogleAnalytics: activity stop " + activity.getClass().getSimpleName());
    }
}
