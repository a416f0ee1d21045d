// Stand-in for the ad service (the real ad SDK is not served here): like the service, a load
// answers later, on the main looper, to the listener set by then. No ad is fetched or shown.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoader {

    AdListener listener;

    void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
