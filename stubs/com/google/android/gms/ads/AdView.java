// Stand-in for the Google Mobile Ads SDK (play-services-ads): the banner view. A load is answered on the main thread, as
// the SDK does, with onAdLoaded; the banner is an empty view of the asked size.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest loadedRequest;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        // Can be set again here; the SDK throws IllegalStateException when the size is set a
        // second time.
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        loadedRequest = request;
        // Every load succeeds with no network involved; the SDK can answer onAdFailedToLoad
        // instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) return;
            setMinimumWidth((int) (adSize.getWidth() * getResources().getDisplayMetrics().density));
            setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
            adListener.onAdLoaded();
        });
    }

    public void destroy() {
        destroyed = true;
    }

    /** Test hook: the request of the last load. */
    public AdRequest getLoadedRequestForTest() {
        return loadedRequest;
    }
}
