// Stand-in for the ads SDK's InterstitialAd: loading needs no network, and show() displays nothing
// but tells its listener the ad opened and closed, as a real one does when the user dismisses it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
