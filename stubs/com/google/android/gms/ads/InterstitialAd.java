// Stand-in for the ad service's full-screen ad (the real ad SDK is not served here): showing it only
// reports it opened.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final AdLoader loader = new AdLoader();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        loader.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loader.load();
    }

    public void show() {
        if (loader.listener != null) {
            loader.listener.onAdOpened();
        }
    }
}
