// Stand-in for Google Analytics: a tracker that writes each hit to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> hit) {
        Log.d("Weather", "Tracker: send " + hit);
    }
}
