// Stand-in for the ad service's full-screen ad (the real ad SDK is not served here): showing it only
// reports it opened.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd implements AdLoader.ListenerSource {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    @Override
    public AdListener listener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        AdLoader.load(this);
    }

    public void show() {
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
