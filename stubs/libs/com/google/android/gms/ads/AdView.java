// Stand-in for Google Mobile Ads: a banner view that shows a plain "Ad" placeholder, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Shows the placeholder and calls onAdLoaded at once, on the calling thread. The real view
     * loads over the network and reports back later.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void pause() {
        Log.d("Weather", "AdView: pause");
    }

    public void resume() {
        Log.d("Weather", "AdView: resume");
    }

    public void destroy() {
        Log.d("Weather", "AdView: destroy");
    }
}
