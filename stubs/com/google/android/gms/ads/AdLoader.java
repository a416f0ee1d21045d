// Stand-in for the ad service (the real ad SDK is not served here): like the service, a load
// answers later, on the main looper, to the listener set by then. No ad is fetched or shown.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    interface ListenerSource {
        AdListener listener();
    }

    static void load(final ListenerSource source) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.listener();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    private AdLoader() {
    }
}
