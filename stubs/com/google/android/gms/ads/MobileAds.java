// Stand-in for the Google Mobile Ads SDK (play-services-ads): the SDK's entry point. It serves no real ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static void setAppVolume(float volume) {
        // Checks the range but stores no volume.
        if (volume < 0f || volume > 1f) throw new IllegalArgumentException("The app volume must be a value between 0 and 1 inclusive.");
    }
}
