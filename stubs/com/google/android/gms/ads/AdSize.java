// Stand-in for the ad service's banner sizes (the real ad SDK is not served here): only what Reader calls.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
