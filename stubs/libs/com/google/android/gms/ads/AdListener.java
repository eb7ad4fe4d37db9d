// Stand-in for Google Mobile Ads: callbacks from an ad view.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
